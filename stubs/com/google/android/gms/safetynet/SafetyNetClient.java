// Stand-in for SafetyNet's client, whose reCAPTCHA check needs Google Play services and Google's
// servers: every check passes at once with a fresh token (the real Task class carries it).
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class SafetyNetClient {

    SafetyNetClient() {
    }

    /**
     * The site key is never checked, while the real API fails the task for an invalid key.
     */
    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse(UUID.randomUUID().toString()));
    }
}
