// Stand-in for the Flutter embedding's activity (Flutter is not served): it keeps the method and
// stream handlers by channel name, and the Dart side (tests, the start example) calls them there.
package base;

import android.app.Activity;
import android.os.Bundle;

import events.EventStreamHandler;
import messaging.MethodHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseActivity extends Activity {
    public final Map<String, MethodHandler> methodHandlers = new LinkedHashMap<>();
    public final Map<String, EventStreamHandler> streamHandlers = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureChannels();
    }

    // Subclasses register their channel handlers here.
    public void configureChannels() {
    }
}
