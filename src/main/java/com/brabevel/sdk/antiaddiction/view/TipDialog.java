/*
 * Builds and shows a modal tip dialog with HTML-formatted text and two buttons, OK and real-name,
 * whose visibility and text depend on the type. Either button dismisses the dialog and then calls
 * the matching callback method if a callback is set. For TYPE_VERIFY the real-name button shows
 * only while bit 0 of the stored account state is clear; RealNameActivity sets that bit on
 * success. Each show call creates a new TipDialog.
 */
package com.brabevel.sdk.antiaddiction.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brabevel.sdk.util.PrefsStore;
import com.brabevel.sdk.util.ResUtil;

public class TipDialog {
    public Dialog dialog;
    /**
     * These type values are public and static but not final. A type outside 0 to 3 leaves both
     * buttons with the visibility and text set in the layout.
     */
    public static int TYPE_OK = 0;
    public static int TYPE_EXIT = 1;
    public static int TYPE_REAL_NAME = 2;
    public static int TYPE_VERIFY = 3;
    public String content;
    public TipCallback callback;
    public Activity activity;
    public int type;

    public TipDialog(Activity activity){
        this.activity = activity;
        // The dialog cannot be cancelled by back or by an outside touch, so it closes only when
        // dismiss is called, as both buttons do.
        dialog = new Dialog(activity, ResUtil.getStyleId(activity, "brabevel_DialogTheme"));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public static void show(Activity activity,String content , int type ,TipCallback callback){
        TipDialog tipDialog = new TipDialog(activity);
        tipDialog.activity = activity;
        tipDialog.content = content;
        tipDialog.type = type;
        tipDialog.callback = callback;
        tipDialog.buildView();
    }

    private void buildView() {
        dismiss();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000)); //去处默认背景
        dialog.setContentView(ResUtil.getLayoutId(activity, "brabevel_antiaddiction_tip_layout"));
        Button ok = dialog.findViewById(ResUtil.getViewId(activity, "brabevel_aa_ok"));
        Button toRealName = dialog.findViewById(ResUtil.getViewId(activity, "brabevel_aa_torealname"));
        if (type == TYPE_OK) {
            ok.setVisibility(View.VISIBLE);
            String text = ResUtil.getStringValue(activity, "brabevel_antiaddiction_tip_ok");
            ok.setText(text);
            toRealName.setVisibility(View.GONE);
        } else if (type == TYPE_EXIT) {
            ok.setVisibility(View.VISIBLE);
            String text = ResUtil.getStringValue(activity, "brabevel_antiaddiction_tip_exit");
            ok.setText(text);
            toRealName.setVisibility(View.GONE);
        } else if (type == TYPE_REAL_NAME) {
            ok.setVisibility(View.GONE);
            toRealName.setVisibility(View.VISIBLE);
        } else if (type == TYPE_VERIFY) {
            ok.setVisibility(View.VISIBLE);
            int st = PrefsStore.getInt(activity, "brabevel_sdk_account_st");
            // Example: a stored value of 3 gives 1, so the button is hidden; a value of 2 gives 0,
            // so it is shown.
            int isRealNameOk = (st >> 0) & 1;
            if(isRealNameOk != 1){
                toRealName.setVisibility(View.VISIBLE);
            }else {
                toRealName.setVisibility(View.GONE);
            }
            String text = ResUtil.getStringValue(activity, "brabevel_antiaddiction_tip_ok");
            ok.setText(text);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A null callback is allowed; the click then only dismisses the dialog.
                if(callback != null){
                    callback.onOkClick();
                }
            }
        });
        toRealName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(callback != null){
                    callback.onRealNameClick();
                }
            }
        });
        TextView textView = dialog.findViewById(ResUtil.getViewId(activity, "brabevel_aa_tip_content"));
        // content must not be null, since trim is called on it. The trimmed text is parsed as
        // HTML, so any tags in it are rendered rather than shown as text.
        textView.setText(Html.fromHtml(content.trim()));

        dialog.show();
    }

    public void dismiss(){
        if(dialog != null){
            // Exceptions from dismiss are caught and printed, so repeated calls do not throw.
            try {
                dialog.dismiss();
            }catch (Exception exp){
                exp.printStackTrace();
            }
        }
    }

    /**
     * onOkClick is called for the OK button and onRealNameClick for the real-name button, each
     * after the dialog has been dismissed.
     */
    public interface TipCallback {
        void onOkClick();
        void onRealNameClick();
    }
}
