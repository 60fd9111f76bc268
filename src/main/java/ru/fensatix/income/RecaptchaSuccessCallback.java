package ru.fensatix.income;

import b.b.a.c.e.f;
import shared.support.text.util.StringUtils;
import java.util.HashMap;

class RecaptchaSuccessCallback implements f {

    final OrderNewWeb activity;


    @Override
    public void e(Object response) {

        String userResponseToken = ((com.google.android.gms.safetynet.b_2) response).c();

        // An empty token is never sent to the server; the user gets error_recaptcha instead.
        if (!userResponseToken.isEmpty()) {
            HashMap hashMap = new HashMap();
            hashMap.put("id_order", activity.getIntent().getStringExtra("id_order"));
            StringUtils.putEntries(activity.claimText, hashMap, "text", "captcha_response", userResponseToken);
            // The claim is posted with id_order, and AddClaimCallback handles the reply.
            Main.client.g(activity, activity.getString(R.string.urlServer) + "/app/add_claim.php", Main.buildSignedParams(hashMap), new AddClaimCallback(activity));
        } else {
            activity.showToast(R.string.error_recaptcha);
        }
    }

    RecaptchaSuccessCallback(OrderNewWeb activity) {
        this.activity = activity;
    }
}
