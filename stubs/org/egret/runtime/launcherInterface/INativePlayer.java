// Stand-in for the Egret Native runtime's player interface; only what this app calls.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    /** A native function that the game's JS calls by the name it is registered under. */
    interface INativeInterface {
        void callback(String message);
    }
}
