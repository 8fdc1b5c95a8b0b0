package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fits an activity's content view to the part of the window that is visible, e.g. after the
 * navigation bar or the soft keyboard has come or gone.
 */
public class ContentHeightAdjuster {

    private final Activity activity;

    private ContentHeightAdjuster(Activity activity) {
        this.activity = activity;
    }

    public static ContentHeightAdjuster getInstance(Activity activity) {
        return new ContentHeightAdjuster(activity);
    }

    /**
     * Sets the height of the content's child to run from its top down to the bottom of the
     * window's visible frame. Does nothing before the window has been laid out.
     */
    public void adjustContentHeight() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        View child = content.getChildAt(0);
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        int height = visible.bottom - location[1];
        if (height <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            child.requestLayout();
        }
    }
}
