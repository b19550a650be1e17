// Stand-in for Flutter's method channel result: each call is answered once by one of these.
package channel;

import messaging.ResultWrapper;

public interface ResultCallback extends ResultWrapper {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
