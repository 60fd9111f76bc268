/*
 * Turns a reCAPTCHA token into a signed claim POST for the current order. The server's reply is
 * handled by OrderActiveHandler.
 */
package ru.fensatix.income;

import java.util.HashMap;
import com.google.android.gms.tasks.OnSuccessListener;
import shared.support.text.util.StringUtils;

class CaptchaSuccessListener implements OnSuccessListener
{
   CaptchaSuccessListener(OrderActive activity) {
      this.activity = activity;
   }

   /**
    * A non-empty reCAPTCHA token sends the claim for this order to /app/add_claim.php. An empty
    * token shows an error and sends nothing.
    */
   @Override
   public void onSuccess(Object response) {
      // The response is cast to RecaptchaTokenResponse, so any other result type throws
      // ClassCastException here.
      if (!((com.google.android.gms.safetynet.SafetyNetApi.RecaptchaTokenResponse)response).getTokenResult().isEmpty()) {
         String userResponseToken = ((com.google.android.gms.safetynet.SafetyNetApi.RecaptchaTokenResponse)response).getTokenResult();
         HashMap map = new HashMap<>();
         map.put("id_order", activity.getIntent().getStringExtra("id_order"));
         // The map already holds id_order when putEntries adds to it, and it is signed only
         // afterwards, so every entry passes through buildSignedParams.
         StringUtils.putEntries(activity.claimInput, map, "text", "captcha_response", userResponseToken);
         // The URL joins the urlServer resource with the path, so the server base is set in
         // resources.
         Main.client.post(activity, activity.getString(R.string.urlServer) + "/app/add_claim.php", Main.buildSignedParams(map), new OrderActiveHandler(activity));
      } else {
         activity.showToast(R.string.error_recaptcha);
      }

   }

   final OrderActive activity;
}
