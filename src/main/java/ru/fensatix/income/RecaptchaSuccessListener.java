/*
 * Sends a claim for an OrderNewVk screen once reCAPTCHA returns a token. A non-empty token builds
 * a map holding id_order from the intent, plus the entries StringUtils.putEntries adds from
 * edtClaim and the token. The map is posted, signed, to add_claim.php, and ClaimCallback handles
 * the reply. An empty token only shows error_recaptcha.
 */
package ru.fensatix.income;

import java.util.HashMap;
import com.google.android.gms.tasks.OnSuccessListener;
import shared.support.text.util.StringUtils;

class RecaptchaSuccessListener implements OnSuccessListener {
    final OrderNewVk orderVk;

    RecaptchaSuccessListener(OrderNewVk orderVk) {
        this.orderVk = orderVk;
    }

    @Override
    public void onSuccess(Object result) {
        com.google.android.gms.safetynet.SafetyNetApi.RecaptchaTokenResponse response = (com.google.android.gms.safetynet.SafetyNetApi.RecaptchaTokenResponse) result;
        String responseToken = response.getTokenResult();
        if (!responseToken.isEmpty()) {
            HashMap map = new HashMap<>();
            map.put("id_order", orderVk.getIntent().getStringExtra("id_order"));
            StringUtils.putEntries(orderVk.edtClaim, map, "text", "captcha_response", responseToken);
            Main.client.post(orderVk, orderVk.getString(R.string.urlServer) + "/app/add_claim.php", Main.buildSignedParams(map), new ClaimCallback(orderVk));
        }
        else {
            orderVk.showToast(R.string.error_recaptcha);
        }
    }
}
