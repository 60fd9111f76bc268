/*
 * Shows one support ticket's messages and sends replies, with an optional image attached. onCreate
 * sets the adapter over an empty items array and posts the ticket id, and SupportFullHandler
 * handles the reply. Choosing an image goes through ACTION_GET_CONTENT with request 100.
 * onActivityResult turns the returned Uri into a file path, checks its size and starts a
 * FileImageTask for the preview. Sending posts the trimmed text with the attachment path in
 * currentImage. The image tasks and the decoded bitmaps are held in tasks and imageCache, and
 * onDestroy cancels the tasks and recycles the bitmaps.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import com.loopj.android.http.RequestParams;

/**
 * One ticket's messages. The reply block shows once the ticket is loaded and not closed.
 */
public class SupportFull extends Activity {

  BaseAdapter adapter;
  /**
   * Shown after the advisor label in rows where the message's "admin" is "1".
   */
  String advisor;
  /**
   * The local file path sent as "file" with the next message; tapping the preview sets it to null.
   */
  String currentImage;
  /**
   * Bitmaps keyed by the message's "image" string; the adapter reuses an entry instead of loading
   * again, and onDestroy recycles every entry.
   */
  HashMap<String, Bitmap> imageCache;
  /**
   * Starts empty, so the adapter's count is 0 until the ticket's messages arrive.
   */
  JSONArray items;
  ListView listView;
  ProgressDialog progressDialog;
  /**
   * Every started image AsyncTask, kept so that onDestroy can cancel the ones still running.
   */
  List tasks;
  Toast toast;

  public SupportFull() {
    imageCache = new HashMap<>();
    items = new JSONArray();
    tasks = new ArrayList();
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if(resultCode == RESULT_OK && requestCode == 100) {
      Uri uri = intent.getData();
      String path = null;
      // From KitKat on, the picker can return document Uris, and these are resolved by their
      // provider authority.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(this, uri)) {
        if("com.android.externalstorage.documents".equals(uri.getAuthority())) {
          // External storage ids look like "primary:DCIM/a.jpg", which becomes the external
          // storage root plus "/DCIM/a.jpg"; a volume other than "primary" leaves path null.
          String parts[] = DocumentsContract.getDocumentId(uri).split(":");
          if("primary".equalsIgnoreCase(parts[0]))
            path = (new StringBuilder()).append(Environment.getExternalStorageDirectory()).append("/").append(parts[1]).toString();
        } else if("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
          // A downloads document id is a number that is appended to the public downloads Uri;
          // Long.valueOf throws NumberFormatException if the id is not numeric.
          uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)).longValue());
          path = queryFilePath(uri, null, null);
        } else if("com.android.providers.media.documents".equals(uri.getAuthority())) {
          // Media ids look like "image:42": the type part picks the media table, and the number
          // becomes the "_id=?" selection argument.
          String parts[] = DocumentsContract.getDocumentId(uri).split(":");
          Uri contentUri = null;
          if("image".equals(parts[0]))
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
          else
          if("video".equals(parts[0]))
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
          else
          if("audio".equals(parts[0]))
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
          path = queryFilePath(contentUri, "_id=?", new String[] {
              parts[1]
          });
        }
      } else if("content".equalsIgnoreCase(uri.getScheme()))
        path = queryFilePath(uri, null, null);
      else
      if("file".equalsIgnoreCase(uri.getScheme()))
        path = uri.getPath();
      // There are three outcomes: no path gives errorImgOpen, a file over 0x100000 bytes
      // (1,048,576) gives errorImgBig, and anything else starts the preview task and returns
      // without a toast.
      int errorRes;
      if(path == null)
        errorRes = R.string.errorImgOpen;
      else
      if((new File(path)).length() > 0x100000L) {
        errorRes = R.string.errorImgBig;
      } else {
        // The task is added to tasks so that onDestroy can cancel it if the screen closes while it
        // runs.
        tasks.add(new FileImageTask(this).execute(findViewById(R.id.imgAttach), path, null, 100, 100));
        return;
      }
      showToast(errorRes);
    }
  }

  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.imgAttach:
        // Tapping the preview removes the attachment, and the attach button takes its place.
        view.setVisibility(View.GONE);
        findViewById(R.id.btnAttach).setVisibility(View.VISIBLE);
        currentImage = null;
        return;

      case R.id.btnAttach:
        showToast(R.string.supportAttach);
        // Request code 100 matches the check in onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 100);
        return;

      case R.id.header:
        finish();
        return;

      case R.id.btnSend:
        String text = ((TextView)findViewById(R.id.txtMess)).getText().toString().trim();
        // Because the text is trimmed first, a message of only spaces is rejected like an empty
        // one.
        if(text.isEmpty()) {
          showToast(R.string.errorAsk);
          return;
        }
        if(!isNetworkAvailable()) {
          showToast(R.string.errorInet);
          return;
        }
        // The ticket id comes from the intent that opened this screen, and the same id is used for
        // the load in onCreate.
        HashMap fields = new HashMap();
        fields.put("id_subject", getIntent().getStringExtra("id_subject"));
        fields.put("text", text);
        RequestParams params = Main.buildSignedParams(fields);
        if(currentImage != null) {
          try {
            // The MIME type follows the extension, so ".png" gives image/png and anything else
            // image/jpg; if the file no longer exists, the text is sent without it.
            params.put("file", new File(currentImage), currentImage.endsWith(".png") ? "image/png" : "image/jpg");
          }
          catch(FileNotFoundException ignored) {
          }
        }
        // The reply goes to SupportSendHandler, and nothing on this screen changes until it
        // arrives.
        Main.client.post(this, getString(R.string.urlServer) + "/app/support_send.php", params, new SupportSendHandler(this));
        return;
    }
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.support_full);
    ((TextView)findViewById(R.id.header)).setText(getIntent().getStringExtra("title"));
    progressDialog = new ProgressDialog(this);
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
    listView = (ListView)findViewById(R.id.list);
    // The adapter reads items and imageCache through this screen, so both must exist before the
    // list asks for rows.
    adapter = new SupportMessageAdapter(this);
    listView.setAdapter(adapter);
    HashMap params = new HashMap();
    params.put("id_subject", getIntent().getStringExtra("id_subject"));
    // Request cancellation in onDestroy covers this load as well.
    Main.client.post(this, getString(R.string.urlServer) + "/app/support_full.php", Main.buildSignedParams(params), new SupportFullHandler(this));
  }

  protected void onDestroy() {
    // Requests and tasks are stopped before the bitmaps are recycled, so that no late callback
    // draws a recycled bitmap.
    Main.client.cancelRequests(this, true);
    for(int i = 0; i < tasks.size(); i++) {
      ((AsyncTask)tasks.get(i)).cancel(true);
      tasks.set(i, null);
    }

    tasks.clear();
    tasks = null;
    // recycle frees each bitmap's pixel memory at once instead of waiting for garbage collection.
    for(Bitmap bitmap : imageCache.values())
      bitmap.recycle();

    imageCache.clear();
    imageCache = null;
    if(progressDialog.isShowing())
      progressDialog.dismiss();
    super.onDestroy();
  }

  /**
   * Reads the "_data" column of the first matching row and returns null when the query yields no
   * cursor or no rows; the finally block closes the cursor on every path, including an exception.
   */
  String queryFilePath(Uri uri, String selection, String selectionArgs[]) {
    Cursor cursor = null;
    try {
      cursor = getContentResolver().query(uri, new String[] {
          "_data"
      }, selection, selectionArgs, null);
      if(cursor != null && cursor.moveToFirst())
        return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
    } finally {
      if(cursor != null)
        cursor.close();
    }
    return null;
  }

  boolean isNetworkAvailable() {
    NetworkInfo networkInfo = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    // A null active network means no connection at all, and a network that is present must also be
    // connected.
    return networkInfo != null && networkInfo.isConnected();
  }

  void showToast(int resId) {
    if(toast != null)
      toast.cancel();
    // Each call replaces the previous toast, whose cancel is called just above.
    toast = Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT);
    ((TextView)toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    toast.show();
  }
}
