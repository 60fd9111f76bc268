// Stand-in for Google Sign-In's client, which needs Google Play services and Google's servers.
// The sign-in intent carries the requested options; whoever plays the device (a test, or the
// start command) answers it with a result Intent holding a GoogleSignInAccount under
// "googleSignInAccount" (and, on failure, a Status under "googleSignInStatus").
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("requestEmail", options.requestEmail)
                .putExtra("serverClientId", options.serverClientId);
    }
}
