/*
 * Reports a failed reCAPTCHA check on the Faq screen. Each message starts with the
 * error_recaptcha_reason text. An ApiException adds the name of its status code, and any other
 * exception adds its message.
 */
package ru.fensatix.income;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.common.api.CommonStatusCodes;

class FaqCaptchaErrorHandler implements OnFailureListener
{
    FaqCaptchaErrorHandler(Faq activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception exception)
    {
        if(exception instanceof com.google.android.gms.common.api.ApiException)
        {
            activity.showMessageText(activity.getString(R.string.error_recaptcha_reason) + CommonStatusCodes.getStatusCodeString(((com.google.android.gms.common.api.ApiException)exception).getStatusCode()));
            return;
        } else
        {
            // String concatenation turns a null message into the text "null".
            activity.showMessageText(activity.getString(R.string.error_recaptcha_reason) + exception.getMessage());
            return;
        }
    }

    final Faq activity;
}
