/*
 * Wraps a ListView of saved accounts in a focusable popup. The caller sets the adapter and a
 * position listener, and each row tap reports its position and then closes the popup.
 */
package com.evvevia.sdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evvevia.sdk.R;
import com.evvevia.sdk.adapter.UserListAdapter;

/**
 * Drop-down list of the saved accounts; a tap on a row reports its position.
 */
public class AccountPopupWindow extends PopupWindow {
	private ListView listView;
	private UserListAdapter.OnPositionSelectListener listener;

	public AccountPopupWindow(Context context) {
		super(context);
		// The root of the inflated layout must be a ListView for this cast to succeed.
		listView = (ListView) View.inflate(context, R.layout.account_popup_window, null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onPositionSelected(position);
				}
				// The popup closes on every tap, even when no listener is set.
				dismiss();
			}
		});
		setContentView(listView);
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setAdapter(UserListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setOnPositionSelectListener(UserListAdapter.OnPositionSelectListener listener) {
		this.listener = listener;
	}
}
