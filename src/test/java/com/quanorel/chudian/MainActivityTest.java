/*
 * Drives MainActivity under Robolectric along each path the game uses: launch from the launcher
 * intent, the privacy dialog, runtime set-up, every interface the game's JS can call, and the
 * lifecycle. Each test starts from the static fields cleared in resetStandIns, then calls launch
 * or agree. It plays JS calls through js. It reads what MainActivity sent back from the runtime's
 * sentToJs list, and what reached the SDK from ChudianSDK's static fields and from ShadowLog. js
 * and assertToJs use runtime, so launch must run before them.
 */
package com.quanorel.chudian;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bbbtgo.supersdk.common.bean.PayInfoBean;
import com.bbbtgo.supersdk.common.bean.RoleInfoBean;
import com.bbbtgo.supersdk.common.model.ChudianSDK;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Each job of the app, run as Android and the game's JS run it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so that lifecycleReachesSdkAndRuntime can drive pause, stop, restart and destroy after
     * setup.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The runtime MainActivity built, read from EgretNativeAndroid.current; null until launch has
     * run.
     */
    private EgretNativeAndroid runtime;

    /**
     * Clears every static field a test writes, so each test starts with no account, no state
     * callback, no recorded role or order, and a runtime whose initialize succeeds.
     */
    @Before
    public void resetStandIns() {
        // A null userId makes ChudianSDK.login answer onLoginFailed, which loginAnswersJs relies
        // on for its first call.
        ChudianSDK.setAccount(null, null, null);
        ChudianSDK.stateChangeCallback = null;
        ChudianSDK.roleInfo = null;
        ChudianSDK.payInfo = null;
        EgretNativeAndroid.initializeFails = false;
    }

    /** Launches the app through the manifest's launcher intent, as Android does. */
    private void launch() {
        // Resolves the launcher activity from the manifest, so MainActivity gets the same intent
        // Android would start it with.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quanorel.chudian");
        // setup() runs create, start, postCreate, resume and visible, so the privacy dialog is
        // already showing when this returns.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        // current points at the last runtime constructed, so it is only meaningful after setup has
        // let MainActivity build one.
        runtime = EgretNativeAndroid.current;
    }

    /**
     * Clicks a button on the newest dialog and returns that same dialog. After a click that opens
     * a follow-up dialog, the next call acts on the new one.
     */
    private static AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Runs work the click handler posted to the main looper, such as showing the next dialog,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Launches and accepts the privacy dialog, the state most tests begin from.
     */
    private void agree() {
        launch();
        click(BUTTON_POSITIVE);
    }

    private void js(String name, String message) {
        // Looks up the interface MainActivity registered under name and calls it as the game's JS
        // would; a name never registered gives null here and a NullPointerException.
        runtime.interfaces.get(name).callback(message);
    }

    /**
     * JSONObject has no value equality, so the keys and values are copied into a TreeMap, making
     * two flat objects compare equal whatever their key order; nested objects would still compare
     * by identity.
     */
    private static Map<String, Object> map(JSONObject json) throws JSONException {
        Map<String, Object> map = new TreeMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.get(key));
        }
        return map;
    }

    /** The last message to JS went through callJSNativeFunc as Base64 of this JSON. */
    private void assertToJs(String expected) throws JSONException {
        // Takes the newest entry, so each assertToJs checks only the reply to the most recent
        // call; an empty list throws IndexOutOfBoundsException.
        String[] call = runtime.sentToJs.get(runtime.sentToJs.size() - 1);
        assertEquals("callJSNativeFunc", call[0]);
        // The payload is Base64 of UTF-8 JSON, decoded here before comparing.
        String json = new String(Base64.decode(call[1], Base64.DEFAULT), UTF_8);
        assertEquals(map(new JSONObject(expected)), map(new JSONObject(json)));
    }

    /**
     * Messages logged under the tag, in the order they were logged.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Checks the title and message that identify the exit dialog.
     */
    private void assertExitDialog(AlertDialog dialog) {
        assertEquals("退出", shadowOf(dialog).getTitle().toString());
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void startShowsPrivacyDialogInFullscreenWindow() {
        launch();
        // The create hook must be the first message under the ChudianSDK tag.
        assertEquals("onActivityCreate", logs("ChudianSDK").get(0));
        Window window = activity.getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        // Masks the flags so that other window flags MainActivity may set don't affect the check.
        assertEquals(FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON,
                window.getAttributes().flags & (FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON));
        assertNotNull(runtime);
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(privacy.isShowing());
        assertEquals("同意", privacy.getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals("不同意", privacy.getButton(BUTTON_NEGATIVE).getText().toString());
        // gameUrl is set only by a successful initialize, so null shows the game has not started
        // before agreement.
        assertNull(runtime.gameUrl);
    }

    @Test
    public void agreeStartsGameUnderSplash() {
        agree();
        assertNotNull(ChudianSDK.stateChangeCallback);
        // After agreement, the runtime config must hold exactly these values.
        assertFalse(runtime.config.showFPS);
        assertEquals(30, runtime.config.fpsLogTime);
        assertTrue(runtime.config.disableNativeRender);
        assertFalse(runtime.config.clearCache);
        assertEquals(0, runtime.config.loadingTimeout);
        // An exact set: adding or removing an interface in MainActivity fails here until the list
        // is updated.
        assertEquals(new HashSet<>(asList("closeLoadingView", "@onState", "@egretGameStarted", "@onError",
                "@egretCustomGameStarted", "@onJSError", "GetNativeInfo", "SDKInitNative", "SDKLoginNative",
                "SDKLogoutNative", "SDKExitNative", "SDKRoleDataNative", "SDKPayNative", "SDKOpenNativeUrl",
                "SDKsetDataNative", "SDKCopyNative")), runtime.interfaces.keySet());
        assertEquals(GameConfig.GameUrl, runtime.gameUrl);
        FrameLayout root = runtime.getRootFrameLayout();
        // The runtime's root layout must be the content view's first child.
        assertSame(root, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        ImageView splash = (ImageView) root.getChildAt(0);
        int splashId = activity.getResources().getIdentifier("splash", "drawable", activity.getPackageName());
        // The splash drawable instances differ, so the bitmaps are compared by content with
        // sameAs.
        assertTrue(((BitmapDrawable) splash.getDrawable()).getBitmap().sameAs(
                ((BitmapDrawable) activity.getDrawable(splashId)).getBitmap()));
        // Robolectric decodes any file, so the preload dir's splashScreen.jpg replaces the drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Bitmap replaced = ((BitmapDrawable) splash.getDrawable()).getBitmap();
        // Robolectric describes a decoded bitmap by its source, so the description names the file
        // under the game's preload directory.
        assertEquals("Bitmap for file:/sdcard/egretGame/c311/https/cdn.publisher.example/publish/c311/"
                + "resource/splashScreen.jpg", shadowOf(replaced).getDescription());
    }

    @Test
    public void failedInitializeOnlyToasts() {
        // Makes the runtime's initialize return false.
        EgretNativeAndroid.initializeFails = true;
        agree();
        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());
        // A failed initialize must add no view to the content at all.
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void disagreeAsksToExitWithoutStartingGame() {
        launch();
        // Refuses the privacy dialog, which must lead to the exit dialog without starting the
        // game.
        click(BUTTON_NEGATIVE);
        assertNull(runtime.gameUrl);
        // Confirms the exit dialog, which must finish the activity.
        AlertDialog exit = click(BUTTON_POSITIVE);
        assertExitDialog(exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndSdkExitAskToExit() {
        agree();
        // onKeyDown must return true, consuming Back, and open the exit dialog.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Cancelling must close the dialog and leave the activity running.
        AlertDialog exit = click(BUTTON_NEGATIVE);
        assertExitDialog(exit);
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        // The JS exit call must open the same dialog, and confirming it finishes the activity.
        js("SDKExitNative", "");
        assertExitDialog(click(BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeLoadingViewRemovesSplash() {
        agree();
        js("closeLoadingView", "");
        // The splash is the root's only child at this point, so a count of 0 shows it was removed.
        assertEquals(0, runtime.getRootFrameLayout().getChildCount());
    }

    @Test
    public void runtimeStateIsPrinted() throws Exception {
        agree();
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The expected text contains a full-width colon, so output is captured as UTF-8 rather
        // than in the platform charset.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            js("@onState", "{\"state\":\"ready\"}");
        } finally {
            // Restored in finally so that a failing call does not leave System.out redirected for
            // later tests.
            System.setOut(stdout);
        }
        assertTrue(printed.toString("UTF-8").contains("GameShell OnState：{\"state\":\"ready\"}"));
    }

    @Test
    public void nativeInfoGivesVersionName() throws JSONException {
        agree();
        js("GetNativeInfo", "");
        // This reply is the first message sent to JS. It goes under the name GetNativeInfo as
        // plain JSON, unlike the other replies, which assertToJs reads as Base64 through
        // callJSNativeFunc.
        String[] call = runtime.sentToJs.get(0);
        assertEquals("GetNativeInfo", call[0]);
        // appVersion must equal the app's versionName.
        assertEquals(map(new JSONObject("{\"nativeType\":\"EgretNative\",\"appVersion\":\"1.0\"}")),
                map(new JSONObject(call[1])));
    }

    @Test
    public void sdkInitAnswersJs() throws JSONException {
        agree();
        js("SDKInitNative", "");
        assertToJs("{\"os\":\"android\",\"callType\":\"init\",\"sdkcode\":0}");
    }

    @Test
    public void loginAnswersJs() throws JSONException {
        agree();
        js("SDKLoginNative", "");
        // With no account set, login must answer sdkcode 1 with no user fields.
        assertToJs("{\"os\":\"android\",\"callType\":\"login\",\"sdkcode\":1}");
        Bundle ext = new Bundle();
        ext.putString("cd_key_birthdate", "2001-02-03");
        ext.putInt("cd_key_identity_Verify", 1);
        // The birth and identity fields of the reply come from these two bundle keys.
        ChudianSDK.setAccount("u42", "tok", ext);
        js("SDKLoginNative", "");
        assertToJs("{\"os\":\"android\",\"callType\":\"login\",\"userId\":\"u42\",\"token\":\"tok\","
                + "\"birth\":\"2001-02-03\",\"identity\":1,\"sdkcode\":0}");
    }

    @Test
    public void logoutFromJsAnswersJs() throws JSONException {
        agree();
        js("SDKLogoutNative", "");
        // The reply to a logout asked for by JS must carry no os key; the exact map comparison
        // fails on any extra key.
        assertToJs("{\"callType\":\"logout\",\"sdkcode\":0}");
    }

    @Test
    public void sdkLogoutAndSwitchReachJs() throws JSONException {
        agree();
        // Calls the callback MainActivity registered with the SDK, as the SDK does on its own
        // logout; this reply must carry os.
        ChudianSDK.stateChangeCallback.onLogout();
        assertToJs("{\"os\":\"android\",\"callType\":\"logout\",\"sdkcode\":0}");
        ChudianSDK.stateChangeCallback.onSwitchAccount("u7", "tok7");
        // The switch reply must carry no userId or token, though the callback receives them.
        assertToJs("{\"os\":\"android\",\"callType\":\"switchAccount\",\"sdkcode\":0}");
    }

    @Test
    public void roleDataReachesSdk() {
        agree();
        String role = "\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":12,\"serverId\":\"s1\","
                + "\"serverName\":\"One\",\"rolePower\":900";
        // roleLevel and rolePower arrive as JSON numbers and must reach the bean as the strings
        // "12" and "900".
        js("SDKRoleDataNative", "{" + role + ",\"submitType\":2}");
        RoleInfoBean bean = ChudianSDK.roleInfo;
        assertEquals(asList("r1", "Hero", "12", "s1", "One", "900"), asList(bean.getRoleId(), bean.getRoleName(),
                bean.getRoleLevel(), bean.getServerId(), bean.getServerName(), bean.getRolePower()));
        // submitType 2 must set the flag to true, and 1 must set it to false.
        assertTrue(ChudianSDK.roleInfoFlag);
        js("SDKRoleDataNative", "{" + role + ",\"submitType\":1}");
        assertFalse(ChudianSDK.roleInfoFlag);
        // Cleared first so that the null check below shows a message without submitType never
        // reaches setRoleInfo.
        ChudianSDK.roleInfo = null;
        js("SDKRoleDataNative", "{" + role + "}");
        assertNull(ChudianSDK.roleInfo);
    }

    @Test
    public void payReachesSdk() {
        agree();
        // price is a JSON number and roleLevel a string; both must reach the bean unchanged.
        js("SDKPayNative", "{\"orderid\":\"o1\",\"price\":600,\"serverId\":\"s1\",\"serverName\":\"One\","
                + "\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"productId\":\"p6\","
                + "\"productName\":\"Gems\",\"productDesc\":\"60 gems\",\"ext1\":\"x\"}");
        PayInfoBean bean = ChudianSDK.payInfo;
        assertEquals(600, bean.getPrice());
        // The price of 600 must be passed with the unit Fen.
        assertEquals(PayInfoBean.MoneyUnit.Fen, bean.getMoneyUnit());
        assertEquals(asList("o1", "s1", "One", "r1", "Hero", "12", "p6", "Gems", "60 gems", "x"),
                asList(bean.getOrderId(), bean.getServerId(), bean.getServerName(), bean.getRoleId(),
                        bean.getRoleName(), bean.getRoleLevel(), bean.getProductId(), bean.getProductName(),
                        bean.getProductDesc(), bean.getExt1()));
        // The SDK answers every pay call with a failure. The test expects that failure only as
        // this log line under SDKHandler, with nothing sent to JS.
        assertEquals(asList("onPayFailed: "), logs("SDKHandler"));
        assertTrue(runtime.sentToJs.isEmpty());
        ChudianSDK.payInfo = null;
        // An order with only orderid must not reach the SDK.
        js("SDKPayNative", "{\"orderid\":\"o2\"}");
        assertNull(ChudianSDK.payInfo);
    }

    @Test
    public void openUrlStartsViewIntent() {
        agree();
        // The url field must be opened with an ACTION_VIEW intent.
        js("SDKOpenNativeUrl", "{\"url\":\"https://example.com/help\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/help"), intent.getData());
        // A message that is not JSON must start no activity.
        js("SDKOpenNativeUrl", "not json");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void copyPutsMessageOnClipboard() {
        agree();
        // The message is raw text, not JSON, and must become the first clipboard item unchanged.
        js("SDKCopyNative", "GIFT-2026");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("GIFT-2026", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void lifecycleReachesSdkAndRuntime() {
        launch();
        controller.pause().resume();
        // setup's own resume gives the first entry, so pause().resume() must give exactly resume,
        // pause, resume.
        assertEquals(asList("resume", "pause", "resume"), logs("EgretNativeAndroid"));
        controller.newIntent(new Intent());
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        controller.pause().stop().restart();
        activity.onBackPressed();
        controller.pause().stop().destroy();
        // containsAll checks that every lifecycle hook reached the SDK, but not their order or how
        // often.
        assertTrue(logs("ChudianSDK").containsAll(asList("onActivityCreate", "onActivityStart", "onActivityPause",
                "onActivityResume", "onActivityRestart", "onActivityBackPressed", "onActivityNewIntent",
                "onActivityStop", "onActivityResult", "onActivityDestroy")));
    }
}
