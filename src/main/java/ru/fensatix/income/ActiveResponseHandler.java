package ru.fensatix.income;

import org.json.JSONObject;

/**
 * Loads the list of active orders into the Active screen.
 */
class ActiveResponseHandler extends b.c.a.a.q
{
    ActiveResponseHandler(Active activity)
    {
        this.activity = activity;
    }

    /**
     * On this path the screen stays open and only a server-error toast is shown.
     */
    @Override
    public void A(int i, c.a.a.a.e headers[], String s, Throwable throwable)
    {
        if(activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        activity.showToast(R.string.errorServer);
    }

    /**
     * Replaces activity.orders with the "items" array, which is null when the key is missing or
     * not an array. The adapter is then told to redraw.
     */
    @Override
    public void C(int i, c.a.a.a.e headers[], JSONObject jsonobject)
    {
        if(activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        activity.orders = jsonobject.optJSONArray("items");
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void r()
    {
        if(activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
    }

    @Override
    public void t()
    {
        activity.runOnUiThread(new ActiveProgressRunnable(this));
    }

    final Active activity;
}
