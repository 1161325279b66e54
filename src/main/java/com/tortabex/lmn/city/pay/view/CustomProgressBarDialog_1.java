/*
 * Supplies only a Builder that swaps in the progress layout. With no button texts set, create
 * skips the button ids.
 */
package com.tortabex.lmn.city.pay.view;

import android.content.Context;

import com.tortabex.lmn.city.pay.R;

/** The waiting dialog: a CustomDialog whose layout holds a spinning progress bar and no buttons. */
public class CustomProgressBarDialog_1 {

	public static class Builder extends CustomDialog.Builder {

		public Builder(Context context) {
			super(context, R.layout.progress_dialog);
		}
	}
}
