/*
 * Shows short messages as toasts, and the privacy policy text in a dialog with a single OK button.
 */
package com.evvevia.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.evvevia.sdk.R;

public class ToastUtil {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the privacy policy in a dialog.
	 */
	public static void showPolicy(Context context) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.privacy_policy)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
