/*
 * Saves the settings form to the activity's preferences when clicked, then triggers a server
 * check. It closes the settings popup and stores the chosen protocol, the four proxy fields and
 * the onboot flag in one commit. Finally it schedules a ServerPingTask with no delay.
 */
package com.normevan;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.normevan.hideme.R;

import java.util.concurrent.TimeUnit;

class SaveSettingsListener implements View.OnClickListener {

    final RadioGroup protocolgroup;
    final CheckBox onboot;
    final  EditText host;
    final  EditText port;
    final  EditText user;
    final  EditText pass;
    final MainActivity activity;

    SaveSettingsListener(MainActivity mainActivity, RadioGroup protocolgroup, EditText host, EditText port, EditText user, EditText pass, CheckBox onboot) {
        this.activity = mainActivity;
        this.protocolgroup = protocolgroup;
        this.host = host;
        this.port = port;
        this.user = user;
        this.pass = pass;
        this.onboot = onboot;
    }

    @Override
    public void onClick(View v) {
        // Dismiss the settings popup
        if (this.activity.settingsPopup != null && this.activity.settingsPopup.isShowing()) {
            this.activity.settingsPopup.dismiss();
            // Clearing the reference makes a repeated click skip the dismiss.
            this.activity.settingsPopup = null;
        }

        int id = this.protocolgroup.getCheckedRadioButtonId();
        SharedPreferences.Editor editor = this.activity.prefs.edit();
        // If neither button is checked, getCheckedRadioButtonId returns -1 and the stored protocol
        // stays as it was.
        switch (id) {
            case R.id.tcpconn:
                editor.putString("protocol", this.activity.getString(R.string.tcp));
                break;
            case R.id.udpconn:
                editor.putString("protocol", this.activity.getString(R.string.udp));
                break;
        }
        // Proxy fields are stored as typed, with no checks. An empty host or port makes
        // BackendFetcher connect directly, and a non-numeric port makes its fetch fail.
        editor.putString("proxy_host", this.host.getText().toString());
        editor.putString("proxy_port", this.port.getText().toString());
        editor.putString("proxy_user", this.user.getText().toString());
        editor.putString("proxy_pass", this.pass.getText().toString());
        editor.putBoolean("onboot", this.onboot.isChecked());
        // commit is synchronous, so every value is written before the ping task is scheduled.
        editor.commit();
        // The task runs at once on the activity's scheduler and receives findConnectedIndex().
        this.activity.scheduler.schedule(
                new ServerPingTask(this.activity, this.activity.findConnectedIndex()),
                0, TimeUnit.SECONDS);
    }
}
