/*
 * Consumes every long click by returning true, so the view runs no default long-press action.
 */
package ru.fensatix.income;

import android.view.View;

class LongClickConsumer implements View.OnLongClickListener {
    LongClickConsumer(OrderVkResponseHandler orderVkResponseHandler) {
    }

    public boolean onLongClick(View view) {
        return true;
    }
}
