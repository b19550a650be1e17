/*
 * Holds the monitor to recheck; running it calls onReceive with both arguments null, so that path
 * must cope with having no context or intent.
 */
package app.network;

// Posted after a network is lost: reads the active network's types again and emits them to the
// monitor's listener.
public final class NetworkRecheckTask implements Runnable {
    public final int kind;
    public final NetworkMonitor monitor;

    public NetworkRecheckTask(int kind, NetworkMonitor monitor) {
        this.kind = kind;
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.onReceive(null, null);
    }
}
