package com.evvevia.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Shared base for the list adapters: holds the item list, the inflater and the context; subclasses
 * supply getView.
 */
public class BaseListAdapter extends BaseAdapter {

    // data array to hold objections list (ArrayList)
    private ArrayList<?> data;

    // declaring layout inflater member variable
    private LayoutInflater inflater;

    // context that will hold a reference to the hosting ListView's resident
    // activity
    private Context context;

    /**
     * Constructor
     *
     * @param context The context where the ListView associated with this
     *                ListViewAdapter is running
     * @param arr     A List of objects to display in the ListView
     */
    public BaseListAdapter(Context context, ArrayList<?> arr) {
        // The list is kept, not copied, so later changes by the caller show up here. It must not
        // be null, because getCount calls size() on it.
        data = arr;
        this.context = context;

        // get hold of a LayoutInflater obj. (used to 'inflate'
        // views) from the context obj.  
        inflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Does not notify the list view; call notifyDataSetChanged afterwards so rows are redrawn.
     */
    public void setData(ArrayList<?> list) {
        data = list;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        // return the number of records in the ArrayList
        return (data.size());
    }

    @Override
    public Object getItem(int position) {
        // return the data object at position
        if (data.size() > 0) {
            // Out-of-range positions throw from ArrayList; null comes back only for an empty list.
            return data.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
