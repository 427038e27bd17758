/*
 * Hosts the Egret native player in a full-screen activity and forwards every lifecycle event shown
 * to ChudianSDK. onCreate prepares the window and the player and hands the activity to SDKHandler,
 * then shows the SDK privacy dialog. Agreeing runs startGame and refusing shows the exit
 * confirmation. startGame registers the account-state listeners and configures the player. It then
 * lets SDKHandler install the bridge interfaces and adds the local ones before SDKHandler
 * initializes the player, which sets frameLayout and shows the splash until JavaScript calls
 * closeLoadingView.
 */
package com.quanorel.chudian;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bbbtgo.supersdk.common.callback.ISdkStateChangeCallback;
import com.bbbtgo.supersdk.common.callback.OnPrivacyListener;
import com.bbbtgo.supersdk.common.model.ChudianSDK;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity {

    /**
     * Created in onCreate before the privacy dialog, so onPause and onResume can call it even when
     * the player is never initialized.
     */
    private EgretNativeAndroid nativeAndroid;
    /**
     * Assigned by SDKHandler.startLauncher to the player's root layout; showLoadingView and
     * hideLoadingView both use it, so they work only after a successful startLauncher.
     */
    public FrameLayout frameLayout;
    /**
     * The splash view from the latest showLoadingView call; hideLoadingView removes exactly this
     * instance.
     */
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChudianSDK.onActivityCreate(this);

        // Window features have to be requested before content is set; here the content view is set
        // only later, by startLauncher.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from KitKat (API 19).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // 初始化
        nativeAndroid = new EgretNativeAndroid(this);
        // The exit confirmation needs the activity even when the privacy dialog is refused.
        SDKHandler.getInstance().setActivity(this);

        // The game only starts from onAgree, so nothing is loaded until the user accepts the
        // privacy dialog.
        ChudianSDK.showPrivacyDialog(this, new OnPrivacyListener() {
            @Override
            public void onAgree() {
                startGame();
            }

            @Override
            public void onDisagree() {
                SDKHandler.getInstance().exit();
            }
        });
    }

    /**
     * Forwards SDK account events to JavaScript through sendToJs with sdkcode 0; the userId and
     * token given to onSwitchAccount are not put into the payload.
     */
    private void sdkMonitorLogoutOrSwitchAccount() {
        ChudianSDK.setStateChangeCallback(new ISdkStateChangeCallback() {
            @Override
            public void onLogout() {
                Map<String,Object> data = new HashMap<String,Object>();
                data.put("os","android");
                data.put("callType","logout");
                data.put("sdkcode",0);
                SDKHandler.getInstance().sendToJs(data);
            }
            @Override
            public void onSwitchAccount(String userId, String token) {
                Map<String,Object> data = new HashMap<String,Object>();
                data.put("os","android");
                data.put("callType","switchAccount");
                data.put("sdkcode",0); //切换登录返回成功或失败,成功为0,失败为1
                SDKHandler.getInstance().sendToJs(data);
            }
        });
    }

    /**
     * The order here is kept: listeners and config first, then SDKHandler's interfaces, then the
     * local interfaces, and only then startLauncher, which calls initialize on the player.
     */
    private void startGame() {
        sdkMonitorLogoutOrSwitchAccount();
        // 是否显示FPS
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        // 是否清除缓存
        nativeAndroid.config.clearCache = false;
        // 等待适配container超时时间
        nativeAndroid.config.loadingTimeout = 0;

        // Stores the activity and player in SDKHandler and registers the SDK bridge interfaces.
        SDKHandler.getInstance().setNativeLauncher(this, nativeAndroid);
        setExternalInterfaces();
        SDKHandler.getInstance().startLauncher();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ChudianSDK.onActivityStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the player along with the activity; nativeAndroid is never null here because
        // onCreate creates it.
        nativeAndroid.pause();
        ChudianSDK.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        ChudianSDK.onActivityResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ChudianSDK.onActivityRestart(this);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ChudianSDK.onActivityBackPressed(this);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChudianSDK.onActivityNewIntent(this, intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChudianSDK.onActivityStop(this);
    }

    /**
     * 监听返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses show the exit confirmation instead of the default handling, and returning
        // true marks the key as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SDKHandler.getInstance().exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置外部接口，供JavaScript调用
     */
    private void setExternalInterfaces()
    {
        // JavaScript calls this once it is ready so the splash image is removed; the "@"-prefixed
        // names below only print what they receive.
        nativeAndroid.setExternalInterface("closeLoadingView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                hideLoadingView();
            }
        });
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                System.out.println("GameShell OnState："+message);
            }
        });
        nativeAndroid.setExternalInterface("@egretGameStarted", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                System.out.println("GameShell EgretGameStarted："+message);
            }
        });
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                System.out.println("GameShell OnError："+message);
            }
        });
        nativeAndroid.setExternalInterface("@egretCustomGameStarted", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                System.out.println("GameShell EgretCustomGameStarted："+message);
            }
        });
        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                System.out.println("GameShell OnJSError："+message);
            }
        });
    }

    private static String getFileDirByUrl(String url) {
        String path = url.substring(0, url.lastIndexOf('/') + 1);
        String name = path.replaceFirst("://", "/");
        name = name.replace(":", "#0A");

        return name;
    }

    /**
     * With the configured values this is PreloadPath followed by
     * "https/cdn.publisher.example/publish/c311/".
     */
    public String getPreloadDir() {
        return GameConfig.PreloadPath + getFileDirByUrl(GameConfig.GameUrl);
    }

    public void showLoadingView() {
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        // The drawable named "splash" is looked up by name at runtime rather than through R.
        int drawableId = this.getResources().getIdentifier("splash","drawable",this.getPackageName());
        imageView.setImageResource(drawableId);
        frameLayout.addView(imageView);

        // After one second the placeholder drawable is replaced by splashScreen.jpg, read from the
        // cached game directory first and from the bundled assets second.
        new Handler()
                .postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        Bitmap bitmap = BitmapFactory.decodeFile(getPreloadDir() + "resource/splashScreen.jpg");
                        // Falls back to the copy inside the APK assets when the cached file is
                        // missing or can't be decoded.
                        if (bitmap == null) {
                            try (InputStream in = getResources().getAssets().open("game/resource/splashScreen.jpg")) {
                                bitmap = BitmapFactory
                                        .decodeStream(in);
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }

                        // If neither source decodes, the "splash" drawable set above stays
                        // visible.
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }, 1000);
    }

    /**
     * 隐藏自定义加载画面
     */
    private void hideLoadingView() {
        frameLayout.removeView(imageView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes activity results on to the SDK so its own activities can return their outcome.
        ChudianSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * activity 销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        ChudianSDK.onActivityDestroy(this);
    }
}
