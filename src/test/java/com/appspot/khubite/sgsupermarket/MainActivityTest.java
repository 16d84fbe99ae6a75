/*
 * Checks that MainActivity opens on the default chain and replaces the ad list when another chain
 * is picked. The intent carries two chains of ads parsed from JSON by TestViews.read, with empty
 * store lists, since only the ad list is exercised.
 */
package com.appspot.khubite.sgsupermarket;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.appspot.khubite.sgsupermarket.entity.SpecialAd;
import com.appspot.khubite.sgsupermarket.entity.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheDefaultChainsAdsThenTheChosenChains() throws Exception {
        HashMap<String, ArrayList<SpecialAd>> adsMaps = new HashMap<>();
        adsMaps.put("Giant", TestViews.read("[{'store':'Giant','title':'Giant Savers','dateRange':'3 Dec - 9 Dec'}]", SpecialAd.class));
        adsMaps.put("FairPrice", TestViews.read("[{'store':'FairPrice','title':'Weekly Deals','dateRange':'1 Dec - 7 Dec'},"
                + "{'store':'FairPrice','title':'Fresh Picks','dateRange':'5 Dec - 11 Dec'}]", SpecialAd.class));
        HashMap<String, ArrayList<Store>> storeMaps = new HashMap<>();
        storeMaps.put("Giant", new ArrayList<Store>());
        storeMaps.put("FairPrice", new ArrayList<Store>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("adsMaps", adsMaps).putExtra("storeMaps", storeMaps);

        // setup takes the activity through create and resume. Idling the main looper then lets the
        // spinner report its first selection, which sets the adapter.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        Spinner spinner = (Spinner) activity.findViewById(R.id.storeSpinner);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.adsRecyclerView);
        // With the two names sorted, the default chain takes position 0 and the other chain
        // position 1, which is chosen below.
        assertEquals("FairPrice", spinner.getSelectedItem());
        List<String> shown = TestViews.texts(list);
        // The list's contents are the failure message, so a miss prints what was found.
        assertTrue(shown.toString(), shown.containsAll(List.of("Weekly Deals", "1 Dec - 7 Dec", "Fresh Picks", "5 Dec - 11 Dec")));

        spinner.setSelection(1);
        shadowOf(getMainLooper()).idle();
        shown = TestViews.texts(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("Giant Savers", "3 Dec - 9 Dec")));
        // The earlier chain's ad must be gone, which shows the adapter was replaced rather than
        // added to.
        assertFalse(shown.contains("Weekly Deals"));
    }
}
