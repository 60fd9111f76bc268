package ru.fensatix.income;

class RecaptchaFailureListener2 implements b.b.a.c.e.e {
    final OrderNewVk orderVk;

    RecaptchaFailureListener2(OrderNewVk orderVk) {
        this.orderVk = orderVk;
    }

    @Override
    public void c(Exception e) {
        String message;
        // For an exception of type i, the text comes from v(statusCode) with the code taken from
        // b(). Otherwise the message is appended, and a null message appears as "null".
        if (e instanceof com.google.android.gms.common.api.i) {
            int statusCode = ((com.google.android.gms.common.api.i) e).b();
            message = orderVk.getString(R.string.error_recaptcha_reason) + a.c.b.a_2.v(statusCode);
        }
        else {
            message = orderVk.getString(R.string.error_recaptcha_reason) + e.getMessage();
        }
        orderVk.showMessage(message);
    }
}
