package com.evvevia.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvevia.sdk.R;
import com.evvevia.sdk.bean.User;

import java.util.ArrayList;

public class UserListAdapter extends BaseListAdapter {

	
	private OnUserDeleteListener deleteListener;
	
	public interface OnUserDeleteListener {
		void onDelete(User user);
	}
	
	public interface OnPositionSelectListener {
		void onPositionSelected(int position);
	}
	/**
	 * Constructor
	 * 
	 * @param context The context where the ListView associated with this
	 *            ListViewAdapter is running
	 * @param data A List of User objects representing the accounts to display in
	 *            the ListView
	 */
	public UserListAdapter(Context context, ArrayList<User> data) {
		super(context, data);
	}

	/**
	 * Custom method to retrieve a User object from the data set by position
	 * 
	 * @param item the position of the user object in the data set
	 * @return the resulting User obj
	 */
	public User getUser(int item) {
		// Returns null when the list is empty; a position past the end of a non-empty list throws.
		return (User) super.getItem(item);
	}
	

	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {
		// declare the view we'll be returning  
		View newView = convertView;  
		ViewHolder holder;  
		
		if (newView == null) {  
			holder = new ViewHolder();  
			// get a new view from layout xml  
			newView = getInflater().inflate(R.layout.account_list_item, null);  
			// init the ViewHolder obj and set up references to subviews  
			// in the account item layout  
			holder.avatar = (ImageView) newView.findViewById(R.id.curaccountuserhead);  
			holder.name = (TextView) newView.findViewById(R.id.curaccountname); 
			holder.deleteButton = (ImageView) newView.findViewById(R.id.iv_delete);
			// hang onto this holder for future recyclage  
			newView.setTag(holder);  
		} else {  
			// skip all the expensive inflation/findViewById and just get the  
			// holder  
			holder = (ViewHolder) convertView.getTag();  
		}  
		
		// get the User object from the data at this position in the list  
		final User user = getUser(position);  
		
		if (user != null) {  
			holder.name.setText(user.getUsername());
			// Both colours are set on every bind because recycled rows keep the last colour; only
			// row 0 is highlighted.
			newView.setBackgroundColor(position == 0 ? Color.LTGRAY : Color.WHITE);
			// The listener is replaced on each bind so a recycled delete icon removes the user now
			// shown, not the one it showed before.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener set, taps on the delete icon do nothing.
					if (deleteListener != null) {
						deleteListener.onDelete(user);
					}
				}
			});
		}  
		
		return newView;
	}

	public void setDeleteListener(OnUserDeleteListener listener) {
		deleteListener = listener;
	}

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}

	class ViewHolder {  
		ImageView avatar;
		TextView name;  
		ImageView deleteButton;
	}  

	
	

}
