package ru.fensatix.income;

import android.view.View;

import org.json.JSONObject;

class ReferralsResponseHandler2 extends b.c.a.a.q {
    final Referrals referrals;

    ReferralsResponseHandler2(Referrals referrals2) {
        super();
        referrals = referrals2;
    }

    @Override
    public void A(int i, c.a.a.a.e ah[], String s, Throwable throwable) {
        if (referrals.progressDialog.isShowing())
            referrals.progressDialog.dismiss();
        referrals.showToastRes(R.string.errorCodeSave);
    }

    @Override
    public void C(int i, c.a.a.a.e ah[], JSONObject jsonobject) {
        if (referrals.progressDialog.isShowing())
            referrals.progressDialog.dismiss();
        referrals.dialog.dismiss();
        referrals.findViewById(R.id.btnCode).setVisibility(View.GONE);
        referrals.showToastRes(R.string.referralsSaved);
    }

    @Override
    public void r() {
        if (referrals.progressDialog.isShowing())
            referrals.progressDialog.dismiss();
    }

    @Override
    public void t() {
        referrals.runOnUiThread(new ReferralsProgressRunnable(this));
    }
}
