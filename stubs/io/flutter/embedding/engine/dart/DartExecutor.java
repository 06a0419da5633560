// Stand-in for Flutter's engine, which is not served here: plays the Dart side of the method
// channels, sending calls to their Android handlers and keeping the calls the Android side makes.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<MethodCall> received = new ArrayList<>();

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    // Sends a call from the Dart side and gives back what the handler passed to success.
    public Object send(String channel, String method, Object arguments) {
        final Object[] reply = new Object[1];
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), result -> reply[0] = result);
        return reply[0];
    }

    public void receive(MethodCall call) {
        received.add(call);
    }

    // The calls that reached the Dart side, in order.
    public List<MethodCall> getReceivedCalls() {
        return received;
    }
}
