/*
 * Shows the anti-addiction tip dialog twice on a plain activity. The first is an exit tip: its
 * content is trimmed with the HTML tags removed, its real-name link is hidden, and its OK button
 * carries the exit label. The second is a verify tip for an account whose stored state marks it
 * real-named, and its link is hidden too. Both OK clicks reach onOkClick and neither dialog
 * reaches onRealNameClick, which the accumulated click string checks at the end.
 */
package com.brabevel.sdk.antiaddiction.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.R;
import com.brabevel.sdk.util.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TipDialogTest extends AppTestBase {

    @Test
    public void exitTipOffersExitAndVerifyTipHidesRealNameOnceVerified() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Records callbacks in order so one final assertion checks both their number and their
        // kind.
        StringBuilder clicks = new StringBuilder();
        TipDialog.TipCallback callback = new TipDialog.TipCallback() {
            @Override
            public void onOkClick() {
                clicks.append("ok ");
            }

            @Override
            public void onRealNameClick() {
                clicks.append("realName ");
            }
        };

        TipDialog.show(game, "  <b>Time is up</b>  ", TipDialog.TYPE_EXIT, callback);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Time is up", ((TextView) exit.findViewById(R.id.brabevel_aa_tip_content)).getText().toString());
        assertEquals(View.GONE, exit.findViewById(R.id.brabevel_aa_torealname).getVisibility());
        Button ok = exit.findViewById(R.id.brabevel_aa_ok);
        assertEquals("退出游戏", ok.getText().toString());
        ok.performClick();
        assertFalse(exit.isShowing());

        PrefsStore.putInt(game, "brabevel_sdk_account_st", 3); // real-named: nothing to offer
        TipDialog.show(game, "Pay limit reached", TipDialog.TYPE_VERIFY, callback);
        Dialog verified = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, verified.findViewById(R.id.brabevel_aa_torealname).getVisibility());
        verified.findViewById(R.id.brabevel_aa_ok).performClick();

        // Two OK clicks and no real-name click; the exit dialog's OK must reach the callback as
        // well as dismiss the dialog.
        assertEquals("ok ok ", clicks.toString());
    }
}
