/*
 * Tells registered listeners whether the network is up each time the system sends a connectivity
 * broadcast. getInstance keeps one monitor for each application context. When it is handed a
 * different application context, it builds a new monitor, and that monitor's constructor registers
 * its own receiver. The receiver asks DeviceUtils.isNetworkConnected for the current state and
 * then calls onConnected or onDisconnected on every listener added through addListener.
 */
package app.common.base.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.brabevel.sdk.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when network connectivity comes and goes, from the system's connectivity
 * broadcast. One monitor per application; listeners are called on the main thread.
 */
public class NetworkMonitor {

    private static NetworkMonitor instance;

    private final Context context;
    /**
     * Holds each listener once and never null, in the order they were added.
     */
    private final List<Listener> listeners = new ArrayList<>();

    public interface Listener {
        void onConnected();

        void onDisconnected();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions that reach this receiver are ignored, so listeners only hear about
            // connectivity changes.
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            boolean connected = DeviceUtils.isNetworkConnected(context);
            // Loops over a copy, so a listener that calls addListener from its callback does not
            // break the loop with a ConcurrentModificationException.
            for (Listener listener : new ArrayList<>(listeners)) {
                if (connected) {
                    listener.onConnected();
                } else {
                    listener.onDisconnected();
                }
            }
        }
    };

    private NetworkMonitor(Context context) {
        this.context = context;
        // Broadcasts start arriving as soon as the monitor exists, so a listener added later
        // misses any change that came before it.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized NetworkMonitor getInstance(Context context) {
        // Turning every activity or service context into the application context lets the check
        // below treat them as the same application.
        Context appContext = context.getApplicationContext();
        // A new application (e.g. a restarted process under test) gets a new monitor.
        if (instance == null || instance.context != appContext) {
            instance = new NetworkMonitor(appContext);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
