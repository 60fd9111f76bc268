/*
 * Success handler for a reCAPTCHA token request. A non-empty token is posted with the order id and
 * claim text as signed parameters, and the reply goes to OrderActiveWebClaimCallback. An empty
 * token only shows an error toast.
 */
package ru.fensatix.income;

import java.util.HashMap;
import com.google.android.gms.tasks.OnSuccessListener;
import shared.support.text.util.StringUtils;

class OrderActiveWebCaptchaCallback implements OnSuccessListener {
    final OrderActiveWeb web;

    OrderActiveWebCaptchaCallback(final OrderActiveWeb web) {
        this.web = web;
    }

    @Override
    public void onSuccess(Object response) {
        // The cast assumes the task result is a RecaptchaTokenResponse; any other result type
        // throws ClassCastException here.
        String captchaVerifyResponse = ((com.google.android.gms.safetynet.SafetyNetApi.RecaptchaTokenResponse) response).getTokenResult();
        if (!captchaVerifyResponse.isEmpty()) {
            // Send the claim together with the captcha token to the server
            HashMap map = new HashMap<>();
            map.put("id_order", web.getIntent().getStringExtra("id_order"));
            StringUtils.putEntries(web.claimInput, map, "text", "captcha_response", captchaVerifyResponse);
            // Posted to the server's add_claim.php; OrderActiveWebClaimCallback receives the reply.
            Main.client.post(web, web.getString(R.string.urlServer) + "/app/add_claim.php",
                    Main.buildSignedParams(map), new OrderActiveWebClaimCallback(web));
        } else {
            web.showToast(R.string.error_recaptcha);
        }
    }
}
