// Stand-in for the Egret Native runtime (engine and renderer), which is not rebuilt here: it loads
// no game. It keeps the interfaces registered for JS and the messages sent to JS, so that a test
// or the start can play the game's JS.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    /** The runtime last created, as the game's JS would reach it. */
    public static EgretNativeAndroid current;
    /** Set by a test to make initialize fail as it does when the runtime can't start. */
    public static boolean initializeFails;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
    }

    public final Config config = new Config();
    /** Interfaces that JS can call, by name. */
    public final Map<String, INativePlayer.INativeInterface> interfaces = new LinkedHashMap<>();
    /** Calls into JS, in order: each is {name, message}. */
    public final List<String[]> sentToJs = new ArrayList<>();
    /** The game URL given to initialize, null until it succeeds. */
    public String gameUrl;

    private final Context context;
    private FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
        current = this;
    }

    public boolean initialize(String url) {
        if (initializeFails) {
            return false;
        }
        gameUrl = url;
        rootFrameLayout = new FrameLayout(context);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        sentToJs.add(new String[] {name, message});
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }
}
