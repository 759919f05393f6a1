/*
 * Turns the keyboard's Done action or an Enter key press into a click on the submit button, so
 * submitting from the keyboard follows the same path as tapping it.
 */
package com.normevan;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

class LicenseEditorDoneListener implements TextView.OnEditorActionListener {

    final MainActivity activity;
    final Button submitButton;

    LicenseEditorDoneListener(MainActivity activity, Button submitButton) {
        this.activity = activity;
        this.submitButton = submitButton;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {
        // Done is tested first; the key event is inspected only when the action is something else.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            Log.v("TunnelApp", "editing done");
            submitButton.performClick();
        }
        // Returning false marks the event as not consumed, so the editor still performs its
        // default action.
        return false;
    }
}
