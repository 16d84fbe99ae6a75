/*
 * Drives the store screen from MainActivity's store button for the default chain. It checks list
 * order and distance labels, the map's camera and clustered markers, picking a store, recreation,
 * the report mail and the path with no location. Each test builds the detail screen from the
 * intent MainActivity really started, so MainActivity's distances and sorting are checked too.
 * Helpers fetch the map through getMapAsync, wait for cluster markers, and draw frames so the
 * sliding panel's animation can finish. locateDeviceInBishan must run before openStores, because
 * MainActivity reads the location when the button is clicked.
 */
package com.appspot.khubite.sgsupermarket;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailActivityTest {

    @Rule
    public final TestViews.Servers servers = new TestViews.Servers();

    /** Taps MainActivity's stores button for the default chain and opens the screen it starts. */
    private static ActivityController<StoreDetailActivity> openStores() throws Exception {
        MainActivity main = TestViews.openMain();
        // The click runs MainActivity's openStores at once, so the started intent is already
        // recorded without idling.
        main.findViewById(R.id.storeButton).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), started.getComponent().getClassName());
        // Returns the controller rather than the activity so a test can recreate it.
        return Robolectric.buildActivity(StoreDetailActivity.class, started).setup();
    }

    /**
     * getMapAsync calls back on the main looper; idling delivers the map into the one-slot array,
     * which stays null if the callback never ran.
     */
    private static GoogleMap map(StoreDetailActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Waits until the map shows as many markers as given; clustering adds them in the background. */
    private static void awaitMarkers(final GoogleMap map, final int count) throws Exception {
        TestViews.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares for equality, so the wait ends only at exactly the expected number of
                // markers.
                return map.getMarkers().size() == count;
            }
        });
    }

    /** Draws frames, as the screen does, until the panel rests in the state. */
    private static void settle(Activity activity, final SlidingUpPanelLayout panel, final PanelState state) throws Exception {
        final View screen = activity.getWindow().getDecorView();
        final Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        TestViews.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The canvas is reused and its pixels are discarded; the draw is needed only so
                // the panel's animation moves forward.
                screen.draw(canvas);
                return panel.getPanelState() == state;
            }
        });
    }

    /** Grants location and puts the device in Bishan, nearer Bishan North than Toa Payoh Central. */
    private static void locateDeviceInBishan() {
        // Fine location alone is enough, since MainActivity needs just one of the two permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RunApp.setDeviceLocation(1.3600, 103.8430);
    }

    @Test
    public void listsTheChainsStoresNearestFirstAndMarksThemOnTheMap() throws Exception {
        locateDeviceInBishan();
        StoreDetailActivity activity = openStores().get();

        List<String> shown = TestViews.texts(activity.findViewById(R.id.my_recycler_view));
        // Each card gives name, distance, address with a postal line, then its Report button. Near
        // stores show metres and far ones kilometres with two decimals, for example 130 M and 2.92
        // KM.
        assertEquals(List.of("FairPrice Bishan North", "130 M", "279 Bishan Street 24, #01-60\nSingapore 570279", "Report",
                "FairPrice Toa Payoh Central", "2.92 KM", "190 Lorong 6 Toa Payoh, #01-510\nSingapore 310190", "Report"), shown);

        GoogleMap map = map(activity);
        // Before any store is picked, the camera rests on a fixed centre at zoom 11.
        assertEquals(new LatLng(1.352083, 103.819836), map.getCameraPosition().target);
        assertEquals(11, map.getCameraPosition().zoom, 0);
        awaitMarkers(map, 3);
        List<String> markers = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            markers.add(marker.getTitle() + " / " + marker.getSnippet() + " / " + marker.getPosition());
        }
        // A marker's title is the store name, its snippet the address without the postal line, and
        // its position the store's coordinates.
        assertTrue(markers.toString(), markers.contains("FairPrice Bishan North / 279 Bishan Street 24, #01-60 / " + new LatLng(1.3594, 103.8420)));
    }

    @Test
    public void pickingAStoreZoomsOnItAndSurvivesRecreation() throws Exception {
        locateDeviceInBishan();
        ActivityController<StoreDetailActivity> controller = openStores();
        StoreDetailActivity activity = controller.get();
        GoogleMap map = map(activity);
        final SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.slidingLayout);
        // The panel is opened first so the collapse after a pick can be seen.
        panel.setPanelState(PanelState.EXPANDED);
        settle(activity, panel, PanelState.EXPANDED);

        // Taps the second card, the farther store.
        TestViews.tap((RecyclerView) activity.findViewById(R.id.my_recycler_view), 1, R.id.cardView);
        assertEquals("FairPrice Toa Payoh Central", ((TextView) activity.findViewById(R.id.selectedStoreTextView)).getText().toString());
        assertEquals(new LatLng(1.3343, 103.8490), map.getCameraPosition().target);
        // Picking a store names it, moves the camera onto it at zoom 18, and collapses the panel.
        assertEquals(18, map.getCameraPosition().zoom, 0);
        settle(activity, panel, PanelState.COLLAPSED);

        // recreate rebuilds the activity from saved state; the picked store and the collapsed
        // panel must both come back.
        activity = controller.recreate().get();
        assertEquals("FairPrice Toa Payoh Central", ((TextView) activity.findViewById(R.id.selectedStoreTextView)).getText().toString());
        assertEquals(PanelState.COLLAPSED, ((SlidingUpPanelLayout) activity.findViewById(R.id.slidingLayout)).getPanelState());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The toolbar's navigation button is an ImageButton child. Clicking each such child must
        // finish the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportOpensAMailOrSaysItCannot() throws Exception {
        locateDeviceInBishan();
        // No view holds focus here
        StoreDetailActivity activity = openStores().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);

        TestViews.tap(list, 0, R.id.reportButton);
        // With no mail app installed, the report tap shows that it cannot send.
        TestViews.waitForText(activity, "Unable to send report");

        // Registers a made-up activity that answers ACTION_SENDTO for mailto in the default
        // category, so the report intent resolves.
        ComponentName mail = new ComponentName("mail.app", "mail.app.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        TestViews.tap(list, 0, R.id.reportButton);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:report@mail.example", sent.getDataString());
        // The mailto data and the subject must match exactly.
        assertEquals("Report Location", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void withoutLocationTheStoresOpenAsTheyCameAndTheMapAsksForPermission() throws Exception {
        // With no permission granted, MainActivity finds no location, shows a toast, and passes
        // the stores on unsorted.
        StoreDetailActivity activity = openStores().get();

        assertEquals("Location is not available", ShadowToast.getTextOfLatestToast());
        // The stores keep the order they came in, so a store other than the nearest one leads the
        // list.
        assertEquals("FairPrice Toa Payoh Central", TestViews.texts(activity.findViewById(R.id.my_recycler_view)).get(0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Idling lets the screen ask for fine location itself, and no markers are placed while the
        // permission is missing.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        GoogleMap map = map(activity);
        assertEquals(0, map.getMarkers().size());

        locateDeviceInBishan();
        // The result is fed in the way the permission dialog would send it. Fine granted with
        // coarse denied is enough for the markers to appear.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        awaitMarkers(map, 3);
    }
}
