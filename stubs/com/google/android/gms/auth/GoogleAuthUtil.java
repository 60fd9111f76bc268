// Stand-in for GoogleAuthUtil, which needs Google Play services' token cache on a device. The
// stand-in sign-in keeps no cached tokens, so clearing one does nothing.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {

    public static void clearToken(Context context, String token) {
    }
}
