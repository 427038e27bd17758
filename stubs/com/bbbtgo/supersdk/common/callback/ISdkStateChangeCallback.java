// Stand-in for the publisher SDK's callback on its own logout and account switch.
package com.bbbtgo.supersdk.common.callback;

public interface ISdkStateChangeCallback {
    void onLogout();

    void onSwitchAccount(String userId, String token);
}
