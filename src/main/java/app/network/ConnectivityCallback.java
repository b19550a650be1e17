/*
 * Receives default-network callbacks and hands each change to NetworkMonitor's main-thread
 * handler. Availability and capability changes post the current list of network types at once,
 * while a lost network posts a recheck task after 500 ms.
 */
package app.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import connectivity.ConnectivityProvider;
import dispatch.DispatchTask;

import java.util.ArrayList;

public final class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
    public final NetworkMonitor monitor;

    public ConnectivityCallback(NetworkMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    public final void onAvailable(Network n) {
        NetworkMonitor m = this.monitor;
        // onAvailable receives only the Network, so its capabilities are fetched from the
        // connectivity manager; onCapabilitiesChanged gets them as an argument.
        ArrayList arrayList = ConnectivityProvider.networkTypes(m.provider.connectivityManager.getNetworkCapabilities(n));
        DispatchTask task = new DispatchTask(1, m, arrayList);
        m.handler.post(task);
    }

    public final void onCapabilitiesChanged(Network n, NetworkCapabilities networkCapabilities) {
        NetworkMonitor m = this.monitor;
        ArrayList arrayList = ConnectivityProvider.networkTypes(networkCapabilities);
        DispatchTask task = new DispatchTask(1, m, arrayList);
        m.handler.post(task);
    }

    public final void onLost(Network n) {
        NetworkMonitor m = this.monitor;
        NetworkRecheckTask lostTask = new NetworkRecheckTask(2, m);
        m.handler.postDelayed(lostTask, 500);
    }
}
