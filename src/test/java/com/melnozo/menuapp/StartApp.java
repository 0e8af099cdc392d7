/*
 * Drives the app under Robolectric from a launcher activity through a scripted series of user
 * steps, printing each screen's visible texts and finally drawing the last screen and its dialogs
 * into a PNG. start builds the launcher screen, puts any login steps first, and passes each step
 * to perform. perform acts on a view that find locates, then next follows any activity that was
 * started, or walks back down when the current one finished. STACK keeps the screens beneath the
 * current one across next calls, so results can be delivered and clear-top intents resolved.
 * lastToast persists across steps so each toast prints once.
 */
package com.melnozo.menuapp;

import static org.robolectric.Shadows.shadowOf;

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
 * The app's start (README): the server stand-in, then a launcher entry as a phone starts it (-Dactivity=LoginBothActivity
 * for the dine-in one, SplashActivity by default), the manifest's permissions granted as installing does;
 * prints where it lands and writes target/screen.png.
 * -Dlogin=user:password also logs in on the login screen (customer tile) and shows where that lands.
 * -Dsteps="step;step;..." then does what a user does, showing the screen after each step:
 * click:ID, type:ID=TEXT, select:ID=POSITION (spinner), text:LABEL (taps the view, list row or button showing LABEL),
 * menu:ID (options menu item), gps:LAT,LNG (the device's GPS reports a fix), back. IDs are the app's view id names;
 * dialogs on top are searched first. Services the app starts are run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @ClassRule
    public static ServerRule serverRule = new ServerRule();

    @Test
    public void start() throws Exception {
        // installing grants what the manifest asks for (target SDK 22); Robolectric does not
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The requested permissions come from the app's own package info, so permission checks
        // inside the app pass as on an installed device.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The property names a class in this test's package, e.g. LoginBothActivity resolves to
        // com.melnozo.menuapp.LoginBothActivity; asSubclass throws ClassCastException if that
        // class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(getClass().getPackage().getName() + "."
                + System.getProperty("activity", "SplashActivity")).asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(launcher, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, launcher)).setup().get();
        show(first);
        // A first screen that starts another one straight away is followed here; screen stays
        // equal to first when nothing was started, so it is not shown twice.
        Activity screen = next(first);
        String steps = System.getProperty("steps", "");
        String login = System.getProperty("login", "");
        // Splits at the first colon only, so "ann:a:b" types user "ann" and password "a:b"; the
        // login steps run before any -Dsteps.
        if (login.contains(":")) {
            steps = "type:username_edit=" + login.substring(0, login.indexOf(':')) + ";type:password_edit="
                    + login.substring(login.indexOf(':') + 1) + ";click:reserve_table_btn;" + steps;
        }
        if (screen != first) {
            show(screen);
        }
        // Blank pieces, from the default empty property or a trailing semicolon, are skipped.
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("> " + step.trim());
                screen = perform(screen, step.trim());
                show(screen);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        View decor = screen.getWindow().getDecorView();
        // The decor view is measured and laid out to exactly the bitmap size, so the drawing fills
        // the image whatever size the window had.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // Dialogs are drawn afterwards on the same canvas so they cover the screen, in the order
        // dialogs returns them.
        for (android.app.Dialog dialog : dialogs(screen)) {
            View top = dialog.getWindow().getDecorView();
            top.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST));
            top.layout(0, 0, 960, top.getMeasuredHeight());
            canvas.save();
            // The dialog is 960 wide, leaving (1080 - 960) / 2 = 60 on each side, and is centred
            // vertically; a height of 600 gives (1920 - 600) / 2 = 660.
            canvas.translate(60, (1920 - top.getMeasuredHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory; if target does not exist there,
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    /**
     * The latest toast already reported, kept so a toast that is still the latest after a later
     * step is not printed again.
     */
    private static android.widget.Toast lastToast;

    private static Activity perform(Activity screen, String step) {
        // verb is the text before the first colon, or the whole step; for "type:username_edit=bob"
        // the verb is "type", name "username_edit" and value "bob". Math.min keeps the substring
        // in range for a bare "back".
        String verb = step.substring(0, step.indexOf(':') < 0 ? step.length() : step.indexOf(':'));
        String arg = step.substring(Math.min(step.length(), verb.length() + 1));
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
        String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        if (verb.equals("back")) {
            screen.onBackPressed();
        } else if (verb.equals("gps")) {
            android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            // "gps:52.5,13.4" gives latitude 52.5 and longitude 13.4; an argument without a comma
            // throws ArrayIndexOutOfBoundsException.
            fix.setLatitude(Double.parseDouble(arg.split(",")[0]));
            fix.setLongitude(Double.parseDouble(arg.split(",")[1]));
            fix.setTime(System.currentTimeMillis());
            shadowOf((android.location.LocationManager) screen.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        } else if (verb.equals("menu")) {
            shadowOf(screen).clickMenuItem(id);
        } else if (verb.equals("text")) {
            // -1 is passed because this lookup goes by text alone.
            View view = find(screen, -1, arg);
            // Climbs from the matched label to the nearest clickable ancestor, but stops at a
            // direct child of an AdapterView, so a list row fires the list's item click rather
            // than the row's own performClick.
            while (!view.isClickable() && view.getParent() instanceof View
                    && !(view.getParent() instanceof android.widget.AdapterView)) {
                view = (View) view.getParent();
            }
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        } else {
            // Every other verb, click included, looks the view up by id; type and select cast it,
            // so a view of the wrong kind throws ClassCastException.
            View view = find(screen, id, null);
            if (verb.equals("type")) {
                ((TextView) view).setText(value);
            } else if (verb.equals("select")) {
                ((android.widget.AdapterView<?>) view).setSelection(Integer.parseInt(value));
            } else {
                view.performClick();
            }
        }
        // Every action is followed by the same settle call before toasts and screen changes are
        // checked.
        ServerRule.settle(1500);
        // Toasts are compared by identity, not text, so the same message raised in two successive
        // steps prints both times.
        if (org.robolectric.shadows.ShadowToast.getLatestToast() != lastToast) {
            lastToast = org.robolectric.shadows.ShadowToast.getLatestToast();
            System.out.println("Toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        return next(screen);
    }

    /** The dialogs showing over this screen (not those left by screens that are gone). */
    private static java.util.List<android.app.Dialog> dialogs(Activity screen) {
        java.util.List<android.app.Dialog> shown = new java.util.ArrayList<>();
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.content.Context owner = dialog.getContext();
            // Dialog contexts may be wrappers such as a theme wrapper; unwrapping until an
            // Activity is reached ties each dialog to its screen, because getShownDialogs also
            // returns dialogs of earlier screens.
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == screen) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** The view with this id, or showing this text, in the dialogs on top first, then in the screen. */
    private static View find(Activity screen, int id, String text) {
        java.util.List<View> roots = new java.util.ArrayList<>();
        java.util.List<android.app.Dialog> dialogs = dialogs(screen);
        // Walks the list from last to first, so the last listed dialog is searched before earlier
        // ones and before the screen.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        roots.add(screen.getWindow().getDecorView());
        for (View root : roots) {
            View found = text == null ? root.findViewById(id) : withText(root, text);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("Nothing on the screen is " + (text == null ? "id " + id : "showing " + text));
    }

    /**
     * Depth-first in child order, returning the first view whose whole text equals the label;
     * subtrees that are INVISIBLE or GONE are skipped.
     */
    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screens below the current one, with the request that started each (for their results). */
    private static final java.util.Deque<Object[]> STACK = new java.util.ArrayDeque<>();

    private static Activity next(Activity from) {
        // A plain startActivity is also recorded here, with request code -1; the plain-start queue
        // is drained as well so the same start is not found by a later call.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        if (started != null && started.intent.getComponent() != null) {
            int clearTop = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
            // Both flags must be set; CLEAR_TOP alone falls through and builds a new instance.
            if ((started.intent.getFlags() & clearTop) == clearTop) {
                // the screen of that class in the stack takes the intent, those above it close
                for (Object[] below : STACK) {
                    // The deque iterates from the screen just beneath downwards, so the nearest
                    // screen of that class is reused.
                    if (below[0].getClass().getName().equals(started.intent.getComponent().getClassName())) {
                        // Every screen above the match is finished, then the match is popped
                        // because it becomes the current screen; from lies above it too and
                        // closes.
                        while (STACK.peek() != below) {
                            ((Activity) STACK.pop()[0]).finish();
                        }
                        STACK.pop();
                        from.finish();
                        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
                                .callActivityOnNewIntent((Activity) below[0], started.intent);
                        ServerRule.settle(1500);
                        return (Activity) below[0];
                    }
                }
            }
            try {
                Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup runs the new screen through create, start and resume; only afterwards is
                // from pushed beneath it along with the request.
                Activity next = Robolectric.buildActivity(cls, started.intent).setup().get();
                STACK.push(new Object[] {from, started});
                ServerRule.settle(1500);
                return next;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // When from has finished, entries are popped until a screen that is not finishing is
        // found; each popped screen whose request code is 0 or more receives from's result code
        // and data.
        while (from.isFinishing() && !STACK.isEmpty()) { // screens that closed meanwhile are passed by
            Object[] below = STACK.pop();
            Activity previous = (Activity) below[0];
            org.robolectric.shadows.ShadowActivity.IntentForResult request = (org.robolectric.shadows.ShadowActivity.IntentForResult) below[1];
            if (request.requestCode >= 0) {
                shadowOf(previous).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
            }
            if (!previous.isFinishing()) {
                ServerRule.settle(500);
                return previous;
            }
        }
        // Reached when nothing was started and from is still open, or when the stack ran out; a
        // finished screen is then returned and printed as "(finishing)".
        return from;
    }

    private static void show(Activity activity) {
        ServerRule.settle(500);
        Intent service;
        // Started services are created and given one start command before texts are collected, so
        // their effects appear; the loop also runs services started by those services.
        while ((service = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            try { // a service the app started runs, as on a phone
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class),
                        service).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        StringBuilder texts = new StringBuilder();
        // Texts of dialogs over the screen come first, each marked " Dialog:" and followed by " |
        // Screen:" before the screen's own texts.
        for (android.app.Dialog dialog : dialogs(activity)) {
            texts.append(" Dialog:");
            collect(dialog.getWindow().getDecorView(), texts);
            texts.append(" | Screen:");
        }
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("Texts:" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view's text is listed, or else its hint marked as such, e.g. an empty field with hint
        // "User" prints " [User (hint)]"; hidden views and their children are left out.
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
