// Stand-in for Flutter's method call handler: answers one call on a method channel.
package messaging;

import channel.ResultCallback;

public interface MethodHandler {
    void onMethodCall(MethodCallRequest call, ResultCallback result);
}
