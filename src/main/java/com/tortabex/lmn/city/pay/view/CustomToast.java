/*
 * Wraps one short-length Toast, built at construction and shown by show.
 */
package com.tortabex.lmn.city.pay.view;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

	private final Toast toast;

	public CustomToast(Context context, String text) {
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public void show() {
		toast.show();
	}
}
