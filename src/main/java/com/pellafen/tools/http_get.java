/*
 * Runs a GET on a new thread and reports the reply body as a plain string through two listeners.
 * The query string is appended as given after a "?", and the URL is used as passed, with no host
 * prefix. Transport errors report a short code to OnFailed. They then show a no-connection message
 * on the UI thread if Main.haveInternet() finds no network. Listeners themselves run on the worker
 * thread.
 */
package com.pellafen.tools;

import com.pellafen.Main;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * GET helper. Each request has its own listeners, so concurrent requests report to their own
 * caller.
 */
public final class http_get
{
    private OnPostSuccessListener m_OnSuccess = null;
    private OnPostFailedListener m_OnFailed = null;

    public void setOnSuccess(OnPostSuccessListener Listener){
        m_OnSuccess = Listener;
    }

    public void setOnFailed(OnPostFailedListener Listener){
        m_OnFailed = Listener;
    }

    /**
     * Set both listeners before calling Init, because the thread starts at once and calls them
     * without a null check.
     */
    public void Init(final String URL, final String params){

        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try{
                    // params is not encoded here, and an empty string yields a URL ending in "?".
                    // A malformed result makes HttpGet throw IllegalArgumentException, which is
                    // reported as "URIError".
                    HttpGet get = new HttpGet(URL + "?" + params);

                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters,Main.http_timeout);
                    HttpConnectionParams.setSoTimeout(httpParameters, Main.http_timeout);
                    DefaultHttpClient client = new DefaultHttpClient(httpParameters);

                    HttpResponse response = client.execute(get);


                    HttpEntity resEntity = response.getEntity();

                    // Any body of a 200 reply reaches OnSuccess, whether its length is declared or
                    // not (chunked); another status reports "HttpStatusCode:" and the code.
                    if (resEntity != null) {
                        if (response.getStatusLine().getStatusCode() == 200){
                            // EntityUtils.toString decodes with the charset the entity declares,
                            // falling back to ISO-8859-1 when none is given.
                            String result = EntityUtils.toString(resEntity);
                            m_OnSuccess.OnSuccess(result);
                        }else{
                            m_OnFailed.OnFailed("HttpStatusCode:" + response.getStatusLine().getStatusCode());
                        }
                    }else{
                        // A reply with no entity reports "IOError null" whatever its status.
                        m_OnFailed.OnFailed("IOError null");
                    }
                }catch (ConnectTimeoutException e){
                    e.printStackTrace();
                    // This catch comes before IOException, of which it is a subclass, so a timeout
                    // keeps its own message.
                    m_OnFailed.OnFailed("連線 TimeOut 3秒");
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!Main.haveInternet()) {
                                Main.showmsg("無網路連線,請確任網路是否開啟");
                            }
                        }
                    });

                }catch (ClientProtocolException e) {
                    e.printStackTrace();
                    // Also an IOException subclass, kept above the general catch for the
                    // "ClientError" code.
                    m_OnFailed.OnFailed("ClientError");
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!Main.haveInternet()) {
                                Main.showmsg("無網路連線,請確任網路是否開啟");
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    m_OnFailed.OnFailed("IOError");
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!Main.haveInternet()) {
                                Main.showmsg("無網路連線,請確任網路是否開啟");
                            }
                        }
                    });
                } catch (IllegalArgumentException e) {
                    // Only this branch skips the connectivity check.
                    e.printStackTrace();
                    m_OnFailed.OnFailed("URIError");
                }
            }
        });
        thread.start();

    }
}
