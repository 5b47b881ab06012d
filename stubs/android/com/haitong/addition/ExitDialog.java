/*
 * Stand-in for the outside library's ExitDialog, which no registry serves: a dialog that shows
 * a message and two buttons; a click calls that button's listener with the dialog.
 */
package com.haitong.addition;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExitDialog extends Dialog {

	public ExitDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context mContext;
		private String mMessage;
		private String mPositiveText;
		private String mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public ExitDialog create() {
			final ExitDialog dialog = new ExitDialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(30, 30, 30, 30);
			TextView message = new TextView(mContext);
			message.setText(mMessage);
			layout.addView(message);
			LinearLayout buttons = new LinearLayout(mContext);
			buttons.addView(button(dialog, mPositiveText, mPositiveListener,
					DialogInterface.BUTTON_POSITIVE));
			buttons.addView(button(dialog, mNegativeText, mNegativeListener,
					DialogInterface.BUTTON_NEGATIVE));
			layout.addView(buttons);
			dialog.setContentView(layout);
			return dialog;
		}

		private Button button(final ExitDialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = new Button(mContext);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
			return button;
		}
	}
}
