/*
 * Runs as a test so that Robolectric can host MainActivity, and stands in for the partner app's
 * launch. It reads four system properties, falling back to defaults, and builds the signed intent.
 * It then prints the screen's location, its message, which pay buttons are visible and the message
 * of each dialog.
 */
package com.tortabex.lmn.city.pay;

import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: plays the partner app. It launches MainActivity with signed extras from the system
 * properties mobile_num, city_code, source_org and timestamp (sign_code, when given, replaces the
 * signature) and prints what the screen shows. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerAppExample {

	@Test
	public void launch() throws Exception {
		PayFlow.startPlatform();
		Intent intent = PayFlow.launch(System.getProperty("source_org", "partner"),
				System.getProperty("mobile_num", "13912345678"), System.getProperty("city_code", "130100"),
				System.getProperty("timestamp", "20261215 10:00:00"));
		// sign_code is put after launch so that it replaces the computed signature, e.g. to see
		// the refusal dialog.
		if (System.getProperty("sign_code") != null) {
			intent.putExtra("sign_code", System.getProperty("sign_code"));
		}
		MainActivity screen = PayFlow.main(intent);
		System.out.println("location button: " + PayFlow.text(screen, R.id.main_change_location));
		System.out.println("message: " + PayFlow.text(screen, R.id.main_msg));
		System.out.println("water (水费) shown: " + (screen.findViewById(R.id.shui_recharge).getVisibility() == View.VISIBLE));
		System.out.println("electricity (电费) shown: " + (screen.findViewById(R.id.dian_recharge).getVisibility() == View.VISIBLE));
		System.out.println("gas (燃气费) shown: " + (screen.findViewById(R.id.meiqi_recharge).getVisibility() == View.VISIBLE));
		// Reads each shown dialog's dialog_message view, the id that CustomDialog fills.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("dialog shown: " + ((TextView) dialog.findViewById(R.id.dialog_message)).getText());
		}
	}
}
