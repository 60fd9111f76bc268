/*
 * Reports a failed reCAPTCHA check on OrderNew as a toast. The message starts with
 * error_recaptcha_reason, followed by the status code name for an ApiException or the exception's
 * message otherwise.
 */
package ru.fensatix.income;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.common.api.CommonStatusCodes;

class OrderNewCaptchaErrorHandler implements OnFailureListener
{
    OrderNewCaptchaErrorHandler(OrderNew activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception exception)
    {
        if(exception instanceof com.google.android.gms.common.api.ApiException)
        {
            activity.showToast(activity.getString(R.string.error_recaptcha_reason) + CommonStatusCodes.getStatusCodeString(((com.google.android.gms.common.api.ApiException)exception).getStatusCode()));
            return;
        } else
        {
            // String concatenation shows a null message as the text "null".
            activity.showToast(activity.getString(R.string.error_recaptcha_reason) + exception.getMessage());
            return;
        }
    }

    final OrderNew activity;
}
