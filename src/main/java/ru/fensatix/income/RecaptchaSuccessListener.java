package ru.fensatix.income;

import java.util.HashMap;

class RecaptchaSuccessListener implements b.b.a.c.e.f {
    final OrderNewVk orderVk;

    RecaptchaSuccessListener(OrderNewVk orderVk) {
        this.orderVk = orderVk;
    }

    @Override
    public void e(Object result) {
        com.google.android.gms.safetynet.b_2 response = (com.google.android.gms.safetynet.b_2) result;
        String responseToken = response.c();
        // An empty token sends nothing and shows error_recaptcha instead.
        if (!responseToken.isEmpty()) {
            HashMap map = new HashMap<>();
            // The order id is taken from the intent's id_order extra, not from orderVk.orderId.
            map.put("id_order", orderVk.getIntent().getStringExtra("id_order"));
            b.a.a.a.a_2.e(orderVk.claimText, map, "text", "captcha_response", responseToken);
            // ClaimCallback handles the reply and updates OrderNewVk.
            Main.httpClient.g(orderVk, orderVk.getString(R.string.urlServer) + "/app/add_claim.php", Main.toParams(map), new ClaimCallback(orderVk));
        }
        else {
            orderVk.showError(R.string.error_recaptcha);
        }
    }
}
