/*
 * Shows one active order held as a JSON object and lets the user carry out its steps: search for
 * or install a package from the store, open it, open it again on later days, rate it, or file a
 * claim. onCreate resolves the home launcher, fills the list of installed packages and posts an
 * OrderActiveRequest with an empty action. renderOrder then draws the order and decides which
 * buttons are visible. Button handlers record the step in action and overlayTime, launch the app
 * or store page, and call startOverlay. startOverlay schedules an ActivityWatchTask every second
 * and restarts the Overlay service. onResume stops that watch and, once the package is present,
 * posts an "install" request.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import com.google.android.gms.tasks.Task;

/**
 * Fields are package-private, so helper classes in this package that receive this activity can
 * read and change them.
 */
public class OrderActive extends Activity {
    /**
     * Never assigned in this class, yet renderOrder and the click handlers read it. Keys are read
     * with opt methods, so a missing key yields an empty string or 0 rather than an exception.
     */
    JSONObject order;
    /**
     * Keyed by the order's thumbnail string, with Bitmap values. renderOrder and the find step use
     * an entry only when it is present, and onDestroy recycles every value and drops the map.
     */
    HashMap thumbnailCache = new HashMap();
    /**
     * AsyncTasks started by renderOrder for thumbnails, kept so onDestroy can cancel them.
     */
    List loaders = new ArrayList();
    /**
     * homePackage is the default launcher's package, resolved once in onCreate. tracker is copied
     * from the order when it has one. action names the step a button last launched and decides
     * what startOverlay sends to the service.
     */
    String homePackage, tracker, action;
    /**
     * Per-step value passed to the overlay as the time extra: 0 for find, 5 for rate, 10 for each
     * day step, 20 for open and 120 for open2.
     */
    int overlayTime;
    /**
     * One intent reused for every start and stop of the Overlay service, so extras put on it by an
     * earlier call stay on it for later starts.
     */
    Intent overlayIntent;
    /**
     * Rebuilt on each btnClaim press. btnSend reads claimInput from the most recent dialog, so a
     * send must follow a claim press.
     */
    AlertDialog claimDialog;
    EditText claimInput;
    /**
     * Package names of everything installed, refreshed in onCreate and onResume. Every "is
     * installed" check is a linear contains on this list.
     */
    List installedPackages = new ArrayList();
    /**
     * Set by startOverlay: false when the overlay permission is missing on Android 6.0 and later,
     * true once that check passes, including for rate, where no service starts.
     */
    boolean overlayAllowed;
    /**
     * Only the latest toast is kept, so a new message can cancel the one still showing.
     */
    Toast toast;
    /**
     * One timer for the whole activity. tickTask is its single active ActivityWatchTask, replaced
     * on each startOverlay and cancelled on resume and destroy.
     */
    Timer timer = new Timer();
    TimerTask tickTask;
    ProgressDialog progressDialog;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the first request is posted, so renderOrder and onDestroy can always call
        // isShowing on it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        overlayIntent = new Intent(this, Overlay.class);

        // Asks the package manager which activity answers the home intent with MATCH_DEFAULT_ONLY
        // and keeps that activity's package name.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo resolveInfo = getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
        homePackage = resolveInfo.activityInfo.packageName;

        // The installed list must be filled before any render, because renderOrder decides the
        // step buttons from it.
        loadInstalledPackages();

        // Posted with an empty action, unlike the "install" posts made from onResume and
        // renderOrder.
        runOnUiThread(new OrderActiveRequest(this, ""));

    }



    @Override
    protected void onDestroy(){

        // Stops the overlay service and the watch task first, so neither keeps running after the
        // activity is gone.
        stopService(overlayIntent);

        if(tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }

        // Cancelling the Timer ends its thread. Any later schedule call on it throws
        // IllegalStateException, so startOverlay must not run after this.
        timer.cancel();

        Main.client.cancelRequests(this, true);

        // Each thumbnail task is cancelled with interruption allowed, then the list is cleared and
        // dropped.
        for(int i = 0; i < loaders.size(); i++) { ((AsyncTask) loaders.get(i)).cancel(true); loaders.set(i, null); }
        loaders.clear();
        loaders = null;

        // Recycles every cached bitmap and then drops the map. Nothing may touch thumbnailCache
        // after this point.
        for(Object bmp : thumbnailCache.entrySet()) ((Bitmap) ((Map.Entry) bmp).getValue()).recycle();
        thumbnailCache.clear();
        thumbnailCache = null;

        // Closes a progress dialog that is still open so its window does not outlive the activity.
        if(progressDialog.isShowing()) progressDialog.dismiss();

        super.onDestroy();

    }



    @Override
    protected void onResume(){

        super.onResume();

        // Returning to this screen ends any watch and overlay a button started, whichever step
        // they belonged to.
        if(tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }

        stopService(overlayIntent);

        // Skips the refresh while order is still null.
        if(order != null) {

            // Rebuilt because the package may have been installed from the store while this screen
            // was in the background.
            loadInstalledPackages();

            // Marks the first step done as soon as the package appears. The icon changed is
            // checkFind for orders with a find key and checkInstall otherwise.
            if (installedPackages.contains(order.optString("package"))) {
                ((ImageView) findViewById(order.has("find") ? R.id.checkFind : R.id.checkInstall)).setImageResource(R.drawable.check_done);

                // Reports "install" only when the order's install value is not already "2" and a
                // network is connected.
                if (!order.optString("install").equals("2") && isNetworkAvailable())
                    runOnUiThread(new OrderActiveRequest(this, "install"));
            }

        }

    }



    /**
     * Redraws the screen from order. It can run again after every update because each visibility
     * and icon is set explicitly on every call rather than toggled.
     */
    void renderOrder(){

        // A progress dialog shown while loading is closed before drawing.
        if(progressDialog.isShowing()) progressDialog.dismiss();

        // Status "1" ends the screen: it shows the success toast, cancels this order's alarm,
        // returns result code 102 and finishes without drawing anything.
        if(order.optString("status").equals("1")) {

            showToast(R.string.orderStatusOK);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The PendingIntent must match the one set further down, with the same request code
            // and the same Alarm intent, or cancel will not find it. id_order must be a numeric
            // string because it is parsed as that code.
            alarmManager.cancel(PendingIntent.getBroadcast(this, Integer.parseInt(getIntent().getStringExtra("id_order")), new Intent(this, Alarm.class).putExtra("id_order", getIntent().getStringExtra("id_order")), PendingIntent.FLAG_CANCEL_CURRENT));
            setResult(102);
            finish();

            return;

        }

        // The layout and static texts are set only when the order has a title. An update without
        // one keeps the existing views and refreshes only the blocks below.
        if(order.has("title")) {

            setContentView(R.layout.order);

            ((TextView) findViewById(R.id.header)).setText(R.string.orderActive);

            ((TextView) findViewById(R.id.txtId)).setText(getString(R.string.orderId) + getIntent().getStringExtra("id_order"));
            ((TextView) findViewById(R.id.txtDate)).setText(getString(R.string.orderDateStart) + order.optString("date"));
            ((TextView) findViewById(R.id.txtTitle)).setText(order.optString("title"));
            ((TextView) findViewById(R.id.txtPrice)).setText(order.optString("price") + getString(R.string.rub));
            ((TextView) findViewById(R.id.txtText)).setText(Html.fromHtml(order.optString("text")));

            // A cached bitmap is shown at once. An uncached one starts a new OrderActiveImageTask
            // with the thumbnail view, the thumbnail string and the loader view, and the task is
            // kept in loaders.
            if(!order.optString("thumbnail").isEmpty()) {

                if (!thumbnailCache.containsKey(order.optString("thumbnail"))) loaders.add(new OrderActiveImageTask(this).execute(findViewById(R.id.thumbnail), order.optString("thumbnail"), findViewById(R.id.loader), 0, 0));
                else {

                    ((ImageView) findViewById(R.id.thumbnail)).setImageBitmap((Bitmap) thumbnailCache.get(order.optString("thumbnail")));
                    findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
                    findViewById(R.id.loader).setVisibility(View.GONE);

                }

            } else {
                // With no thumbnail string the image view is shown as it is and the loader is
                // hidden.
                findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
                findViewById(R.id.loader).setVisibility(View.GONE);
            }

            ((TextView) findViewById(R.id.txtFind)).setText(getString(R.string.orderFindKey) + order.optString("find"));
            // The find-key line appears only for orders that have a find key.
            findViewById(R.id.txtFind).setVisibility(order.has("find") ? View.VISIBLE : View.GONE);

            ((TextView) findViewById(R.id.txtRate)).setText(getString(R.string.orderRate) + order.optString("rate_number") + (order.optString("rate_type").equals("2") ? "" : getString(R.string.orderRate2)) + getResources().getStringArray(R.array.descrRatePeriod)[order.optInt("rate_period")]);
            ((TextView) findViewById(R.id.descrRate)).setText(getString(R.string.descrRate1) + getResources().getStringArray(R.array.descrRatePeriod)[order.optInt("rate_period")] + (order.optString("rate_type").equals("2") ? "" : getString(R.string.descrRate3)) + getString(R.string.descrRate2));
            ((TextView) findViewById(R.id.txtRateWish)).setText(order.optString("rate_wish"));
            // The wish and keyword lines follow the presence of their keys. Their text is set
            // either way, as an empty string when the key is missing.
            findViewById(R.id.txtRateWish).setVisibility(order.has("rate_wish") ? View.VISIBLE : View.GONE);
            ((TextView) findViewById(R.id.txtRateKeyword)).setText(getString(R.string.descrKeyword) + order.optString("rate_keyword"));
            findViewById(R.id.txtRateKeyword).setVisibility(order.has("rate_keyword") ? View.VISIBLE : View.GONE);

            // The claim button appears only when the order has a claim key.
            findViewById(R.id.btnClaim).setVisibility(order.has("claim") ? View.VISIBLE : View.GONE);

            // tracker keeps its previous value when a later order has no tracker key.
            if (order.has("tracker")) tracker = order.optString("tracker");

        }

        // Each step row shows when its key exists. The find and install rows are mutually
        // exclusive, decided by the find key alone.
        findViewById(R.id.blockFind).setVisibility(order.has("find") ? View.VISIBLE : View.GONE);
        findViewById(R.id.blockInstall).setVisibility(!order.has("find") ? View.VISIBLE : View.GONE);
        findViewById(R.id.blockRate).setVisibility(order.has("rate") ? View.VISIBLE : View.GONE);
        findViewById(R.id.blockDay2).setVisibility(order.has("day2") ? View.VISIBLE : View.GONE);
        findViewById(R.id.blockDay3).setVisibility(order.has("day3") ? View.VISIBLE : View.GONE);
        findViewById(R.id.blockDay7).setVisibility(order.has("day7") ? View.VISIBLE : View.GONE);
        findViewById(R.id.blockDay14).setVisibility(order.has("day14") ? View.VISIBLE : View.GONE);
        findViewById(R.id.blockDay21).setVisibility(order.has("day21") ? View.VISIBLE : View.GONE);
        findViewById(R.id.blockDay31).setVisibility(order.has("day31") ? View.VISIBLE : View.GONE);

        // Each date label shows only when its date key exists. The texts set below are empty for
        // missing keys.
        findViewById(R.id.dateRate).setVisibility(order.has("date_rate") ? View.VISIBLE : View.GONE);
        findViewById(R.id.dateDay2).setVisibility(order.has("date_day2") ? View.VISIBLE : View.GONE);
        findViewById(R.id.dateDay3).setVisibility(order.has("date_day3") ? View.VISIBLE : View.GONE);
        findViewById(R.id.dateDay7).setVisibility(order.has("date_day7") ? View.VISIBLE : View.GONE);
        findViewById(R.id.dateDay14).setVisibility(order.has("date_day14") ? View.VISIBLE : View.GONE);
        findViewById(R.id.dateDay21).setVisibility(order.has("date_day21") ? View.VISIBLE : View.GONE);
        findViewById(R.id.dateDay31).setVisibility(order.has("date_day31") ? View.VISIBLE : View.GONE);

        ((TextView) findViewById(R.id.dateRate)).setText(order.optString("date_rate"));
        ((TextView) findViewById(R.id.dateDay2)).setText(order.optString("date_day2"));
        ((TextView) findViewById(R.id.dateDay3)).setText(order.optString("date_day3"));
        ((TextView) findViewById(R.id.dateDay7)).setText(order.optString("date_day7"));
        ((TextView) findViewById(R.id.dateDay14)).setText(order.optString("date_day14"));
        ((TextView) findViewById(R.id.dateDay21)).setText(order.optString("date_day21"));
        ((TextView) findViewById(R.id.dateDay31)).setText(order.optString("date_day31"));

        // The step descriptions follow the same keys as the rows above.
        findViewById(R.id.descrFind).setVisibility(order.has("find") ? View.VISIBLE : View.GONE);
        findViewById(R.id.descrInstall).setVisibility(!order.has("find") ? View.VISIBLE : View.GONE);
        findViewById(R.id.descrRate).setVisibility(order.has("rate") ? View.VISIBLE : View.GONE);
        findViewById(R.id.descrDay2).setVisibility(order.has("day2") ? View.VISIBLE : View.GONE);
        findViewById(R.id.descrDay3).setVisibility(order.has("day3") ? View.VISIBLE : View.GONE);
        findViewById(R.id.descrDay7).setVisibility(order.has("day7") ? View.VISIBLE : View.GONE);
        findViewById(R.id.descrDay14).setVisibility(order.has("day14") ? View.VISIBLE : View.GONE);
        findViewById(R.id.descrDay21).setVisibility(order.has("day21") ? View.VISIBLE : View.GONE);
        findViewById(R.id.descrDay31).setVisibility(order.has("day31") ? View.VISIBLE : View.GONE);

        // All step buttons start hidden on every render. At most one of find, install and open is
        // then shown, plus at most one day button and the rate button.
        findViewById(R.id.btnFind).setVisibility(View.GONE);
        findViewById(R.id.btnInstall).setVisibility(View.GONE);
        findViewById(R.id.btnOpen).setVisibility(View.GONE);
        findViewById(R.id.btnRate).setVisibility(View.GONE);
        findViewById(R.id.btnOpenDay2).setVisibility(View.GONE);
        findViewById(R.id.btnOpenDay3).setVisibility(View.GONE);
        findViewById(R.id.btnOpenDay7).setVisibility(View.GONE);
        findViewById(R.id.btnOpenDay14).setVisibility(View.GONE);
        findViewById(R.id.btnOpenDay21).setVisibility(View.GONE);
        findViewById(R.id.btnOpenDay31).setVisibility(View.GONE);

        // Until the package is installed, only the first-step button shows: btnFind for orders
        // with a find key, btnInstall otherwise.
        if(!installedPackages.contains(order.optString("package"))) findViewById(order.has("find") ? R.id.btnFind : R.id.btnInstall).setVisibility(View.VISIBLE);
        else {

            // While open is "1", only btnOpen shows. The rate and day buttons are considered only
            // when open has any other value.
            if(order.optString("open").equals("1")) {

                findViewById(R.id.btnOpen).setVisibility(View.VISIBLE);

            } else {

                // Rate shows when rate is "1" and rate_now is present, independently of the day
                // buttons.
                if (order.optString("rate").equals("1") && order.has("rate_now")) findViewById(R.id.btnRate).setVisibility(View.VISIBLE);

                // The else-if chain shows only the earliest eligible day. For example, day2 "2",
                // day3 "1" with day3now and day7 "1" with day7now shows btnOpenDay3 only.
                if (order.optString("day2").equals("1") && order.has("day2now")) findViewById(R.id.btnOpenDay2).setVisibility(View.VISIBLE);
                else if (order.optString("day3").equals("1") && order.has("day3now")) findViewById(R.id.btnOpenDay3).setVisibility(View.VISIBLE);
                else if (order.optString("day7").equals("1") && order.has("day7now")) findViewById(R.id.btnOpenDay7).setVisibility(View.VISIBLE);
                else if (order.optString("day14").equals("1") && order.has("day14now")) findViewById(R.id.btnOpenDay14).setVisibility(View.VISIBLE);
                else if (order.optString("day21").equals("1") && order.has("day21now")) findViewById(R.id.btnOpenDay21).setVisibility(View.VISIBLE);
                else if (order.optString("day31").equals("1") && order.has("day31now")) findViewById(R.id.btnOpenDay31).setVisibility(View.VISIBLE);

            }

        }

        // open2 is offered only when open2now is present and none of the find, install, open,
        // day2, day3 or day7 buttons is showing. The rate, day14, day21 and day31 buttons do not
        // block it.
        if(order.has("open2now") &&
            findViewById(R.id.btnFind).getVisibility() == View.GONE &&
            findViewById(R.id.btnInstall).getVisibility() == View.GONE &&
            findViewById(R.id.btnOpen).getVisibility() == View.GONE &&
            findViewById(R.id.btnOpenDay2).getVisibility() == View.GONE &&
            findViewById(R.id.btnOpenDay3).getVisibility() == View.GONE &&
            findViewById(R.id.btnOpenDay7).getVisibility() == View.GONE) {

            findViewById(R.id.blockOpen2).setVisibility(View.VISIBLE);
            findViewById(R.id.btnOpen2).setVisibility(View.VISIBLE);
            findViewById(R.id.descrOpen2).setVisibility(View.VISIBLE);

        } else {

            findViewById(R.id.blockOpen2).setVisibility(View.GONE);
            findViewById(R.id.btnOpen2).setVisibility(View.GONE);
            findViewById(R.id.descrOpen2).setVisibility(View.GONE);

        }

        ((ImageView) findViewById(order.has("find") ? R.id.checkFind : R.id.checkInstall)).setImageResource(installedPackages.contains(order.optString("package")) ? R.drawable.check_done : R.drawable.check);
        ((ImageView) findViewById(R.id.checkOpen)).setImageResource(order.optString("open").equals("2") ? R.drawable.check_done : R.drawable.check);
        ((ImageView) findViewById(R.id.checkRate)).setImageResource(order.optString("rate").equals("2") ? R.drawable.check_done : R.drawable.check);
        ((ImageView) findViewById(R.id.checkDay2)).setImageResource(order.optString("day2").equals("2") ? R.drawable.check_done : R.drawable.check);
        ((ImageView) findViewById(R.id.checkDay3)).setImageResource(order.optString("day3").equals("2") ? R.drawable.check_done : R.drawable.check);
        ((ImageView) findViewById(R.id.checkDay7)).setImageResource(order.optString("day7").equals("2") ? R.drawable.check_done : R.drawable.check);
        ((ImageView) findViewById(R.id.checkDay14)).setImageResource(order.optString("day14").equals("2") ? R.drawable.check_done : R.drawable.check);
        ((ImageView) findViewById(R.id.checkDay21)).setImageResource(order.optString("day21").equals("2") ? R.drawable.check_done : R.drawable.check);
        ((ImageView) findViewById(R.id.checkDay31)).setImageResource(order.optString("day31").equals("2") ? R.drawable.check_done : R.drawable.check);

        // Each render with an alarm key replaces this order's alarm, because FLAG_CANCEL_CURRENT
        // cancels the earlier PendingIntent with the same request code and Alarm intent.
        if(order.has("alarm")) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // alarm is a count of seconds. Multiplying by 1000L keeps the product in long: "3600"
            // fires one hour from now, and values above 2147483 seconds do not overflow int.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (Integer.parseInt(order.optString("alarm")) * 1000L), PendingIntent.getBroadcast(this, Integer.parseInt(getIntent().getStringExtra("id_order")), new Intent(this, Alarm.class).putExtra("id_order", getIntent().getStringExtra("id_order")), PendingIntent.FLAG_CANCEL_CURRENT));
        }

        // Shows the open2money amount followed by the rub string as a centred toast.
        if(order.has("open2money")) showText(getString(R.string.orderOpen2money) + order.optString("open2money") + getString(R.string.rub));

        // Same install report as in onResume, so an order whose package is already present is
        // reported on render without waiting for a resume.
        if(installedPackages.contains(order.optString("package")) && !order.optString("install").equals("2") && isNetworkAvailable())
            runOnUiThread(new OrderActiveRequest(this, "install"));

    }



    /**
     * Click handler for every button, branching on the view id.
     */
    public void onClick(View view) {

        // Tapping the header closes the screen.
        if(view.getId() == R.id.header) { finish(); return; }

            switch (view.getId()) {

                case R.id.btnClaim:

                    // A new dialog is inflated on every press, and claimInput is replaced with its
                    // field so btnSend reads the current one.
                    View dialogView = getLayoutInflater().inflate(R.layout.dialog_claim, null, false);
                    claimInput = dialogView.findViewById(R.id.txtClaim);
                    claimDialog = new AlertDialog.Builder(this).setView(dialogView).create();
                    claimDialog.show();

                    break;

                case R.id.btnFind:

                    try {

                        // action is set before startActivity so that startOverlay sees "find".
                        action = "find";
                        // Searches the store for the order's find key. The key is URL-encoded so
                        // spaces and symbols stay inside the query.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(order.optString("find")))));

                        // The overlay starts only when the thumbnail is already cached, because
                        // startOverlay passes that cached bitmap to the service. Otherwise the
                        // search opens with no watch.
                        if(!order.optString("thumbnail").isEmpty() && thumbnailCache.containsKey(order.optString("thumbnail"))) {
                            overlayTime = 0;
                            startOverlay();
                        }

                    } catch (ActivityNotFoundException e) {
                        showToast(R.string.errorAction);
                    }

                    break;

                case R.id.btnInstall:

                    try {
                        // Opens the package's store page. This step starts no watch and no
                        // overlay.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + order.optString("package"))));
                    } catch (ActivityNotFoundException e) {
                        showToast(R.string.errorAction);
                    }

                    break;

                case R.id.btnOpenDay2:

                    // Each day step needs the package installed, a connection and its dayNnow key.
                    // A missing key or missing launch intent shows errorAction instead.
                    if(!installedPackages.contains(order.optString("package"))) showToast(R.string.errorNoApp);
                    else {

                        if(!isNetworkAvailable()) { showToast(R.string.errorInet); return; }

                        if(order.has("day2now")) {

                            // getLaunchIntentForPackage returns null when the package has no
                            // launchable activity, which the else below handles.
                            Intent intent = getPackageManager().getLaunchIntentForPackage(order.optString("package"));

                            if(intent != null) {

                                try {

                                    // action and overlayTime are set before the launch, so a
                                    // failed launch leaves them changed while no watch starts.
                                    action = "day2";
                                    overlayTime = 10;
                                    startActivity(intent);
                                    // startOverlay runs only after startActivity returns without
                                    // ActivityNotFoundException.
                                    startOverlay();

                                } catch (ActivityNotFoundException e) {
                                    showToast(R.string.errorAction);
                                }

                            } else showToast(R.string.errorAction);

                        } else showToast(R.string.errorAction);

                    }

                    break;

                case R.id.btnOpenDay3:

                    if(!installedPackages.contains(order.optString("package"))) showToast(R.string.errorNoApp);
                    else {

                        if(!isNetworkAvailable()) { showToast(R.string.errorInet); return; }

                        // Same flow as day2, with day3now and action "day3".
                        if (order.has("day3now")) {

                            Intent intent = getPackageManager().getLaunchIntentForPackage(order.optString("package"));

                            if(intent != null) {

                                try {

                                    action = "day3";
                                    overlayTime = 10;
                                    startActivity(intent);
                                    startOverlay();

                                } catch (ActivityNotFoundException e) {
                                    showToast(R.string.errorAction);
                                }

                            } else showToast(R.string.errorAction);

                        } else showToast(R.string.errorAction);

                    }

                    break;

                case R.id.btnOpenDay7:

                    if(!installedPackages.contains(order.optString("package"))) showToast(R.string.errorNoApp);
                    else {

                        if(!isNetworkAvailable()) { showToast(R.string.errorInet); return; }

                        // Same flow again for the day7, day14, day21 and day31 steps. Only the key
                        // checked and the action name change.
                        if (order.has("day7now")) {

                            Intent intent = getPackageManager().getLaunchIntentForPackage(order.optString("package"));

                            if(intent != null) {

                                try {

                                    action = "day7";
                                    overlayTime = 10;
                                    startActivity(intent);
                                    startOverlay();

                                } catch (ActivityNotFoundException e) {
                                    showToast(R.string.errorAction);
                                }

                            } else showToast(R.string.errorAction);

                        } else showToast(R.string.errorAction);

                    }

                    break;

                case R.id.btnOpenDay14:

                    if(!installedPackages.contains(order.optString("package"))) showToast(R.string.errorNoApp);
                    else {

                        if(!isNetworkAvailable()) { showToast(R.string.errorInet); return; }

                        if (order.has("day14now")) {

                            Intent intent = getPackageManager().getLaunchIntentForPackage(order.optString("package"));

                            if(intent != null) {

                                try {

                                    action = "day14";
                                    overlayTime = 10;
                                    startActivity(intent);
                                    startOverlay();

                                } catch (ActivityNotFoundException e) {
                                    showToast(R.string.errorAction);
                                }

                            } else showToast(R.string.errorAction);

                        } else showToast(R.string.errorAction);

                    }

                    break;

                case R.id.btnOpenDay21:

                    if(!installedPackages.contains(order.optString("package"))) showToast(R.string.errorNoApp);
                    else {

                        if(!isNetworkAvailable()) { showToast(R.string.errorInet); return; }

                        if (order.has("day21now")) {

                            Intent intent = getPackageManager().getLaunchIntentForPackage(order.optString("package"));

                            if(intent != null) {

                                try {

                                    action = "day21";
                                    overlayTime = 10;
                                    startActivity(intent);
                                    startOverlay();

                                } catch (ActivityNotFoundException e) {
                                    showToast(R.string.errorAction);
                                }

                            } else showToast(R.string.errorAction);

                        } else showToast(R.string.errorAction);

                    }

                    break;

                case R.id.btnOpenDay31:

                    if(!installedPackages.contains(order.optString("package"))) showToast(R.string.errorNoApp);
                    else {

                        if(!isNetworkAvailable()) { showToast(R.string.errorInet); return; }

                        if (order.has("day31now")) {

                            Intent intent = getPackageManager().getLaunchIntentForPackage(order.optString("package"));

                            if(intent != null) {

                                try {

                                    action = "day31";
                                    overlayTime = 10;
                                    startActivity(intent);
                                    startOverlay();

                                } catch (ActivityNotFoundException e) {
                                    showToast(R.string.errorAction);
                                }

                            } else showToast(R.string.errorAction);

                        } else showToast(R.string.errorAction);

                    }

                    break;

                case R.id.btnOpen:

                    if(!installedPackages.contains(order.optString("package"))) showToast(R.string.errorNoApp);
                    else {

                        // open and open2 skip any dayNnow check. They differ only in action and in
                        // overlayTime: 20 for open, 120 for open2.
                        if(!isNetworkAvailable()) { showToast(R.string.errorInet); return; }

                        Intent intent = getPackageManager().getLaunchIntentForPackage(order.optString("package"));

                        if(intent != null) {

                            try {

                                action = "open";
                                overlayTime = 20;
                                startActivity(intent);
                                startOverlay();

                            } catch (ActivityNotFoundException e) {
                                showToast(R.string.errorAction);
                            }

                        } else showToast(R.string.errorAction);

                    }

                    break;

                case R.id.btnOpen2:

                    if(!installedPackages.contains(order.optString("package"))) showToast(R.string.errorNoApp);
                    else {

                        if(!isNetworkAvailable()) { showToast(R.string.errorInet); return; }

                        Intent intent = getPackageManager().getLaunchIntentForPackage(order.optString("package"));

                        if(intent != null) {

                            try {

                                action = "open2";
                                overlayTime = 120;
                                startActivity(intent);
                                startOverlay();

                            } catch (ActivityNotFoundException e) {
                                showToast(R.string.errorAction);
                            }

                        } else showToast(R.string.errorAction);

                    }

                    break;

                case R.id.btnRate:

                    // Rate needs the package installed but not a connection. startOverlay
                    // schedules the watch but returns before starting the service for this action.
                    if(!installedPackages.contains(order.optString("package"))) showToast(R.string.errorNoApp);
                    else {

                        try {

                            action = "rate";
                            overlayTime = 5;
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + order.optString("package"))));
                            startOverlay();

                        } catch (ActivityNotFoundException e) {
                            showToast(R.string.errorAction);
                        }

                    }

                    break;

                case R.id.btnSend:

                    // Checks run in order: non-empty trimmed claim text, then connectivity, then
                    // reCAPTCHA. Each failure shows a toast and returns.
                    if(claimInput.getText().toString().trim().isEmpty()) { showToast(R.string.errorClaim); return; }

                    if(!isNetworkAvailable()) { showToast(R.string.errorInet); return; }

                    // reCAPTCHA check before the claim is sent
                    Task task = com.google.android.gms.safetynet.SafetyNet.getClient(this).verifyWithRecaptcha(getString(R.string.recaptcha_public_key));
                    // The listeners are scoped to this activity, so the Tasks API removes them
                    // when the activity stops and they are not called afterwards.
                    task.addOnSuccessListener(this, new CaptchaSuccessListener(this));
                    task.addOnFailureListener(this, new CaptchaFailListener(this));

                    break;

            }

    }



    /**
     * Clears and refills the existing list rather than replacing it, so every reader of
     * installedPackages sees the refresh.
     */
    void loadInstalledPackages() {

        PackageManager packageManager = getPackageManager();

        List packages = packageManager.getInstalledPackages(0);

        installedPackages.clear();

        for(int i = 0; i < packages.size(); i++) {
            installedPackages.add(((PackageInfo)packages.get(i)).packageName);
        }

    }



    void showText(String text) {

        // Cancels the previous toast so messages do not queue, then centres the text inside the
        // default toast view.
        if(toast != null) toast.cancel();
        toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);

        TextView v = toast.getView().findViewById(android.R.id.message);
        v.setGravity(Gravity.CENTER);

        toast.show();

    }



    /**
     * Same as showText, but takes a string resource id.
     */
    void showToast(int res) {

        if(toast != null) toast.cancel();
        toast = Toast.makeText(this, getString(res), Toast.LENGTH_SHORT);

        TextView v = toast.getView().findViewById(android.R.id.message);
        v.setGravity(Gravity.CENTER);

        toast.show();

    }



    /**
     * Posts an OrderActiveRequest with the given action on the UI thread, the same way onCreate
     * and the install checks do.
     */
    void postStatus(String s) { runOnUiThread(new OrderActiveRequest(this, s)); }



    boolean isNetworkAvailable() {
        // getActiveNetworkInfo is null when there is no active network, which counts as offline.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    /**
     * Starts the once-a-second watch and, where the permission allows, restarts the overlay
     * service with data for the current action.
     */
    void startOverlay() {

        // A cancelled TimerTask cannot be scheduled again, so a new ActivityWatchTask is built
        // each time. The old one is cancelled first so that only one runs.
        if(tickTask != null) tickTask.cancel();
        tickTask = new ActivityWatchTask(this);
        // First run after one second, then every second.
        timer.schedule(tickTask, 1000, 1000);

        // On Android 6.0 and later without the draw-over-apps permission, only the toast is shown.
        // The watch scheduled above still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            overlayAllowed = false;
            showToast(R.string.error_permission_overlay);
        } else {

            overlayAllowed = true;

            // find sends the cached thumbnail as the bitmap extra, rate starts no service, and
            // every other action sends overlayTime as the time extra. Extras from earlier calls
            // stay on the shared intent.
            if (action.equals("find")) overlayIntent.putExtra("bitmap", (Bitmap) thumbnailCache.get(order.optString("thumbnail")));
            else if (action.equals("rate")) return;
            else overlayIntent.putExtra("time", overlayTime);

            // Stops any running instance before starting the service with the updated intent.
            stopService(overlayIntent);
            startService(overlayIntent);

        }

    }

}
