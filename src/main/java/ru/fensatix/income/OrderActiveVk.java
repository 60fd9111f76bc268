/*
 * Screen for one active VK order: it reports the order to the server on create and lets the user
 * run its actions, open and day2 to day31, each checked against the user's VK wall. A button sets
 * the shared action field and then needs a stored, unexpired VK token. Without one it opens VK
 * authorization in the WebView; with one it goes straight to wall.post or wall.getById. The action
 * field is read later by loadWallPosts, sendOrder and onBackPressed, so it must be set before they
 * run. onDestroy cancels requests and image tasks and recycles the cached bitmaps.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import com.loopj.android.http.RequestParams;
import com.google.android.gms.tasks.Task;

public class OrderActiveVk extends Activity
{
    SharedPreferences prefs;
    JSONObject order;
    /**
     * Empty until a button picks an action. onBackPressed uses this to tell an action flow from
     * plain browsing in the WebView.
     */
    String action = "";
    /**
     * loadWallPosts searches the 100 post ids that follow this one for the repost.
     */
    int repostBase;
    Toast toast;
    Handler handler = new Handler();
    ProgressDialog progressDialog;
    AlertDialog dialog;
    WebView webView;
    Runnable loadTimeoutRunnable = new OrderActiveVkLoadErrorRunnable(this);
    /**
     * isUrlAllowed accepts the order when any of these entries contains the order's normalized
     * URL.
     */
    List allowedUrls = new ArrayList();
    /**
     * Sent as id_repost by sendOrder, but only for the open action.
     */
    int repostId;
    EditText claimInput;
    boolean clearHistoryPending;
    /**
     * Bitmaps keyed by URL, filled by image tasks and recycled in onDestroy.
     */
    HashMap bitmapCache = new HashMap();
    /**
     * AsyncTasks started for this screen, cancelled in onDestroy.
     */
    List runningTasks = new ArrayList();

    public void onClick(View v)
    {
        View view;
        switch (v.getId()) {
            case R.id.header: 
                // While the web block is visible, the header closes it instead of leaving the
                // screen. If the page matched the order's URL and the order has open set to 1, the
                // open check starts at once.
                if(webView != null && findViewById(R.id.webBlock).getVisibility() == View.VISIBLE){
                    // Loading about:blank stops the current page before the block is hidden.
                    webView.loadUrl("about:blank");
                    findViewById(R.id.webBlock).setVisibility(View.GONE);
                    if(isUrlAllowed() && order.optString("open").equals("1")){
                        action = "open";
                        loadWallPosts();
                    }
                }else{
                    finish();
                }
                return;
            case R.id.btnOpen: 
                if(isNetworkAvailable()){
                    action = "open";
                    // An order that carries a message shows it in a dialog instead of posting.
                    if(order.has("message")){
                        String message = order.optString("message");
                        dialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(getString(R.string.ok), new OrderActiveVkDialogListener(this)).create();
                        dialog.show();
                        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    }else if(!prefs.contains("idVk") || prefs.getLong("expiresVk", 0L) <= (new Date()).getTime()){
                        openAuthorize();
                    }else{
                        postToWall();
                    }
                }else{
                    showError(R.string.errorInet);
                }
                return;
            case R.id.btnClaim: 
                view = getLayoutInflater().inflate(R.layout.dialog_claim, null, false);
                claimInput = (EditText) view.findViewById(R.id.txtClaim);
                dialog = new AlertDialog.Builder(this).setView(view).create();
                dialog.show();
                return;
            case R.id.btnSend: 
                // A claim made only of whitespace is rejected before the network is checked.
                if(claimInput.getText().toString().trim().isEmpty()){
                    showError(R.string.errorClaim);
                    return;
                }
                if(isNetworkAvailable()){
                    // The claim goes ahead only after a reCAPTCHA check through SafetyNet. The
                    // success and failure listeners are bound to this activity's lifecycle.
                    Task task = com.google.android.gms.safetynet.SafetyNet.getClient(this).verifyWithRecaptcha(getString(R.string.recaptcha_public_key));
                    task.addOnSuccessListener(this, new OrderActiveVkCaptchaSuccessHandler(this));
                    task.addOnFailureListener(this, new ActiveVkCaptchaErrorHandler(this));
                }else{
                    showError(R.string.errorInet);
                }
                return;
            case R.id.btnOpenDay2: 
                if(isNetworkAvailable()){
                    // A day action is allowed only if the order JSON has the matching dayNnow key.
                    // The later day buttons repeat this with their own key.
                    if(order.has("day2now")){
                        action = "day2";
                        // Unlike btnOpen, a valid token here loads the wall to check the repost
                        // rather than posting again.
                        if(prefs.contains("idVk") && prefs.getLong("expiresVk", 0L) > (new Date()).getTime()){
                            loadWallPosts();
                        }else{
                            openAuthorize();
                        }
                    }else{
                        showError(R.string.errorAction);
                    }
                }else{
                    showError(R.string.errorInet);
                }
                return;
            case R.id.btnOpenDay3: 
                if(isNetworkAvailable()){
                    if(order.has("day3now")){
                        action = "day3";
                        if(prefs.contains("idVk") && prefs.getLong("expiresVk", 0L) > (new Date()).getTime()){
                            loadWallPosts();
                        }else{
                            openAuthorize();
                        }
                    }else{
                        showError(R.string.errorAction);
                    }
                }else{
                    showError(R.string.errorInet);
                }
                return;
            case R.id.btnOpenDay7: 
                if(isNetworkAvailable()){
                    if(order.has("day7now")){
                        action = "day7";
                        if(prefs.contains("idVk") && prefs.getLong("expiresVk", 0L) > (new Date()).getTime()){
                            loadWallPosts();
                        }else{
                            openAuthorize();
                        }
                    }else{
                        showError(R.string.errorAction);
                    }
                }else{
                    showError(R.string.errorInet);
                }
                return;
            case R.id.btnOpenDay14: 
                if(isNetworkAvailable()){
                    if(order.has("day14now")){
                        action = "day14";
                        if(prefs.contains("idVk") && prefs.getLong("expiresVk", 0L) > (new Date()).getTime()){
                            loadWallPosts();
                        }else{
                            openAuthorize();
                        }
                    }else{
                        showError(R.string.errorAction);
                    }
                }else{
                    showError(R.string.errorInet);
                }
                return;
            case R.id.btnOpenDay21: 
                if(isNetworkAvailable()){
                    if(order.has("day21now")){
                        action = "day21";
                        if(prefs.contains("idVk") && prefs.getLong("expiresVk", 0L) > (new Date()).getTime()){
                            loadWallPosts();
                        }else{
                            openAuthorize();
                        }
                    }else{
                        showError(R.string.errorAction);
                    }
                }else{
                    showError(R.string.errorInet);
                }
                return;
            case R.id.btnOpenDay31: 
                if(isNetworkAvailable()){
                    if(order.has("day31now")){
                        action = "day31";
                        if(prefs.contains("idVk") && prefs.getLong("expiresVk", 0L) > (new Date()).getTime()){
                            loadWallPosts();
                        }else{
                            openAuthorize();
                        }
                    }else{
                        showError(R.string.errorAction);
                    }
                }else{
                    showError(R.string.errorInet);
                }
                return;
        }
    }

    @Override
    protected void onDestroy()
    {
        if(webView != null){
            webView.stopLoading();
        }
        Main.client.cancelRequests(this, true);
        // Each task is cancelled with interruption and its slot cleared, and then the list itself
        // is dropped.
        for(int i = 0; i < runningTasks.size(); i++){
            ((AsyncTask)runningTasks.get(i)).cancel(true);
            runningTasks.set(i, null);
        }

        runningTasks.clear();
        runningTasks = null;
        // Recycling frees each cached bitmap's pixel memory right away, instead of waiting for
        // garbage collection.
        for(Map.Entry entry : (Set<Map.Entry>) bitmapCache.entrySet()){
            ((Bitmap) entry.getValue()).recycle();
        }
        bitmapCache.clear();
        bitmapCache = null;
        if(progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    void postToWall()
    {
        // Posts the order's text to the user's own wall through VK wall.post. owner_id is the
        // stored VK user id, and the reply goes to VkWallPostHandler.
        RequestParams params = new RequestParams();
        params.put("v", "5.52");
        params.put("message", getString(R.string.orderPost));
        params.put("owner_id", prefs.getInt("idVk", 0));
        params.put("access_token", prefs.getString("tokenVk", ""));
        Main.client.get(this, "https://api.vk.com/method/wall.post", params, new VkWallPostHandler(this));
    }

    void openAuthorize()
    {
        // Starts VK's implicit OAuth flow in the WebView with wall scope and response_type=token,
        // so the token arrives in the redirect to blank.html. The progress dialog is shown before
        // the page starts loading.
        progressDialog.show();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://oauth.vk.com/authorize?client_id=");
        urlBuilder.append(getString(R.string.vkAppId));
        urlBuilder.append("&scope=wall&redirect_uri=https://oauth.vk.com/blank.html&display=page&v=5.52");
        urlBuilder.append("&response_type=token");
        webView.loadUrl(urlBuilder.toString());
    }

    void loadWallPosts()
    {
        // Asks VK wall.getById for posts on the user's wall, each id written as ownerId_postId.
        // For open, owner 5 and repostBase 40 give 5_41,5_42,...,5_140. For a day action, only the
        // order's id_repost is requested.
        RequestParams params = new RequestParams();
        params.put("v", "5.52");
        params.put("access_token", prefs.getString("tokenVk", ""));
        if(action.equals("open"))
        {
            // Check the next 100 post ids after the last known one
            String posts = "";
            for(int i = 1; i <= 100; i++)
            {
                // A comma is added only between ids, so the list has no leading or trailing
                // separator.
                if(!posts.isEmpty())
                {
                    posts = posts + ",";
                }
                posts = posts + prefs.getInt("idVk", 0) + "_" + (repostBase + i);
            }

            params.put("posts", posts);
        } else
        {
            params.put("posts", prefs.getInt("idVk", 0) + "_" + order.optString("id_repost"));
        }
        Main.client.get(this, "https://api.vk.com/method/wall.getById", params, new OrderActiveVkCallback(this));
    }

    void sendOrder()
    {
        // Posts the order id and the current action, signed by Main.buildSignedParams, to
        // order_vk_active.php. onCreate calls this while action is still empty.
        HashMap map = new HashMap();
        map.put("id_order", getIntent().getStringExtra("id_order"));
        map.put("action", action);
        if(action.equals("open"))
        {
            map.put("id_repost", repostId);
        }
        Main.client.post(this, getString(R.string.urlServer) + "/app/order_vk_active.php", Main.buildSignedParams(map), new OrderActiveVkResponseHandler(this));
    }

    void showError(int i)
    {
        if(toast != null)
        {
            toast.cancel();
        }
        // A duration of 0 is Toast.LENGTH_SHORT. Cancelling the previous toast makes a new message
        // replace the old one.
        toast = Toast.makeText(this, getString(i), 0);
        TextView textView = (TextView)toast.getView().findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        toast.show();
    }

    void showMessage(String s)
    {
        if(toast != null)
        {
            toast.cancel();
        }
        // Works like showError, but takes the text directly instead of a string resource.
        toast = Toast.makeText(this, s, 0);
        TextView textView = (TextView)toast.getView().findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        toast.show();
    }

    boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network reports itself connected; this does not prove the
        // server can be reached.
        if(networkInfo != null && networkInfo.isConnected())
        {
            return true;
        } else
        {
            return false;
        }
    }

    // Strips the Yandex Turbo prefix, scheme, "www." and trailing slash so URLs can be compared
    String normalizeUrl(String s)
    {
        String sDecoded = s.toLowerCase();
        try{
            sDecoded = URLDecoder.decode(sDecoded, "UTF-8");
        }catch(UnsupportedEncodingException ex){
        }

        if(sDecoded.startsWith("https://yandex.ru/turbo?text=")){
            sDecoded = sDecoded.replace("https://yandex.ru/turbo?text=", "");
        }else if(sDecoded.startsWith("http://yandex.ru/turbo?text=")){
            sDecoded = sDecoded.replace("http://yandex.ru/turbo?text=", "");
        }
        if(sDecoded.startsWith("http://")){
            sDecoded = sDecoded.substring("http://".length());
        }else if(sDecoded.startsWith("https://")){
            sDecoded = sDecoded.substring("https://".length());
        }
        if(sDecoded.startsWith("www.")){
            sDecoded = sDecoded.substring("www.".length());
        }
        // Only one trailing slash is removed.
        if(sDecoded.endsWith("/")){
            sDecoded = sDecoded.substring(0, sDecoded.length() - 1);
        }
        return sDecoded;
    }

    boolean isUrlAllowed()
    {
        String url;
        // url_target takes precedence over url when the order has both.
        if(order.has("url_target")){
            url = order.optString("url_target");
        }else{
            url = order.optString("url");
        }
        url = normalizeUrl(url);
        // Allowed entries are compared as stored, without normalizing. A plain substring test lets
        // a longer allowed URL match a shorter order URL.
        for(int i = 0; i < allowedUrls.size(); i++){
            String currentUrl = (String)allowedUrls.get(i);
            if(currentUrl.contains(url)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed()
    {
        // While the web block is visible, Back never leaves the screen. During an action flow it
        // just closes the block. Otherwise it steps back through WebView history, and at the first
        // page it closes the block and may start the open check.
        if(webView != null && findViewById(R.id.webBlock).getVisibility() == View.VISIBLE){
            if(!action.isEmpty()){
                webView.loadUrl("about:blank");
                findViewById(R.id.webBlock).setVisibility(View.GONE);
            }else{
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    webView.loadUrl("about:blank");
                    findViewById(R.id.webBlock).setVisibility(View.GONE);
                    if(isUrlAllowed() && order.optString("open").equals("1")){
                        action = "open";
                        loadWallPosts();
                    }
                }
            }
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The order is reported as soon as the screen is created, before the user picks any
        // action.
        sendOrder();
    }
}
