/*
 * Exposes a list as a raw Iterable by handing out the list's own iterator, so removal and
 * concurrent-change rules are that list's.
 */
package collections;

import java.util.Iterator;
import java.util.List;

// A sequence over the items of a list.
public final class DiagnosticSource implements Iterable {
    public final int kind;
    public final List items;

    public DiagnosticSource(int kind, List items) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public Iterator iterator() {
        return items.iterator();
    }
}
