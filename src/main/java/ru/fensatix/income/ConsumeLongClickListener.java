/*
 * Consumes every long press by returning true, so the view's default long-press handling never
 * runs.
 */
package ru.fensatix.income;

import android.view.View;

class ConsumeLongClickListener implements View.OnLongClickListener {
    ConsumeLongClickListener(OrderNewWebResponseHandler handler) {
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
