// Stand-in for Firebase Instance ID's result, which belongs to Firebase; only the token is here.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
