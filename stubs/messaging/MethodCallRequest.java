// Stand-in for Flutter's method call: a method name and its named arguments.
package messaging;

import java.util.Map;

public final class MethodCallRequest {
    public final String method;
    /**
     * Only maps are allowed here, whereas Flutter's MethodCall accepts any Object as arguments.
     */
    public final Map<String, Object> arguments;

    public MethodCallRequest(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    // The named argument, or null when it is absent.
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments == null ? null : (T) arguments.get(key);
    }
}
