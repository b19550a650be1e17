// Stand-in for the Sentry Flutter plug-in's predicate (not served under this name): kind 1 answers
// whether its argument is null.
package io.sentry.flutter;

import kotlin.jvm.functions.Function1;

public final class a_2 implements Function1 {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        return value == null;
    }
}
