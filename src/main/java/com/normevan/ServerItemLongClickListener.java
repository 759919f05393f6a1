/*
 * A long press acts like a tap but also tells the adapter to redraw its rows, and it returns true
 * to consume the event.
 */
package com.normevan;

import android.view.View;
import android.widget.AdapterView;

class ServerItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final MainActivity activity;

    ServerItemLongClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
        activity.serverList.setItemChecked(index, true);
        activity.serverAdapter.notifyDataSetChanged();
        activity.connectToServer(index);
        return true;
    }
}
