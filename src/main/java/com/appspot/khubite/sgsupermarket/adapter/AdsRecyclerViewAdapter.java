/*
 * Binds a list of special ads to cards showing title, date range and poster image, and turns taps
 * on them into actions. Share sends plain text built from the ad itself. View and card taps go
 * through openFile, which checks storage permission, chooses the PDF link or else the image link,
 * and names a local file after that URL before starting DownloadFileTask. The task downloads only
 * when that file is not already there, then opens it through a FileProvider URI in another app. On
 * failure it shows a Snackbar whose RETRY runs the task again. The adapter fields url, fileType,
 * file, directory, downloadTask and progressDialog carry state between openFile, the task and the
 * Snackbar.
 */
package com.appspot.khubite.sgsupermarket.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appspot.khubite.sgsupermarket.AdsRecyclerViewHolder;
import com.appspot.khubite.sgsupermarket.R;
import com.appspot.khubite.sgsupermarket.commons.Const;
import com.appspot.khubite.sgsupermarket.entity.SpecialAd;
import com.bumptech.glide.Glide;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

/**
 * Adapter containing list of ads data set
 */
public class AdsRecyclerViewAdapter extends RecyclerView.Adapter<AdsRecyclerViewHolder> {
    /*
     * Data set
     */
    private ArrayList<SpecialAd> adsList;

    /*
     * Context is to obtain resources
     */
    private Context context;

    /*
     * ProgressDialog to show download progress
     */
    private ProgressDialog progressDialog;

    /*
     * Download task
     */
    private AsyncTask downloadTask;

    /*
     * Folder for storing files
     */
    private File directory;

    /*
     * File
     */
    private File file;

    /*
     * Url, file type and hashcode (File name)
     */
    private String url, hashCode, fileType;
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    /**
     * The list is kept by reference, so changes the caller makes to it show at the next bind. The
     * context is cast to Activity for permission requests, dialogs and Snackbars, so it must be
     * one.
     */
    public AdsRecyclerViewAdapter(Context context, ArrayList<SpecialAd> adsList) {
        this.adsList = adsList;
        this.context = context;
    }

    @Override
    public AdsRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.ads_item_layout, parent, false);
        return new AdsRecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AdsRecyclerViewHolder holder, final int position) {
        // position is captured by the listeners below, so the view and card taps open the ad that
        // was bound here.
        final SpecialAd currentAd = adsList.get(position);

        holder.titleTextView.setText(currentAd.getTitle());
        holder.descTextView.setText(currentAd.getDateRange());

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // NEW_TASK lets startActivity work even when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String sharedText;
                sharedText = currentAd.getStore() + ": " + currentAd.getTitle() + " (" + currentAd.getDateRange() + ") ";
                // Ads with an image share the image link, and the rest share the PDF link.
                sharedText = sharedText + (currentAd.getImgLink() == null ? currentAd.getPdfLink() : currentAd.getImgLink());
                intent.putExtra(Intent.EXTRA_TEXT, sharedText);
                intent.setType("text/plain");
                context.startActivity(intent);
            }
        });

        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile(position);
            }
        });

        holder.adsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile(position);
            }
        });

        // The placeholder drawable shows until Glide has loaded the image link, which is cropped
        // to fill the poster view.
        Glide.with(context)
                .load(currentAd.getImgLink())
                .placeholder(R.drawable.placeholder)
                .centerCrop()
                .into(holder.posterImageView);
    }

    @Override
    public int getItemCount() {
        return adsList.size();
    }

    /**
     * The Snackbar is posted to the UI thread, so this may be called from any thread. RETRY builds
     * a new task from the adapter's current url, fileType and file, which belong to the last ad
     * opened.
     */
    private void showErrorMessage(final String errorMessage) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(((Activity) context).findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG)
                        .setAction("RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadTask = new DownloadFileTask().execute();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Methods to check for write permission. If permission is not granted, a window will be shown to prompt for
     * permission
     *
     * @return True if permission check passes, false otherwise
     */
    private boolean isStoragePermissionGranted() {
        // Below Android M the permission is granted at install, so the check always passes. On M
        // and later, a missing grant starts a request with code 1 and returns false, so that tap
        // downloads nothing and the user has to tap again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * Method to open file
     *
     * @param position Position of the file to be opened
     */
    private void openFile(int position) {
        if (isStoragePermissionGranted()) {
            // The download task copies the fields set here when it is made, so a later open does
            // not change what a running download uses.
            directory = new File(Environment.getExternalStorageDirectory() + "/SGSupermarket/");
            // The PDF link wins whenever it is set, so the image is downloaded only for ads
            // without one.
            if (adsList.get(position).getPdfLink()==null){
                url = adsList.get(position).getImgLink();
                // The file name is the absolute String hash of the URL, so the same link always
                // maps to the same file, and that file serves as the cache checked in
                // doInBackground.
                hashCode = String.valueOf(Math.abs(url.hashCode()));
                fileType = "image/*";
                file = new File(Environment.getExternalStorageDirectory() + "/SGSupermarket/" + hashCode + ".jpg");
            } else {
                url = adsList.get(position).getPdfLink();
                hashCode = String.valueOf(Math.abs(url.hashCode()));
                fileType = "application/pdf";
                file = new File(Environment.getExternalStorageDirectory() + "/SGSupermarket/" + hashCode + ".pdf");
            }
            // The running task is stored so the dialog's Cancel button can reach it.
            downloadTask = new DownloadFileTask().execute();
        }
    }

    /**
     * Task to download files
     */
    private class DownloadFileTask extends AsyncTask<Void, Integer, Void> {

        /**
         * error becomes true on the first setErrorMessage call. onPostExecute uses it to choose
         * between opening the file and showing the message.
         */
        private String errorMessage = "";
        private boolean error = false;
        /**
         * These are copied when the task is created. A later openFile call therefore changes
         * nothing in a download already running.
         */
        private final String url = AdsRecyclerViewAdapter.this.url, fileType = AdsRecyclerViewAdapter.this.fileType;
        private final File file = AdsRecyclerViewAdapter.this.file;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Set up progress dialog
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each task replaces the shared dialog, and onPostExecute dismisses whichever
                    // one the field holds at that time.
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("Downloading...");
                    progressDialog.setCancelable(true);
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (downloadTask != null) {
                                // cancel(true) interrupts the worker thread, which the read loop
                                // checks. Deleting the partial file keeps it from being taken for
                                // a finished download on the next open.
                                downloadTask.cancel(true);
                                if (file != null && file.exists())
                                    file.delete();
                                progressDialog.dismiss();
                            }
                        }
                    });
                    progressDialog.show();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (!directory.exists())
                    directory.mkdirs();

                // An existing file counts as complete, so nothing is fetched and onPostExecute
                // opens it straight away.
                if (!file.exists()) {
                    // The empty file is created before connecting, so each failure path below
                    // deletes it rather than leaving it behind as a cache hit.
                    file.createNewFile();
                    // Encode unsafe characters
                    URL downloadURL = new URI(url.replace(" ", "%20")
                            .replace("\"", "%22")
                            .replace("<", "%3C")
                            .replace(">", "%3E")
                            .replace("{", "%7B")
                            .replace("}", "%7D")
                            .replace("~", "%7E")).toURL();
                    // The same timeout from Const applies to connecting and to each read.
                    HttpURLConnection urlConnection = (HttpURLConnection) downloadURL.openConnection();
                    urlConnection.setReadTimeout(Const.HttpParams.TIME_OUT);
                    urlConnection.setConnectTimeout(Const.HttpParams.TIME_OUT);

                    // Only a 200 response is written to disk. Any other code, redirects included,
                    // drops the file and records an error.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        InputStream inputStream = urlConnection.getInputStream();
                        BufferedInputStream bis = new BufferedInputStream(inputStream, 8 * 1024);

                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        byte[] buffer = new byte[8 * 1024];
                        int bufferLength = 0;
                        // The stream is copied in 8 KB chunks. Thread.interrupted clears the flag
                        // and ends the loop after a cancel, and onCancelled deletes the partial
                        // file.
                        while ((bufferLength = bis.read(buffer)) != -1) {
                            if (!Thread.interrupted()) {
                                fileOutputStream.write(buffer, 0, bufferLength);
                            } else
                                break;
                        }
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        bis.close();
                    } else {
                        // Do not keep an empty file as a cached download
                        file.delete();
                        setErrorMessage("Unable to download file");
                    }
                    // The connection is released on both the success and the non-200 paths. An
                    // exception skips this and goes to the catch below.
                    urlConnection.disconnect();

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, from a malformed URL to an I/O failure, removes the file and sets
                // the generic message, unless an earlier message was already set.
                if (file != null && file.exists())
                    file.delete();
                setErrorMessage("Unable to download file");
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before either outcome, so a viewer or Snackbar never appears
            // under it.
            progressDialog.dismiss();
            if (!error) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority is the package name plus ".fileprovider", and it has to match the
                // FileProvider declared for the app, or getUriForFile throws.
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file), fileType);
                // The read grant lets the receiving app open the content URI without storage
                // permission of its own.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    // When no installed app handles the MIME type, the message is set here and
                    // shown through the same Snackbar with RETRY.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    setErrorMessage("Please install a PDF reader to open the file");
                    showErrorMessage(errorMessage);
                }
            } else {
                showErrorMessage(errorMessage);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // After cancel(true), AsyncTask calls this instead of onPostExecute, so no viewer
            // opens and any partial file is removed.
            if (file != null && file.exists())
                file.delete();
        }

        /**
         * Set error message
         *
         * @param message Error message
         */
        private void setErrorMessage(String message) {
            // The first message is kept and later calls are ignored, so an earlier failure's text
            // is not overwritten.
            if (!error) {
                this.errorMessage = message;
                error = true;
            }
        }
    }
}
