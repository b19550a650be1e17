package app.dynamic;

import binder.BaseBinder;

// Binder object carrying an arbitrary value under the IObjectWrapper descriptor.
public final class ObjectWrapper extends BaseBinder {
    public final Object wrapped;

    public ObjectWrapper(Object wrapped) {
        super("com.google.android.gms.dynamic.IObjectWrapper", 1);
        this.wrapped = wrapped;
    }

}
