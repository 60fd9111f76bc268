// Stand-in for Google Sign-In, which needs Google Play services and Google's servers; the client
// only hands out the sign-in intent, whoever plays the device answers it.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {

    /**
     * Both arguments are ignored, while the real GoogleSignIn.getClient builds a client bound to
     * the activity and the options.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
