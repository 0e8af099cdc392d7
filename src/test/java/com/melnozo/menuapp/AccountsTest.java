/*
 * Robolectric tests that drive the app's login, sign-up, activation, forgotten-password, dine-in
 * table and push-token flows against the HTTP server run by ServerRule. They then check the
 * screens started, the stored preferences, the toasts and the dialogs. Everything printed to
 * System.out during the class is copied into an in-memory log, whose request and SMS lines let
 * tests count posts to an endpoint and read the code sent to a mobile. Helpers click tiles and
 * buttons, fill forms, wait through ServerRule.await for replies that come later, and pass a
 * finished form's result back to the login screen. All tests share one server and one log, so
 * counts are compared as before and after values.
 */
package com.melnozo.menuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.melnozo.menuapp.custom.CustomMapView;
import com.melnozo.menuapp.gcm.MyFirebaseInstanceIDService;
import com.melnozo.menuapp.utils.Utility;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * A class rule, so one server and its data serve every test here; accounts created by one test
     * remain for the next.
     */
    @ClassRule
    public static ServerRule serverRule = new ServerRule();

    /** The stand-in's log (its "SMS" lines carry the activation codes), kept while System.out still prints. */
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * The real System.out, used to echo every byte and to put it back after the class.
     */
    private static PrintStream stdout;

    @BeforeClass
    public static void captureLog() {
        stdout = System.out;
        // Each byte goes to both the real output and the log; autoflush pushes println output
        // through at once.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                // Locked because other threads may print while the test thread reads the log.
                synchronized (log) {
                    log.write(b);
                }
            }
        }, true));
    }

    @AfterClass
    public static void restoreLog() {
        // Capture stops here; the log keeps what it already holds.
        System.setOut(stdout);
    }

    private static String log() {
        synchronized (log) {
            return log.toString();
        }
    }

    private static int posts(String endpoint) {
        // Splitting with limit -1 keeps trailing empty parts, so n matches give n + 1 parts; for
        // example, two login posts split into 3 parts and give 2. \b keeps an endpoint from also
        // matching longer names that begin with it.
        return log().split("/delivery/Api/" + endpoint + "\\b", -1).length - 1;
    }

    private static String codeSentTo(String mobile) {
        // The loop keeps the last match, so the newest code to a mobile wins; null when none was
        // sent.
        Matcher m = Pattern.compile("SMS to " + mobile + ": your activation code is (\\d+)").matcher(log());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs the tasks due by then, such as
        // posted UI work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The next screen started (system intents such as the permission request skipped). */
    private static String started(Activity from) {
        Intent next;
        do {
            // An intent with no component is implicit; the loop takes it off the queue and waits
            // for the next one.
            assertTrue(ServerRule.await(() -> shadowOf(from).peekNextStartedActivity() != null));
            next = shadowOf(from).getNextStartedActivity();
        } while (next.getComponent() == null);
        return next.getComponent().getClassName();
    }

    private static String toastAfter(Runnable action) {
        // Reset first, so an older toast cannot satisfy the wait.
        ShadowToast.reset();
        action.run();
        assertTrue(ServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    private static String dialogText(Dialog dialog) {
        // content_text is the view where the SweetAlert dialogs of Utility put their message.
        return ((TextView) dialog.findViewById(R.id.content_text)).getText().toString();
    }

    private static boolean dialogShown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs and dialogs without that view are skipped; the text must match
            // exactly.
            if (d.isShowing() && d.findViewById(R.id.content_text) != null && dialogText(d).equals(text)) {
                return true;
            }
        }
        return false;
    }

    private static LoginActivity loginScreen() {
        // setup runs create, start, postCreate, resume and visible, so the screen is ready for
        // clicks.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills a form: pairs of view id and text. */
    private static void fill(Activity form, Object... idsAndTexts) {
        // Steps by two, so an odd count throws on the last id; each id must be an Integer and each
        // text a String.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            type(form, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
        }
    }

    private static void logIn(LoginActivity login, int tile, String user, String pass) {
        // The tile is clicked first so the login goes out as that account type; the driver tile
        // with a customer account is refused further down.
        login.findViewById(tile).performClick();
        type(login, R.id.username_edit, user);
        type(login, R.id.password_edit, pass);
        login.findViewById(R.id.reserve_table_btn).performClick();
    }

    private static DialogFragment fragment(Activity activity, String tag) {
        // Dialog fragments appear after the click has been handled, so the tag is awaited before
        // it is read.
        assertTrue(ServerRule.await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null));
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The account-type chooser of the login screen: its tile opens the sign-up form, whose lists load from getCountries. */
    private static <T extends Activity> T signUpForm(LoginActivity login, int tile, Class<T> cls, int... spinnerIds) {
        login.findViewById(R.id.qr_code_tv).performClick();
        fragment(login, "ewsefswe").getDialog().findViewById(tile).performClick();
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(cls.getName(), opened.getComponent().getClassName());
        // Built from the captured intent, so the form gets the same extras the login screen passed
        // to it.
        T form = Robolectric.buildActivity(cls, opened).setup().get();
        // Lists are filled in the order given, because cities load only after a country is chosen.
        selectFirst(form, spinnerIds);
        return form;
    }

    private static void selectFirst(Activity form, int... spinnerIds) {
        for (int id : spinnerIds) {
            Spinner spinner = (Spinner) form.findViewById(id);
            // A count above one means real entries have loaded after the prompt at position 0;
            // position 1 is the first real one.
            assertTrue(ServerRule.await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1));
            spinner.setSelection(1);
            // Lets the selection handling run, and any dependent list load, before the next
            // spinner is checked.
            idle();
        }
    }

    /** Sends the filled form, and hands its result to the login screen as the system would. */
    private static void submit(LoginActivity login, Activity form) {
        form.findViewById(R.id.RegUser).performClick();
        // Waits for the form to finish itself, which the validation failures in
        // signUpFormsRefuseEmptyAndUnequalFields never cause.
        assertTrue(ServerRule.await(form::isFinishing));
        // Delivers the form's result code and intent to the login screen's onActivityResult,
        // matched through the intent it was started with.
        shadowOf(login).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    /** Logs in a new account: the stand-in says it is inactive, the dialog takes the SMS code, then the login goes through. */
    private static String activateAndLogIn(LoginActivity login, String mobile) {
        login.findViewById(R.id.reserve_table_btn).performClick();
        Dialog dialog = fragment(login, "sdfvsdfsf").getDialog();
        ((EditText) dialog.findViewById(R.id.activate_code_edit)).setText(codeSentTo(mobile));
        // The code is the last one logged for this mobile.
        dialog.findViewById(R.id.activate_confirm_btn).performClick();
        // Waits for the activated toast, then clicks login again, which is expected to succeed
        // this time.
        assertTrue(ServerRule.await(() -> login.getString(R.string.activated).equals(ShadowToast.getTextOfLatestToast())));
        login.findViewById(R.id.reserve_table_btn).performClick();
        return started(login);
    }

    @Test
    public void customerLogsInThroughTheStandInAndIsRemembered() {
        LoginActivity login = loginScreen();
        logIn(login, R.id.user_lay, "customer", "customer123");
        assertEquals(MultiResturantsActivity.class.getName(), started(login));
        assertTrue(log().contains("POST /delivery/Api/login\n"));
        // Only the token's length is checked, not its value.
        assertEquals(32, Utility.getToken(login).length());
        assertEquals("0", Utility.getStringFromPref(login, "is_admin", ""));
        assertTrue(Utility.getBooleanFromPref(login, "isLogin", false));
        // A fresh login screen shows the credentials that were entered, filled in again from
        // storage.
        LoginActivity next = loginScreen();
        assertEquals("customer", ((EditText) next.findViewById(R.id.username_edit)).getText().toString());
        assertEquals("customer123", ((EditText) next.findViewById(R.id.password_edit)).getText().toString());
    }

    /** The profile is saved as it is shown, and again put away (the home key) or left while the reply is on the way. */
    @Test
    public void profileSaveKeepsTheUsernameAndTakesALateReply() {
        LoginActivity login = loginScreen();
        logIn(login, R.id.user_lay, "customer", "customer123");
        started(login);
        // Way 0 waits with the profile on screen, way 1 puts it in the background with saved
        // state, and way 2 destroys it before the reply; each time the username must survive.
        for (int way = 0; way < 3; way++) {
            ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
            // Item 7 puts the profile fragment in R.id.container; executePendingTransactions makes
            // it findable at once.
            c.get().SelectItem(7);
            c.get().getFragmentManager().executePendingTransactions();
            com.melnozo.menuapp.fragment.prfile profile = (com.melnozo.menuapp.fragment.prfile) c.get().getFragmentManager().findFragmentById(R.id.container);
            assertEquals("customer", profile.username.getText().toString());
            profile.getView().findViewById(R.id.RegUser).performClick();
            if (way == 1)
                c.pause().saveInstanceState(new Bundle()).stop();
            if (way == 2)
                c.pause().stop().destroy();
            // ServerRule.settle gives the save reply time to be handled before the stored username
            // is checked.
            ServerRule.settle(1000);
            assertEquals("customer", Utility.getStringFromPref(login, "username"));
        }
    }

    /** The login screen left for another app while its login is under way. */
    private static LoginActivity backgroundedLogIn(String user, String pass) {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        logIn(screen.get(), R.id.user_lay, user, pass);
        // pause, saveInstanceState and stop mimic leaving for another app; the activity is not
        // destroyed.
        return screen.pause().saveInstanceState(new Bundle()).stop().get();
    }

    @Test
    public void aLoginAnsweredWhileTheAppIsInTheBackgroundGoesThrough() throws Exception {
        // The stopped screen still opens the restaurant list when the reply arrives.
        assertEquals(MultiResturantsActivity.class.getName(), started(backgroundedLogIn("customer", "customer123")));
        // Registers an account straight over HTTP, without the form, so the login below finds it
        // not yet activated.
        HttpURLConnection signUp = (HttpURLConnection) new URL(serverRule.server.baseUrl() + "/delivery/Api/register").openConnection();
        signUp.setDoOutput(true);
        signUp.getOutputStream().write("name=Sara&mobile=0566666666&password=sara123".getBytes("UTF-8"));
        assertEquals(200, signUp.getResponseCode());
        // The backgrounded screen still adds the activation dialog, whose arguments carry the
        // mobile typed as username.
        assertEquals("0566666666", fragment(backgroundedLogIn("0566666666", "sara123"), "sdfvsdfsf").getArguments().getString("username"));
    }

    @Test
    public void driverAndRestaurantAccountsLandOnTheirScreens() {
        // Each row: tile, username, password, expected screen and the is_admin then stored. The
        // same admin tile leads to the tracking list for "2" and to OrdersActivity for "4".
        Object[][] cases = {
                {R.id.delivery_lay, "driver", "driver123", DeliveryOrdersActivity.class, "1"},
                {R.id.admin_lay, "pizza_admin", "admin123", order_traking_adminActivity.class, "2"},
                {R.id.admin_lay, "pizza_kitchen", "kitchen123", OrdersActivity.class, "4"}};
        for (Object[] c : cases) {
            LoginActivity login = loginScreen();
            logIn(login, (Integer) c[0], (String) c[1], (String) c[2]);
            assertEquals(((Class<?>) c[3]).getName(), started(login));
            assertEquals(c[4], Utility.getStringFromPref(login, "is_admin", ""));
        }
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersMessage() {
        LoginActivity login = loginScreen();
        logIn(login, R.id.user_lay, "", "x");
        // An empty field is refused on screen with an error on that field; idle lets pending UI
        // work finish before the next try.
        assertEquals(login.getString(R.string.empty_username), ((EditText) login.findViewById(R.id.username_edit)).getError());
        idle();
        logIn(login, R.id.user_lay, "customer", "");
        assertEquals(login.getString(R.string.empty_password), ((EditText) login.findViewById(R.id.password_edit)).getError());
        idle();
        // The server's own text is shown in a toast.
        assertEquals("Wrong username or password", toastAfter(() -> logIn(login, R.id.user_lay, "customer", "wrong")));
        idle();
        assertEquals("This is not a driver account", toastAfter(() -> logIn(login, R.id.delivery_lay, "customer", "customer123")));
        // After all four failures, no screen has been started and isLogin is still false.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(Utility.getBooleanFromPref(login, "isLogin", false));
    }

    @Test
    public void newCustomerSignsUpActivatesAndLogsIn() {
        LoginActivity login = loginScreen();
        Activity form = signUpForm(login, R.id.user_lay, RegUserActivity.class, R.id.contry, R.id.cityy);
        // Robolectric's default locale is English, so chosenLanguage stored 2.
        assertEquals(2, Utility.getIntFromPref(login, "lang")); // an English device: the lists are English too
        assertEquals("Choose City", ((Spinner) form.findViewById(R.id.cityy)).getItemAtPosition(0));
        fill(form, R.id.fullname, "Lina Adel", R.id.PassUser, "lina123", R.id.confirm_pass, "lina123", R.id.EmailUser, "28",
                R.id.mobile, "0511111111", R.id.city, "Cairo", R.id.region, "Nasr City");
        submit(login, form);
        // After sign-up, the login screen holds the new mobile as username and the chosen
        // password.
        assertEquals("0511111111", ((EditText) login.findViewById(R.id.username_edit)).getText().toString());
        assertEquals("lina123", ((EditText) login.findViewById(R.id.password_edit)).getText().toString());
        login.findViewById(R.id.reserve_table_btn).performClick();
        Dialog dialog = fragment(login, "sdfvsdfsf").getDialog();
        EditText code = (EditText) dialog.findViewById(R.id.activate_code_edit);
        dialog.findViewById(R.id.activate_confirm_btn).performClick();
        // An empty code is refused with an error on the field.
        assertEquals(login.getString(R.string.activate_empty_code), code.getError());
        code.setText("99999");
        idle();
        dialog.findViewById(R.id.activate_confirm_btn).performClick();
        assertTrue(ServerRule.await(() -> "Wrong activation code".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong code closes the dialog, which is why activateAndLogIn begins by clicking login
        // to reopen it.
        assertNull(login.getFragmentManager().findFragmentByTag("sdfvsdfsf"));
        assertEquals(MultiResturantsActivity.class.getName(), activateAndLogIn(login, "0511111111"));
        assertEquals("Lina Adel", Utility.getStringFromPref(login, "firstName", ""));
    }

    @Test
    public void signUpFormsRefuseEmptyAndUnequalFields() {
        Class<?>[] forms = {RegUserActivity.class, AddRustActivity.class, Create_DeliveryActivity.class};
        // Counted before the loop, so accounts made by other tests do not matter.
        int registered = posts("register") + posts("create_restaurant_account") + posts("create_delivery_account");
        for (Class<?> cls : forms) {
            Activity form = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup().get();
            assertTrue(ServerRule.await(() -> ((Spinner) form.findViewById(R.id.contry)).getAdapter() != null));
            selectFirst(form, R.id.contry, R.id.cityy);
            ((Spinner) form.findViewById(R.id.contry)).setSelection(0); // back to "choose a country": the city goes too
            // Going back to the country prompt must also reset the city to its own prompt.
            idle();
            assertEquals("Choose City", ((Spinner) form.findViewById(R.id.cityy)).getSelectedItem());
            form.findViewById(R.id.RegUser).performClick();
            // An empty form is refused with a dialog.
            assertTrue(dialogShown(form.getString(R.string.enter_fields)));
            type(form, R.id.PassUser, "abc");
            type(form, R.id.confirm_pass, "abd");
            form.findViewById(R.id.RegUser).performClick();
            assertTrue(dialogShown(form.getString(R.string.password_not_matching)));
            // Unequal passwords keep the form open.
            assertFalse(form.isFinishing());
        }
        ServerRule.settle(300);
        // settle lets any request still on its way arrive; the three counts must not have changed,
        // so validation stopped every send.
        assertEquals(registered, posts("register") + posts("create_restaurant_account") + posts("create_delivery_account"));
    }

    @Test
    public void restaurantSignsUpWithAGalleryLogoAndLogsIn() throws Exception {
        LoginActivity login = loginScreen();
        AddRustActivity form = signUpForm(login, R.id.admin_lay, AddRustActivity.class, R.id.catgri_rust, R.id.contry, R.id.cityy);
        form.findViewById(R.id.prof).performClick();
        // The picker intent is reused for both results below.
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri noPath = Uri.parse("content://gallery.test/images/6");
        // A cursor with no row makes the path lookup find nothing, so no logo is taken.
        shadowOf(form.getContentResolver()).setCursor(noPath, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return false;
            }

            @Override
            public void close() {
            }
        });
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(noPath)); // a picture with no file: no logo
        final File logo = File.createTempFile("logo", ".png");
        // A real 8 by 8 PNG is written so that the upload sends an actual image file.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", logo);
        Uri picked = Uri.parse("content://gallery.test/images/7");
        // One row whose column 0 is the temp file's path, so the form finds that file.
        shadowOf(form.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndexOrThrow(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return logo.getPath();
            }

            @Override
            public void close() {
            }
        });
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        ((CustomMapView) form.findViewById(R.id.mapView)).getMap().performMapClick(new LatLng(30.05, 31.24));
        // The map click above sets the position that the saved record later shows as lat "30.05".
        fill(form, R.id.name_rust_owner, "Hany Fawzy", R.id.name_rust, "Nile Fish", R.id.PassUser, "nile123",
                R.id.confirm_pass, "nile123", R.id.mobile, "0533333333", R.id.adress, "Corniche 5");
        submit(login, form);
        assertEquals("0533333333", ((EditText) login.findViewById(R.id.username_edit)).getText().toString());
        // The admin tile is chosen before activating, so the login goes out as a restaurant
        // account.
        login.findViewById(R.id.admin_lay).performClick();
        assertEquals(order_traking_adminActivity.class.getName(), activateAndLogIn(login, "0533333333"));
        assertEquals("Nile Fish", Utility.getStringFromPref(login, "company", ""));
        HttpURLConnection rest = (HttpURLConnection) new URL(serverRule.server.baseUrl() + "/delivery/Api/getResturantById?rest_id=4").openConnection();
        // Reads the saved record back to check the map position and the stored logo name.
        String saved = new java.util.Scanner(rest.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(saved, saved.contains("\"lat\":\"30.05\"") && saved.contains("\"logo\":\"logo_4.png\""));
        HttpURLConnection image = (HttpURLConnection) new URL(serverRule.server.baseUrl() + "/delivery/uploads/admin/logo_4.png").openConnection();
        // The uploaded logo itself must be served from the uploads folder.
        assertEquals(200, image.getResponseCode());
    }

    @Test
    public void restaurantLocationComesFromTheGps() {
        // Both permissions are granted so the form can register for location fixes.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        AddRustActivity form = Robolectric.buildActivity(AddRustActivity.class).setup().get();
        idle();
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(29.9);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to listeners registered with the shadow location manager;
        // idle then runs the map update.
        shadowOf((android.location.LocationManager) form.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        java.util.List<com.google.android.gms.maps.model.Marker> markers = ((CustomMapView) form.findViewById(R.id.mapView)).getMap().getMarkers();
        // One marker only, at the fix's latitude.
        assertEquals(1, markers.size());
        assertEquals(31.2, markers.get(0).getPosition().latitude, 0.0001);
    }

    @Test
    public void driverSignsUpWithACompanyAndLogsIn() {
        LoginActivity login = loginScreen();
        Activity form = signUpForm(login, R.id.delivery_lay, Create_DeliveryActivity.class, R.id.catgri_rust, R.id.contry, R.id.cityy);
        fill(form, R.id.name_rust, "Karim Said", R.id.PassUser, "karim123", R.id.confirm_pass, "karim123",
                R.id.mobile, "0544444444", R.id.mobile2, "0544444445", R.id.adress, "Dokki");
        submit(login, form);
        login.findViewById(R.id.delivery_lay).performClick();
        assertEquals(DeliveryOrdersActivity.class.getName(), activateAndLogIn(login, "0544444444"));
        // The account's company is kept in the session store after login.
        assertEquals("Fast Wheels Delivery", Utility.getStringFromPref(login, "company", ""));
    }

    @Test
    public void forgottenPasswordIsSentByTheStandIn() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.forget_pass_tv).performClick();
        // The forgotten-password dialog fragment is added with an empty tag.
        Dialog dialog = fragment(login, "").getDialog();
        EditText name = (EditText) dialog.findViewById(R.id.forget_pass_username_edit);
        dialog.findViewById(R.id.forget_pass_send_btn).performClick();
        assertEquals(login.getString(R.string.empty_username), name.getError());
        name.setText("nobody");
        dialog.findViewById(R.id.forget_pass_send_btn).performClick();
        assertTrue(ServerRule.await(() -> dialogShown("No account with this username or mobile number")));
        name.setText("customer");
        dialog.findViewById(R.id.forget_pass_send_btn).performClick();
        assertTrue(ServerRule.await(() -> dialogShown("Your password was sent by SMS to 0500000001")));
        // A successful send closes the dialog, while the unknown name before it left the dialog
        // open for a retry.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void guestSkipsToTheRestaurantsNotLoggedIn() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.skip).performClick();
        assertEquals(MultiResturantsActivity.class.getName(), started(login));
        // The guest path stores no token.
        assertFalse(Utility.is_user_logged(login));
    }

    private static TablesActivity tables(Activity from) {
        // The next screen started must be the tables list, which is then built and waited on until
        // its four rows have loaded.
        assertTrue(ServerRule.await(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(TablesActivity.class.getName(), intent.getComponent().getClassName());
        TablesActivity tables = Robolectric.buildActivity(TablesActivity.class, intent).setup().get();
        ListView list = (ListView) tables.findViewById(R.id.tables_list);
        assertTrue(ServerRule.await(() -> list.getAdapter().getCount() == 4));
        return tables;
    }

    @Test
    public void demoDineInLoginListsTablesAndOpensTheMenuOfTheChosenOne() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.PackageManager pm = app.getPackageManager();
        // Queries this package's launcher entries to check that LoginBothActivity is one of them
        // and carries its label.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.melnozo.menuapp");
        java.util.Map<String, String> entries = new java.util.HashMap<>();
        for (android.content.pm.ResolveInfo entry : pm.queryIntentActivities(main, 0)) {
            entries.put(entry.activityInfo.name, entry.loadLabel(pm).toString());
        }
        assertEquals("Dine-in login", entries.get(LoginBothActivity.class.getName()));
        LoginBothActivity both = Robolectric.buildActivity(LoginBothActivity.class, main.setClass(app, LoginBothActivity.class)).setup().get();
        both.findViewById(R.id.discover_tv).performClick();
        TablesActivity tables = tables(both);
        ListView list = (ListView) tables.findViewById(R.id.tables_list);
        // Rows 1 to 4 are expected as available, busy, closed and reserved; row i shows the table
        // text followed by i + 1.
        int[] states = {R.string.available, R.string.busy, R.string.closed, R.string.reseved};
        for (int i = 0; i < states.length; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            assertEquals(tables.getString(R.string.table) + (i + 1), ((TextView) row.findViewById(R.id.table_number_tv)).getText().toString());
            assertEquals(tables.getString(states[i]), ((TextView) row.findViewById(R.id.table_status_tv)).getText().toString());
        }
        // Tapping the first, available table opens the menu at once with table_order_type "0".
        shadowOf(list).performItemClick(0);
        assertEquals(CatActivity.class.getName(), started(tables));
        assertEquals("1", Utility.getStringFromPref(tables, "table", ""));
        assertEquals("1", Utility.getStringFromPref(tables, "table_name", ""));
        assertEquals("0", Utility.getStringFromPref(tables, "table_order_type", ""));
        assertTrue(Utility.getBooleanFromPref(tables, "table_choosed", false));
    }

    @Test
    public void loginButtonAsksBeforeAReservedTableAndTheRestaurantsLinkOpensTheList() {
        LoginBothActivity both = Robolectric.buildActivity(LoginBothActivity.class).setup().get();
        both.findViewById(R.id.resturants_tv).performClick();
        assertEquals(MultiResturantsActivity.class.getName(), started(both));
        type(both, R.id.username_edit, "demo_user");
        type(both, R.id.password_edit, "wrong");
        // A wrong password gets the server's text in a toast.
        assertEquals("Wrong username or password", toastAfter(() -> both.findViewById(R.id.login_btn).performClick()));
        idle();
        type(both, R.id.password_edit, "DEMO_PASSWORD");
        both.findViewById(R.id.login_btn).performClick();
        TablesActivity tables = tables(both);
        // Index 3 is the reserved table: no screen opens until the confirm dialog is accepted, and
        // then the menu opens with table_order_type "1".
        shadowOf((ListView) tables.findViewById(R.id.tables_list)).performItemClick(3);
        idle();
        assertNull(shadowOf(tables).getNextStartedActivity());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(tables.getString(R.string.reserved_table), dialogText(ask));
        ask.findViewById(R.id.confirm_button).performClick();
        assertEquals(CatActivity.class.getName(), started(tables));
        assertEquals("4", Utility.getStringFromPref(tables, "table", ""));
        assertEquals("1", Utility.getStringFromPref(tables, "table_order_type", ""));
    }

    @Test
    public void pushTokenIsSentAfterLoginAndOnRefresh() {
        // Before any login a refresh sends nothing; after the driver logs in, the login and the
        // later refresh each send once, so the count rises by 2.
        int sent = posts("update_fcm_token");
        MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        service.onTokenRefresh();
        ServerRule.settle(300);
        assertEquals(sent, posts("update_fcm_token"));
        LoginActivity login = loginScreen();
        logIn(login, R.id.delivery_lay, "driver", "driver123");
        started(login);
        // The fcm_token log tag records the result of each send.
        assertTrue(ServerRule.await(() -> ShadowLog.getLogsForTag("fcm_token").size() == 1));
        assertEquals("update_fcm_token: true", ShadowLog.getLogsForTag("fcm_token").get(0).msg);
        service.onTokenRefresh();
        assertTrue(ServerRule.await(() -> ShadowLog.getLogsForTag("fcm_token").size() == 2));
        assertEquals(sent + 2, posts("update_fcm_token"));
    }
}
