/*
 * Runs a periodic online heartbeat to the server while the game is active, and turns the status in
 * each reply into an anti-addiction dialog. Lifecycle calls move `state` between started, paused
 * and stopped. onGameStart loads the enabled flag and interval from preferences and starts a
 * Timer, pause and resume stop and restart it, and onGameStop cancels it. Each tick runs the
 * shared heartTask: it builds a HeartRequest, then in onResult shows a dialog chosen by the status
 * code, may stop the timer and stores the next interval. The lifecycle methods and the task
 * callbacks share the mutable fields `activity`, `openApp`, `heartInterval` and `state`.
 */
package com.brabevel.sdk.analytics;

import android.app.Activity;

import com.brabevel.sdk.antiaddiction.view.RealNameActivity;
import com.brabevel.sdk.antiaddiction.view.TipDialog;
import com.brabevel.sdk.heartbeat.model.HeartRequest;
import com.brabevel.sdk.heartbeat.model.HeartResponse;
import com.brabevel.sdk.json.StatusResponse;
import com.brabevel.sdk.util.ActivityBackgroundTask;
import com.brabevel.sdk.util.ApiClient;
import com.brabevel.sdk.util.Logger;
import com.brabevel.sdk.util.PrefsStore;

import java.util.Timer;
import java.util.TimerTask;

public class OnlineHeartManager {
    /**
     * Seconds, not milliseconds: startTimer multiplies by 1000, so 300 gives a period of 300000
     * ms.
     */
    public static final int DEFAULT_HEART_INTERVAL = 60 * 5;
    /**
     * The three states are 1, 2 and 3, and `state` starts at int default 0, which matches none of
     * them. So onGamePause and onGameResume are rejected until onGameStart has run.
     */
    public static final int STATE_STARTED = 0x01;
    public static final int STATE_PAUSED = 0x02;
    public static final int STATE_STOPPED = 0x03;
    /**
     * Created by the first getInstance call with that call's activity; later calls return the same
     * object and ignore their argument.
     */
    public static OnlineHeartManager instance;
    /**
     * Replaced by a fresh Timer in each startTimer and set to null by stopTimer, so code reading
     * it must allow for null.
     */
    public volatile Timer timer = new Timer();
    /**
     * Period in seconds, loaded in onGameStart and overwritten by each response. A new value only
     * takes effect the next time startTimer schedules.
     */
    public int heartInterval;
    /**
     * Context for preferences, the request and dialogs; pause and resume replace it with the
     * activity they are given.
     */
    public Activity activity;

    public OnlineHeartManager(Activity activity) {
        this.activity = activity;
    }

    public static OnlineHeartManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new OnlineHeartManager(activity);
        }
        return instance;
    }

    /**
     * True from onGameStart until the first result arrives, so only the first heartbeat after a
     * start reports the app opening.
     */
    public boolean openApp = false;

    public volatile int state;
    /**
     * Boxed flag loaded only in onGameStart; startTimer refuses to schedule when it is false. A
     * response saying no heartbeat is needed does not change it.
     */
    public Boolean needOnlineHeart;

    /**
     * Unconditional. Afterwards onGameResume is rejected because it requires the paused state, so
     * only onGameStart can restart heartbeats.
     */
    public void onGameStop() {
        state = STATE_STOPPED;
        stopTimer();
    }

    /**
     * The activity is recorded even when the call is rejected, so dialogs later use the newest
     * one.
     */
    public void onGamePause(Activity activity) {
        this.activity = activity;
        if (state != STATE_STARTED) {
            Logger.printInfo("onGamePause failed. curr state is not started. state:" + state);
            return;
        }
        state = STATE_PAUSED;
        Logger.debug("on game pause called before stop timer.");
        stopTimer();
    }

    /**
     * The dialog type decides what the buttons do: a real-name click opens RealNameActivity, and
     * OK ends the whole process only for the exit type.
     */
    public void showAntiAddictionDialog(String msg, int type) {
        TipDialog.show(activity, msg, type, new TipDialog.TipCallback() {
            @Override
            public void onRealNameClick() {
                RealNameActivity.start(activity, false);
            }

            @Override
            public void onOkClick() {
                if (type == TipDialog.TYPE_EXIT) {
                    System.exit(0);
                }
            }
        });
    }

    public void onGameStart() {
        state = STATE_STARTED;
        // Both values come from preferences written elsewhere; an interval of 0 or less falls back
        // to the 300-second default below.
        needOnlineHeart = PrefsStore.getBoolean(activity, "brabevel_need_online_heart");
        heartInterval = PrefsStore.getInt(activity, "brabevel_online_heart_interval");
        //if not get from server , use the default interval.
        if (heartInterval <= 0) {
            heartInterval = DEFAULT_HEART_INTERVAL;
        }
        // Set before startTimer because the timer's first run has zero delay.
        openApp = true;
        startTimer();
    }

    /**
     * Only a paused manager can resume; a stopped one needs onGameStart.
     */
    public void onGameResume(Activity activity) {
        this.activity = activity;
        if (state != STATE_PAUSED) {
            Logger.printInfo("onGameResume failed. curr state is not stopped. state:" + state);
            return;
        }
        state = STATE_STARTED;
        startTimer();
    }

    /**
     * Schedules nothing unless started and enabled. It cancels any existing timer first, so at
     * most one timer is ever active. The delay of 0 sends a heartbeat at once, so every resume
     * sends one immediately, then one every heartInterval seconds: for example 300 becomes 300000
     * ms.
     */
    public void startTimer() {
        if (state != STATE_STARTED || !needOnlineHeart) {
            Logger.debug("start  timer ignored. curr state is :" + state);
            return;
        }
        stopTimer();
        Logger.debug("begin start  timer to check online time.");
        try {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    heartTask.execute();
                }
            }, 0, heartInterval * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called repeatedly: after the first call `timer` is null and the block is skipped.
     * purge removes the cancelled tasks from the timer's queue.
     */
    public void stopTimer() {
        Logger.debug("begin stop local timer.");
        if (null != timer) {
            try {
                timer.cancel();
                timer.purge();
                timer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One task object is reused on every tick. doInBackground builds and sends the request, and
     * onResult receives the HeartResponse it returns.
     */
    public final ActivityBackgroundTask<HeartResponse> heartTask = new ActivityBackgroundTask<HeartResponse>() {
        @Override
        public Activity getActivity() {
            return OnlineHeartManager.this.activity;
        }

        @Override
        public HeartResponse doInBackground() {
            Logger.debug("===quest online heart===");
            // The token is read again on every tick, so a token saved after start-up is used by
            // the next heartbeat.
            String token = PrefsStore.getString(activity, "brabevel_sdk_token");
            HeartRequest req = new HeartRequest(OnlineHeartManager.this.activity, token, openApp);
            return ApiClient.getInstance(activity).onlineHeart(req);
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onResult(HeartResponse result) {
            /* clear requested flag, open_app is only sent with the first heart */
            openApp = false;
            // openApp is already cleared here, so a failed first heartbeat is not repeated with
            // the flag set. The timer keeps running and the interval stays the same.
            if (result == null) {
                return;
            }
            // 201 asks for real-name verification, 202 shows a plain notice and 203 shows a dialog
            // whose OK exits the app. 200 and every other code show nothing.
            switch (result.getResult().getStatus()) {
                case StatusResponse.STATUS_OK:
                    break;
                case 201:
                    showAntiAddictionDialog(result.getResult().getMsg(), TipDialog.TYPE_REAL_NAME);
                    break;
                case 202:
                    showAntiAddictionDialog(result.getResult().getMsg(), TipDialog.TYPE_OK);
                    break;
                case 203:
                    showAntiAddictionDialog(result.getResult().getMsg(), TipDialog.TYPE_EXIT);
                    break;
                case 404:
                case 500:
                default:
                    break;
            }
            // Only the timer stops. `state` stays started and needOnlineHeart is unchanged, so a
            // later pause and resume starts heartbeats again.
            if (!result.isNeedOnlineHeart()) {
                stopTimer();
            }
            // The running timer keeps its old period. For example, a reply of 60 while scheduled
            // at 300 only applies after the next startTimer.
            heartInterval = result.getHeartInterval();
            if (heartInterval <= 0) {
                heartInterval = DEFAULT_HEART_INTERVAL;
            }
        }

    };
}
