/*
 * Lists phone countries with a letter header on the first row of each letter and passes row taps
 * to a registered listener. A section is the upper-case first character of an item's sort letters,
 * used as an int. getPositionForSection maps that back to the first row with the same letter, and
 * getView shows the header only on that row.
 */
package com.evvevia.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evvevia.sdk.R;
import com.evvevia.sdk.util.StringUtils;

import java.util.ArrayList;

public class PhoneCountryAdapter extends BaseListAdapter implements SectionIndexer {

	private OnCountrySelectListener countryListener;
	
	public interface OnCountrySelectListener {
		void onCountrySelected(PhoneCountryModel country, int position);
	}
	
	public PhoneCountryAdapter(Context context, ArrayList<PhoneCountryModel> data) {
		super(context, data);
	}

	public PhoneCountryModel getPhoneCountry(int position) {
		return (PhoneCountryModel)super.getItem(position);
	}

	@Override
	public Object getItem(int position) {
		return getPhoneCountry(position);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		for (int i=0; i < getCount(); i++) {
			// Linear scan that returns the first match, or -1 if no row has that letter; headers
			// appear once per letter only if the data is grouped by letter.
			if (getPhoneCountry(i).getSortLetters().toUpperCase().charAt(0) == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Requires non-empty sort letters on every item; e.g. "b" becomes 'B', section 66.
		return getPhoneCountry(position).getSortLetters().toUpperCase().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	// create or reuse the view for each item referenced by the Adapter
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// declare the view we'll be returning
		View newView = convertView;
		ViewHolder holder;

		if (newView == null) {
			newView = getInflater().inflate(R.layout.phone_item, null);

			holder = new ViewHolder();
			holder.phoneText = (TextView) newView.findViewById(R.id.phone_text);
			holder.sectionTitle = (TextView) newView.findViewById(R.id.phone_section_title);
			newView.setTag(holder);
		} else {
			holder = (ViewHolder) newView.getTag();
		}

		// get the PhoneCountryModel object from the data at this position
		// in the list
		final PhoneCountryModel country = getPhoneCountry(position);

		// the first item of each letter section shows the section title
		if (position == getPositionForSection(getSectionForPosition(position))) {
			// For rows with letters "A", "A", "B", rows 0 and 2 map back to themselves and show a
			// header, while row 1 maps to 0 and hides it.
			holder.sectionTitle.setVisibility(View.VISIBLE);
			if (!StringUtils.isEmpty(country.getSortLetters()))
				holder.sectionTitle.setText(country.getSortLetters());
		}else {
			holder.sectionTitle.setVisibility(View.GONE);
		}

		holder.phoneText.setText(country.getCountryName());
		
		// The listener is set again on every bind so a recycled row reports its current country
		// and position; taps are ignored while no listener is set.
		holder.phoneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (countryListener != null) {
					countryListener.onCountrySelected(country, position);
				}
			}
		});

		return newView;
	}  

	public void setCountryListener(OnCountrySelectListener countryListener) {
		this.countryListener = countryListener;
	}
	


	class ViewHolder {  
		TextView phoneText;
		TextView sectionTitle;
	}
}
