/*
 * Holds shared constant values: service addresses, store brand names, analytics keys, file types,
 * user-facing error messages and HTTP settings, grouped into nested static classes by topic. It
 * has no behaviour; other code reads these values directly.
 */
package com.appspot.khubite.sgsupermarket.commons;

/**
 * Contains all constants variable.
 */

public class Const {

    public static String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
    public static String FACEBOOK_URL = "https://www.facebook.com/example-page";

    /**
     * HOSTNAME ends with a slash and LOCATION_PATH has none at its start, so joining them as plain
     * strings gives exactly one separator between them.
     */
    public static final String HOSTNAME = "https://store-api.example/";
    public static final String LOCATION_PATH = "store/location";

    public static final String NORMAL_PORTRAIT = "normal_portrait";

    public static final String SERVER1 = "http://data-host.example/sg_supermarket/data_v1.json";

    /**
     * The directory name has a slash on both sides, so a base path and a file name can be joined
     * around it without adding separators.
     */
    public static final String STORAGE_DIRECTORY = "/SGSupermarket/";


    public static class FirebaseAnalytics {

        public static final String CONTENT_TYPE_STORE = "store";

        public static final String USER_PROPERTY_DEFAULT_STORE = "default_store";
    }

    public static class Store {

        public static final String COLD_STORAGE = "Cold Storage";
        /**
         * DEFAULT_STORE holds the same text as FAIRPRICE, so the default brand compares equal to
         * that brand's name.
         */
        public static final String DEFAULT_STORE = "FairPrice";
        public static final String FAIRPRICE = "FairPrice";
        public static final String FAIRPRICE_FINEST = "FairPrice Finest";
        public static final String FAIRPRICE_XTRA = "FairPrice Xtra";
        public static final String GIANT = "Giant";
        public static final String PRIME = "Prime";
        public static final String SHENG_SIONG = "Sheng Siong";
    }


    public static class FileType {

        /**
         * The wildcard subtype matches any image format, not only the JPG files named by JPG_EXT.
         */
        public static final String IMG_MIME = "image/*";

        public static final String JPG_EXT = ".jpg";
        public static final String PDF_EXT = ".pdf";

        // PDF
        public static final String PDF_MIME = "application/pdf";

    }

    public static class Message {

        public static final String NO_LOCATION_ERROR_MSG = "Location is not available";

        /**
         * The literals are joined at compile time into one sentence-by-sentence message, so each
         * piece needs its trailing space.
         */
        public static final String SERVER_ERROR_MSG = "Unable to connect to the server. " +
                "Please try again. " +
                "If problem still persists, contact our developer at support@store-app.example.";

        public static final String NO_INTERNET_ERROR_MSG = "Unable to connect to the Internet. " +
                "Please check your connection settings " +
                "and try again.";

        public static final String UNABLE_TO_DOWNLOAD_FILE_ERROR_MSG = "Unable to download file";

        public static final String UNABLE_TO_OPEN_PDF_FILE_ERROR_MSG = "Please install a PDF reader to open the file";

        public static final String UNABLE_TO_OPEN_EMAIL_CLIENT_ERROR_MSG = "Unable to send report";
    }


    public static class HttpParams {

        /**
         * 200 is the standard HTTP status code for a successful response.
         */
        public static final int SUCCESS = 200;

        public static final int TIME_OUT = 30000;
    }

}
