/*
 * Once reCAPTCHA returns a non-empty token, posts a claim to add_claim.php for the intent's
 * id_order. The claimInput entries and the token are added by StringUtils.putEntries, the map is
 * signed by Main.buildSignedParams, and OrderNewClaimCallback handles the reply. An empty token
 * shows error_recaptcha as a toast.
 */
package ru.fensatix.income;

import java.util.HashMap;
import com.google.android.gms.tasks.OnSuccessListener;
import shared.support.text.util.StringUtils;

class OrderNewCaptchaSuccessHandler implements OnSuccessListener
{
   OrderNewCaptchaSuccessHandler(OrderNew activity) {
      this.activity = activity;
   }

   @Override
   public void onSuccess(Object response) {
      if (!((com.google.android.gms.safetynet.SafetyNetApi.RecaptchaTokenResponse)response).getTokenResult().isEmpty()) {
         String userResponseToken = ((com.google.android.gms.safetynet.SafetyNetApi.RecaptchaTokenResponse)response).getTokenResult();
         HashMap map = new HashMap<>();
         map.put("id_order", activity.getIntent().getStringExtra("id_order"));
         StringUtils.putEntries(activity.claimInput, map, "text", "captcha_response", userResponseToken);
         Main.client.post(activity, activity.getString(R.string.urlServer) + "/app/add_claim.php", Main.buildSignedParams(map), new OrderNewClaimCallback(activity));
      } else {
         activity.showToast(R.string.error_recaptcha);
      }

   }

   final OrderNew activity;
}
