// Stand-in for the publisher SDK's billing callback.
package com.bbbtgo.supersdk.common.callback;

public interface ISdkPayCallback {
    void onPaySuccess();

    void onPayFailed(String errorMsg);

    void onPayCancel();
}
