/*
 * Handles the license dialog's confirm click: hides the keyboard, closes the dialog, then either
 * reports a badly formatted key or saves it and queues a license check on the activity's
 * scheduler.
 */
package com.normevan;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.normevan.hideme.R;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

class LicenseDialogConfirmListener implements View.OnClickListener {

    final MainActivity activity;
    final EditText licenseField;

    LicenseDialogConfirmListener(MainActivity activity, EditText licenseField) {
        this.activity = activity;
        this.licenseField = licenseField;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(licenseField.getWindowToken(), 0);
        // The dialog is set to null after dismissal, so a second click only hides the keyboard and
        // does nothing else.
        if (activity.dialog != null) {
            activity.dialog.dismiss();
            activity.dialog = null;
            String licenseKey = licenseField.getText().toString();
            // Six groups of four uppercase letters or digits joined by hyphens, 29 characters in
            // all, such as "AB12-CD34-EF56-GH78-IJ90-KL12"; lowercase letters fail.
            String regex = "[[A-Z][0-9]]{4}-[[A-Z][0-9]]{4}-[[A-Z][0-9]]{4}-[[A-Z][0-9]]{4}-[[A-Z][0-9]]{4}-[[A-Z][0-9]]{4}";

            Pattern p = Pattern.compile(regex);
            if (!p.matcher(licenseKey).matches()) {
                activity.showErrorDialog(activity.getString(R.string.wrong_license_format));
            } else {
                AppConfig.app.saveKey(licenseKey);
                // The key is saved before the check is queued, and a delay of 0 seconds runs the
                // check as soon as the scheduler can.
                activity.scheduler.schedule(new LicenseCheckRunnable(activity), 0, TimeUnit.SECONDS);
            }
        }
    }
}
