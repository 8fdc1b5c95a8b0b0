/*
 * Floating button in a separate window over the activity, added through its WindowManager and
 * moved by updating its layout params. One shared instance sits in a static field: getInstance
 * creates it, addToWindow re-registers it and removeFloatButton clears it on success.
 * showIfLoggedIn adds it only when a non-empty token is stored. addToWindow then rebuilds the
 * icons and, outside red envelope mode, starts a five-second timer that docks the button to the
 * nearer edge as a side handle. Touches drag an undocked button, and a tap restores a docked one
 * or else opens the red envelope dialog or HomeActivity.
 */
package com.brabevel.sdk.common.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brabevel.sdk.util.DisplayUtils;
import com.brabevel.sdk.util.Logger;
import com.brabevel.sdk.util.PrefsStore;
import com.brabevel.sdk.util.ResUtil;
import com.brabevel.sdk.user.HomeActivity;
import com.brabevel.sdk.user.RedEnvelopeDialog;

/**
 * 功能：可拖动的悬浮按钮
 */
public class DragFloatButton extends FrameLayout {

    /**
     * Icon size in dp, converted to pixels with DisplayUtils.dpToPx wherever a size or offset is
     * set.
     */
    public int iconWidth = 50;
    public int iconHeight = 50;
    /**
     * Press position relative to the visible display frame, compared with the release position to
     * tell a tap from a drag.
     */
    public int downX;
    public int downY;
    /**
     * Latest touch position in the same frame. Subtracting the touch offsets gives the window's
     * top-left.
     */
    public int moveX;
    public int moveY;
    public WindowManager windowManager;
    public int windowTop = 0;
    public int windowLeft = 0;
    public WindowManager.LayoutParams layoutParams = null;
    /**
     * Where inside the button the finger went down, so that the same point stays under the finger
     * while dragging.
     */
    public int touchOffsetX = 0;
    public int touchOffsetY = 0;
    /**
     * Set once showIfLoggedIn has added the button and never cleared in this class. Only a new
     * instance, made after removeFloatButton nulls the static field, starts again at false.
     */
    public boolean added = false;
    /**
     * True while only a side handle shows at a screen edge, or in red envelope mode while its
     * dialog is open. Drags are ignored in this state.
     */
    public boolean docked = false;
    public ImageView logoView;
    public ImageView leftHandle;
    public ImageView rightHandle;
    public CountDownTimer hideTimer;
    public int screenWidth;
    public int screenHeight;
    /**
     * Set by initIcons from bit 5 of the stored account state. While it is set, startHideTimer
     * does nothing.
     */
    public boolean redEnvelopeEnabled = false;
    public Activity activity;

    public View contentView;

    public static DragFloatButton instance;
    /**
     * Synchronized so concurrent callers get one instance. Once an instance exists, the activity
     * passed in later is ignored.
     */
    public static synchronized DragFloatButton getInstance(Activity activity) {
        if(instance == null) {
            instance = new DragFloatButton(activity);
        }
        return instance;
    }

    /**
     * Constructor
     *
     * @param activity
     */
    public DragFloatButton(Activity activity) {
        super(activity);
        this.activity = activity;
        Logger.debug("DragFloatActionButton is Created.");
        windowManager = activity.getWindowManager();
        this.layoutParams = new WindowManager.LayoutParams();
        // Integer.MIN_VALUE marks a position not yet set; addToWindow fills it from its arguments
        // only then, so a re-added button keeps its last place.
        layoutParams.x = Integer.MIN_VALUE;
        layoutParams.y = Integer.MIN_VALUE;
    }

    /**
     * Both branches build the same three children: the logo at iconWidth x iconHeight dp and two
     * 20x50 dp edge handles that stay hidden until docking. They differ only in images, and the
     * red envelope logo loads through Glide.
     */
    private void initIcons() {
        updateScreenSize();
        // The shift binds tighter than &, so this is (st >> 5) & 1. A stored 32 (binary 100000)
        // gives 1 and turns red envelope mode on, while 31 gives 0.
        boolean isOpen = (PrefsStore.getInt(getContext(), "brabevel_sdk_account_st") >> 5 & 1)==1;
        if (isOpen) {
            redEnvelopeEnabled = true;
            logoView = new ImageView(getContext());
            logoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(activity).load(ResUtil.getDrawableId(getContext(), "brabevel_redenvelope_logo_b")).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(logoView);
            logoView.setBackgroundColor(Color.TRANSPARENT);
            // The FrameLayout params passed to addView replace the MATCH_PARENT params set on the
            // line above.
            addView(logoView, new FrameLayout.LayoutParams(DisplayUtils.dpToPx(getContext(),iconWidth), DisplayUtils.dpToPx(getContext(),iconHeight)));

            leftHandle = new ImageView(getContext());
            leftHandle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            leftHandle.setImageResource(ResUtil.getDrawableId(getContext(), "brabevel_redenvelope_logo_b_left"));
            addView(leftHandle, new FrameLayout.LayoutParams(DisplayUtils.dpToPx(getContext(),20), DisplayUtils.dpToPx(getContext(),50)));

            rightHandle = new ImageView(getContext());
            rightHandle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rightHandle.setImageResource(ResUtil.getDrawableId(getContext(), "brabevel_redenvelope_logo_b_right"));
            addView(rightHandle, new FrameLayout.LayoutParams(DisplayUtils.dpToPx(getContext(),20), DisplayUtils.dpToPx(getContext(),50)));


        } else {
            logoView = new ImageView(getContext());
            logoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            logoView.setImageResource(ResUtil.getDrawableId(getContext(), "brabevel_float_logo_b"));
            addView(logoView, new FrameLayout.LayoutParams(DisplayUtils.dpToPx(getContext(),iconWidth), DisplayUtils.dpToPx(getContext(),iconHeight)));

            leftHandle = new ImageView(getContext());
            leftHandle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            leftHandle.setImageResource(ResUtil.getDrawableId(getContext(), "brabevel_float_logo_b_left"));
            addView(leftHandle, new FrameLayout.LayoutParams(DisplayUtils.dpToPx(getContext(),20), DisplayUtils.dpToPx(getContext(),50)));

            rightHandle = new ImageView(getContext());
            rightHandle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rightHandle.setImageResource(ResUtil.getDrawableId(getContext(), "brabevel_float_logo_b_right"));
            addView(rightHandle, new FrameLayout.LayoutParams(DisplayUtils.dpToPx(getContext(),20), DisplayUtils.dpToPx(getContext(),50)));

        }
        leftHandle.setVisibility(View.GONE);
        rightHandle.setVisibility(View.GONE);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Remove button from screen
     */
    public void removeFloatButton() {
        Logger.debug("removeDragon");
        // removeView throws when the button is not in the window. The exception is swallowed and
        // the instance field is then left unchanged.
        try {
            windowManager.removeView(DragFloatButton.this);
            instance = null;
        } catch (Exception e) {
        }
    }

    /**
     * Add the button to the screen
     * x: x position of the button to show
     * y: y position of the button to show
     */
    public void addToWindow(int x, int y) {
        Logger.debug("DragFloatActionButton - addToWindow(" + x + "," + y + ") called");
        layoutParams.width= WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touch modal, so key input stays with the activity and touches
        // outside the button reach the windows below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Above API 26 the type is set to the base application type. At 26 and below, the
        // TYPE_APPLICATION default of new LayoutParams is kept.
        if (android.os.Build.VERSION.SDK_INT > 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        }
        if (layoutParams.x == Integer.MIN_VALUE) layoutParams.x = x;
        if (layoutParams.y == Integer.MIN_VALUE) layoutParams.y = y;
        try {
            // Removing first lets addView run when this button is already shown, which would
            // otherwise throw. Its old icons go too, and it stays the shared instance.
            removeFloatButton();
            removeAllViews();
            initIcons();
            windowManager.addView(this, layoutParams);
            instance = this;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure no hide timer is started.
            return;
        }

        startHideTimer();

    }

    private void startHideTimer() {

        if(redEnvelopeEnabled) return;
        // After five seconds with no touch, an undocked button snaps to the nearer edge. The ticks
        // do nothing.
        hideTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (!docked) {
                    docked = true;
                    // The nearer edge is judged by the window's left x. On a 1080-pixel-wide
                    // screen, x = 600 is past 540 and docks right, while x = 400 docks left.
                    if (layoutParams.x > screenWidth / 2) {
                        logoView.setVisibility(View.GONE);
                        rightHandle.setVisibility(View.VISIBLE);
                        leftHandle.setVisibility(View.GONE);

                        layoutParams.x = screenWidth;
                    } else {
                        logoView.setVisibility(View.GONE);
                        leftHandle.setVisibility(View.VISIBLE);
                        rightHandle.setVisibility(View.GONE);

                        layoutParams.x = 0;
                    }

                    // updateViewLayout throws if the button left the window before the timer
                    // fired, and that exception is ignored.
                    try {
                        windowManager.updateViewLayout(DragFloatButton.this, layoutParams);
                    } catch (Exception e) {
                    }
                }

            }
        };
        hideTimer.start();
    }

    /**
     * Called on init and on every draw, so the docking and tap checks use the current width when
     * the screen size changes.
     */
    private void updateScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * change the screen position of the button
     */
    public void updatePosition() {
        // Places the top-left so the touched point follows the finger. A finger at (500, 800) with
        // offsets (20, 30) puts the window at (480, 770).
        layoutParams.x = moveX - touchOffsetX;
        layoutParams.y = moveY - touchOffsetY;
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Public interface to show the button
     *
     */
    public synchronized void showIfLoggedIn(int x, int y) {
        // A null or empty stored token stops here and nothing is shown.
        String token = PrefsStore.getString(activity, "brabevel_sdk_token");
        if (TextUtils.isEmpty(token)) return;

        if (!added) {
            // Removed first in case this button is still in the window.
            removeFloatButton();
            addToWindow(x, y);
            added = true;
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        updateScreenSize();
        super.dispatchDraw(canvas);
    }

    public WindowManager.LayoutParams getWMParams() {
        return layoutParams;
    }

    /**
     * Applies the new params at once. updateViewLayout throws if the button is not currently in
     * the window.
     */
    public void setWMParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        windowManager.updateViewLayout(this, layoutParams);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.debug("onTouchEvent==");

        // The raw screen coordinates are made relative to the visible frame's top-left, which is
        // re-read on each event.
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        windowTop = rect.top;
        windowLeft = rect.left;

        moveX = (int) event.getRawX() - windowLeft;
        moveY = (int) (event.getRawY() - windowTop);

        int eventAction = event.getAction();

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN: {
                // A press cancels the pending dock, so a held or dragged button stays out.
                if (hideTimer != null) hideTimer.cancel();
                downX = ((int) event.getRawX() - windowLeft);
                downY = (int) (event.getRawY() - windowTop);
                //Only sights in the button can be regarded as drag
                touchOffsetX = (int) event.getX();
                touchOffsetY = (int) event.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                //check this event up to a click, if true then dispatch to the click listener
                //then move hand quickly when click, this method can work fine.
                if (Math.abs(downX - moveX) < 10 && Math.abs(downY - moveY) < 10) {

                    if (docked) {
                        logoView.setVisibility(View.VISIBLE);
                        leftHandle.setVisibility(View.GONE);
                        rightHandle.setVisibility(View.GONE);

                        // A button docked on the right comes back one icon width in from the right
                        // edge. One docked on the left stays at x = 0.
                        if (moveX > screenWidth / 2) {
                            layoutParams.x = screenWidth - DisplayUtils.dpToPx(getContext(),iconWidth);
                        }
                        windowManager.updateViewLayout(this, layoutParams);
                        docked = false;

                    } else {
                        moveX = downX;
                        moveY = downY;
                        // Same bit 5 check as initIcons, read again on each tap.
                        if ((PrefsStore.getInt(getContext(), "brabevel_sdk_account_st") >> 5 & 1) == 1) {
                            // The dialog's shown and dismissed callbacks hide and restore the logo
                            // and set docked to match, so the button cannot be dragged while the
                            // dialog is open.
                            RedEnvelopeDialog.getInstance().display(activity, new RedEnvelopeDialog.DialogCallback() {
                                @Override
                                public void onDismissed() {
                                    logoView.setVisibility(View.VISIBLE);
                                    docked = false;
                                }

                                @Override
                                public void onShown() {
                                    logoView.setVisibility(View.GONE);
                                    docked = true;
                                }
                            });
                        } else {

                            // Outside red envelope mode, a tap opens HomeActivity from the host
                            // activity.
                            Intent intent = new Intent(activity, HomeActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                } else {
                    // Releasing a drag commits the final position of an undocked button. A docked
                    // button does not move.
                    if (!docked) {
                        int x = moveX - touchOffsetX, y = moveY - touchOffsetY;
                        // 子View的位置
                        layoutParams.x = x;
                        layoutParams.y = y;
                        // 手动更新当前示图的位置
                        windowManager.updateViewLayout(this, layoutParams);

                    }
                }

                // Press state is cleared, and the five-second dock timer starts again after every
                // release.
                downX = downY = touchOffsetY = touchOffsetX = 0;
                startHideTimer();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // While undocked, each move repositions the window. A docked button waits for a
                // tap to restore it.
                if (!docked) updatePosition();
            }
        }
        // Returning true consumes every touch, so the button keeps getting the move and up events
        // of a gesture.
        return true;
    }

}
