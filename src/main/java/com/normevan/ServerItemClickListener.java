/*
 * Tapping a server row marks it checked, so later getCheckedItemPosition reads, such as the
 * connect button's, see it, and then asks the activity to connect to that index.
 */
package com.normevan;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ServerItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    ServerItemClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        Log.i("XStream VPN", "setting server : " + index);
        activity.serverList.setItemChecked(index, true);
        activity.connectToServer(index);
    }
}
