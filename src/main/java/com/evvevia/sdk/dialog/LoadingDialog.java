/*
 * Builds a modal loading dialog from the loading_dialog layout with the login_dialog style. It
 * keeps one shared instance, created on first request from the activity held by SdkManager.
 */
package com.evvevia.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvevia.sdk.R;
import com.evvevia.sdk.core.SdkManager;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        // Showing is deliberately suppressed.
    }

    /**
     * Cached for the life of the process once set, so it stays tied to the activity that was
     * current at first creation.
     */
    private static LoadingDialog instance;

    public static LoadingDialog getInstance() {
        if(instance == null) {
            instance = LoadingDialog.create(SdkManager.getInstance().activity);
        }
        return instance;
    }

    /**
     * Inflates the layout with a null parent, so its size comes from the MATCH_PARENT/WRAP_CONTENT
     * params given here. Turning off outside-touch cancellation means a tap outside the dialog
     * does not dismiss it.
     */
    public static LoadingDialog create(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LoadingDialog loadingDialog = new LoadingDialog(context, R.style.login_dialog);
        // 获得dialog的view:内布局
        View dialogView = layoutInflater.inflate(R.layout.loading_dialog, null);
        // 设置dialog的view
        loadingDialog.addContentView(dialogView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(dialogView);

        return loadingDialog;
    }
}
