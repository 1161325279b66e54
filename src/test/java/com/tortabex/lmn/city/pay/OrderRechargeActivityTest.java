/*
 * Checks the bill screen end to end. bill chains the PayFlow steps that build a Beijing water
 * query form, submit an account and start OrderRechargeActivity, then waits on its task. A known
 * account must fill the title and the body lines, and an unknown one must show the platform's
 * refusal.
 */
package com.tortabex.lmn.city.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderRechargeActivityTest {

	@BeforeClass
	public static void platform() throws Exception {
		PayFlow.startPlatform();
	}

	private static OrderRechargeActivity bill(String account) {
		Intent intent = PayFlow.submit(PayFlow.form(PayFlow.queryForm("110000", R.id.shui_recharge, 0)), account);
		OrderRechargeActivity screen = PayFlow.start(OrderRechargeActivity.class, intent);
		PayFlow.settle(() -> screen.task);
		return screen;
	}

	// job 8: the bill
	@Test
	public void knownAccountShowsItsBill() {
		OrderRechargeActivity screen = bill("1000123");
		assertNull(PayFlow.dialogMessage());
		assertEquals("北京市水费账单", PayFlow.text(screen, R.id.select_partner_title));
		LinearLayout lines = PayFlow.body(screen);
		String[] expected = { "户名：张三", "用户编号：1000123", "账期：202611", "应缴金额：56.80元" };
		// Lines appear in the order the TEXT elements arrive, one TextView each, so both the count
		// and the order are checked.
		assertEquals(expected.length, lines.getChildCount());
		for (int i = 0; i < expected.length; ++i) {
			assertEquals(expected[i], ((TextView) lines.getChildAt(i)).getText().toString());
		}
	}

	@Test
	public void unknownAccountShowsThePlatformsRefusalAndOkCloses() {
		OrderRechargeActivity screen = bill("999");
		assertEquals("用户编号不存在(200001)", PayFlow.dialogMessage());
		PayFlow.pressOk();
		assertTrue(screen.isFinishing());
	}
}
