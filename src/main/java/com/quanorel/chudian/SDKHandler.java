/*
 * Routes calls from the game's JavaScript to ChudianSDK and reports results back.
 * setNativeLauncher stores the activity and player, then registers one handler per interface name.
 * Most handlers parse a JSON message, call the SDK and reply through sendToJs. sendToJs turns a
 * map into JSON, Base64-encodes it and always calls the single JavaScript function
 * callJSNativeFunc. startLauncher then initializes the player with GameConfig.GameUrl and makes
 * its root layout the activity's content. The handlers reach _activity through getInstance(), so
 * they see whichever activity was stored last.
 */
package com.quanorel.chudian;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.bbbtgo.supersdk.common.bean.PayInfoBean;
import com.bbbtgo.supersdk.common.bean.RoleInfoBean;
import com.bbbtgo.supersdk.common.callback.ISdkLoginCallback;
import com.bbbtgo.supersdk.common.callback.ISdkPayCallback;
import com.bbbtgo.supersdk.common.model.ChudianSDK;

import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single bridge between the Egret JS interfaces and ChudianSDK. exit() needs only setActivity,
 * which MainActivity.onCreate calls; every other method that uses _activity or _nativeAndroid
 * assumes setNativeLauncher has already run.
 */
public class SDKHandler {
    private final String TAG = "SDKHandler";
    /**
     * Created lazily on the first getInstance call; every handler and MainActivity share this one
     * object.
     */
    private static SDKHandler _instance;
    /**
     * Written by both setActivity and setNativeLauncher; in the shown flow both pass the same
     * MainActivity.
     */
    private MainActivity _activity;
    /**
     * Set only in setNativeLauncher; sendToJs and startLauncher dereference it directly.
     */
    private EgretNativeAndroid _nativeAndroid;


    public static SDKHandler getInstance() {
        if (_instance == null) {
            _instance = new SDKHandler();
        }
        return _instance;
    }

    /**
     * Sets the activity that exit() shows its dialog on, before the game starts.
     */
    public void setActivity(MainActivity activity) {
        this._activity = activity;
    }

    /**
     * 退出游戏
     */
    public void exit(){

        // The dialog is built on the stored activity. "确定" finishes that activity, and "取消" has a
        // null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(SDKHandler.getInstance()._activity)
                .setTitle("退出")//设置对话框标题
                .setMessage("是否退出游戏?")//设置显示的内容
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                        SDKHandler.getInstance()._activity.finish();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * 获取应用版本名
     */
    public String getAppVersionName() {
        // Returns an empty string if the package lookup fails.
        String versionName = "";
        try
        {
            versionName = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * 设置启动器接口
     */
    public void setNativeLauncher(final MainActivity activity, final EgretNativeAndroid nativeAndroid) {
        this._activity = activity;
        this._nativeAndroid = nativeAndroid;

        // Replies on the same interface name with plain JSON such as
        // {"nativeType":"EgretNative","appVersion":"1.0"}, not through sendToJs, so this reply is
        // not Base64-encoded. A JSONException is rethrown unchecked.
        nativeAndroid.setExternalInterface("GetNativeInfo", new INativePlayer.INativeInterface() {
            /**
             * 获取原生信息
             */
            @Override
            public void callback(String message) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("nativeType", "EgretNative");
                    data.put("appVersion", getAppVersionName());
                    nativeAndroid.callExternalInterface("GetNativeInfo", data.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        nativeAndroid.setExternalInterface("SDKInitNative", new INativePlayer.INativeInterface() {
            /**
             * 初始化
             */
            @Override
            public void callback(String message) {
                // Reports init success (sdkcode 0) at once, without calling into the SDK.
                Map<String, Object> data = new HashMap<>();
                data.put("os", "android");
                data.put("callType", "init");
                data.put("sdkcode" , 0);
                SDKHandler.getInstance().sendToJs(data);
            }
        });

        nativeAndroid.setExternalInterface("SDKLoginNative", new INativePlayer.INativeInterface() {
            /**
             * 登录
             */
            @Override
            public void callback(String message) {
                // On success the payload carries userId, token and the two ext values as birth and
                // identity, with sdkcode 0. On failure it sends only sdkcode 1, and the error text
                // is not forwarded.
                ChudianSDK.login(SDKHandler.getInstance()._activity,
                        new ISdkLoginCallback() {
                            @Override
                            public void onLoginSuccess(String userId, String authToken, Bundle ext) {
                                // Bundle.getInt yields 0 when the identity key is absent, so
                                // "identity" is always present in the payload.
                                String birthdate = ext.getString("cd_key_birthdate");
                                int identity = ext.getInt("cd_key_identity_Verify");
                                Map<String, Object> data = new HashMap<String,Object>();
                                data.put("os","android");
                                data.put("callType" , "login");
                                data.put("userId" , userId);
                                data.put("token" , authToken);
                                data.put("birth", birthdate);
                                data.put("identity", identity);
                                data.put("sdkcode" , 0);
                                SDKHandler.getInstance().sendToJs(data);
                            }

                            @Override
                            public void onLoginFailed(String error) {
                                Map<String, Object> data = new HashMap<String,Object>();
                                data.put("os","android");
                                data.put("callType" , "login");
                                data.put("sdkcode" , 1);
                                SDKHandler.getInstance().sendToJs(data);
                            }
                        });
            }
        });

        nativeAndroid.setExternalInterface("SDKLogoutNative", new INativePlayer.INativeInterface() {
            /**
             * 登出成功回调
             */
            @Override
            public void callback(String message) {
                // Reports logout success to JavaScript directly; the SDK itself is not asked to
                // log out here.
                Map<String, Object> data = new HashMap<String,Object>();
                data.put("callType" , "logout");
                data.put("sdkcode" , 0);
                SDKHandler.getInstance().sendToJs(data);
            }
        });

        nativeAndroid.setExternalInterface("SDKExitNative", new INativePlayer.INativeInterface() {
            /**
             * 退出
             */
            @Override
            public void callback(String message) {
                // Shows the same confirmation dialog as the back key.
                SDKHandler.getInstance().exit();
            }
        });

        nativeAndroid.setExternalInterface("SDKRoleDataNative", new INativePlayer.INativeInterface() {
            /**
             * 角色进游戏
             */
            @Override
            public void callback(String message) {
                try {
                    // Every field is required: a missing key makes getString or getInt throw
                    // JSONException, which is caught, and then nothing is sent to the SDK. Numeric
                    // JSON values are still accepted, because org.json's getString converts them
                    // to strings.
                    JSONObject callBackObj = new JSONObject(message);
                    RoleInfoBean bean = new RoleInfoBean();
                    bean.setRoleId(callBackObj.getString("roleId"));
                    bean.setRoleName(callBackObj.getString("roleName"));
                    bean.setRoleLevel(callBackObj.getString("roleLevel"));
                    bean.setServerId(callBackObj.getString("serverId"));
                    bean.setServerName(callBackObj.getString("serverName"));
                    bean.setRolePower(callBackObj.getString("rolePower"));
                    // submitType 2 passes true to setRoleInfo and any other value passes false;
                    // for example 1 or 3 both give false.
                    int submitType = callBackObj.getInt("submitType");
                    if (submitType == 2) {
                        ChudianSDK.setRoleInfo(bean,true);
                    }else {
                        ChudianSDK.setRoleInfo(bean,false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("SDKPayNative", new INativePlayer.INativeInterface() {
            /**
             * 进入支付
             */
            @Override
            public void callback(String message) {
                try {
                    JSONObject callBackObj = new JSONObject(message);
                    PayInfoBean bean = new PayInfoBean();
                    bean.setOrderId(callBackObj.getString("orderid"));
                    // price is taken as the JSON integer unchanged and tagged with MoneyUnit.Fen;
                    // no unit conversion happens here.
                    bean.setPrice(callBackObj.getInt("price"));
                    bean.setMoneyUnit(PayInfoBean.MoneyUnit.Fen);
                    bean.setServerId(callBackObj.getString("serverId"));
                    bean.setServerName(callBackObj.getString("serverName"));
                    bean.setRoleId(callBackObj.getString("roleId"));
                    bean.setRoleName(callBackObj.getString("roleName"));
                    bean.setRoleLevel(callBackObj.getString("roleLevel"));
                    bean.setProductId(callBackObj.getString("productId"));
                    bean.setProductName(callBackObj.getString("productName"));
                    bean.setProductDesc(callBackObj.getString("productDesc"));
                    bean.setExt1(callBackObj.getString("ext1"));
                    // Pay results are only logged, and nothing is sent back to JavaScript for
                    // success, failure or cancel.
                    ChudianSDK.pay(SDKHandler.getInstance()._activity, bean,
                            new ISdkPayCallback() {
                                @Override
                                public void onPaySuccess() {
                                    Log.i(TAG, "onPaySuccess: ");

                                }

                                @Override
                                public void onPayFailed(String errorMsg) {
                                    Log.i(TAG, "onPayFailed: ");

                                }

                                @Override
                                public void onPayCancel() {
                                    Log.i(TAG, "onPayCancel: ");

                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("SDKOpenNativeUrl", new INativePlayer.INativeInterface() {
            /**
             * 打开网页链接
             */
            @Override
            public void callback(String message) {
                String url;
                try {
                    JSONObject callBackObj = new JSONObject(message);
                    // The message is expected as {"url": ...}; a missing key or an Intent with no
                    // app to handle it is caught and printed.
                    url = callBackObj.getString("url");

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    SDKHandler.getInstance()._activity.startActivity(intent);
                } catch (JSONException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("SDKsetDataNative", new INativePlayer.INativeInterface() {
            /**
             * 数据接口
             */
            @Override
            public void callback(String message) {
            }
        });

        nativeAndroid.setExternalInterface("SDKCopyNative", new INativePlayer.INativeInterface() {
            /**
             * 复制
             */
            @Override
            public void callback(String message) {
                // Copies the raw message text, without JSON parsing, as a plain-text clip labelled
                // "text".
                ClipboardManager cmb = (ClipboardManager) SDKHandler.getInstance()._activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text",message);
                cmb.setPrimaryClip(clip);
            }
        });
    }


    /**
     * 开启启动器
     */
    public void startLauncher(){
        // If initialization fails, a toast is shown and the method returns, so no content view is
        // set and no splash appears.
        boolean result = _nativeAndroid.initialize(GameConfig.GameUrl);
        if (!result) {
            Toast.makeText(_activity, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // frameLayout has to be assigned before showLoadingView, which adds the splash view to it.
        _activity.frameLayout = _nativeAndroid.getRootFrameLayout();
        _activity.setContentView(_activity.frameLayout);

        // 显示自定义加载画面
        _activity.showLoadingView();
    }

    /**
     * 发送数据到js
     */
    public void sendToJs(Map<String, Object> data) {
        // A null map still produces a call, carrying the Base64 of an empty string.
        String param = "";
        if (data != null)
        {
            JSONObject mapObj = new JSONObject(data);
            param = mapObj.toString();
        }
        // getBytes uses the platform default charset, and Base64.DEFAULT does not set NO_WRAP, so
        // longer payloads contain line breaks.
        _nativeAndroid.callExternalInterface("callJSNativeFunc", Base64.encodeToString(param.getBytes(),Base64.DEFAULT));
    }

}
