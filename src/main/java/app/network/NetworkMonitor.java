/*
 * Event-stream source of network type lists. onListen stores the emitter, registers a
 * default-network callback and posts a task carrying an initial snapshot of the active network,
 * and onCancel unregisters that callback. The same object is also a BroadcastReceiver whose
 * onReceive emits a fresh snapshot directly on the calling thread.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import connectivity.ConnectivityProvider;
import dispatch.DispatchTask;

import java.util.ArrayList;

import events.EventEmitter;
import events.EventStreamHandler;

// Forwards network capability updates to the listening event stream.
public final class NetworkMonitor extends BroadcastReceiver implements EventStreamHandler {
    public final ConnectivityProvider provider;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public EventEmitter listener;
    public ConnectivityCallback networkCallback;

    public NetworkMonitor(ConnectivityProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onListen(Object o, EventEmitter s) {
        // The emitter is stored before the callback is registered, so onReceive finds it set from
        // then on.
        this.listener = s;
        ConnectivityCallback cb = new ConnectivityCallback(this);
        this.networkCallback = cb;
        ConnectivityProvider p = this.provider;
        p.connectivityManager.registerDefaultNetworkCallback(cb);
        ConnectivityManager cm = p.connectivityManager;
        ArrayList arrayList = ConnectivityProvider.networkTypes(cm.getNetworkCapabilities(cm.getActiveNetwork()));
        DispatchTask task = new DispatchTask(1, this, arrayList);
        this.handler.post(task);
    }

    @Override
    public final void onCancel() {
        // The null check makes a repeated cancel do nothing. The emitter is left set, so onReceive
        // keeps emitting after cancel.
        ConnectivityCallback cb = this.networkCallback;
        if (cb != null) {
            this.provider.connectivityManager.unregisterNetworkCallback(cb);
            this.networkCallback = null;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        EventEmitter s = this.listener;
        // Nothing is emitted until onListen has supplied an emitter.
        if (s != null) {
            ConnectivityProvider p = this.provider;
            ConnectivityManager cm = p.connectivityManager;
            s.emit(ConnectivityProvider.networkTypes(cm.getNetworkCapabilities(cm.getActiveNetwork())));
        }
    }
}
