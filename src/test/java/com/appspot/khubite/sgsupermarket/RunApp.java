/*
 * Chains the real launch flow into one test with no assertions. Permissions and a GPS fix are set
 * first, so the splash screen and MainActivity run as on a device that allows both. The first
 * activity comes from the package's launch intent rather than a fixed name. Its finish is awaited
 * through SplashScreenActivityTest.finished, and MainActivity is then built from the intent it
 * started. setDeviceLocation is also used by StoreDetailActivityTest.
 */
package com.appspot.khubite.sgsupermarket;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import dataserver.DataServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its users do, against the stand-in servers: `mvn -q test -Dtest=RunApp`.
 * Prints the chain MainActivity shows and its ad titles, and saves each screen reached under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Started before any activity exists, so the splash screen's first load finds it running.
        DataServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setDeviceLocation(1.3508, 103.8485);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName with asSubclass turns the launcher's class name into an Activity type
        // Robolectric can build; a class that is not an Activity throws ClassCastException.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        save(splash, "splash");

        Intent next = SplashScreenActivityTest.finished(splash);
        // A null intent means the splash screen finished without starting anything, as it does
        // when its load fails, so the run stops with a note.
        if (next == null) {
            System.out.println("MainActivity was not started");
            return;
        }
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // findViewById returns the first match, so only the first row's poster is watched.
        final ImageView poster = (ImageView) main.findViewById(R.id.posterImageView);
        // Glide fades a loaded poster in over the placeholder
        TestViews.idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return poster.getDrawable() instanceof TransitionDrawable;
            }
        });
        System.out.println("Chain: " + ((Spinner) main.findViewById(R.id.storeSpinner)).getSelectedItem());
        System.out.println("Ads: " + TestViews.texts(main.findViewById(R.id.adsRecyclerView)));
        save(main, "main");
    }

    /** Gives the device a last known GPS location, as the phone would. */
    static void setDeviceLocation(double latitude, double longitude) {
        // Robolectric's LocationManager shadow returns this from getLastKnownLocation for GPS, the
        // provider MainActivity asks first.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static void save(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out window's size; a window with zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // A first frame starts the posters' fade-in; the one a second later shows them
        screen.draw(new Canvas(bitmap));
        // Advances the paused main looper's clock by one second, running the animation frames due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(bitmap));
        // FileOutputStream fails if target/ does not exist, and the quality of 100 has no effect
        // on lossless PNG.
        try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
