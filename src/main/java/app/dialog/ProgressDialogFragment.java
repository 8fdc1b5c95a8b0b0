/*
 * Shows a centered, wrap-sized progress dialog with a message and an optional close button, hosted
 * on whichever activity the application reports as current. Construction picks the layout and
 * theme, and falls back to defaults when given zero. The message and cancelable flag can be set
 * before or after the view exists: each setter stores the value and, if the view is already
 * inflated, updates the widget as well. The chosen layout id survives recreation through the
 * saved-instance bundle. The close button runs the cancel listener and then dismisses, and
 * dismissSafely skips dismissal whenever the fragment or its activity is already going away.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvenor.huanling.application.MyApplication;
import com.brabevel.fyxd.R;

/**
 * 全局ProgressDialog
 */
@SuppressLint("ValidFragment")
public class ProgressDialogFragment extends DialogFragment {
    /**
     * Bundle key under which onSaveInstanceState stores the layout id, so onCreate can restore it
     * after recreation.
     */
    private static final String LAYOUT_RES_KEY = "LAYOUT_RES_ID";
    private CharSequence message;
    /**
     * Own copy of the cancelable flag. It only controls whether the close button is visible;
     * onStart always makes the framework dialog itself non-cancelable.
     */
    private boolean cancelable;
    /**
     * A nonzero string resource id takes priority over message when the view is inflated.
     */
    private int messageResId;
    private int layoutResId;
    private TextView messageView;
    private ImageButton closeButton;
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * Zero for both arguments makes init pick the default layout and the default dialog theme.
     */
    public ProgressDialogFragment() {
        this(0, 0);
    }

    /**
     * Zero means "use the default" for both ids. The dialog starts non-cancelable, so the close
     * button stays hidden until setCancelable(true) is called.
     */
    protected void init(@LayoutRes int layoutId, @StyleRes int styleId) {
        if (layoutId != 0) {
            this.layoutResId = layoutId;
        } else {
            this.layoutResId = R.layout.dialog_progress;
        }
        setCancelable(false);
        if (styleId == 0){
            setStyle(DialogFragment.STYLE_NORMAL, R.style.themeDefaultDialog);
        }else {
            setStyle(DialogFragment.STYLE_NORMAL, styleId);
        }
    }

    /**
     * Shows with an empty tag. Returns false if the current context is not a FragmentActivity or
     * if the transaction throws.
     */
    public boolean show() {
        return showWithTag("");
    }

    public ProgressDialogFragment(@LayoutRes int layoutResId, @StyleRes int styleId) {
        this.init(layoutResId, styleId);
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * Only forwards to the listener and does not call super. The close button also calls this
     * directly, before dismissing.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the layout saved in onSaveInstanceState. A saved zero keeps the layout chosen
        // at construction.
        if (savedInstanceState != null) {
            int layoutResId = savedInstanceState.getInt(LAYOUT_RES_KEY);
            if (layoutResId != 0) {
                this.layoutResId = layoutResId;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the container already holds a view with the progress root id, that view is removed
        // before the new layout is inflated into the same container.
        if (container != null) {
            View progressDialogRoot = container.findViewById(R.id.progress_dialog_root);
            if (progressDialogRoot != null) {
                container.removeView(progressDialogRoot);
            }
        }
        View view = inflater.inflate(layoutResId, container, false);
        // The layout must contain both the text view and the close view; without the close view,
        // setting its listener below throws a NullPointerException.
        messageView = view.findViewById(R.id.progress_dialog_text);
        closeButton = view.findViewById(R.id.progress_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a cancel to the listener first, then dismisses through the guarded path
                // so a state-loss exception is not raised.
                ProgressDialogFragment.this.onCancel(getDialog());
                ProgressDialogFragment.this.dismissSafely();
            }
        });
        if (cancelable) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        // Applies whatever was set before the view existed. A resource id wins over a plain
        // message; if neither is set, the layout's own text stays.
        if (messageResId != 0) {
            messageView.setText(messageResId);
        } else if (message != null) {
            messageView.setText(message);
        }
        return view;
    }

    /**
     * Stores the text and, once the view is inflated, updates it at once; returns this for
     * chaining. It does not clear messageResId, so a nonzero resource id set earlier still wins on
     * the next inflation.
     */
    public ProgressDialogFragment setMessage(CharSequence message) {
        this.message = message;
        if (null != messageView) {
            messageView.setText(this.message);
        }
        return this;
    }

    /**
     * Resource-id variant. Its value takes priority over the CharSequence message whenever the
     * view is inflated again.
     */
    public ProgressDialogFragment setMessage(@StringRes int messageResId) {
        this.messageResId = messageResId;
        if (null != messageView) {
            messageView.setText(this.messageResId);
        }
        return this;
    }

    public ProgressDialogFragment setCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Persists the layout id so a recreated fragment inflates the same layout.
        outState.putInt(LAYOUT_RES_KEY, layoutResId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Dialog dlg = getDialog();
        // Runs before super.onStart, which shows the dialog, so the window is already centered,
        // wrap-sized and without animation when it appears.
        if (dlg != null) {
            // The framework dialog is always made non-cancelable, so back presses and outside
            // touches do not close it; the user can close it only through the close button, when
            // that button is visible.
            dlg.setCancelable(false);
            Window window = dlg.getWindow();
            DisplayMetrics display = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.gravity = Gravity.CENTER;
            window.setAttributes(windowParams);
            window.setWindowAnimations(0);
        }
        super.onStart();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (null == closeButton)
            return;
        if (this.cancelable) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    public boolean showWithTag(String tag) {
        // The host is the application's current context. Anything other than a FragmentActivity,
        // including null, makes this return false without showing anything.
        Context currentContext = MyApplication.getCurContext();
        if (currentContext instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) currentContext)
                    .getSupportFragmentManager();
            try {
                // Exceptions from show, such as an IllegalStateException after the host has saved
                // its state, are returned as false rather than thrown.
                show(fragmentManager, tag);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
    /**
     * Dismisses the dialog fragment safely.
     */
    public void dismissSafely() {
        // Returns early when the fragment is detached, is being removed, has no fragment manager,
        // or its activity is missing or finishing. Otherwise it dismisses while allowing state
        // loss, so the call also works after the host has saved its state.
        if (isDetached()) {
            return;
        } else if (isRemoving()) {
            return;
        } else if (getFragmentManager() == null) {
            return;
        } else if (getActivity() == null) {
            return;
        } else if (getActivity().isFinishing()) {
            return;
        } else {
            dismissAllowingStateLoss();
        }

    }
}
