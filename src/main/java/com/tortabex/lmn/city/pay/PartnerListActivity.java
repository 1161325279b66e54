/*
 * Builds one button per partner item in the LIST extra. A tap starts QueryMsgActivity with that
 * partner's parsed pairs plus this screen's PRODUCTNO and LOCATION. partners holds the parsed
 * Bundles in button order, and each button's tag is its index in that list.
 */
package com.tortabex.lmn.city.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the partners of one pay type. Each item is the platform's CONTENT, NAME=VALUE pairs joined
 * by '^'; a tap hands its pairs, with PRODUCTNO and LOCATION, to QueryMsgActivity.
 */
public class PartnerListActivity extends Activity implements View.OnClickListener {

	private final ArrayList<Bundle> partners = new ArrayList<Bundle>();
	private String productno;
	private String location;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_partner_activity);
		Bundle b = getIntent().getExtras();
		productno = b.getString("PRODUCTNO");
		location = b.getString("LOCATION");
		((TextView) findViewById(R.id.select_partner_title)).setText(R.string.select_partner);
		LinearLayout body = (LinearLayout) findViewById(R.id.select_partner_body1);
		for (String item : b.getStringArrayList("LIST")) {
			Bundle partner = new Bundle();
			// The '^' is escaped because split takes a regex. A pair keeps everything after its
			// first '=', so DISTRICT= gives an empty value. A pair with no '=' or with an empty
			// name is skipped.
			for (String pair : item.split("\\^")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					partner.putString(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			Button button = (Button) LayoutInflater.from(this).inflate(R.layout.my_button, body, false);
			button.setText(partner.getString("NAME"));
			// The tag is set before add, so it equals this partner's index in partners.
			button.setTag(partners.size());
			button.setOnClickListener(this);
			body.addView(button);
			partners.add(partner);
		}
	}

	@Override
	public void onClick(View v) {
		// Copied so that the added PRODUCTNO and LOCATION never change the stored partner. They
		// replace any pairs of the same name from the item.
		Bundle bundle = new Bundle(partners.get((Integer) v.getTag()));
		bundle.putString("PRODUCTNO", productno);
		bundle.putString("LOCATION", location);
		Intent intent = new Intent(this, QueryMsgActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
