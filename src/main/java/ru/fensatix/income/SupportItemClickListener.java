/*
 * Opens SupportFull for the tapped subject when online, passing that row's id and title from
 * owner.items as extras; offline it shows errorInet. Position i indexes items directly, so the row
 * order must match the array order.
 */
package ru.fensatix.income;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SupportItemClickListener implements AdapterView.OnItemClickListener {

    final Support owner;

    SupportItemClickListener(Support owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (owner.isNetworkAvailable()) {
            owner.startActivity(new Intent(owner, SupportFull.class).putExtra("id_subject", owner.items.optJSONObject(i).optString("id")).putExtra("title", owner.items.optJSONObject(i).optString("title")));
        } else {
            owner.showToast(R.string.errorInet);
        }
    }
}
