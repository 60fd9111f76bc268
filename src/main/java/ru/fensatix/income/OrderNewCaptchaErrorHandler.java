package ru.fensatix.income;

class OrderNewCaptchaErrorHandler implements b.b.a.c.e.e
{
    OrderNewCaptchaErrorHandler(OrderNew activity)
    {
        this.activity = activity;
    }

    @Override
    public void c(Exception exception)
    {
        if(exception instanceof com.google.android.gms.common.api.i)
        {
            activity.showToast(activity.getString(R.string.error_recaptcha_reason) + a.c.b.a_2.v(((com.google.android.gms.common.api.i)exception).b()));
            return;
        } else
        {
            activity.showToast(activity.getString(R.string.error_recaptcha_reason) + exception.getMessage());
            return;
        }
    }

    final OrderNew activity;
}
