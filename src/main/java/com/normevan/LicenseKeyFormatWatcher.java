/*
 * Keeps the license field in key form as the user types: it uppercases the text, adds a hyphen
 * after every group of four characters, and cuts the text to 29 characters.
 */
package com.normevan;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class LicenseKeyFormatWatcher implements TextWatcher {
    final MainActivity activity;
    final EditText licenseField;

    LicenseKeyFormatWatcher(MainActivity activity, EditText licenseField) {
        this.activity = activity;
        this.licenseField = licenseField;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String licenseKey = licenseField.getText().toString();
        String newKey;
        int pos = licenseKey.lastIndexOf("-");
        // A hyphen is added when the text does not already end in one and the run after the last
        // hyphen, or the whole text if there is none, has a length divisible by four: "ab12"
        // becomes "AB12-", while "AB12-CD" stays as it is.
        if (licenseKey.length() > 0 && pos != licenseKey.length() - 1 && ((pos == -1 && licenseKey.length() % 4 == 0) || (pos != -1 && (licenseKey.length() - pos - 1) % 4 == 0))) {
            newKey = licenseKey.toUpperCase() + "-";
        } else {
            newKey = licenseKey.toUpperCase();
        }
        if (newKey.length() >= 30) {
            // 29 is six groups of four plus five hyphens, the full key length.
            newKey = newKey.substring(0, 29);
        }
        if (!newKey.equals(licenseKey)) {
            // setText calls this watcher again; that pass finds the text already in form and sets
            // nothing, so the calls stop there.
            licenseField.setText(newKey);
        }
        // Moves the cursor past any added hyphen so typing continues at the end.
        licenseField.setSelection(newKey.length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }
}
