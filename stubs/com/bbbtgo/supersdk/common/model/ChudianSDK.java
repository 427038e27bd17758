// Stand-in for the publisher's SDK, a privacy, sign-in and billing service that is not rebuilt here.
// Its privacy dialog is real; sign-in fails until a test's own call gives it an account; billing
// always answers unpaid. It keeps what it is handed where a test can read it.
package com.bbbtgo.supersdk.common.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bbbtgo.supersdk.common.bean.PayInfoBean;
import com.bbbtgo.supersdk.common.bean.RoleInfoBean;
import com.bbbtgo.supersdk.common.callback.ISdkLoginCallback;
import com.bbbtgo.supersdk.common.callback.ISdkPayCallback;
import com.bbbtgo.supersdk.common.callback.ISdkStateChangeCallback;
import com.bbbtgo.supersdk.common.callback.OnPrivacyListener;

public class ChudianSDK {
    private static final String TAG = "ChudianSDK";

    private static String userId;
    private static String token;
    private static Bundle ext;

    public static ISdkStateChangeCallback stateChangeCallback;
    public static RoleInfoBean roleInfo;
    public static boolean roleInfoFlag;
    public static PayInfoBean payInfo;

    /** A test's own call: the account that login answers with; a null userId signs out. */
    public static void setAccount(String userId, String token, Bundle ext) {
        ChudianSDK.userId = userId;
        ChudianSDK.token = token;
        ChudianSDK.ext = ext;
    }

    public static void showPrivacyDialog(Activity activity, final OnPrivacyListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("隐私政策")
                .setMessage("请阅读并同意隐私政策后进入游戏。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAgree();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDisagree();
                    }
                }).show();
    }

    public static void setStateChangeCallback(ISdkStateChangeCallback callback) {
        stateChangeCallback = callback;
    }

    public static void login(Activity activity, ISdkLoginCallback callback) {
        if (userId == null) {
            callback.onLoginFailed("not signed in");
        } else {
            callback.onLoginSuccess(userId, token, ext);
        }
    }

    public static void setRoleInfo(RoleInfoBean bean, boolean flag) {
        roleInfo = bean;
        roleInfoFlag = flag;
    }

    public static void pay(Activity activity, PayInfoBean bean, ISdkPayCallback callback) {
        payInfo = bean;
        callback.onPayFailed("unpaid");
    }

    public static void onActivityCreate(Activity activity) {
        Log.i(TAG, "onActivityCreate");
    }

    public static void onActivityStart(Activity activity) {
        Log.i(TAG, "onActivityStart");
    }

    public static void onActivityPause(Activity activity) {
        Log.i(TAG, "onActivityPause");
    }

    public static void onActivityResume(Activity activity) {
        Log.i(TAG, "onActivityResume");
    }

    public static void onActivityRestart(Activity activity) {
        Log.i(TAG, "onActivityRestart");
    }

    public static void onActivityBackPressed(Activity activity) {
        Log.i(TAG, "onActivityBackPressed");
    }

    public static void onActivityNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "onActivityNewIntent");
    }

    public static void onActivityStop(Activity activity) {
        Log.i(TAG, "onActivityStop");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
    }

    public static void onActivityDestroy(Activity activity) {
        Log.i(TAG, "onActivityDestroy");
    }
}
