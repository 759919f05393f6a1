/*
 * Stores the checkbox's current state under the boolean preference "onboot" each time the box is
 * clicked, reading the preferences from the activity.
 */
package com.normevan;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

class BootCheckListener implements View.OnClickListener {

    final MainActivity activity;
    final CheckBox checkBox;

    BootCheckListener(MainActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("onboot", checkBox.isChecked());
        // commit writes to storage before returning, so the value is saved by the time the handler
        // ends.
        editor.commit();
    }
}
