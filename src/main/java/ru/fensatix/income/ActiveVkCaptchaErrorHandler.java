package ru.fensatix.income;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.common.api.CommonStatusCodes;

class ActiveVkCaptchaErrorHandler implements OnFailureListener
{
    ActiveVkCaptchaErrorHandler(OrderActiveVk activity)
    {
        this.activity = activity;
    }

    /**
     * Shows the reCAPTCHA error reason, for an ApiException from its status code; otherwise the
     * exception message is used, and a null message appears as "null".
     */
    @Override
    public void onFailure(Exception exception)
    {
        if(exception instanceof com.google.android.gms.common.api.ApiException)
        {
            activity.showMessage(activity.getString(R.string.error_recaptcha_reason) + CommonStatusCodes.getStatusCodeString(((com.google.android.gms.common.api.ApiException)exception).getStatusCode()));
            return;
        } else
        {
            activity.showMessage(activity.getString(R.string.error_recaptcha_reason) + exception.getMessage());
            return;
        }
    }

    final OrderActiveVk activity;
}
