// Stand-in for the publisher SDK's sign-in callback.
package com.bbbtgo.supersdk.common.callback;

import android.os.Bundle;

public interface ISdkLoginCallback {
    void onLoginSuccess(String userId, String token, Bundle ext);

    void onLoginFailed(String error);
}
