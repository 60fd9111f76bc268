package ru.fensatix.income;

import app.common.status.ErrorFormatter;
import b.b.a.c.e.e;

class RecaptchaErrorHandler implements e {

    final OrderNewWeb owner;

    RecaptchaErrorHandler(OrderNewWeb owner) {
        this.owner = owner;
    }

    @Override
    public void c(Exception e) {
        // For the i exception type the value from b() goes through ErrorFormatter; any other
        // exception shows its own message after the same prefix.
        if (e instanceof com.google.android.gms.common.api.i) {
            com.google.android.gms.common.api.i apiEx = (com.google.android.gms.common.api.i) e;
            owner.showMessage(owner.getString(R.string.error_recaptcha_reason) + ErrorFormatter.format(apiEx.b()));
        } else {
            owner.showMessage(owner.getString(R.string.error_recaptcha_reason) + e.getMessage());
        }
    }
}
