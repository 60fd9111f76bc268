package ru.fensatix.income;

import java.util.HashMap;

class MoneyCaptchaSuccessListener implements b.b.a.c.e.f {
    final Money money;

    public void e(Object o) {
        com.google.android.gms.safetynet.b_2 response = (com.google.android.gms.safetynet.b_2) o;
        if (!response.c().isEmpty()) {
            Money money = this.money;
            String captchaResponse = response.c();
            HashMap map = new HashMap<>();
            map.put("type", String.valueOf(money.selectedType));
            map.put("account", money.accountInput.getText().toString().trim());
            b.a.a.a.a_2.e(money.amountInput, map, "money", "captcha_response", captchaResponse);
            Main.client.g(money, money.getString(R.string.urlServer) + "/app/money_out.php", Main.buildSignedParams(map), new MoneySendHandler(money));
        } else {
            money.showToastRes(R.string.error_recaptcha);
        }
    }

    MoneyCaptchaSuccessListener(Money money) {
        this.money = money;
    }
}
