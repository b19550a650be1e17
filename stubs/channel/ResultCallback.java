// Stand-in for Flutter's method channel result: each call is answered once by one of these.
package channel;

public interface ResultCallback {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
