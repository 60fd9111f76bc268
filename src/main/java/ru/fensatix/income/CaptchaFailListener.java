/*
 * Reports a failed reCAPTCHA check to OrderActive as on-screen text, always prefixed with the
 * error_recaptcha_reason string.
 */
package ru.fensatix.income;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.common.api.CommonStatusCodes;

class CaptchaFailListener implements OnFailureListener
{
    CaptchaFailListener(OrderActive activity)
    {
        this.activity = activity;
    }

    /**
     * Shows the reCAPTCHA error reason, for an ApiException from its status code; otherwise the
     * exception message is used.
     */
    @Override
    public void onFailure(Exception exception)
    {
        if(exception instanceof com.google.android.gms.common.api.ApiException)
        {
            // getStatusCodeString turns the numeric status into its constant name, so the text
            // names the reason rather than showing a bare number.
            activity.showText(activity.getString(R.string.error_recaptcha_reason) + CommonStatusCodes.getStatusCodeString(((com.google.android.gms.common.api.ApiException)exception).getStatusCode()));
        } else
        {
            activity.showText(activity.getString(R.string.error_recaptcha_reason) + exception.getMessage());
        }
    }

    /**
     * The screen that receives the message; it is set once in the constructor.
     */
    final OrderActive activity;
}
