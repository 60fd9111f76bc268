/*
 * Failure callback for a reCAPTCHA task on the Money screen: shows a toast with the
 * error_recaptcha_reason text followed by the reason.
 */
package ru.fensatix.income;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.common.api.CommonStatusCodes;

class RecaptchaFailureListener implements OnFailureListener {
    RecaptchaFailureListener(Money money) {
        this.money = money;
    }

    final Money money;

    @Override
    public void onFailure(Exception error) {
        // ApiException status codes are passed through getStatusCodeString; any other error shows its message.
        if (!(error instanceof com.google.android.gms.common.api.ApiException)) {
            // A null getMessage appears as the text null in the toast.
            this.money.showToast(this.money.getString(R.string.error_recaptcha_reason) + error.getMessage());
        } else {
            // CommonStatusCodes turns the numeric status into its readable constant name.
            this.money.showToast(this.money.getString(R.string.error_recaptcha_reason) + CommonStatusCodes.getStatusCodeString(((com.google.android.gms.common.api.ApiException) error).getStatusCode()));
        }
    }
}
