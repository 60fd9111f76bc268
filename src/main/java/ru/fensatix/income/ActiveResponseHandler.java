package ru.fensatix.income;

import org.json.JSONArray;
import org.json.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

/**
 * Loads the list of active orders into the Active screen.
 */
class ActiveResponseHandler extends JsonHttpResponseHandler
{
    ActiveResponseHandler(Active activity)
    {
        this.activity = activity;
    }

    /**
     * On this path the screen stays open and only a server-error toast is shown.
     */
    @Override
    public void onFailure(int i, Header headers[], String s, Throwable throwable)
    {
        if(activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        activity.showToast(R.string.errorServer);
    }

    /**
     * Replaces activity.orders with the "items" array, or an empty one when the key is missing or
     * not an array. The adapter is then told to redraw.
     */
    @Override
    public void onSuccess(int i, Header headers[], JSONObject jsonobject)
    {
        if(activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        activity.orders = jsonobject.optJSONArray("items");
        if(activity.orders == null) activity.orders = new JSONArray();
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFinish()
    {
        if(activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
    }

    @Override
    public void onStart()
    {
        activity.runOnUiThread(new ActiveProgressRunnable(this));
    }

    final Active activity;
}
