// Stand-in for the publisher SDK's privacy dialog listener.
package com.bbbtgo.supersdk.common.callback;

public interface OnPrivacyListener {
    void onAgree();

    void onDisagree();
}
