/*
 * Receives the SafetyNet reCAPTCHA result for OrderNewWeb. A non-empty token is posted to
 * add_claim.php together with the order id and the claim entries. An empty token shows the
 * recaptcha error toast instead.
 */
package ru.fensatix.income;

import com.google.android.gms.tasks.OnSuccessListener;
import shared.support.text.util.StringUtils;
import java.util.HashMap;

class RecaptchaSuccessCallback implements OnSuccessListener {

    final OrderNewWeb activity;


    @Override
    public void onSuccess(Object response) {

        // The response is cast to RecaptchaTokenResponse, so a response of any other type throws
        // ClassCastException here.
        String userResponseToken = ((com.google.android.gms.safetynet.SafetyNetApi.RecaptchaTokenResponse) response).getTokenResult();

        // A token such as "" fails this check and leads only to the error toast; no request is
        // sent.
        if (!userResponseToken.isEmpty()) {
            HashMap hashMap = new HashMap();
            hashMap.put("id_order", activity.getIntent().getStringExtra("id_order"));
            StringUtils.putEntries(activity.edtClaim, hashMap, "text", "captcha_response", userResponseToken);
            // The claim is posted with id_order, and OrderNewWebClaimHandler handles the reply.
            Main.client.post(activity, activity.getString(R.string.urlServer) + "/app/add_claim.php", Main.buildSignedParams(hashMap), new OrderNewWebClaimHandler(activity));
        } else {
            activity.showToast(R.string.error_recaptcha);
        }
    }

    RecaptchaSuccessCallback(OrderNewWeb activity) {
        this.activity = activity;
    }
}
