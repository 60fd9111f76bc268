package ru.fensatix.income;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;

class RecaptchaErrorHandler implements OnFailureListener {

    final OrderNewWeb owner;

    RecaptchaErrorHandler(OrderNewWeb owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Exception e) {
        // For an ApiException the status code goes through getStatusCodeString; any other
        // exception shows its own message after the same prefix.
        if (e instanceof com.google.android.gms.common.api.ApiException) {
            com.google.android.gms.common.api.ApiException apiEx = (com.google.android.gms.common.api.ApiException) e;
            owner.showToast(owner.getString(R.string.error_recaptcha_reason) + CommonStatusCodes.getStatusCodeString(apiEx.getStatusCode()));
        } else {
            owner.showToast(owner.getString(R.string.error_recaptcha_reason) + e.getMessage());
        }
    }
}
