/*
 * Drives the app's payment screens under Robolectric as a partner app and a user would, with a
 * platform server process that startPlatform must start first. The helpers chain: launch signs an
 * intent, partnerList clicks a pay button, queryForm taps a partner, form opens the query form and
 * submit fills it in. Each returns the intent a screen tried to start, without launching it, so
 * the next helper builds that screen.
 */
package com.tortabex.lmn.city.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortabex.lmn.city.pay.util.Util;
import com.tortabex.lmn.city.pay.view.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Plays the partner app and the user: starts the stand-in platform, launches and waits for the screens. */
public class PayFlow {

	/**
	 * Set only when startPlatform launched the process; null if something already answered on the
	 * port.
	 */
	static Process platform;

	/** Starts stubs/PaymentPlatform.java unless something already answers on its port. */
	static void startPlatform() throws Exception {
		if (platformUp()) {
			return;
		}
		// A file redirect into a missing directory would make start() fail.
		new File("target").mkdirs();
		platform = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PaymentPlatform.java")
				.redirectErrorStream(true).redirectOutput(new File("target/platform.log")).start();
		// Ends the process when the test JVM exits, even if stopPlatform is never called.
		Runtime.getRuntime().addShutdownHook(new Thread(platform::destroy));
		// Polls up to 300 times at 100 ms, about 30 seconds, then returns without error even if
		// still down.
		for (int i = 0; i < 300 && !platformUp(); ++i) {
			Thread.sleep(100);
		}
	}

	static void stopPlatform() throws Exception {
		platform.destroy();
		platform.waitFor();
		// Waiting for the port to close keeps a later startPlatform from finding the old server
		// and skipping the launch.
		while (platformUp()) {
			Thread.sleep(100);
		}
	}

	static boolean platformUp() {
		// Only a TCP connect is tried, no TLS or HTTP; any IOException, including an unresolvable
		// host, counts as down.
		try (Socket socket = new Socket("client.payment.example", 8091)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The partner app's launch of MainActivity, signed with the shared key. */
	static Intent launch(String sourceOrg, String mobile, String city, String timestamp) {
		// makeSign gets source org, city, mobile, timestamp, an order unlike this method's
		// parameters.
		return new Intent().putExtra("mobile_num", mobile).putExtra("city_code", city)
				.putExtra("source_org", sourceOrg).putExtra("timestamp", timestamp)
				.putExtra("sign_code", Util.makeSign(sourceOrg, city, mobile, timestamp));
	}

	static Intent launch(String mobile, String city) {
		return launch("partner", mobile, city, "20261215 10:00:00");
	}

	static MainActivity main(Intent intent) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		settle(() -> activity.task);
		return activity;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** What a pay button of MainActivity starts, for the city. */
	static Intent partnerList(String city, int button) {
		MainActivity screen = main(launch("13912345678", city));
		screen.findViewById(button).performClick();
		// The intent the click asked to start, or null, without creating that activity.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** What a tap on a partner of that list starts. */
	static Intent queryForm(String city, int button, int partner) {
		PartnerListActivity screen = start(PartnerListActivity.class, partnerList(city, button));
		body(screen).getChildAt(partner).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	static QueryMsgActivity form(Intent intent) {
		QueryMsgActivity screen = start(QueryMsgActivity.class, intent);
		settle(() -> screen.task);
		return screen;
	}

	/** Types into the form's inputs in order, submits it and gives what that starts. */
	static Intent submit(QueryMsgActivity screen, String... typed) {
		LinearLayout body = body(screen);
		// Inputs carry Integer tags from 101 in form order: with two values, tags 101 and 102;
		// each tag must exist.
		for (int i = 0; i < typed.length; ++i) {
			((EditText) body.findViewWithTag(101 + i)).setText(typed[i]);
		}
		body.findViewWithTag("SUBMIT").performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	static LinearLayout body(Activity screen) {
		return (LinearLayout) screen.findViewById(R.id.select_partner_body1);
	}

	/** Runs the main looper until the task that the screen holds now (chained ones too) is done. */
	static void settle(Supplier<AsyncTask<String, Integer, String>> task) {
		// After 60 seconds it returns as if done, without failing.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			AsyncTask<String, Integer, String> now = task.get();
			if (now == null || now.getStatus() == AsyncTask.Status.FINISHED || System.currentTimeMillis() > end) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The message of the dialog with buttons shown last, or null. Robolectric's removeDialog leaves
	 * a dialog showing, so the waiting dialogs are passed over.
	 */
	static String dialogMessage() {
		CustomDialog dialog = latestDialog();
		return dialog == null ? null : ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
	}

	static CustomDialog latestDialog() {
		CustomDialog latest = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Keeps the last shown dialog that has a dialog_positive view, cast to CustomDialog;
			// null when there is none.
			latest = dialog.findViewById(R.id.dialog_positive) != null ? (CustomDialog) dialog : latest;
		}
		return latest;
	}

	static void pressOk() {
		latestDialog().findViewById(R.id.dialog_positive).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
