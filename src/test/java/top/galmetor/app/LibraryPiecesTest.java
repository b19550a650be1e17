/*
 * Tests small helper classes apart from MainActivity: a binder that wraps a value, a configuration
 * consumer that counts refreshes in a shared ConfigState, and a task that calls a dialog host's
 * dismiss listener.
 */
package top.galmetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dynamic.ObjectWrapper;
import listeners.ConfigConsumer;
import listeners.DialogHost;
import listeners.DialogTask;
import state.ConfigState;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void objectWrapperIsABinderForItsValue() throws RemoteException {
        Object value = new Object();
        ObjectWrapper wrapper = new ObjectWrapper(value);
        assertEquals("com.google.android.gms.dynamic.IObjectWrapper", wrapper.getInterfaceDescriptor());
        // queryLocalInterface returns the wrapper itself only for its own descriptor and null for
        // any other.
        assertSame(wrapper, wrapper.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper"));
        assertNull(wrapper.queryLocalInterface("other"));
        assertSame(value, wrapper.wrapped);
    }

    @Test
    public void configConsumerRefreshesByKind() {
        ConfigState state = new ConfigState(18, true);
        new ConfigConsumer(state, 0).accept(null);
        assertEquals(1, state.orientationRefreshes);
        ConfigConsumer trim = new ConfigConsumer(state, 1);
        // A kind-1 consumer leaves layoutRefreshes at 0 for 60 and raises it to 1 for 80. It never
        // touches the orientation count that the kind-0 consumer raised.
        trim.accept(60);
        assertEquals(0, state.layoutRefreshes);
        trim.accept(80);
        assertEquals(1, state.layoutRefreshes);
        assertEquals(1, state.orientationRefreshes);
    }

    @Test
    public void dialogTaskTellsTheDismissListener() {
        DialogHost host = new DialogHost();
        // A one-element array, because the lambda can only capture effectively final locals.
        int[] dismissed = {0};
        host.dismissListener = dialog -> dismissed[0]++;
        new DialogTask(host, 0).run();
        assertEquals(1, dismissed[0]);
    }
}
