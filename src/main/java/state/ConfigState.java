/*
 * Mutable state whose two refresh methods each bump their own counter and overwrite pending, so
 * the latest call sets it.
 */
package state;

// Configuration state that counts the refreshes asked of it.
public final class ConfigState {
    public final int kind;
    public boolean pending;
    public Object first;
    public Object second;
    public Object third;
    /**
     * The counters only rise here, so they count the refreshes of each kind asked for since
     * construction.
     */
    public int orientationRefreshes;
    public int layoutRefreshes;

    public ConfigState(int kind, boolean pending) {
        this.kind = kind;
        this.pending = pending;
    }

    public void refreshOrientation(boolean pending) {
        orientationRefreshes++;
        this.pending = pending;
    }

    public void refreshLayout(boolean pending) {
        layoutRefreshes++;
        this.pending = pending;
    }
}
