/*
 * Sends a support request once reCAPTCHA returns a non-empty token. The trimmed title, the fields
 * StringUtils.putEntries adds from askInput and the token are collected into a map and signed by
 * Main.buildSignedParams. The attached file is added when there is one, and the request is posted
 * to add_support.php, with FaqSendHandler handling the reply. An empty token shows error_recaptcha
 * instead.
 */
package ru.fensatix.income;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import com.loopj.android.http.RequestParams;
import com.google.android.gms.tasks.OnSuccessListener;
import shared.support.text.util.StringUtils;

class FaqCaptchaSuccessHandler implements OnSuccessListener
{
    FaqCaptchaSuccessHandler(Faq activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object response)
    {
        if(!((com.google.android.gms.safetynet.SafetyNetApi.RecaptchaTokenResponse)response).getTokenResult().isEmpty())
        {
            String userResponseToken = ((com.google.android.gms.safetynet.SafetyNetApi.RecaptchaTokenResponse)response).getTokenResult();
            HashMap map = new HashMap<>();
            map.put("title", activity.titleInput.getText().toString().trim());
            StringUtils.putEntries(activity.askInput, map, "text", "captcha_response", userResponseToken);
            RequestParams params = Main.buildSignedParams(map);
            if(activity.attachedPath != null)
            {
                try
                {
                    // The MIME type follows a case-sensitive suffix check, so "a.png" is sent as
                    // image/png and "a.PNG" or "a.jpeg" as image/jpg. If the file is not found,
                    // the request goes out without it.
                    params.put("file", new File(activity.attachedPath), activity.attachedPath.endsWith(".png") ? "image/png" : "image/jpg");
                }
                catch(FileNotFoundException ignored)
                {
                }
            }
            Main.client.post(activity, activity.getString(R.string.urlServer) + "/app/add_support.php", params, new FaqSendHandler(activity));
            return;
        } else
        {
            activity.showMessage(R.string.error_recaptcha);
            return;
        }
    }

    final Faq activity;
}
