/*
 * Reads and writes clipboard text through the activity held by PlatformZhipaiwu, so that activity
 * must already be set.
 */
package com.game.platform;

import android.content.Context;
import android.text.ClipboardManager;

public class AppUtils 
{
	public static String getClipText(){		
		final ClipboardManager clipboardManager = (ClipboardManager) PlatformZhipaiwu.getGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence charSequence = clipboardManager.getText();
		
		// A clipboard with no text yields an empty string rather than null.
		return charSequence == null ? "" : charSequence.toString();
	}	
	
	public static void setClipText(final String content) {
		// The write runs later on the UI thread, and any failure is only printed.
		PlatformZhipaiwu.getGameActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					final ClipboardManager cm = (ClipboardManager) PlatformZhipaiwu.getGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(content);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
}
