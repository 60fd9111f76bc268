package ru.fensatix.income;

import java.util.HashMap;

class OrderActiveVkCaptchaSuccessHandler implements b.b.a.c.e.f
{
   OrderActiveVkCaptchaSuccessHandler(OrderActiveVk that) {
      this.activity = that;
   }

   /**
    * A non-empty reCAPTCHA token sends the claim for this order to /app/add_claim.php. An empty
    * token shows an error and sends nothing.
    */
   @Override
   public void e(Object response) {
      if (!((com.google.android.gms.safetynet.b_2)response).c().isEmpty()) {
         String userResponseToken = ((com.google.android.gms.safetynet.b_2)response).c();
         HashMap map = new HashMap<>();
         map.put("id_order", activity.getIntent().getStringExtra("id_order"));
         b.a.a.a.a_2.e(activity.claimInput, map, "text", "captcha_response", userResponseToken);
         Main.httpClient.g(activity, activity.getString(R.string.urlServer) + "/app/add_claim.php", Main.buildParams(map), new OrderActiveVkClaimHandler(activity));
      } else {
         activity.showError(R.string.error_recaptcha);
      }

   }

   final OrderActiveVk activity;
}
