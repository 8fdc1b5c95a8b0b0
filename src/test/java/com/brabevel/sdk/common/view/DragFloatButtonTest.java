/*
 * Exercises the floating button on the demo activity. It attaches to the window only after an
 * account has logged in, follows drags in window coordinates, and docks to the nearer screen edge
 * after five idle seconds, swapping its logo for an edge handle. A tap on a docked button only
 * brings it back out; when undocked, a tap opens the user centre, or the red-envelope dialog when
 * that state bit is set. Each test clears the static singletons first and the backend flag
 * afterwards, and all timing runs on Robolectric's paused main looper, which the helpers advance
 * after every event.
 */
package com.brabevel.sdk.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.DemoActivity;
import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.SdkHelper;
import com.brabevel.sdk.callback.SdkCallback;
import com.brabevel.sdk.user.HomeActivity;
import com.brabevel.sdk.user.RedEnvelopeDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DragFloatButtonTest extends AppTestBase {
    private DemoActivity demo;

    @Before
    public void openDemo() {
        DragFloatButton.instance = null; // shared between tests; the button binds the first activity
        // The dialog singleton is cleared too, so a dialog left over from an earlier test cannot
        // satisfy the isShowing check.
        RedEnvelopeDialog.instance = null;
        demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
    }

    @After
    public void resetBackend() {
        // Restores the backend so later logins are not granted the red-envelope state bit.
        backend.redEnvelope = false;
    }

    @Test
    public void showsWithATokenDragsDocksAfterFiveSecondsAndATapOpensTheUserCentre() {
        // Before any login the show click leaves the button unattached.
        click(demo.showFloatButton);
        DragFloatButton button = DragFloatButton.getInstance(demo);
        assertFalse(button.isAttachedToWindow());
        logIn();
        click(demo.showFloatButton);
        assertTrue(button.isAttachedToWindow());
        assertEquals(View.VISIBLE, button.logoView.getVisibility());

        drag(button, 250, 300);
        assertEquals(250, button.getWMParams().x);
        assertEquals(300, button.getWMParams().y);
        // Four idle seconds do not dock the button but a fifth does, so the dock delay lies after
        // four seconds and at or before five.
        idle(4);
        assertFalse(button.docked);
        idle(1);
        assertTrue(button.docked);
        // The left edge at 250 lies in the right half of the 320-wide screen, so docking moves the
        // window's x to the full screen width.
        assertEquals(button.screenWidth, button.getWMParams().x);
        assertEquals(View.VISIBLE, button.rightHandle.getVisibility());
        assertEquals(View.GONE, button.logoView.getVisibility());

        tap(button); // a docked button only comes back out
        assertFalse(button.docked);
        assertEquals(View.VISIBLE, button.logoView.getVisibility());
        // Undocking pulls the window back by the logo's width, so the logo ends flush with the
        // right edge.
        assertEquals(button.screenWidth - button.logoView.getLayoutParams().width, button.getWMParams().x);
        assertNull(shadowOf(demo).getNextStartedActivity());
        tap(button);
        assertEquals(HomeActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());

        click(demo.hideFloatButton);
        assertFalse(button.isAttachedToWindow());
    }

    @Test
    public void docksLeftFromTheLeftHalfAndWithStateBit5OpensTheRedEnvelopeInstead() {
        logIn();
        click(demo.showFloatButton);
        DragFloatButton button = DragFloatButton.getInstance(demo);
        drag(button, 150, 300); // left edge at 150 of 320: the left half
        idle(5);
        // Docking left puts x at 0 and shows the left handle instead of the right.
        assertEquals(0, button.getWMParams().x);
        assertEquals(View.VISIBLE, button.leftHandle.getVisibility());

        backend.redEnvelope = true;
        logIn(); // the saved account logs in again and gets state bit 5
        click(demo.hideFloatButton);
        // Hiding and showing again rebuilds the button against the new login state, so the
        // instance is fetched again before checking it.
        click(demo.showFloatButton);
        button = DragFloatButton.getInstance(demo);
        assertTrue(button.redEnvelopeEnabled);
        // With the red envelope enabled, six idle seconds pass the usual dock delay and the button
        // stays out.
        idle(6);
        assertFalse(button.docked);
        tap(button);
        assertTrue(RedEnvelopeDialog.getInstance().getDialog().isShowing());
        // The tap opened the dialog in place of the user-centre activity.
        assertNull(shadowOf(demo).getNextStartedActivity());
    }

    @Test
    public void showingTheButtonAgainKeepsOneSetOfIconsAndTheSharedInstance() {
        logIn();
        click(demo.showFloatButton);
        DragFloatButton button = DragFloatButton.getInstance(demo);
        // Adding the button again at (0, 0) while it is attached must not add a second set of
        // child views or replace the singleton.
        button.addToWindow(0, 0);
        idle();
        assertTrue(button.isAttachedToWindow());
        // Three children is the count after a single show; a repeated add would raise it.
        assertEquals(3, button.getChildCount());
        assertSame(button, DragFloatButton.getInstance(demo));
    }

    private void logIn() {
        boolean[] done = {false};
        SdkHelper.getInstance().openAccount(demo, new SdkCallback() {
            public void onSuccess(LoginResult r) { done[0] = true; }
            public void onFailure(LoginResult r) { done[0] = true; } // the success path of openAccount
            public void onCancel() {}
        });
        // openAccount answers asynchronously, so the helper waits for either callback before
        // returning.
        waitFor(() -> done[0]);
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    private static void idle(int seconds) {
        // Advances the paused main looper's clock, running the delayed tasks that fall due within
        // the interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A finger 10 px inside the button at its top left, moved so that the button's corner goes to (x, y). */
    private static void drag(DragFloatButton b, int x, int y) {
        WindowManager.LayoutParams p = b.getWMParams();
        touch(b, MotionEvent.ACTION_DOWN, p.x + 10, p.y + 10);
        // The raw point moves by the same offset as the corner, keeping the 10-pixel grip, so the
        // window ends at exactly (x, y).
        touch(b, MotionEvent.ACTION_MOVE, x + 10, y + 10);
        touch(b, MotionEvent.ACTION_UP, x + 10, y + 10);
    }

    private static void tap(DragFloatButton b) {
        // Down and up land on the same raw point with no movement, which the button handles as a
        // tap.
        drag(b, b.getWMParams().x, b.getWMParams().y);
    }

    private static void touch(DragFloatButton b, int action, int rawX, int rawY) {
        // obtain sets the raw coordinates from x and y; setLocation then shifts only the
        // view-local point to (10, 10), so the button reads screen positions from the raw values.
        MotionEvent e = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        e.setLocation(10, 10);
        b.dispatchTouchEvent(e);
        // Runs anything the button posted to the main looper before the next event is sent.
        idle();
    }
}
