/*
 * Handles the JSON reply to Main's profile request. onStart shows the progress dialog on the UI
 * thread, and the outcome drives Main's profileLoaded flag, the balance, header visibility, the
 * avatar load and the per-section badges. The reply takes one of three paths: a no_access message
 * shown as a toast, an invalid_token error that marks Main unauthorized and starts ClearTokenTask,
 * or a profile payload. After a profile payload, a pending open_active_order extra from the
 * launching intent opens that order. The library calls onFinish after either outcome; it hides the
 * dialog and sets profileLoaded back to false.
 */
package ru.fensatix.income;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class MainResponseHandler extends JsonHttpResponseHandler {

    final Main main;

    MainResponseHandler(Main main) {
        this.main = main;
    }

    @Override
    public void onStart() {
        // Posted with runOnUiThread so the dialog is touched only on the UI thread, whatever
        // thread calls onStart.
        this.main.runOnUiThread(new ProgressShowRunnable(this));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (this.main.progressDialog.isShowing()) {
            this.main.progressDialog.dismiss();
        }
        // Any failure, whether transport or parsing, shows errorAuth rather than a message from
        // the server.
        this.main.showToast(R.string.errorAuth);
        this.main.profileLoaded = false;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
        // A no_access key wins over every other field, and its value is the text shown, as a short
        // centred toast after the previous toast is cancelled.
        if (json.has("no_access")) {
            this.main.profileLoaded = false;
            if (this.main.progressDialog.isShowing()) {
                this.main.progressDialog.dismiss();
            }
            String message = json.optString("no_access");
            Toast toast = this.main.toast;
            if (toast != null) {
                toast.cancel();
            }
            this.main.toast = Toast.makeText(this.main, message, Toast.LENGTH_SHORT);
            ((TextView) this.main.toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            this.main.toast.show();
        } else if (json.optString("error").equals("invalid_token")) {
            this.main.profileLoaded = false;
            this.main.authorized = false;
            // The progress dialog stays up on this path until onFinish hides it.
            this.main.clearTokenTask = new ClearTokenTask(this.main).execute(new Void[0]);
        } else {
            if (this.main.progressDialog.isShowing()) {
                this.main.progressDialog.dismiss();
            }
            // money must parse as a number, or Float.parseFloat throws. The label shows the raw
            // server string, not the parsed float: for "12.50" it reads the money prefix, then
            // 12.50, then the rub suffix.
            this.main.money = Float.parseFloat(json.optString("money"));
            ((TextView) this.main.findViewById(R.id.txtMoney)).setText(this.main.getString(R.string.money) + json.optString("money") + this.main.getString(R.string.rub));
            this.main.findViewById(R.id.header).setVisibility(View.VISIBLE);
            this.main.findViewById(R.id.topLine).setVisibility(View.VISIBLE);
            this.main.profileLoaded = true;
            // The avatar loads only until an earlier load succeeded, which AvatarLoadTask records
            // in avatarLoaded. The URL in userData must be non-null and non-empty.
            if (!this.main.avatarLoaded && !((String) this.main.userData.get("avatar")).isEmpty()) {
                this.main.tasks.add(new AvatarLoadTask(this.main).execute(new Object[]{this.main.findViewById(R.id.avatar), this.main.userData.get("avatar"), null, Integer.valueOf(this.main.findViewById(R.id.avatar).getWidth()), Integer.valueOf(this.main.findViewById(R.id.avatar).getHeight())}));
            }
            ((TextView) this.main.findViewById(R.id.notifOrders)).setText(json.optString("notif_orders"));
            // Each badge shows its count as text and is hidden when the count parses to 0, so "3"
            // is shown and "0" is hidden. A count that is not an integer throws
            // NumberFormatException.
            this.main.findViewById(R.id.notifOrders).setVisibility(Integer.parseInt(json.optString("notif_orders")) == 0 ? View.GONE : View.VISIBLE);

            ((TextView) this.main.findViewById(R.id.notifActive)).setText(json.optString("notif_active"));
            this.main.findViewById(R.id.notifActive).setVisibility(Integer.parseInt(json.optString("notif_active")) == 0 ? View.GONE : View.VISIBLE);

            ((TextView) this.main.findViewById(R.id.notifMoney)).setText(json.optString("notif_money"));
            this.main.findViewById(R.id.notifMoney).setVisibility(Integer.parseInt(json.optString("notif_money")) == 0 ? View.GONE : View.VISIBLE);

            ((TextView) this.main.findViewById(R.id.notifHistory)).setText(json.optString("notif_history"));
            this.main.findViewById(R.id.notifHistory).setVisibility(Integer.parseInt(json.optString("notif_history")) == 0 ? View.GONE : View.VISIBLE);

            ((TextView) this.main.findViewById(R.id.notifNews)).setText(json.optString("notif_news"));
            this.main.findViewById(R.id.notifNews).setVisibility(Integer.parseInt(json.optString("notif_news")) == 0 ? View.GONE : View.VISIBLE);

            ((TextView) this.main.findViewById(R.id.notifReferrals)).setText(json.optString("notif_referrals"));
            this.main.findViewById(R.id.notifReferrals).setVisibility(Integer.parseInt(json.optString("notif_referrals")) == 0 ? View.GONE : View.VISIBLE);

            ((TextView) this.main.findViewById(R.id.notifSupport)).setText(json.optString("notif_support"));
            this.main.findViewById(R.id.notifSupport).setVisibility(Integer.parseInt(json.optString("notif_support")) == 0 ? View.GONE : View.VISIBLE);
            // Alarm's notification sets this extra. Removing it after OrderActive starts stops a
            // later profile reload from opening the same order again.
            if (this.main.getIntent().hasExtra("open_active_order")) {
                this.main.startActivity(new Intent(this.main, OrderActive.class).putExtra("id_order", this.main.getIntent().getStringExtra("open_active_order")));
                this.main.getIntent().removeExtra("open_active_order");
            }
        }
    }

    @Override
    public void onFinish() {
        // This runs after success as well, so profileLoaded does not stay true past this callback.
        if (this.main.progressDialog.isShowing()) {
            this.main.progressDialog.dismiss();
        }
        this.main.profileLoaded = false;
    }
}
