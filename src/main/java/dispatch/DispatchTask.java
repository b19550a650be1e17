/*
 * Carries a types list to the monitor's listener, so the emit happens on whatever thread runs the
 * task.
 */
package dispatch;

import app.network.NetworkMonitor;

import events.EventEmitter;

import java.util.List;

// Emits the network types to the monitor's listener, when one is listening.
public final class DispatchTask implements Runnable {
    public final int kind;
    public final NetworkMonitor monitor;
    public final List types;

    public DispatchTask(int kind, NetworkMonitor monitor, List types) {
        this.kind = kind;
        this.monitor = monitor;
        this.types = types;
    }

    @Override
    public void run() {
        // Reading the field once means a listener cleared between the check and the call can't
        // cause a null dereference; with no listener, the types are dropped.
        EventEmitter listener = monitor.listener;
        if (listener != null) {
            listener.emit(types);
        }
    }
}
