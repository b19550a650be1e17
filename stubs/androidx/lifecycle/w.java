// Stand-in for the runnable that a lost network posts (not served under this name): it reads the
// active network's types again and emits them to the monitor's listener.
package androidx.lifecycle;

import app.network.NetworkMonitor;

public final class w implements Runnable {
    public final int kind;
    public final NetworkMonitor monitor;

    public w(int kind, NetworkMonitor monitor) {
        this.kind = kind;
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.onReceive(null, null);
    }
}
