/*
 * Robolectric tests of the ad cards' share and view buttons, run through MainActivity as TestViews
 * opens it against the servers the Servers rule provides. Share must send the ad as plain text.
 * View must download the ad's PDF, or its image when there is no PDF, into external storage just
 * once, and open it through the FileProvider. Failures must ask for storage permission or show
 * why. saved() gives the path a download is expected to use, and nextStarted() waits for each
 * recorded activity start.
 */
package com.appspot.khubite.sgsupermarket;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsRecyclerViewAdapterTest {

    /** Its host name holds a hyphen and its path an underscore, which a download keeps as they are. */
    private static final String ADS = "http://data-host.example/sg_supermarket/";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each test's server records the paths it was asked for, which the tests count.
     */
    @Rule
    public final TestViews.Servers servers = new TestViews.Servers();

    @Before
    public void clearFileProviderRoots() throws Exception {
        // Each test is a new process on a new storage folder; FileProvider keeps its roots in a static cache
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection must open it before get(null) reads the static
        // value.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Gives the expected download path: a folder in external storage, then the absolute value of
     * the link's hashCode, then the extension. For example, a hashCode of -42 with ".pdf" gives
     * SGSupermarket/42.pdf.
     */
    private static File saved(String link, String extension) {
        return new File(Environment.getExternalStorageDirectory(), "SGSupermarket/" + Math.abs(link.hashCode()) + extension);
    }

    /**
     * Polls through TestViews.idleUntil until the application records a started activity.
     * getNextStartedActivity removes what it returns, so each call yields a different start. The
     * one-slot array carries the intent out of the anonymous Callable.
     */
    private Intent nextStarted() throws Exception {
        final Intent[] started = new Intent[1];
        TestViews.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    @Test
    public void shareSendsTheAdWithItsImageLinkOrElseItsPdfLink() throws Exception {
        MainActivity main = TestViews.openMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.adsRecyclerView);

        TestViews.tap(list, 0, R.id.shareButton);
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The default chain's first ad has an image link. The text is store, a colon, title, the
        // date range in parentheses, then the link.
        assertEquals("FairPrice: Weekly Savings (10 Dec - 16 Dec) " + ADS + "posters/fairprice_weekly.png", sent.getStringExtra(Intent.EXTRA_TEXT));

        ((Spinner) main.findViewById(R.id.storeSpinner)).setSelection(4);
        TestViews.tap(list, 0, R.id.shareButton);
        assertEquals("Giant: Giant Year End Sale (8 Dec - 21 Dec) " + ADS + "pdf/giant_year_end.pdf", nextStarted().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void viewDownloadsThePdfOrElseTheImageOnceAndOpensItThroughTheFileProvider() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = TestViews.openMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.adsRecyclerView);

        // Back hides the first ad's spinner and the second ad is opened while that download is held back
        PausedExecutorService background = new PausedExecutorService();
        // With AsyncTask work held in a paused executor, both downloads stay pending until runAll,
        // so the dialogs can be checked in between.
        ShadowPausedAsyncTask.overrideExecutor(background);
        TestViews.tap(list, 0, R.id.viewButton);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        TestViews.tap(list, 1, R.id.viewButton);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Runs both held downloads. The cancelled first one still completes and opens its PDF, and
        // the second opens its image.
        background.runAll();
        // Robolectric gives the activity started last first
        Intent image = nextStarted();
        assertEquals("image/*", image.getType());
        // The image is saved under the hash of its link with ".jpg", even though the link ends in
        // ".png".
        assertTrue(image.getDataString().endsWith(saved(ADS + "posters/fairprice_fresh.png", ".jpg").getName()));
        Intent opened = nextStarted();
        File pdf = saved(ADS + "pdf/fairprice_weekly.pdf", ".pdf");
        // The saved file must match the served PDF byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data-server/www/sg_supermarket/pdf/fairprice_weekly.pdf").toPath()), Files.readAllBytes(pdf.toPath()));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        // The content URI is the FileProvider authority, then the "ads" path name, then the saved
        // file's name.
        assertEquals("content://com.appspot.khubite.sgsupermarket.fileprovider/ads/" + pdf.getName(), opened.getDataString());
        // The second ad's progress dialog is gone once its file has opened.
        assertFalse(progress.isShowing());

        // Restores the default executor so the next tap runs without a manual runAll.
        ShadowPausedAsyncTask.overrideExecutor(null);
        TestViews.tap(list, 0, R.id.adsCardView);
        assertEquals(opened.getData(), nextStarted().getData());
        // Tapping the card opens the same URI, and the server has still been asked for the PDF
        // only once, so the saved file is reused.
        assertEquals(1, Collections.frequency(servers.server.requests, "/sg_supermarket/pdf/fairprice_weekly.pdf"));
    }

    @Test
    public void failuresAskForPermissionOrSayWhyAndKeepNoFile() throws Exception {
        MainActivity main = TestViews.openMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.adsRecyclerView);

        TestViews.tap(list, 0, R.id.viewButton);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Without the storage permission, the tap asks for it and requests nothing from the
        // server.
        assertFalse(servers.server.requests.contains("/sg_supermarket/pdf/fairprice_weekly.pdf"));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((Spinner) main.findViewById(R.id.storeSpinner)).setSelection(6);
        TestViews.tap(list, 0, R.id.viewButton);
        TestViews.waitForText(main, "Unable to download file");
        assertTrue(TestViews.texts(main.getWindow().getDecorView()).contains("RETRY"));
        assertFalse(saved(ADS + "posters/missing.png", ".jpg").exists());

        // checkActivities(true) makes a start with no matching activity fail, as it would on a
        // device. The PDF of the chain at position 1 then cannot open, and a message says so.
        shadowOf(app).checkActivities(true);
        ((Spinner) main.findViewById(R.id.storeSpinner)).setSelection(1);
        TestViews.tap(list, 0, R.id.viewButton);
        TestViews.waitForText(main, "Please install a PDF reader to open the file");
    }
}
