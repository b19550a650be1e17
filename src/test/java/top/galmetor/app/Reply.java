/*
 * Records how a handler answered a channel call, so that tests can check the outcome, the number
 * of answers and the thread the answer came on.
 */
package top.galmetor.app;

import channel.ResultCallback;

import java.util.Map;

import messaging.MethodCallRequest;

/**
 * Plays the Dart side of one method call: sends it to the handler that MainActivity registered
 * under the channel name and keeps the one reply.
 */
final class Reply implements ResultCallback {
    /**
     * Counts answers of every kind, so a test can require exactly one, or none yet right after an
     * asynchronous call.
     */
    int count;
    Object value;
    String errorCode;
    boolean notImplemented;
    /**
     * Set by success and error but not by notImplemented. Tests read it to check that a background
     * result was posted to the main thread.
     */
    Thread thread;

    static Reply call(MainActivity activity, String channel, String method, Map<String, Object> arguments) {
        Reply reply = new Reply();
        // The handler runs synchronously. If it answers later, count is still 0 when this returns.
        activity.methodHandlers.get(channel).onMethodCall(new MethodCallRequest(method, arguments), reply);
        return reply;
    }

    @Override
    public void success(Object result) {
        count++;
        value = result;
        thread = Thread.currentThread();
    }

    @Override
    public void error(String code, String message, Object details) {
        count++;
        errorCode = code;
        thread = Thread.currentThread();
    }

    @Override
    public void notImplemented() {
        count++;
        notImplemented = true;
    }

    @Override
    public String toString() {
        return errorCode != null ? "error " + errorCode : notImplemented ? "notImplemented" : "success " + value;
    }
}
