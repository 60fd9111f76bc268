/*
 * Reports a failed reCAPTCHA task from Google Play services as a toast on OrderNewVk. It only
 * informs the user: nothing is retried and no activity state changes.
 */
package ru.fensatix.income;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.common.api.CommonStatusCodes;

class OrderNewVkRecaptchaFailureListener implements OnFailureListener {
    final OrderNewVk orderVk;

    OrderNewVkRecaptchaFailureListener(OrderNewVk orderVk) {
        this.orderVk = orderVk;
    }

    @Override
    public void onFailure(Exception e) {
        String message;
        // For an ApiException, the text comes from getStatusCodeString(statusCode) with the code
        // taken from getStatusCode(). Otherwise the message is appended, and a null message appears as "null".
        if (e instanceof com.google.android.gms.common.api.ApiException) {
            int statusCode = ((com.google.android.gms.common.api.ApiException) e).getStatusCode();
            // getStatusCodeString gives the code's name, e.g. a NETWORK_ERROR status appends
            // NETWORK_ERROR after error_recaptcha_reason.
            message = orderVk.getString(R.string.error_recaptcha_reason) + CommonStatusCodes.getStatusCodeString(statusCode);
        }
        else {
            message = orderVk.getString(R.string.error_recaptcha_reason) + e.getMessage();
        }
        orderVk.showToast(message);
    }
}
