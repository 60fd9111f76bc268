// Stand-in for Google Sign-In's client, which needs Google Play services and Google's servers.
// Whoever plays the device (a test, or the start command) answers its sign-in intent with a
// result Intent holding a GoogleSignInAccount under "googleSignInAccount" (and, on failure, a
// Status under "googleSignInStatus").
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /**
     * The intent carries none of the options, while the real client's sign-in intent includes its
     * configuration.
     */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
