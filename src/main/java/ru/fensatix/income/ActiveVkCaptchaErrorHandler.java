package ru.fensatix.income;

class ActiveVkCaptchaErrorHandler implements b.b.a.c.e.e
{
    ActiveVkCaptchaErrorHandler(OrderActiveVk activity)
    {
        this.activity = activity;
    }

    /**
     * Shows the reCAPTCHA error reason. For an i, the text comes from its b() value; otherwise the
     * exception message is used, and a null message appears as "null".
     */
    @Override
    public void c(Exception exception)
    {
        if(exception instanceof com.google.android.gms.common.api.i)
        {
            activity.showMessage(activity.getString(R.string.error_recaptcha_reason) + a.c.b.a_2.v(((com.google.android.gms.common.api.i)exception).b()));
            return;
        } else
        {
            activity.showMessage(activity.getString(R.string.error_recaptcha_reason) + exception.getMessage());
            return;
        }
    }

    final OrderActiveVk activity;
}
