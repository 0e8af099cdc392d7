/*
 * Drives the restaurant-finding screens through Robolectric against the HTTP server that
 * ServerRule starts once for the whole class. Each test builds MultiResturantsActivity,
 * HomeActivity or ViewMapRustActivity. It waits until list rows or map markers reach an expected
 * count, then taps rows, filter chips, tabs and search fields. It checks the rows, dialogs,
 * toasts, preferences and started intents that result. Tests that need an account call logIn
 * before building an activity, so that the token and isLogin flag are already in preferences. The
 * row helpers all read one RecyclerView, order_traking_list, which shows the restaurant, favourite
 * and offer tabs alike.
 */
package com.melnozo.menuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.melnozo.menuapp.custom.Review;
import com.melnozo.menuapp.models.Meal;
import com.melnozo.menuapp.models.Resturant;
import com.melnozo.menuapp.utils.Utility;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * The 2000dp-tall screen matters because names compares the adapter count with getChildCount,
 * which only counts rows that are laid out, so every expected row must fit on screen at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class FindingRestaurantTest {
    /**
     * One server serves every test in the class, so server-side state such as favourites and
     * reviews is shared between them; its base URL comes from serverRule.server.
     */
    @ClassRule
    public static ServerRule serverRule = new ServerRule();

    /** Logs the customer in on the stand-in and keeps the session as the login screen does. */
    private static void logIn() throws Exception {
        // Posting the form to the login endpoint mirrors what the login screen sends; setDoOutput
        // plus writing a body makes HttpURLConnection issue a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(serverRule.server.baseUrl() + "/delivery/Api/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("username=customer&password=customer123&is_delivery=0".getBytes("UTF-8"));
        }
        // The "\A" delimiter makes Scanner return the whole reply body as one token; next() throws
        // if the body is empty.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // Only access_token is taken from the reply; JSONObject.getString throws if that key
            // is missing, failing the test early.
            Utility.addToPref(RuntimeEnvironment.getApplication(), "token", new JSONObject(s.next()).getString("access_token"));
        }
        // Without this flag the screens treat the user as a guest even with a token stored.
        Utility.addToPref(RuntimeEnvironment.getApplication(), "isLogin", true);
    }

    private static MultiResturantsActivity landing() {
        // setup() drives the activity through create, start and resume, so its first requests are
        // already in flight on return.
        return Robolectric.buildActivity(MultiResturantsActivity.class).setup().get();
    }

    /** The names of the shown rows of the list (waits for the list to have count rows). */
    private static List<String> names(final Activity a, final int count) {
        // Both counts must match: the adapter can hold the new data before the RecyclerView has
        // laid out the matching children, and count 0 also waits for an empty list. The string is
        // the failure message.
        assertTrue("rows: " + count, ServerRule.await(() -> {
            RecyclerView l = (RecyclerView) a.findViewById(R.id.order_traking_list);
            return l.getAdapter() != null && l.getAdapter().getItemCount() == count && l.getChildCount() == count;
        }));
        // The list is looked up again after the wait, because the lambda's local is not visible
        // here.
        RecyclerView list = (RecyclerView) a.findViewById(R.id.order_traking_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(name(list.getChildAt(i)));
        }
        return names;
    }

    /** The restaurant's name on a restaurant row, the meal's on an offer row. */
    private static String name(View row) {
        // Restaurant rows carry namec and offer rows carry product_item_name_tv, so the fallback
        // lets one helper read both kinds of row.
        View name = row.findViewById(R.id.namec);
        name = name != null ? name : row.findViewById(R.id.product_item_name_tv);
        return ((TextView) name).getText().toString();
    }

    /**
     * Only laid-out children are searched, and the first row whose name matches exactly is
     * returned; a missing name fails the test with AssertionError.
     */
    private static View row(Activity a, String name) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.order_traking_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(name(list.getChildAt(i)))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps filter chip number i of the filter panel (after the panel's lists arrived). */
    private static void chip(Activity a, final int i) {
        // The chips arrive from the server after the panel opens, so this waits until chip i
        // exists before tapping its name view.
        final RecyclerView chips = (RecyclerView) a.findViewById(R.id.filter_list);
        ServerRule.await(() -> chips.getChildCount() > i);
        chips.getChildAt(i).findViewById(R.id.name).performClick();
    }

    private static String dialogText() {
        // The check is on the latest dialog's type, so an older dialog of another kind does not
        // end the wait; callers reset ShadowDialog when a second dialog of the same kind must be
        // told apart from the first.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText();
    }

    private static Intent started(Activity a) {
        // The short settle gives the click's handler time to call startActivity;
        // getNextStartedActivity removes the intent it returns, and gives null when nothing was
        // started.
        ServerRule.settle(100);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Checks that search and the filter panel narrow the list, then that reopening the filter
     * panel brings all three restaurants back.
     */
    @Test
    public void guestSeesTheRestaurantsNarrowedBySearchAndFilters() {
        MultiResturantsActivity a = landing();
        // The server's three restaurants, in the order it returns them.
        assertEquals(Arrays.asList("Pizza House", "Grill Corner", "Desert Cafe"), names(a, 3));
        ((SearchView) a.findViewById(R.id.searchView)).setQuery("grill", true);
        // The lower-case query "grill" matches "Grill Corner", so the search ignores case.
        assertEquals(Arrays.asList("Grill Corner"), names(a, 1));
        ((SearchView) a.findViewById(R.id.searchView)).setQuery("", false);
        // filto opens the filter panel; chip 0 of its first list keeps two restaurants.
        a.findViewById(R.id.filto).performClick();
        chip(a, 0);
        assertEquals(Arrays.asList("Pizza House", "Grill Corner"), names(a, 2));
        a.findViewById(R.id.city).performClick();
        chip(a, 1);
        assertEquals(Arrays.asList("Grill Corner"), names(a, 1));
        // Per the note on the map test, choosing a country drops the city chosen before, so only
        // Desert Cafe is left rather than an empty list.
        a.findViewById(R.id.cuntry).performClick();
        chip(a, 1);
        assertEquals(Arrays.asList("Desert Cafe"), names(a, 1));
        a.findViewById(R.id.catgri).performClick();
        chip(a, 0);
        // A category chip that matches nothing leaves zero rows, which shows the empty box and the
        // no_result toast.
        names(a, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_box).getVisibility());
        assertEquals(a.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
        // Tapping filto again undoes the filters: all three rows return and the empty box hides.
        a.findViewById(R.id.filto).performClick();
        assertEquals(3, names(a, 3).size());
        assertEquals(View.GONE, a.findViewById(R.id.empty_box).getVisibility());
    }

    @Test
    public void anOpenRestaurantOpensItsMenuAndAClosedOneSaysSo() {
        MultiResturantsActivity a = landing();
        names(a, 3);
        // Desert Cafe is the closed restaurant: tapping it shows msg_rest and starts nothing.
        row(a, "Desert Cafe").performClick();
        assertEquals(a.getString(R.string.msg_rest), dialogText());
        assertEquals(null, started(a));
        // An open restaurant opens HomeActivity and stores its id and name as the current
        // restaurant in preferences.
        row(a, "Grill Corner").performClick();
        Intent home = started(a);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("2", Utility.getStringFromPref(a, "rest_id"));
        assertEquals("Grill Corner", Utility.getStringFromPref(a, "company"));
    }

    @Test
    public void aGuestIsAskedToLogInToLikeReviewOrSeeFavourites() {
        MultiResturantsActivity a = landing();
        names(a, 3);
        // As a guest, the like and review buttons each show the login-required SweetAlert.
        row(a, "Grill Corner").findViewById(R.id.like).performClick();
        assertEquals(a.getString(R.string.core_login_required), dialogText());
        // The reset clears the latest dialog so that dialogText waits for the dialog raised by the
        // review tap instead of reading the first one again.
        ShadowDialog.reset();
        row(a, "Grill Corner").findViewById(R.id.ratlin).performClick();
        assertEquals(a.getString(R.string.core_login_required), dialogText());
        a.findViewById(R.id.multi_rest_tab_fav).performClick();
        // The favourites tab asks the server without a token, and the reply ends in the Session
        // toast.
        ServerRule.settle(1500);
        assertEquals(a.getString(R.string.Session), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likingAddsToFavouritesAndUnlikingRemoves() throws Exception {
        // Pizza House is already a favourite of this customer on the server, so liking Grill
        // Corner makes two favourites.
        logIn();
        MultiResturantsActivity a = landing();
        names(a, 3);
        row(a, "Grill Corner").findViewById(R.id.like).performClick();
        ServerRule.settle(1000);
        a.findViewById(R.id.multi_rest_tab_fav).performClick();
        assertEquals(Arrays.asList("Pizza House", "Grill Corner"), names(a, 2));
        // Liking a restaurant that is already a favourite removes it; switching away and back
        // reloads the favourites list.
        row(a, "Pizza House").findViewById(R.id.like).performClick();
        ServerRule.settle(1000);
        a.findViewById(R.id.multi_rest_tab_rests).performClick();
        names(a, 3);
        a.findViewById(R.id.multi_rest_tab_fav).performClick();
        assertEquals(Arrays.asList("Grill Corner"), names(a, 1));
    }

    @Test
    public void aReviewIsKeptAndShown() throws Exception {
        logIn();
        // The controller is kept so that the activity can be backgrounded and brought back
        // mid-request.
        ActivityController<MultiResturantsActivity> c = Robolectric.buildActivity(MultiResturantsActivity.class).setup();
        MultiResturantsActivity a = c.get();
        names(a, 3);
        row(a, "Grill Corner").findViewById(R.id.ratlin).performClick();
        ServerRule.settle(200);
        // The review dialog is a framework fragment found by its tag.
        Review review = (Review) a.getFragmentManager().findFragmentByTag("sfsdf");
        // A one-element array lets the lambda record the callback's arguments.
        final String[] told = {null};
        // The rating is a float, so 4 reaches the listener as "4.0", giving "Great kofta 4.0".
        review.setOnItemSelectedListener((text, rating) -> told[0] = text + " " + rating);
        ((RatingBar) review.getDialog().findViewById(R.id.ratingBar3)).setRating(4);
        ((EditText) review.getDialog().findViewById(R.id.commet_edit)).setText("Great kofta");
        review.getDialog().findViewById(R.id.sendreat).performClick();
        // State is saved before the server replies, so the reply must be handled without a
        // fragment transaction failing on the stopped activity.
        c.pause().saveInstanceState(new Bundle()).stop(); // the reply comes while the app is in the background
        // The reply closes the review dialog even while the activity is stopped.
        ServerRule.await(() -> !review.isAdded());
        c.start().resume();
        assertEquals(a.getString(R.string.sent_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Great kofta 4.0", told[0]);
        ((SearchView) a.findViewById(R.id.searchView)).setQuery("grill", true);
        names(a, 1);
        // cment_revew opens the row's own review list, which loads from the server and must
        // include the new review.
        row(a, "Grill Corner").findViewById(R.id.cment_revew).performClick();
        final RecyclerView reviews = (RecyclerView) row(a, "Grill Corner").findViewById(R.id.cart_recycler_view);
        ServerRule.await(() -> reviews.getChildCount() > 0);
        boolean shown = false;
        for (int i = 0; i < reviews.getChildCount(); i++) {
            shown |= "Great kofta".equals(((TextView) reviews.getChildAt(i).findViewById(R.id.tv_rvew)).getText().toString());
        }
        assertTrue(shown);
    }

    @Test
    public void offersAreSearchedAndOpenTheirMeal() {
        MultiResturantsActivity a = landing();
        names(a, 3);
        // The offers tab fills the same list with meal rows, read through product_item_name_tv.
        a.findViewById(R.id.multi_rest_tab_offers).performClick();
        assertEquals(Arrays.asList("Pepperoni", "Chocolate Cake", "Mixed Grill"), names(a, 3));
        a.findViewById(R.id.filto).performClick();
        a.findViewById(R.id.catgri).performClick();
        // On the offers tab, category chip 1 keeps only Mixed Grill.
        chip(a, 1);
        assertEquals(Arrays.asList("Mixed Grill"), names(a, 1));
        a.findViewById(R.id.filto).performClick();
        names(a, 3);
        ((SearchView) a.findViewById(R.id.searchView)).setQuery("cake", true);
        names(a, 1);
        // An offer opens MealActivity with type "1" and the meal as an extra, and makes the
        // offer's restaurant (id 1) the current one.
        row(a, "Chocolate Cake").performClick();
        Intent meal = started(a);
        assertEquals(MealActivity.class.getName(), meal.getComponent().getClassName());
        assertEquals("1", meal.getStringExtra("type"));
        assertEquals("Chocolate Cake", ((Meal) meal.getSerializableExtra("meal")).getName());
        assertEquals("1", Utility.getStringFromPref(a, "rest_id"));
        ((SearchView) a.findViewById(R.id.searchView)).setQuery("nothing like this", true);
        names(a, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_box).getVisibility());
    }

    /** Each tab's list is put away (the phone's home key) or left while its reply is on the way. */
    @Test
    public void aListPutAwayOrLeftWhileLoadingTakesItsReply() {
        // Each tab is tried on a fresh activity in two ways: backgrounded while its request is
        // pending, then destroyed while a second request is pending.
        for (int tab : new int[] {R.id.multi_rest_tab_fav, R.id.multi_rest_tab_offers, R.id.multi_rest_tab_rests}) {
            ActivityController<MultiResturantsActivity> c = Robolectric.buildActivity(MultiResturantsActivity.class).setup();
            // Lets the landing list load first, so that only the tab's own request is pending when
            // the activity is stopped.
            ServerRule.settle(500);
            c.get().findViewById(tab).performClick();
            // Commits the tab's fragment now, so that it exists before the activity is stopped.
            c.get().getFragmentManager().executePendingTransactions();
            c.pause().saveInstanceState(new Bundle()).stop();
            ServerRule.settle(1000);
            c.start().resume();
            ServerRule.settle(100);
            // After coming back, no fragment tagged dfdf may remain; the reply that arrived in the
            // background has to remove it.
            assertEquals(null, c.get().getFragmentManager().findFragmentByTag("dfdf"));
            c.get().findViewById(tab).performClick();
            c.get().getFragmentManager().executePendingTransactions();
            // Destroyed before the second reply arrives; the settle afterwards lets the reply come
            // in, and the test only needs that to raise no exception.
            c.pause().stop().destroy();
            ServerRule.settle(1000);
        }
    }

    @Test
    public void theMapHasAMarkerPerRestaurantThatOpensIt() {
        // HomeActivity expects a current restaurant in preferences before it starts.
        Utility.addToPref(RuntimeEnvironment.getApplication(), "rest_id", "1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Drawer item 2 opens the restaurants map; the started intent is reused to build that
        // activity.
        drawer.performItemClick(null, 2, 2);
        Intent toMap = started(home);
        assertEquals(ViewMapRustActivity.class.getName(), toMap.getComponent().getClassName());
        ViewMapRustActivity a = Robolectric.buildActivity(ViewMapRustActivity.class, toMap).setup().get();
        final GoogleMap map = ((MapView) a.findViewById(R.id.mapView)).getMap();
        // Markers are added when the server's list arrives, one per restaurant.
        ServerRule.await(() -> map.getMarkers().size() == 3);
        assertEquals(3, map.getMarkers().size());
        Marker pizza = null, cafe = null;
        for (Marker m : map.getMarkers()) {
            Resturant r = (Resturant) m.getTag();
            // Each marker's tag is its Resturant, and the marker sits at the restaurant's parsed
            // latitude within 1e-4.
            assertEquals(Double.parseDouble(r.getLat()), m.getPosition().latitude, 1e-4);
            if (r.getName().equals("Pizza House")) {
                pizza = m;
            } else if (r.getName().equals("Desert Cafe")) {
                cafe = m;
            }
        }
        // Marker click shows the info window; clicking the window behaves like tapping the list
        // row, so the closed Desert Cafe shows msg_rest.
        map.performMarkerClick(cafe);
        assertEquals(cafe, map.getInfoWindowMarker());
        map.performInfoWindowClick(cafe);
        assertEquals(a.getString(R.string.msg_rest), dialogText());
        map.performMarkerClick(pizza);
        map.performInfoWindowClick(pizza);
        // The open Pizza House starts HomeActivity and becomes the current restaurant, id 1.
        assertEquals(HomeActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals("1", Utility.getStringFromPref(a, "rest_id"));
        ((SearchView) a.findViewById(R.id.searchView)).setQuery("cafe", true);
        assertTrue(ServerRule.await(() -> map.getMarkers().size() == 1));
        ((SearchView) a.findViewById(R.id.searchView)).setQuery("", false);
        // The filter menu item opens the same chip panel as the list screen and removes markers
        // that do not match.
        shadowOf(a).clickMenuItem(R.id.filter);
        chip(a, 0);
        a.findViewById(R.id.city).performClick();
        chip(a, 0);
        assertTrue(ServerRule.await(() -> map.getMarkers().size() == 1));
        a.findViewById(R.id.cuntry).performClick();
        chip(a, 1); // another country leaves the city of the first
        assertTrue(ServerRule.await(() -> map.getMarkers().size() == 1 && ((Resturant) map.getMarkers().get(0).getTag()).getName().equals("Desert Cafe")));
        assertEquals("Desert Cafe", ((Resturant) map.getMarkers().get(0).getTag()).getName());
        // Selecting the filter item a second time clears the filters and brings all three markers
        // back.
        shadowOf(a).clickMenuItem(R.id.filter);
        assertTrue(ServerRule.await(() -> map.getMarkers().size() == 3));
    }

    @Test
    public void aNotificationAlertOpensTheNotificationList() throws Exception {
        logIn();
        // The notification alert arrives as HomeActivity with the isnotfiy extra set to notfiy,
        // which puts Nofication_View in the container.
        Intent alert = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("isnotfiy", "notfiy");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, alert).setup().get();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof com.melnozo.menuapp.fragment.Nofication_View);
    }

    @Test
    public void trackingMapAsksForGpsThenOpensForTheOrder() throws Exception {
        logIn();
        MultiResturantsActivity a = landing();
        // With GPS off, viewMap must send the user to location settings before showing the
        // tracking map.
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        a.viewMap(a, "1");
        // The positive button of the GPS dialog starts the location settings screen for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.settle(100);
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // No tracking fragment is shown while GPS is still off.
        assertEquals(null, a.getFragmentManager().findFragmentByTag("dsf"));
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Returning from settings with GPS now on opens the tracking fragment, tagged dsf, with
        // the order id passed to viewMap.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        ServerRule.settle(500);
        assertEquals("1", a.getFragmentManager().findFragmentByTag("dsf").getArguments().getString("order_id"));
    }
}
