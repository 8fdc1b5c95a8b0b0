/*
 * Builds and shows the SDK's dialogs from layouts, views, animations and styles looked up by name
 * through ResUtil. The three waiting dialogs share one pattern: inflate a layout, start the spin
 * animation on its image, set the found LinearLayout as the content of a themed Dialog, show it
 * and return it. The caller later passes that dialog to dismissDialog. The waiting dialogs differ
 * in layout and in whether the user can cancel them with a listener notified. The agreement dialog
 * takes its text from an asset file and sizes its window to a share of the screen.
 */
package com.brabevel.sdk.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevel.sdk.util.DeviceUtils;
import com.brabevel.sdk.util.ResUtil;

/*
 * Dialog Helper dealing with dialogs
 */
public class DialogHelper {

    /**
     * Show a Waiting Dialog.
     *
     * @return mProgressDialog the waiting dialog
     */
    public static Dialog showWaitingDialog(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the layout's own root params are not applied. The
        // dialog's size comes from the params passed to setContentView.
        View v = inflater.inflate(ResUtil.getLayoutId(context, "brabevel_waiting_dialog"), null);
        LinearLayout layout = v.findViewById(ResUtil.getViewId(context, "brabevel_ll_waiting_dialog"));
        ImageView waitingImage = v.findViewById(ResUtil.getViewId(context, "brabevel_iv_waiting"));
        // 加载动画
        Animation waitingAnimation = AnimationUtils.loadAnimation(
                context, ResUtil.getAnimId(context, "brabevel_waiting_anim"));
        // 使用ImageView显示动画
        waitingImage.startAnimation(waitingAnimation);

        Dialog mProgressDialog = new Dialog(context, ResUtil.getStyleId(context, "brabevel_DialogTheme"));
        mProgressDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        // Not cancelable, so the back key does nothing and the caller must dismiss it when the
        // work ends, for example through dismissDialog.
        mProgressDialog.setCancelable(false);
        // show() runs before the return, so the caller gets a dialog that is already on screen.
        mProgressDialog.show();
        return mProgressDialog;
    }

    /**
     * Show a Auto login Dialog.
     *
     * @return mProgressDialog the waiting dialog
     */
    public static Dialog showAutoLoginDialog(Context context, DialogInterface.OnCancelListener listener) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(ResUtil.getLayoutId(context, "brabevel_autologin_load"), null);
        LinearLayout layout = v.findViewById(ResUtil.getViewId(context, "brabevel_ll_waiting_dialog"));
        // This layout's spinning image uses a different id from the one in the waiting dialog
        // layout.
        ImageView waitingImage = v.findViewById(ResUtil.getViewId(context, "brabevel_toast_image"));
        // 加载动画
        Animation waitingAnimation = AnimationUtils.loadAnimation(
                context, ResUtil.getAnimId(context, "brabevel_waiting_anim"));
        // 使用ImageView显示动画
        waitingImage.startAnimation(waitingAnimation);

        Dialog mProgressDialog = new Dialog(context, ResUtil.getStyleId(context, "brabevel_DialogTheme"));
        mProgressDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        // Cancelable, so the back key cancels it and the listener is told, letting the caller
        // react when the user stops waiting.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(listener);
        mProgressDialog.show();
        return mProgressDialog;
    }

    /**
     * 显示用户协议dialog
     */
    public static void showAgreementDialog(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(ResUtil.getLayoutId(activity, "brabevel_agreement_dialog"), null);
        TextView tvProto=v.findViewById(ResUtil.getViewId(activity,"brabevel_tv_content"));
        ImageView ivClose=v.findViewById(ResUtil.getViewId(activity,"brabevel_iv_close"));
        String content=DeviceUtils.readAssetText(activity,"brabevel_service.txt");
        tvProto.setText(content);
        final Dialog dialog = new Dialog(activity, ResUtil.getStyleId(activity, "brabevel_DialogTheme"));
        dialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        // Not cancelable, so only the close icon wired up below can dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        // The size is set after show(), and these window attributes override the full-size content
        // params.
        WindowManager manager = activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);

        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The cast truncates. On a 1080x1920 screen, 1080*0.9 gives 972 and 1920*0.8 gives 1536,
        // so the window is 972x1536 pixels.
        params.width = (int) (width*0.9);
        params.height = (int) (height*0.8);
        dialog.getWindow().setAttributes(params);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() also dismisses the dialog. No cancel listener is set here, so nothing
                // else is notified.
                dialog.cancel();
            }
        });
    }

    /**
     * Does nothing for null or for a dialog no longer showing, so it can be called on every exit
     * path.
     */
    public static void dismissDialog(Dialog mProgressDialog){
        if (mProgressDialog!=null){
            if (mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
        }
    }
    /**
     * Show a Waiting Dialog.
     *
     * @return mProgressDialog the waiting dialog
     */
    public static Dialog showCancelableWaitingDialog(Context context,DialogInterface.OnCancelListener listener) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(ResUtil.getLayoutId(context, "brabevel_waiting_dialog"), null);
        LinearLayout layout = v.findViewById(ResUtil.getViewId(context, "brabevel_ll_waiting_dialog"));
        ImageView waitingImage = v.findViewById(ResUtil.getViewId(context, "brabevel_iv_waiting"));
        // 加载动画
        Animation waitingAnimation = AnimationUtils.loadAnimation(
                context, ResUtil.getAnimId(context, "brabevel_waiting_anim"));
        // 使用ImageView显示动画
        waitingImage.startAnimation(waitingAnimation);

        Dialog mProgressDialog = new Dialog(context, ResUtil.getStyleId(context, "brabevel_DialogTheme"));
        mProgressDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        // Same as showWaitingDialog, except that it can be cancelled with a listener, as in
        // showAutoLoginDialog.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(listener);
        mProgressDialog.show();

        return mProgressDialog;
    }

}
