/*
 * Launches MainActivity from its launcher intent under Robolectric and prints the privacy dialog's
 * title, message and button labels. It then accepts the dialog and prints the class of the content
 * view's first child, and the class and bitmap source of the ImageView that child holds first.
 */
package com.quanorel.chudian;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Android (Robolectric) launches the app from its launcher intent, and this prints what
 * the screen shows, before and after agree in the privacy dialog. Run: mvn -B -ntp test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quanorel.chudian");
        // setup() runs the activity up to resumed, so the privacy dialog is already the newest
        // dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Privacy dialog: " + shadowOf(privacy).getTitle() + " / " + shadowOf(privacy).getMessage()
                + " [" + privacy.getButton(BUTTON_POSITIVE).getText() + "] ["
                + privacy.getButton(BUTTON_NEGATIVE).getText() + "]");
        System.out.println("Clicking " + privacy.getButton(BUTTON_POSITIVE).getText());
        privacy.getButton(BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the views are read; without it the content may
        // still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        // The content view's first child is the runtime's root layout once the game has started.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Content view: " + root.getClass().getName());
        ImageView splash = (ImageView) root.getChildAt(0);
        System.out.println("  holding " + splash.getClass().getName() + ": "
                + shadowOf(((BitmapDrawable) splash.getDrawable()).getBitmap()).getDescription());
    }
}
