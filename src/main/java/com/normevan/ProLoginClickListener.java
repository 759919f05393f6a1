/*
 * Forwards a click on the view it is set on to the activity's goPro, ignoring the view.
 */
package com.normevan;

import android.view.View;

class ProLoginClickListener implements View.OnClickListener {
    final MainActivity activity;

    ProLoginClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        activity.goPro();
    }
}
