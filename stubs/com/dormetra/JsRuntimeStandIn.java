/*
 * Stand-in for React Native's JS runtime (Hermes and the app's JS bundle), which is not part of
 * this code and can't run here. It is the React context that hands NotificationHandler to JS:
 * every event emitted through RCTDeviceEventEmitter is recorded as name and data, in order.
 */
package com.dormetra;

import android.content.Context;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class JsRuntimeStandIn extends BridgeReactContext {

    public final List<String> events = new ArrayList<>();
    public final List<Object> eventData = new ArrayList<>();

    public JsRuntimeStandIn(Context context) {
        super(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // Whatever interface is asked for, this returns the recorder; the real context returns a
        // proxy that passes calls on to JS.
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> {
            events.add(eventName);
            eventData.add(data);
        };
        return (T) emitter;
    }
}
