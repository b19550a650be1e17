/*
 * A Binder that is its own interface: attachInterface maps the descriptor to this object, so a
 * local queryLocalInterface lookup gets it directly, without a proxy.
 */
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

// A local Binder that answers its interface descriptor.
public class BaseBinder extends Binder implements IInterface {
    public final int kind;

    public BaseBinder(String descriptor, int kind) {
        attachInterface(this, descriptor);
        this.kind = kind;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
