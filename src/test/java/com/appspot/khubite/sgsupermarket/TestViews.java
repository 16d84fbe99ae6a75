package com.appspot.khubite.sgsupermarket;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dataserver.DataServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests read off the screen and how they wait for the app's background work.
 */
final class TestViews {

    /** Starts the stand-in servers before each test and stops them after it. */
    static final class Servers extends ExternalResource {
        DataServer server;

        @Override
        protected void before() throws Exception {
            // Each test gets a fresh server on a new port, with an empty request list.
            server = DataServer.start();
        }

        @Override
        protected void after() {
            // Only this server stops; routing of the two hosts' URLs stays installed for the JVM.
            server.stop();
        }
    }

    /** Every text shown under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden views count too, since visibility is never checked.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Runs the main looper, its clock going on with the real one, until the condition holds, for at most ten seconds. */
    static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, so the limit holds however far idling moves the
        // looper's clock.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Runs tasks due within 20 ms of looper time, so delayed posts fire as well.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // Real time in which background threads and the server can answer.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** Loads the app through its splash screen and opens MainActivity with what it loaded. */
    static MainActivity openMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, SplashScreenActivityTest.launch()).setup().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** Lets the list catch up, then taps the view with the id in its row at the position. */
    static void tap(RecyclerView list, int position, int id) {
        // RecyclerView lays out rows in posted passes, so a row may be missing until those run.
        shadowOf(getMainLooper()).idle();
        // Counts attached rows only, so position matches the adapter position only while the list
        // is unscrolled.
        View row = list.getChildAt(position);
        (row.getId() == id ? row : row.findViewById(id)).performClick();
    }

    /** Waits until the activity's window shows the text, a snackbar's for instance. */
    static void waitForText(final Activity activity, final String text) throws Exception {
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }

    /** Reads a JSON array of the type as the app's loader does. */
    static <T> ArrayList<T> read(String json, Class<T> type) throws Exception {
        ObjectMapper om = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Single quotes become double, so {'a':'b'} reads as {"a":"b"}; an apostrophe inside a
        // value changes too.
        return om.readValue(json.replace('\'', '"'), om.getTypeFactory().constructCollectionType(ArrayList.class, type));
    }
}
