package ru.fensatix.income;

import java.util.HashMap;

class OrderNewCaptchaSuccessHandler implements b.b.a.c.e.f
{
   OrderNewCaptchaSuccessHandler(OrderNew that) {
      this.activity = that;
   }

   @Override
   public void e(Object response) {
      if (!((com.google.android.gms.safetynet.b_2)response).c().isEmpty()) {
         String userResponseToken = ((com.google.android.gms.safetynet.b_2)response).c();
         HashMap map = new HashMap<>();
         map.put("id_order", activity.getIntent().getStringExtra("id_order"));
         b.a.a.a.a_2.e(activity.claimInput, map, "text", "captcha_response", userResponseToken);
         Main.httpClient.g(activity, activity.getString(R.string.urlServer) + "/app/add_claim.php", Main.buildParams(map), new OrderNewClaimHandler(activity));
      } else {
         activity.showToast(R.string.error_recaptcha);
      }

   }

   final OrderNew activity;
}
