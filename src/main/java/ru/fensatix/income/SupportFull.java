package ru.fensatix.income;

import android.app.Activity;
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
  String advisor;
  String currentImage;
  HashMap<String, Bitmap> imageCache;
  JSONArray items;
  ListView listView;
  ProgressDialog progressDialog;
  List tasks;
  Toast toast;

  public SupportFull() {
    imageCache = new HashMap<>();
    items = new JSONArray();
    tasks = new ArrayList();
  }

  protected void onActivityResult(int i, int j, Intent intent) {
    if(j == -1 && i == 100) {
      Uri uri = intent.getData();
      String s = null;
      if(Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(this, uri)) {
        if("com.android.externalstorage.documents".equals(uri.getAuthority())) {
          String as[] = DocumentsContract.getDocumentId(uri).split(":");
          if("primary".equalsIgnoreCase(as[0]))
            s = (new StringBuilder()).append(Environment.getExternalStorageDirectory()).append("/").append(as[1]).toString();
        } else if("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
          uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)).longValue());
          s = queryFilePath(uri, null, null);
        } else if("com.android.providers.media.documents".equals(uri.getAuthority())) {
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
      if(s == null)
        i = R.string.errorImgOpen;
      else
      if((new File(s)).length() > 0x100000L) {
        i = R.string.errorImgBig;
      } else {
        tasks.add(new FileImageTask(this).execute(findViewById(R.id.imgAttach), s, null, 100, 100));
        return;
      }
      showToast(i);
    }
  }

  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.imgAttach:
        view.setVisibility(8);
        findViewById(R.id.btnAttach).setVisibility(0);
        currentImage = null;
        return;

      case R.id.btnAttach:
        showToast(R.string.supportAttach);
        startActivityForResult(new Intent("android.intent.action.GET_CONTENT").setType("image/*"), 100);
        return;

      case R.id.header:
        finish();
        return;

      case R.id.btnSend:
        String text = ((TextView)findViewById(R.id.txtMess)).getText().toString().trim();
        if(text.isEmpty()) {
          showToast(R.string.errorAsk);
          return;
        }
        if(!isNetworkAvailable()) {
          showToast(R.string.errorInet);
          return;
        }
        HashMap hashmap = new HashMap();
        hashmap.put("id_subject", getIntent().getStringExtra("id_subject"));
        hashmap.put("text", text);
        RequestParams params = Main.buildSignedParams(hashmap);
        if(currentImage != null) {
          try {
            params.put("file", new File(currentImage), currentImage.endsWith(".png") ? "image/png" : "image/jpg");
          }
          catch(FileNotFoundException ignored) {
          }
        }
        Main.client.post(this, getString(R.string.urlServer) + "/app/support_send.php", params, new SupportSendHandler(this));
        return;
    }
  }

  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.support_full);
    ((TextView)findViewById(R.id.header)).setText(getIntent().getStringExtra("title"));
    progressDialog = new ProgressDialog(this);
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
    listView = (ListView)findViewById(R.id.list);
    adapter = new SupportMessageAdapter(this);
    listView.setAdapter(adapter);
    HashMap hashmap = new HashMap();
    hashmap.put("id_subject", getIntent().getStringExtra("id_subject"));
    Main.client.post(this, getString(R.string.urlServer) + "/app/support_full.php", Main.buildSignedParams(hashmap), new SupportFullHandler(this));
  }

  protected void onDestroy() {
    Main.client.cancelRequests(this, true);
    for(int i = 0; i < tasks.size(); i++) {
      ((AsyncTask)tasks.get(i)).cancel(true);
      tasks.set(i, null);
    }

    tasks.clear();
    tasks = null;
    for(Bitmap bitmap : imageCache.values())
      bitmap.recycle();

    imageCache.clear();
    imageCache = null;
    if(progressDialog.isShowing())
      progressDialog.dismiss();
    super.onDestroy();
  }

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

  void showToast(int i) {
    if(toast != null)
      toast.cancel();
    toast = Toast.makeText(this, getString(i), 0);
    ((TextView)toast.getView().findViewById(android.R.id.message)).setGravity(17);
    toast.show();
  }
}
