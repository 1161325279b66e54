/*
 * Starts PartnerListActivity with PayFlow's Nanjing water list, then checks the buttons and the
 * intent that a tap starts.
 */
package com.tortabex.lmn.city.pay;

import static com.tortabex.lmn.city.pay.PayFlow.body;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartnerListActivityTest {

	@BeforeClass
	public static void platform() throws Exception {
		PayFlow.startPlatform();
	}

	// job 5: choose a partner
	@Test
	public void tapOpensTheTappedPartnersForm() {
		PartnerListActivity screen = PayFlow.start(PartnerListActivity.class,
				PayFlow.partnerList("320100", R.id.shui_recharge));
		LinearLayout partners = body(screen);
		assertEquals(2, partners.getChildCount());
		assertEquals("南京市供水公司", ((Button) partners.getChildAt(0)).getText().toString());
		// Taps the second button, so the extras must come from the second item, not the first.
		partners.getChildAt(1).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(QueryMsgActivity.class.getName(), next.getComponent().getClassName());
		// PRODUCTNO and LOCATION come from the list screen and the rest are the item's pairs.
		// DISTRICT is empty because the item holds DISTRICT with nothing after the '='.
		String[][] extras = { { "PRODUCTNO", "13912345678" }, { "LOCATION", "320100" }, { "PROVINCE", "320000" },
				{ "CITY", "320100" }, { "DISTRICT", "" }, { "PROC", "JS" }, { "CITYC", "NJ" }, { "COMPC", "NJJNSW" },
				{ "BUSITYPE", "001" } };
		for (String[] extra : extras) {
			// The key is the failure message, so a mismatch names the extra.
			assertEquals(extra[0], extra[1], next.getStringExtra(extra[0]));
		}
	}
}
