/*
 * Builds dialogs from an inflated layout rather than the platform's dialog frame. Builder collects
 * a title, a message and up to two button texts with their listeners. create inflates the layout,
 * fills dialog_title and dialog_message, binds each button and sets the view. Subclasses pass a
 * different layout through the protected constructor, and that layout must use the same title and
 * message ids.
 */
package com.tortabex.lmn.city.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tortabex.lmn.city.pay.R;

/** A dialog with the app's own layout: a title, a message and one or two buttons. */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private final int layoutId;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this(context, R.layout.custom_dialog);
		}

		protected Builder(Context context, int layoutId) {
			this.context = context;
			this.layoutId = layoutId;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(textId), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			// requestWindowFeature throws if it is called after content is set, so it stays above
			// setContentView. It removes the platform title, so only the layout's title shows.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Inflated with no parent; the dialog window supplies the layout params when
			// setContentView attaches it.
			View layout = LayoutInflater.from(context).inflate(layoutId, null);
			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
			bind(dialog, (Button) layout.findViewById(R.id.dialog_positive), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) layout.findViewById(R.id.dialog_negative), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private static void bind(final Dialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button with no text is hidden, and a layout without that button id is left as it
			// is. The button is only used when its text was set.
			if (text == null) {
				if (button != null) {
					button.setVisibility(View.GONE);
				}
				return;
			}
			button.setText(text);
			// The click only forwards to the listener, passing the dialog and BUTTON_POSITIVE or
			// BUTTON_NEGATIVE. The dialog stays open unless the listener closes it.
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
