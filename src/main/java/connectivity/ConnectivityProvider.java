/*
 * Names the transports a network uses, for code that reports connectivity as lists of strings.
 */
package connectivity;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.util.ArrayList;

public final class ConnectivityProvider {
    public final ConnectivityManager connectivityManager;

    public ConnectivityProvider(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    // The transports of a network by name, or just "none" when there is no network or transport.
    public static ArrayList<String> networkTypes(NetworkCapabilities capabilities) {
        // A fresh list each call, so callers may keep or change it.
        ArrayList<String> types = new ArrayList<>();
        if (capabilities != null) {
            // The order of these checks fixes the output order: a cellular network over a VPN
            // gives ["vpn", "mobile"], never the reverse.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                types.add("wifi");
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                types.add("ethernet");
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                types.add("vpn");
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                types.add("mobile");
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                types.add("bluetooth");
            }
        }
        // Null capabilities, or only transports not checked above, leave the list empty; adding
        // "none" means callers always get at least one entry.
        if (types.isEmpty()) {
            types.add("none");
        }
        return types;
    }
}
