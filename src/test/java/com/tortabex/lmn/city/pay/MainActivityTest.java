/*
 * Drives MainActivity through Robolectric against the platform that PayFlow starts once per class.
 * The tests cover the launch check, the pay types offered for a city, the location pickers and the
 * hand-off to PartnerListActivity. Each test builds an intent with PayFlow.launch, opens the
 * screen with PayFlow.main, and reads back dialog text, view text and visibility. The expected
 * strings are the screen's exact wording, so changing a resource or a platform answer means
 * changing them here too.
 */
package com.tortabex.lmn.city.pay;

import static com.tortabex.lmn.city.pay.PayFlow.dialogMessage;
import static com.tortabex.lmn.city.pay.PayFlow.launch;
import static com.tortabex.lmn.city.pay.PayFlow.main;
import static com.tortabex.lmn.city.pay.PayFlow.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.tortabex.lmn.city.pay.db.DBHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void platform() throws Exception {
		// Started once for the class. noAnswerShowsTimeOut stops it and always restarts it, so
		// later tests still get answers.
		PayFlow.startPlatform();
	}

	/**
	 * True only for VISIBLE; GONE and INVISIBLE both count as not shown.
	 */
	private static boolean shown(MainActivity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	// job 1: the launch check
	@Test
	public void wrongSignatureIsRefusedAndOkCloses() {
		// Base64.DEFAULT output also ends in a newline, so this value is refused on its content
		// alone.
		MainActivity screen = main(launch("13912345678", "130100").putExtra("sign_code", "bad\n"));
		assertEquals("数字签名错误！", dialogMessage());
		// The refusal's OK button ends the screen, as the note dialogs do.
		PayFlow.pressOk();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void missingExtraIsRefusedAndEmptyMobileIsNamed() {
		Intent noTimestamp = launch("13912345678", "130100");
		// Without timestamp the signature check fails and shows the same refusal as a wrong
		// sign_code. An empty mobile number that is correctly signed gets its own message.
		noTimestamp.removeExtra("timestamp");
		main(noTimestamp);
		assertEquals("数字签名错误！", dialogMessage());
		main(launch("", "130100"));
		assertEquals("手机号码不存在，请退出程序！", dialogMessage());
	}

	// job 2: the pay types of the city
	@Test
	public void goodLaunchShowsLocationMessageAndOfferedTypes() {
		MainActivity screen = main(launch("13912345678", "130100"));
		assertNull(dialogMessage());
		// The location text is the province and city names joined by one space.
		assertEquals("河北省 石家庄市", text(screen, R.id.main_change_location));
		assertEquals("石家庄市暂不支持燃气费缴纳。", text(screen, R.id.main_msg));
		assertTrue(shown(screen, R.id.shui_recharge) && shown(screen, R.id.dian_recharge));
		assertEquals(View.GONE, screen.findViewById(R.id.meiqi_recharge).getVisibility());
	}

	@Test
	public void cityNotOpenFallsBackToItsProvinceOrIsNotOpen() {
		// 130600 is not in the open list, so the screen falls back to its province's open city
		// 130100. 140100 has no open city in its province and is refused with a dialog.
		assertEquals("河北省 石家庄市", text(main(launch("13912345678", "130600")), R.id.main_change_location));
		main(launch("13912345678", "140100"));
		assertEquals("亲，该地区的缴费业务暂未开通，上线后我们将及时通知您！", dialogMessage());
	}

	@Test
	public void sameOpenCityListIsNotFetchedAgain() {
		MainActivity first = main(launch("13912345678", "130100"));
		// A city that only the stored list holds: the second launch keeps it only when it reads that list.
		DBHelper db = new DBHelper(first);
		// name holds a city code, which is how the open list is stored.
		ContentValues row = new ContentValues();
		row.put("name", "130600");
		db.insert(row, "name_table");
		db.close();
		assertEquals("河北省 保定市", text(main(launch("13912345678", "130600")), R.id.main_change_location));
	}

	@Test
	public void platformErrorShowsMessageAndCode() {
		// The platform rejects 139, and the screen shows ERRORMSG followed by ERRORCODE in
		// brackets.
		main(launch("139", "130100"));
		assertEquals("手机号码格式错误(100001)", dialogMessage());
	}

	@Test
	public void noAnswerShowsTimeOut() throws Exception {
		PayFlow.stopPlatform();
		try {
			MainActivity screen = main(launch("13912345678", "130100"));
			assertEquals(screen.getString(R.string.conntect_time_out), dialogMessage());
		} finally {
			PayFlow.startPlatform();
		}
	}

	// job 3: change location
	@Test
	public void locationPickersReloadTheChosenCity() {
		MainActivity screen = main(launch("13912345678", "130100"));
		// The province dialog lists only provinces with an open city, in code order, so index 2 is
		// 江苏省. The city dialog then lists that province's open cities.
		screen.findViewById(R.id.main_change_location).performClick();
		AlertDialog provinces = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new String[] { "北京市", "河北省", "江苏省" }, items(provinces));
		shadowOf(provinces).clickOnItem(2);
		AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new String[] { "南京市", "苏州市" }, items(cities));
		shadowOf(cities).clickOnItem(0);
		// Waits for the reload that the pick starts before reading the screen.
		PayFlow.settle(() -> screen.task);
		assertEquals("江苏省 南京市", text(screen, R.id.main_change_location));
		assertEquals(View.GONE, screen.findViewById(R.id.dian_recharge).getVisibility());

		screen.findViewById(R.id.main_change_location).performClick();
		// Index 0 is 北京市, a municipality, so no city dialog appears. The pick reloads at once, and
		// the location shows the province name alone.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		PayFlow.settle(() -> screen.task);
		assertEquals("北京市", text(screen, R.id.main_change_location));
		assertTrue(shown(screen, R.id.meiqi_recharge));
	}

	private static String[] items(AlertDialog dialog) {
		// Turns the shadow's CharSequence items into Strings so the arrays compare by text.
		return Arrays.stream(shadowOf(dialog).getItems()).map(Object::toString).toArray(String[]::new);
	}

	// job 4: choose a pay type
	@Test
	public void payButtonHandsItsTypesItemsToPartnerList() {
		MainActivity screen = main(launch("13912345678", "110000"));
		// In Beijing the electricity button passes on the one partner item the platform gave,
		// still as a ^-joined string for PartnerListActivity to split.
		screen.findViewById(R.id.dian_recharge).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(PartnerListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13912345678", next.getStringExtra("PRODUCTNO"));
		assertEquals("110000", next.getStringExtra("LOCATION"));
		ArrayList<String> items = next.getStringArrayListExtra("LIST");
		assertEquals(1, items.size());
		assertTrue(items.get(0).contains("COMPC=BJDL^BUSITYPE=002"));
	}
}
