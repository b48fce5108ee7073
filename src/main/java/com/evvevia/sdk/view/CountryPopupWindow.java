/*
 * Shows a full-width popup for picking a phone country. It holds a list of all countries from
 * PhoneCountryAdapter, a header of locale-based quick picks above the list, and a SideBar letter
 * index that scrolls the list. The constructor must inflate the content before measuring it, and
 * it builds the list last. A choice from the list or a quick pick goes to the single
 * OnCountrySelectedListener, and then the popup dismisses itself. showUp places the window using
 * the measured height and the anchor's position on screen.
 */
package com.evvevia.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvevia.sdk.R;
import com.evvevia.sdk.adapter.PhoneCountryAdapter;
import com.evvevia.sdk.adapter.PhoneCountryModel;
import com.evvevia.sdk.util.LocaleUtils;

import java.util.ArrayList;

/**
 * Description: 选择国家的弹窗
 */
public class CountryPopupWindow extends PopupWindow {

    /**
     * Measured once in measureContent; only height is read, by showUp.
     */
    private int width;
    private int height;

    private Context context;

    private PhoneCountryAdapter countryAdapter;

    private ListView listView;
    private SideBar sideBar;
    private View contentView;

    /**
     * Set by setOnCountrySelectedListener. A selection made while it is null only dismisses the
     * popup.
     */
    private OnCountrySelectedListener listener;

    public CountryPopupWindow(Context context, ArrayList<PhoneCountryModel> allCountries) {
        super(context);
        this.context = context;

        initViews(context);

        measureContent();

        initCountryList(context, allCountries);
    }

    /**
     * Measures the content with no limit in either direction, so height is its natural height.
     * This runs before initCountryList fills the list, so the header and rows are not part of that
     * height.
     */
    private void measureContent() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        contentView.measure(
                View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED));
        height = contentView.getMeasuredHeight();
        width = contentView.getMeasuredWidth();
    }

    private void initViews(Context context) {
        contentView = View.inflate(context, R.layout.layout_country_popup_window, null);
        listView = (ListView) contentView.findViewById(R.id.popup_window_list);
        sideBar = (SideBar) contentView.findViewById(R.id.sidrbar);
        setContentView(contentView);
    }

    private void initCountryList(Context context, ArrayList<PhoneCountryModel> allCountries) {
        countryAdapter = new PhoneCountryAdapter(context, allCountries);
        countryAdapter.setCountryListener(new PhoneCountryAdapter.OnCountrySelectListener() {

            @Override
            public void onCountrySelected(PhoneCountryModel data, int pos) {
                if (null != listener)
                    listener.onCountrySelected(data, pos);
                dismiss();
            }
        });

        // Quick picks depend on the language string. zh-CN gets four entries (codes 86, 65, 60,
        // 886), and zh-TW, zh-HK and zh-MO get three (852, 886, 853). Any other language gets
        // three, two of which share code 1. Every branch adds entries, so the header is always
        // built.
        final ArrayList<PhoneCountryModel> myCountry = new ArrayList<>();
        String lang = LocaleUtils.getLanguage();
        PhoneCountryModel tmpNewModel;

        if (lang.equals("zh-CN")) {
            tmpNewModel = new PhoneCountryModel();
            tmpNewModel.setCountryName("中国");
            tmpNewModel.setCountryCode("86");
            myCountry.add(tmpNewModel);

            tmpNewModel = new PhoneCountryModel();
            tmpNewModel.setCountryName("新加坡");
            tmpNewModel.setCountryCode("65");
            myCountry.add(tmpNewModel);

            tmpNewModel = new PhoneCountryModel();
            tmpNewModel.setCountryName("马来西亚");
            tmpNewModel.setCountryCode("60");
            myCountry.add(tmpNewModel);

            tmpNewModel = new PhoneCountryModel();
            tmpNewModel.setCountryName("台湾地区");
            tmpNewModel.setCountryCode("886");
            myCountry.add(tmpNewModel);
        } else if (lang.equals("zh-TW") || lang.equals("zh-HK") || lang.equals("zh-MO")) {
            tmpNewModel = new PhoneCountryModel();
            tmpNewModel.setCountryName("香港地區");
            tmpNewModel.setCountryCode("852");
            myCountry.add(tmpNewModel);

            tmpNewModel = new PhoneCountryModel();
            tmpNewModel.setCountryName("台灣地區");
            tmpNewModel.setCountryCode("886");
            myCountry.add(tmpNewModel);

            tmpNewModel = new PhoneCountryModel();
            tmpNewModel.setCountryName("澳門地區");
            tmpNewModel.setCountryCode("853");
            myCountry.add(tmpNewModel);
        } else {
            tmpNewModel = new PhoneCountryModel();
            tmpNewModel.setCountryName("United States");
            tmpNewModel.setCountryCode("1");
            myCountry.add(tmpNewModel);

            tmpNewModel = new PhoneCountryModel();
            tmpNewModel.setCountryName("Canada");
            tmpNewModel.setCountryCode("1");
            myCountry.add(tmpNewModel);

            tmpNewModel = new PhoneCountryModel();
            tmpNewModel.setCountryName("United Kingdom");
            tmpNewModel.setCountryCode("44");
            myCountry.add(tmpNewModel);
        }

        if (myCountry.size() > 0) {
            LinearLayout header = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_country_list_header,
                    null, false);
            BrickLayout bk = (BrickLayout) header.findViewById(R.id.brick_layout);
            // Removes any children the header layout came with, so the brick layout holds only the
            // quick picks.
            bk.removeAllViewsInLayout();

            for (int t = 0; t < myCountry.size(); ++t) {

                TextView itemCountry = (TextView) LayoutInflater.from(context).inflate(R.layout.item_country,
                        null, false);
                itemCountry.setText(myCountry.get(t).getCountryName());
                // The listener receives pos as an index into myCountry, not into allCountries.
                final int pos = t;
                itemCountry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            listener.onCountrySelected(myCountry.get(pos), pos);
                        }
                        dismiss();
                    }
                });

                bk.addView(itemCountry, t);
            }
            listView.addHeaderView(header);
        }

        listView.setAdapter(countryAdapter);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String alphaName) {
                // Looks up the first list row for the letter's first character; -1 means no
                // country falls under it.
                int position = countryAdapter.getPositionForSection(alphaName.charAt(0));
                // The +1 skips the header row, which is always present.
                if (position != -1) {
                    // 跳过列表头部
                    listView.setSelection(position + 1);
                }
            }
        });
    }

    public void setOnCountrySelectedListener(OnCountrySelectedListener lis) {
        this.listener = lis;
    }

    /**
     * Passes the anchor's on-screen top minus the popup height as the y offset from the centered
     * position. An anchor at y 1200 with a measured height of 800 gives an offset of 400.
     */
    public void showUp(View anchor) {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        int vy = loc[1];
        showAtLocation(anchor, Gravity.CENTER, 0, vy - height);
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(PhoneCountryModel data, int pos);
    }
}
