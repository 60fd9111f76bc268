/*
 * Failure handler for the reCAPTCHA request that shows a toast joining the localized reason prefix
 * to a description of the error.
 */
package ru.fensatix.income;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.common.api.CommonStatusCodes;

class OrderActiveWebErrorCallback implements OnFailureListener {
    final OrderActiveWeb web;

    OrderActiveWebErrorCallback(final OrderActiveWeb web) {
        this.web = web;
    }

    public void onFailure(Exception e) {
        // API exceptions carry a status code, which is shown as its readable status name instead
        // of the exception message.
        if (e instanceof com.google.android.gms.common.api.ApiException) {
            web.showToast(web.getString(R.string.error_recaptcha_reason)
                    + CommonStatusCodes.getStatusCodeString(((com.google.android.gms.common.api.ApiException) e).getStatusCode()));
        } else {
            web.showToast(web.getString(R.string.error_recaptcha_reason) + e.getMessage());
        }
    }
}
