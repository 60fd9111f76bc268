/*
 * Continues a payout once reCAPTCHA succeeds. It posts the selected type, the trimmed account, the
 * captcha token and the fields added by StringUtils.putEntries, signed, to money_out.
 * MoneySendHandler handles the reply.
 */
package ru.fensatix.income;

import java.util.HashMap;
import com.google.android.gms.tasks.OnSuccessListener;
import shared.support.text.util.StringUtils;

class MoneyCaptchaSuccessListener implements OnSuccessListener {
    final Money money;

    public void onSuccess(Object o) {
        com.google.android.gms.safetynet.SafetyNetApi.RecaptchaTokenResponse response = (com.google.android.gms.safetynet.SafetyNetApi.RecaptchaTokenResponse) o;
        // An empty token counts as a failure, so the recaptcha error toast is shown and nothing is
        // sent.
        if (!response.getTokenResult().isEmpty()) {
            Money money = this.money;
            String captchaResponse = response.getTokenResult();
            HashMap map = new HashMap<>();
            map.put("type", String.valueOf(money.selectedType));
            map.put("account", money.accountInput.getText().toString().trim());
            StringUtils.putEntries(money.moneyInput, map, "money", "captcha_response", captchaResponse);
            Main.client.post(money, money.getString(R.string.urlServer) + "/app/money_out.php", Main.buildSignedParams(map), new MoneySendHandler(money));
        } else {
            money.showToastRes(R.string.error_recaptcha);
        }
    }

    MoneyCaptchaSuccessListener(Money money) {
        this.money = money;
    }
}
