package ru.fensatix.income;

class FaqCaptchaErrorHandler implements b.b.a.c.e.e
{
    FaqCaptchaErrorHandler(Faq activity)
    {
        this.activity = activity;
    }

    @Override
    public void c(Exception exception)
    {
        if(exception instanceof com.google.android.gms.common.api.i)
        {
            activity.showMessageText(activity.getString(R.string.error_recaptcha_reason) + a.c.b.a_2.v(((com.google.android.gms.common.api.i)exception).b()));
            return;
        } else
        {
            activity.showMessageText(activity.getString(R.string.error_recaptcha_reason) + exception.getMessage());
            return;
        }
    }

    final Faq activity;
}
