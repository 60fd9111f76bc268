// Stand-in for SafetyNet, whose reCAPTCHA check needs Google Play services and Google's servers.
package com.google.android.gms.safetynet;

import android.app.Activity;

public final class SafetyNet {

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
