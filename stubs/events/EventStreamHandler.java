// Stand-in for Flutter's event channel stream handler.
package events;

public interface EventStreamHandler {
    void onListen(Object arguments, EventEmitter emitter);

    /**
     * Flutter's StreamHandler.onCancel receives the arguments, but this stub drops them.
     */
    void onCancel();
}
