/*
 * Checks in the background whether a version string published at a URL differs from the one the
 * app passed in. execute(url) posts to that URL, scans each line of the reply for a
 * softwareVersion entry and keeps the last match. onPostExecute then reports to the listener on
 * the UI thread. The listener receives "false" when the versions differ, and "true" when they
 * match or nothing could be read.
 */
package com.pellafen.tools;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;

public class CheckVersionAsyncTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Static, so one listener is shared by every instance and the last one set receives the result
     * of each task.
     */
    private static OnPostSuccessListener m_OnSuccess = null;
    public void setOnSuccess(OnPostSuccessListener Listener){
        m_OnSuccess = Listener;
    }

    Context context;
    String oldVersion;
    String currentVersion;

    public CheckVersionAsyncTask(Context c, String currentVersion){
        this.context = c;
        // The installed version goes into oldVersion; currentVersion stays null until a reply line
        // matches.
        this.oldVersion = currentVersion;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        Boolean haveNewVer = false;

        String url = params[0];
        HttpPost HttpRequest = new HttpPost(url);

        AndroidHttpClient mHttpClient = AndroidHttpClient.newInstance("android");

        BufferedReader reader = null;

        try {

            HttpResponse response = mHttpClient.execute(HttpRequest);

            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            String line;
            // For a line holding "softwareVersion": "1.3", \W* skips the colon, space and quote,
            // and group 1 captures 1.3.
            Pattern p = Pattern.compile("\"softwareVersion\"\\W*([\\d\\.]+)");

            while ((line = reader.readLine()) != null) {
                Matcher matcher = p.matcher(line);
                if (matcher.find()) {
                    currentVersion  = matcher.group(1);
                }
            }

            // This is a plain string comparison, so "1.2" against "1.2.0" counts as new.
            if(currentVersion != null){
                if(!currentVersion.equals(oldVersion)){
                    haveNewVer = true;
                }
            }else{
                haveNewVer = false;
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            haveNewVer = false;
        } catch (IOException e) {
            e.printStackTrace();
            haveNewVer = false;
        } finally {
            try {
                if (mHttpClient != null){ mHttpClient.close();}
                if (reader!= null)     {reader.close();}
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return haveNewVer;
    }

    @Override
    protected void onPostExecute(Boolean haveNewVer) {
        super.onPostExecute(haveNewVer);
        if(haveNewVer) {
            if(m_OnSuccess != null){
                m_OnSuccess.OnSuccess("false");
            }
        }
        else
        {
            if(m_OnSuccess != null){
                m_OnSuccess.OnSuccess("true");
            }

        }
    }
}
