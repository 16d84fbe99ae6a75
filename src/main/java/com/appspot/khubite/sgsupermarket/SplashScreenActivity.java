/*
 * Loads ad data and per-chain store locations in the background while the splash layout shows,
 * then either opens MainActivity with both results or shows a toast, and finishes in either case.
 * preFetchData relies on AsyncTask order: onPreExecute seeds the chain maps and the ad source list
 * on the UI thread, doInBackground downloads and groups the data, and onPostExecute decides where
 * to go. The activity fields are the state shared between those stages. setErrorMessage records
 * only the first failure, and once an error is recorded the grouping and location lookups are
 * skipped.
 */
package com.appspot.khubite.sgsupermarket;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.appspot.khubite.sgsupermarket.commons.Const;
import com.appspot.khubite.sgsupermarket.commons.InternetConnectionUtil;
import com.appspot.khubite.sgsupermarket.entity.SpecialAd;
import com.appspot.khubite.sgsupermarket.entity.Store;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashScreenActivity extends AppCompatActivity {

    private Activity activity;
    /**
     * Replaced whole by the parsed list from a source that returns any ads; it starts empty so the
     * grouping loop and the size check in onPostExecute still work when nothing was read.
     */
    private ArrayList<SpecialAd> specialAdList = new ArrayList<>();
    /**
     * Keyed by chain name; initialize() gives it seven keys with empty lists, and only ads whose
     * store matches one of those keys are added. It is sent to MainActivity as an extra.
     */
    private HashMap<String, ArrayList<SpecialAd>> adsMaps = new HashMap<>();
    /**
     * Has the same seven keys; a chain keeps its empty list unless its location lookup returns at
     * least one store.
     */
    private HashMap<String, ArrayList<Store>> storeMaps = new HashMap<>();
    /**
     * Ad sources are tried in order until one parses to a non-empty list; filled in onPreExecute
     * and cleared in unInitialize.
     */
    private List<URL> urlList = new ArrayList<>();

    /**
     * Written on the background thread and read in onPostExecute; once set to true it is never
     * reset.
     */
    private boolean error = false;
    private String errorMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        activity = this;

        new preFetchData().execute();
    }

    /**
     * Reads one char at a time until read() returns -1, so the whole body is held in memory; the
     * caller closes the reader.
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    /**
     * The three callbacks depend on AsyncTask running onPreExecute before doInBackground, and
     * onPostExecute after it, both on the UI thread.
     */
    private class preFetchData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            //Extract data from source json
            if (InternetConnectionUtil.isInternetAccessible(activity)) {

                // A source that fails or parses to an empty list moves on to the next one, but a
                // failure still sets the error flag, which then skips the grouping below.
                for (URL url : urlList) {
                    try {
                        InputStream in = url.openStream();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
                        String jsonText = readAll(rd);
                        rd.close();
                        ObjectMapper om = new ObjectMapper();
                        // JSON properties with no matching field in SpecialAd are ignored rather
                        // than failing the parse.
                        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        specialAdList = (ArrayList<SpecialAd>) om.readValue(jsonText, new TypeReference<List<SpecialAd>>() {
                        });

                        if (specialAdList != null && specialAdList.size() > 0) {
                            break;
                        }

                    } catch (Exception e) {
                        setErrorMessage("Unable to connect to the server. Please try again. If problem still persists, contact our developer at support@example.com.");
                    }
                }

            } else {
                setErrorMessage("Unable to connect to the Internet. Please check your connection settings and try again.");
            }

            //Manipulating data for display
            if (!error) {
                // For example, an ad with store "Giant" is appended to adsMaps["Giant"], and each
                // list keeps the order of the source.
                for (SpecialAd specialAd : specialAdList) {
                    String storeName = specialAd.getStore();
                    // initialize() created a list for every chain; an ad whose store name is not
                    // one of those keys is left out.
                    if (adsMaps.containsKey(storeName)) {
                        adsMaps.get(storeName).add(specialAd);
                    }
                }

                // One location request per chain key, seven in all, made one after another; a
                // non-success status leaves that chain's empty list in place without setting the
                // error.
                for (Map.Entry<String, ArrayList<SpecialAd>> entry : adsMaps.entrySet()) {
                    String key = entry.getKey();
                    try {
                        // The chain name is URL-encoded, so "Sheng Siong" is sent as
                        // "Sheng+Siong".
                        String link = "https://store-service.example/store/location?name=" + URLEncoder.encode(key, "UTF-8");
                        HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
                        // A 30 second connect timeout; no read timeout is set.
                        conn.setConnectTimeout(Const.HttpParams.TIME_OUT);
                        conn.connect();
                        if (conn.getResponseCode() == Const.HttpParams.SUCCESS) {
                            BufferedReader jsonResponse = new BufferedReader(new InputStreamReader((conn.getInputStream()), "UTF-8"));
                            // Only the first line of the body is parsed, so the JSON array must
                            // arrive on a single line.
                            String jsonText = jsonResponse.readLine();
                            jsonResponse.close();
                            ObjectMapper om = new ObjectMapper();
                            om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            ArrayList<Store> storeArrayList = (ArrayList<Store>) om.readValue(jsonText, new TypeReference<List<Store>>() {
                            });
                            if (storeArrayList != null && storeArrayList.size() > 0) {
                                storeMaps.put(key, storeArrayList);
                            }
                        }
                        conn.disconnect();
                    } catch (IOException e) {
                        setErrorMessage("Unable to connect to the server. Please try again. If problem still persists, contact our developer at support@example.com.");
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Must run before doInBackground: it supplies the chain keys used for grouping and the
            // only ad source.
            initialize();
            try {
                urlList.add(new URL("http://data-host.example/sg_supermarket/data_v1.json"));
            } catch (MalformedURLException e) {
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Success needs no recorded error and at least one ad; a chain whose lookup returned a
            // non-success status still counts as success, with an empty store list.
            if (!error && specialAdList != null && specialAdList.size() > 0) {
                Intent in = new Intent(SplashScreenActivity.this, MainActivity.class);
                // Both HashMaps go as Serializable extras, so their SpecialAd and Store contents
                // must be serializable for the intent to be delivered.
                in.putExtra("adsMaps", adsMaps);
                in.putExtra("storeMaps", storeMaps);
                startActivity(in);

            } else {
                showErrorMessageDialog(errorMessage);
            }
            // Clears only the ad list and the source list; the two maps handed to the intent are
            // left intact.
            unInitialize();

            finish();
        }
    }

    /**
     * onPostExecute already runs on the UI thread; going through runOnUiThread lets the toast be
     * raised from any thread.
     */
    private void showErrorMessageDialog(final String errorMessage) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The first message wins; later failures in the same run are not recorded.
     */
    private void setErrorMessage(String errorMessage) {
        if (!error) {
            error = true;
            this.errorMessage = errorMessage;
        }
    }

    /**
     * Both maps get the same seven chain names, which decide which ads are kept and which chains
     * get a location lookup.
     */
    private void initialize() {
        adsMaps.put("Cold Storage", new ArrayList<SpecialAd>());
        adsMaps.put("FairPrice", new ArrayList<SpecialAd>());
        adsMaps.put("FairPrice Xtra", new ArrayList<SpecialAd>());
        adsMaps.put("FairPrice Finest", new ArrayList<SpecialAd>());
        adsMaps.put("Giant", new ArrayList<SpecialAd>());
        adsMaps.put("Prime", new ArrayList<SpecialAd>());
        adsMaps.put("Sheng Siong", new ArrayList<SpecialAd>());

        storeMaps.put("Cold Storage", new ArrayList<Store>());
        storeMaps.put("FairPrice", new ArrayList<Store>());
        storeMaps.put("FairPrice Xtra", new ArrayList<Store>());
        storeMaps.put("FairPrice Finest", new ArrayList<Store>());
        storeMaps.put("Giant", new ArrayList<Store>());
        storeMaps.put("Prime", new ArrayList<Store>());
        storeMaps.put("Sheng Siong", new ArrayList<Store>());
    }

    private void unInitialize() {
        specialAdList.clear();
        urlList.clear();
    }

}
