/*
 * Runs one GET in an AsyncTask: doGet keeps the listener and starts the task, and the body, read
 * whole as UTF-8, or null on any failure, reaches the listener on the main thread.
 */
package com.evranex.lztb.wxapi;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class SdkHttpTask extends AsyncTask<String, Void, String> {

    private SdkHttpListener listener;

    public SdkHttpTask(Context context) {
    }

    public void doGet(SdkHttpListener listener, String url) {
        this.listener = listener;
        execute(url);
    }

    @Override
    protected String doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            // The \\A delimiter makes the whole stream a single token; an empty body makes next()
            // throw, so it also ends as null.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        listener.onResponse(response);
    }

    @Override
    protected void onCancelled() {
        listener.onCancelled();
    }
}
