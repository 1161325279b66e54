/*
 * Checks the query-form screen against the running payment platform, reached as a user would:
 * launch MainActivity, press a pay button, tap a partner, then build QueryMsgActivity from the
 * intent that tap started. Expected titles, texts and sendData come from the platform's answers
 * for city 110000.
 */
package com.tortabex.lmn.city.pay;

import static com.tortabex.lmn.city.pay.PayFlow.body;
import static com.tortabex.lmn.city.pay.PayFlow.form;
import static com.tortabex.lmn.city.pay.PayFlow.queryForm;
import static com.tortabex.lmn.city.pay.PayFlow.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QueryMsgActivityTest {

	/**
	 * Runs once per class; the process is reused if already up and ends with the JVM's shutdown
	 * hook.
	 */
	@BeforeClass
	public static void platform() throws Exception {
		PayFlow.startPlatform();
	}

	// job 6: the query form
	@Test
	public void formIsBuiltFromThePartnersDescription() {
		// City 110000, water button, first partner.
		QueryMsgActivity screen = form(queryForm("110000", R.id.shui_recharge, 0));
		assertEquals("北京市水费查询", PayFlow.text(screen, R.id.select_partner_title));
		LinearLayout body = body(screen);
		// Texts, an input, a select and the submit button; no view is counted for COMPC, whose
		// value still reaches sendData below.
		assertEquals(5, body.getChildCount());
		assertEquals("请输入水费账单上的用户编号。", ((TextView) body.getChildAt(0)).getText().toString());
		assertEquals("账期默认为最近一期。", ((TextView) body.getChildAt(1)).getText().toString());
		assertTrue(body.getChildAt(2) instanceof EditText);
		assertEquals(2, ((Spinner) body.getChildAt(3)).getCount());
		assertEquals("查询", ((Button) body.getChildAt(4)).getText().toString());
	}

	@Test
	public void unknownPartnerShowsPlatformErrorAndOkCloses() {
		// Overriding COMPC with a code the platform lacks makes the form request fail; the dialog
		// shows its message and code.
		Intent intent = queryForm("110000", R.id.shui_recharge, 0).putExtra("COMPC", "NONE");
		QueryMsgActivity screen = form(intent);
		assertEquals("缴费单位不存在(100003)", PayFlow.dialogMessage());
		PayFlow.pressOk();
		assertTrue(screen.isFinishing());
	}

	// job 7: submit
	@Test
	public void submitHandsTheFormToOrderRecharge() {
		QueryMsgActivity screen = form(queryForm("110000", R.id.shui_recharge, 0));
		Intent next = submit(screen, "1000123");
		assertEquals(OrderRechargeActivity.class.getName(), next.getComponent().getClassName());
		// Fields in form order, each ending in '^': typed ACCOUNT, MONTH from the spinner's
		// default option, then COMPC.
		assertEquals("ACCOUNT=1000123^MONTH=202611^COMPC=BJSW^", next.getStringExtra("sendData"));
		assertEquals("https://client.citypay.example:8091/MEPF_INF2/httppost", next.getStringExtra("addressUrl"));
		assertEquals("queryBill", next.getStringExtra("addressMethod"));
		assertEquals("001", next.getStringExtra("BUSITYPE"));
		// Mobile and city from the original launch are carried through every screen.
		assertEquals("13912345678", next.getStringExtra("productno"));
		assertEquals("110000", next.getStringExtra("location"));
	}

	@Test
	public void caretIsRefusedWithToast() {
		// '^' separates sendData fields, so such a value is refused: nothing starts and a toast
		// explains.
		assertNull(submit(form(queryForm("110000", R.id.shui_recharge, 0)), "10^01"));
		assertEquals("查询数据不能输入'^'符号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textInputsArePrefilledFromTheLastSubmitPasswordsNot() {
		Intent intent = queryForm("110000", R.id.dian_recharge, 0);
		assertEquals("ACCOUNT=2000456^PASSWD=secret^COMPC=BJDL^",
				submit(form(intent), "2000456", "secret").getStringExtra("sendData"));
		// A fresh screen from the same intent reads back what the first submit saved.
		QueryMsgActivity screen = form(intent);
		LinearLayout again = body(screen);
		assertEquals("2000456", ((EditText) again.findViewWithTag(101)).getText().toString());
		EditText password = (EditText) again.findViewWithTag(102);
		assertEquals("", password.getText().toString());
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		// Checks storage, not just the screen: a password saved but left off the form would fail
		// here.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).contains("110000002PASSWD"));
	}
}
