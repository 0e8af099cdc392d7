package com.melnozo.menuapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): the server stand-in, then the launcher activity as a phone starts it,
 * permissions granted by the user; prints where it lands and writes target/screen.png.
 * -Dlogin=user:password also logs in on the login screen (customer tile) and shows where that lands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @ClassRule
    public static ServerRule serverRule = new ServerRule();

    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        System.out.println("Asks for: " + shadowOf(splash).getLastRequestedPermission().requestedPermissions.length + " permissions "
                + java.util.Arrays.toString(shadowOf(splash).getLastRequestedPermission().requestedPermissions));
        shadowOf(splash.getApplication()).grantPermissions(PERMISSIONS);
        int[] granted = new int[PERMISSIONS.length];
        splash.onRequestPermissionsResult(0, PERMISSIONS, granted);
        Activity screen = next(splash);
        String login = System.getProperty("login", "");
        if (screen instanceof LoginActivity && login.contains(":")) {
            ((EditText) screen.findViewById(R.id.username_edit)).setText(login.substring(0, login.indexOf(':')));
            ((EditText) screen.findViewById(R.id.password_edit)).setText(login.substring(login.indexOf(':') + 1));
            screen.findViewById(R.id.reserve_table_btn).performClick();
            final Activity from = screen;
            ServerRule.await(() -> shadowOf(from).peekNextStartedActivity() != null);
            show(screen);
            screen = next(screen);
        }
        show(screen);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return from;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity next = Robolectric.buildActivity(cls, intent).setup().get();
            ServerRule.settle(1500);
            return next;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity) {
        ServerRule.settle(500);
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("Texts:" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.append(" [").append(text).append(']');
            } else if (hint != null && hint.length() > 0) {
                texts.append(" [").append(hint).append(" (hint)]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
