package ru.fensatix.income;

class OrderActiveWebErrorCallback implements b.b.a.c.e.e {
    final OrderActiveWeb web;

    OrderActiveWebErrorCallback(final OrderActiveWeb w) {
        web = w;
    }

    /**
     * Both branches prefix the same reason text; only the appended detail differs.
     */
    public void c(Exception e) {
        if (e instanceof com.google.android.gms.common.api.i) {
            web.showToast(web.getString(R.string.error_recaptcha_reason)
                    + a.c.b.a_2.v(((com.google.android.gms.common.api.i) e).b()));
        } else {
            // If getMessage() returns null, the text "null" is appended.
            web.showToast(web.getString(R.string.error_recaptcha_reason) + e.getMessage());
        }
    }
}
