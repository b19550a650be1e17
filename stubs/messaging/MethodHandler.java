// Stand-in for Flutter's method call handler: answers one call on a method channel.
package messaging;

public interface MethodHandler {
    void onMethodCall(MethodCallRequest call, ResultWrapper result);
}
