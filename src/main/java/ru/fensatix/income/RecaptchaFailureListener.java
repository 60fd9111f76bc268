package ru.fensatix.income;

/**
 * reCAPTCHA failure listener that shows the reason after the error_recaptcha_reason text.
 */
class RecaptchaFailureListener implements b.b.a.c.e.e {
    RecaptchaFailureListener(Money money) {
        this.money = money;
    }

    final Money money;

    @Override
    public void c(Exception error) {
        // Errors of type i are passed through a_2.v; any other error shows its message.
        if (!(error instanceof com.google.android.gms.common.api.i)) {
            this.money.showToast(this.money.getString(R.string.error_recaptcha_reason) + error.getMessage());
        } else {
            this.money.showToast(this.money.getString(R.string.error_recaptcha_reason) + a.c.b.a_2.v(((com.google.android.gms.common.api.i) error).b()));
        }
    }
}
