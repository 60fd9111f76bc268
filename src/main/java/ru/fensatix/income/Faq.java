/*
 * Shows FAQ entries loaded from the server, expands an entry's full text when tapped, and hosts a
 * support dialog with a title, a question and an optional image. onCreate posts the list request,
 * and tapping an unloaded item posts a request for that item's text. Both replies go to callback
 * classes. A picked image comes back through onActivityResult, which turns the URI into a file
 * path and starts a loader task recorded in tasks. Sending first validates the input, then runs
 * reCAPTCHA, whose handlers carry the submit on. onDestroy cancels requests and tasks and recycles
 * the cached bitmaps.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import com.google.android.gms.tasks.Task;

public class Faq extends Activity {

  /**
   * onDestroy recycles every value in this map, so no bitmap stored here may be used after the
   * activity ends.
   */
  HashMap bitmaps;
  String attachedPath;
  EditText askInput;
  ImageButton attachButton;
  ImageView attachImage;
  View currentItem;
  /**
   * onClick indexes this array by the tapped view's tag and reads each entry's "id".
   */
  JSONArray faqItems;
  ProgressDialog progressDialog;
  /**
   * Holds the values returned by execute() so that onDestroy can cancel each task.
   */
  List tasks;
  AlertDialog supportDialog;
  EditText titleInput;
  Toast toast;

  public Faq() {
    bitmaps = new HashMap();
    tasks = new ArrayList();
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Request code 100 belongs to the image picker started in onClick. Cancelled picks and other
    // results are ignored.
    if(resultCode == RESULT_OK && requestCode == 100) {
      Uri uri = intent.getData();
      String s = null;
      if(Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(this, uri)) {
        if("com.android.externalstorage.documents".equals(uri.getAuthority())) {
          // External storage ids take the form "primary:Pictures/a.jpg", which becomes <external
          // dir>/Pictures/a.jpg. Any volume other than primary leaves s null.
          String as[] = DocumentsContract.getDocumentId(uri).split(":");
          if("primary".equalsIgnoreCase(as[0]))
            s = (new StringBuilder()).append(Environment.getExternalStorageDirectory()).append("/").append(as[1]).toString();
        } else if("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
          // Downloads document ids must be numeric. Long.valueOf throws NumberFormatException on
          // any other id.
          uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)).longValue());
          s = queryFilePath(uri, null, null);
        } else if("com.android.providers.media.documents".equals(uri.getAuthority())) {
          // Media ids are "type:rowid". The type chooses the media table and the row id is matched
          // against _id. An unknown type leaves contentUri null.
          String as1[] = DocumentsContract.getDocumentId(uri).split(":");
          Uri contentUri = null;
          if("image".equals(as1[0]))
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
          else
          if("video".equals(as1[0]))
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
          else
          if("audio".equals(as1[0]))
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
          s = queryFilePath(contentUri, "_id=?", new String[] {
              as1[1]
          });
        }
      } else if("content".equalsIgnoreCase(uri.getScheme()))
        s = queryFilePath(uri, null, null);
      else
      if("file".equalsIgnoreCase(uri.getScheme()))
        s = uri.getPath();
      // A null path or a file over 0x100000 bytes (1,048,576, i.e. 1 MiB) ends in an error toast.
      // Otherwise the image loads asynchronously and the method returns with no toast.
      int messageId;
      if(s == null)
        messageId = R.string.errorImgOpen;
      else
      if((new File(s)).length() > 0x100000L) {
        messageId = R.string.errorImgBig;
      } else {
        FaqAttachImageTask imageloadtask = new FaqAttachImageTask(this);
        tasks.add(imageloadtask.execute(new Object[] {
            attachImage, s, null, Integer.valueOf(100), Integer.valueOf(100)
        }));
        return;
      }
      showMessage(messageId);
    }
  }

  /**
   * Views from both the screen and the support dialog are routed here by id. btnSend breaks out of
   * the switch to the validation that follows it.
   */
  public void onClick(View view) {
    int i = view.getId();
    switch (i) {
      default:
        return;

      case R.id.imgAttach:
        // Tapping the preview removes the attachment. It hides the image (8 is GONE), shows the
        // attach button again (0 is VISIBLE) and clears the path.
        attachImage.setVisibility(8);
        attachButton.setVisibility(0);
        attachedPath = null;
        return;

      case R.id.btnAttach:
        showMessage(R.string.supportAttach);
        startActivityForResult(new Intent("android.intent.action.GET_CONTENT").setType("image/*"), 100);
        return;

      case R.id.header:
        finish();
        return;

      case R.id.item:
        // The tapped view sits inside an item layout, and its parent holds the arrow and text
        // views.
        currentItem = (View)view.getParent();
        // An expanded item collapses and its arrow flips back. A collapsed item with a non-null
        // tag expands without a request. Any other item is fetched from the server.
        if(currentItem.findViewById(R.id.text).getVisibility() == 0) {
          currentItem.findViewById(R.id.arrow).animate().scaleY(1.0F).setDuration(getResources().getInteger(R.integer.animationTime)).start();
          currentItem.findViewById(R.id.text).setVisibility(8);
          return;
        }
        if(currentItem.getTag() != null) {
          currentItem.findViewById(R.id.arrow).animate().scaleY(-1F).setDuration(getResources().getInteger(R.integer.animationTime)).start();
          currentItem.findViewById(R.id.text).setVisibility(0);
          currentItem.findViewById(R.id.text).startAnimation(AnimationUtils.loadAnimation(this, R.anim.in_alpha));
          return;
        }
        if(!isNetworkAvailable()) {
          showMessage(R.string.errorInet);
          return;
        }
        // The view's tag holds the item's index into faqItems. A tag that is not numeric makes
        // parseInt throw.
        String s = faqItems.optJSONObject(Integer.parseInt(view.getTag().toString())).optString("id");
        HashMap hashmap = new HashMap();
        hashmap.put("id", s);
        Main.client.post(this, (new StringBuilder()).append(getString(R.string.urlServer)).append("/app/faq_full.php").toString(), Main.buildSignedParams(hashmap), new FaqTextCallback(this));
        return;

      case R.id.btnSupport:
        // Every tap inflates a new dialog and rebinds the input fields, so anything typed earlier
        // is lost.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_support, null, false);
        titleInput = (EditText)dialogView.findViewById(R.id.txtTitle);
        askInput = (EditText)dialogView.findViewById(R.id.txtAsk);
        attachImage = (ImageView)dialogView.findViewById(R.id.imgAttach);
        attachButton = (ImageButton)dialogView.findViewById(R.id.btnAttach);
        supportDialog = (new AlertDialog.Builder(this)).setView(dialogView).create();
        supportDialog.show();
        return;

      case R.id.btnSend:
        break;
    }
    int k;
    // The checks run in order, and the first one that fails picks the toast: empty title, then
    // empty question, then no network.
    if(titleInput.getText().toString().trim().isEmpty())
      k = R.string.errorTitle;
    else
    if(askInput.getText().toString().trim().isEmpty())
      k = R.string.errorAsk;
    else
    if(!isNetworkAvailable())
      k = R.string.errorInet;
    else
    {
      // reCAPTCHA runs only after all checks pass. Its listeners are bound to this activity, and
      // no toast is shown on this path.
      Task task = com.google.android.gms.safetynet.SafetyNet.getClient(this).verifyWithRecaptcha(getString(R.string.recaptcha_public_key));
      task.addOnSuccessListener(this, new FaqCaptchaSuccessHandler(this));
      task.addOnFailureListener(this, new FaqCaptchaErrorHandler(this));
      return;
    }
    showMessage(k);
  }

  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.faq);
    progressDialog = new ProgressDialog(this);
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
    if(getIntent().hasExtra("from_support"))
      findViewById(R.id.btnSupport).setVisibility(0);
    Main.client.post(this, (new StringBuilder()).append(getString(R.string.urlServer)).append("/app/faq.php").toString(), Main.buildSignedParams(null), new FaqLoadCallback(this));
  }

  protected void onDestroy() {
    // The true argument also interrupts requests that are already in flight.
    Main.client.cancelRequests(this, true);
    for(int i = 0; i < tasks.size(); i++) {
      ((AsyncTask)tasks.get(i)).cancel(true);
      tasks.set(i, null);
    }

    tasks.clear();
    tasks = null;
    Map.Entry entry;
    // The loop's update clause recycles the bitmap of the entry fetched in the loop body.
    for(Iterator iterator = bitmaps.entrySet().iterator(); iterator.hasNext(); ((Bitmap)entry.getValue()).recycle())
      entry = (Map.Entry)iterator.next();

    bitmaps.clear();
    bitmaps = null;
    if(progressDialog.isShowing())
      progressDialog.dismiss();
    super.onDestroy();
  }

  /**
   * Returns the _data column of the first matching row. It returns null when there is no cursor or
   * no row, and the cursor is closed either way.
   */
  String queryFilePath(Uri uri, String s, String as[]) {
    Cursor cursor = null;
    try {
      cursor = getContentResolver().query(uri, new String[] {
          "_data"
      }, s, as, null);
      if(cursor != null && cursor.moveToFirst())
        return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
    } finally {
      if(cursor != null)
        cursor.close();
    }
    return null;
  }

  boolean isNetworkAvailable() {
    NetworkInfo networkinfo = ((ConnectivityManager)getSystemService("connectivity")).getActiveNetworkInfo();
    return networkinfo != null && networkinfo.isConnected();
  }

  /**
   * Cancels any toast still showing before it shows a new short, centred one. showMessageText does
   * the same with literal text.
   */
  void showMessage(int i) {
    if(toast != null)
      toast.cancel();
    toast = Toast.makeText(this, getString(i), 0);
    ((TextView)toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    toast.show();
  }

  void showMessageText(String s) {
    if(toast != null)
      toast.cancel();
    toast = Toast.makeText(this, s, 0);
    ((TextView)toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    toast.show();
  }
}
