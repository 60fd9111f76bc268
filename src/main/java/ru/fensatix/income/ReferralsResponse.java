/*
 * Loads the referral list for ReferralsList. onStart shows the progress dialog through a runnable
 * on the UI thread. Success stores the items array on the activity and binds a ReferralsAdapter to
 * its list, with a transparent selector so rows show no tap highlight. Failure shows a centered
 * server error toast.
 */
package ru.fensatix.income;

import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class ReferralsResponse extends JsonHttpResponseHandler {
    ReferralsResponse(ReferralsList referralsList) {
        activity = referralsList;
    }

    final ReferralsList activity;

    @Override
    public void onSuccess(int code, Header[] headers, JSONObject data) {
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();

        // optJSONArray gives null when "items" is absent or not an array; the list is then empty.
        activity.referrals = data.optJSONArray("items");
        if (activity.referrals == null) activity.referrals = new JSONArray();

        ((ListView) activity.findViewById(R.id.list)).setAdapter(new ReferralsAdapter(this));
        ((ListView) activity.findViewById(R.id.list)).setSelector(android.R.color.transparent);
    }

    @Override
    public void onFailure(int code, Header[] headers, String body, Throwable failure) {
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();

        // The activity's current toast is cancelled first, so this error replaces it instead of
        // waiting behind it.
        if (activity.toast != null) activity.toast.cancel();
        activity.toast = Toast.makeText(activity, activity.getString(R.string.errorServer), Toast.LENGTH_SHORT);
        ((TextView) activity.toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        activity.toast.show();
    }

    @Override
    public void onStart() {
        activity.runOnUiThread(new ShowProgressRunnable(this));
    }

    @Override
    public void onFinish() {
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
    }
}
