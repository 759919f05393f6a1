/*
 * Reacts to the proxy checkbox by switching the settings form between proxy and direct modes.
 * Turning the proxy on shows the host/port fields, hides the UDP choice and forces TCP. Turning it
 * off restores the UDP choice and hides and clears the proxy fields.
 */
package com.normevan;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.normevan.hideme.R;

class ProtocolToggleListener implements View.OnClickListener {
    final CheckBox cb;
    final LinearLayout hpLayout;
    final RadioButton udpconn;
    final RadioGroup protocolgroup;
    final  EditText host;
    final  EditText port;
    final  EditText user;
    final  EditText pass;
    final MainActivity activity;

    ProtocolToggleListener(MainActivity mainActivity, CheckBox cb, LinearLayout hpLayout, RadioButton udpconn, RadioGroup protocolgroup, EditText host, EditText port, EditText user, EditText pass) {
        this.activity = mainActivity;
        this.cb = cb;
        this.hpLayout = hpLayout;
        this.udpconn = udpconn;
        this.protocolgroup = protocolgroup;
        this.host = host;
        this.port = port;
        this.user = user;
        this.pass = pass;
    }

    @Override
    public void onClick(View v) {
        boolean enableproxy = this.cb.isChecked();
        if (enableproxy) {
            this.hpLayout.setVisibility(View.VISIBLE);
            Log.v("XStream VPN", "Setting protocol to tcp...");
            this.udpconn.setVisibility(View.GONE);
            // Selecting tcpconn means SaveSettingsListener will also store tcp, matching the value
            // committed below.
            this.protocolgroup.check(R.id.tcpconn);
            // A proxy requires tcp, so store it right away
            SharedPreferences.Editor editor = this.activity.prefs.edit();
            editor.putString("protocol", this.activity.getString(R.string.tcp));
            // commit writes synchronously, so the stored protocol is tcp even if the form is never
            // saved.
            editor.commit();
        } else {
            this.udpconn.setVisibility(View.VISIBLE);
            this.hpLayout.setVisibility(View.GONE);
            // Only the fields are cleared here. The stored proxy values change when
            // SaveSettingsListener writes these empty strings, after which BackendFetcher treats
            // the empty host and port as no proxy. The protocol stays tcp until UDP is picked.
            this.host.setText("");
            this.port.setText("");
            this.user.setText("");
            this.pass.setText("");
        }
    }
}
