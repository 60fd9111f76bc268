/*
 * Clears the cached Google ID token off the UI thread. Back on the UI thread it closes the
 * progress dialog, then either retries sign-in through main.requestSignIn or hides the header and
 * shows an auth error.
 */
package ru.fensatix.income;

import android.os.AsyncTask;
import android.view.View;

/**
 * Background account task: null means it failed, "ok" leads on to requestSignIn.
 */
class ClearTokenTask extends AsyncTask {

    final Main main;

    ClearTokenTask(Main main) {
        this.main = main;
    }

    @Override
    protected Object doInBackground(Object[] voids) {
        // Any exception becomes null, which onPostExecute treats as an auth failure.
        try {
            // The token is read from main.account, so the account must be set before the task
            // runs; a null account lands in the catch.
            String token = this.main.account.getIdToken();
            com.google.android.gms.auth.GoogleAuthUtil.clearToken(this.main, token);
            return "ok";
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // doInBackground returns only "ok" or null, so the cast to String never fails.
        String response = (String) result;
        super.onPostExecute(response);
        // The dialog is dismissed only if it is still showing.
        if (this.main.progressDialog.isShowing()) {
            this.main.progressDialog.dismiss();
        }
        // On failure the header and top line stay hidden until a later profile success shows them
        // again.
        if (response == null) {
            this.main.findViewById(R.id.header).setVisibility(View.GONE);
            this.main.findViewById(R.id.topLine).setVisibility(View.GONE);
            this.main.showToast(R.string.errorAuth);
        } else {
            this.main.requestSignIn();
        }
    }
}
