package com.normevan;

import android.view.View;

class ShowServersClickListener implements View.OnClickListener {
    final MainActivity activity;

    ShowServersClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        activity.openUpgrade();
    }
}
