/*
 * Shows the upgrade screen and attaches a click listener to its continue button. startWebPayment
 * opens the order page in a browser only when the web payment option is checked, adding tracking
 * parameters and the app's unique id to the query.
 */
package com.normevan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.normevan.hideme.R;

public class UpgradeActivity extends Activity {

	public static final String logTag = UpgradeActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		/* @info super method */
		super.onCreate(savedInstanceState);

		/* @info init content layout */
		setContentView(R.layout.upgrade_activity);

		findViewById(R.id.buttonContinuePayment).setOnClickListener(new UpgradeClickListener(this));
	}

	final void startWebPayment() {

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupPaymentOption);

		// Any other checked id, or -1 when nothing is checked, matches no case and does nothing.
		switch (radioGroup.getCheckedRadioButtonId()) {

		case R.id.radioWebPayment:

			/* @info open the web order page in the browser */
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.examplevpn.example/order?" + "?utm_source=01-examplevpn-android&utm_medium=in-app&uid=" + MainActivity.uniqueId)));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {

		super.onActivityResult(requestCode, responseCode, intent);
	}
}
