// Stand-in for Flutter's event sink: sends one event to the listening Dart stream.
package events;

public interface EventEmitter {
    /**
     * Flutter's EventSink also has error and endOfStream, but this stub has only emit.
     */
    void emit(Object event);
}
