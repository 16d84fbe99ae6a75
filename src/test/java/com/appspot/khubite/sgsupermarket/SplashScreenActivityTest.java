/*
 * Checks the splash screen's load. With the network and the server up, it must gather ads and
 * stores for each known chain and start MainActivity with both maps. With no network, or with the
 * server stopped, it must toast the reason and start nothing. launch and finished are reused by
 * the other tests and by RunApp to get the intent MainActivity is started with.
 */
package com.appspot.khubite.sgsupermarket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.appspot.khubite.sgsupermarket.entity.SpecialAd;
import com.appspot.khubite.sgsupermarket.entity.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * The rule's server records requested paths; one test stops it to make the load fail.
     */
    @Rule
    public final TestViews.Servers servers = new TestViews.Servers();

    /** Launches the splash screen and waits until it has finished; gives the activity it started. */
    static Intent launch() throws Exception {
        // setup takes the activity through create, start and resume before the wait begins.
        return finished(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
    }

    /** Waits until the splash screen has finished its load; gives the activity it started. */
    static Intent finished(final Activity splash) throws Exception {
        TestViews.idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled until finish has been called, which the success and failure tests alike
                // reach.
                return splash.isFinishing();
            }
        });
        // Returns null when nothing was started, which is what both failure tests assert.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loadsEveryChainsAdsAndStoresThenOpensMain() throws Exception {
        Intent main = launch();

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        HashMap<String, ArrayList<SpecialAd>> adsMaps = (HashMap<String, ArrayList<SpecialAd>>) main.getSerializableExtra("adsMaps");
        HashMap<String, ArrayList<Store>> storeMaps = (HashMap<String, ArrayList<Store>>) main.getSerializableExtra("storeMaps");
        // The ads list also holds an ad of a chain the app does not know; it is left out
        assertEquals(7, adsMaps.size());
        assertEquals(7, storeMaps.size());
        for (Map.Entry<String, ArrayList<SpecialAd>> chain : adsMaps.entrySet()) {
            for (SpecialAd ad : chain.getValue()) {
                // Each ad must sit under its own chain's name.
                assertEquals(chain.getKey(), ad.getStore());
            }
        }
        assertEquals("Weekly Savings", adsMaps.get("FairPrice").get(0).getTitle());
        assertEquals("Fresh Picks", adsMaps.get("FairPrice").get(1).getTitle());
        assertEquals(1, adsMaps.get("Giant").size());
        // A known chain with no ads still has an empty list rather than a missing key; the store
        // map at the end is checked the same way.
        assertTrue(adsMaps.get("Prime").isEmpty());

        assertEquals(3, storeMaps.get("FairPrice").size());
        Store store = storeMaps.get("Giant").get(1);
        assertEquals("Giant VivoCity", store.getStoreName());
        // The postal code stays text, so its leading zero survives.
        assertEquals("098585", store.getLocation().getPostalCode());
        // A delta of 0 demands exactly the parsed double.
        assertEquals(103.8222, store.getLocation().getLng(), 0);
        assertTrue(storeMaps.get("Sheng Siong").isEmpty());
    }

    @Test
    public void withoutNetworkShowsTheInternetMessageAndStaysOut() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check report no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        assertNull(launch());
        assertEquals("Unable to connect to the Internet. Please check your connection settings and try again.", ShadowToast.getTextOfLatestToast());
        // No request reached the server, so the check happens before any load.
        assertEquals(0, servers.server.requests.size());
    }

    @Test
    public void withTheServerDownShowsTheServerMessageAndStaysOut() throws Exception {
        // Stopping the server before launch makes the load fail to connect; only the start of the
        // message is checked.
        servers.server.stop();

        assertNull(launch());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to connect to the server."));
    }
}
