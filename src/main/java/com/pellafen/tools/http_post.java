/*
 * Sends a form POST, URL-encoded as UTF-8, to Main.webServerHost plus a path on a new thread and
 * routes the JSON reply to two listeners. A reply whose "code" is "1" passes its "data" string to
 * OnSuccess; any other code passes the top-level "msg" to OnFailed. Transport and JSON errors all
 * report one shared message. They then show a no-connection notice on the UI thread if
 * Main.haveInternet() finds no network. Listeners are called on the worker thread.
 */
package com.pellafen.tools;

import com.pellafen.Main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain, unencrypted POST. Each request has its own listeners, so concurrent requests report to
 * their own caller.
 */
public final class http_post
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
     * Both listeners must be set before Init, since the thread starts at once and calls them
     * without a null check.
     */
    public void Init(final String URL, final ArrayList<NameValuePair> params){

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpPost HttpRequest = new HttpPost(Main.webServerHost+URL);
                StringBuilder stringBuilder = new StringBuilder();
                try
                {
                    // UrlEncodedFormEntity percent-encodes names and values, so a value "a b&c" is
                    // sent as "a+b%26c".
                    HttpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));

                    HttpParams httpParameters = new BasicHttpParams();
                    // The same Main.http_timeout, in milliseconds, limits connecting and each
                    // socket read.
                    HttpConnectionParams.setConnectionTimeout(httpParameters,Main.http_timeout);
                    HttpConnectionParams.setSoTimeout(httpParameters, Main.http_timeout);
                    DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

                    HttpResponse httpResponse = httpClient.execute(HttpRequest);

                    // A status other than 200 reports "HttpStatusCode:" followed by the code.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                httpResponse.getEntity().getContent()));

                        String strResult = reader.readLine();
                        // Line breaks are dropped while joining, which JSON parsing does not need.
                        while (strResult != null){
                            stringBuilder.append(strResult);
                            strResult = reader.readLine();
                        }

                        JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                        // A reply without "code", or a non-"1" reply without "msg", throws
                        // JSONException and ends in the last catch.
                        String code = jsonObject.getString("code");
                        if(code.equals("1")){
                            m_OnSuccess.OnSuccess(jsonObject.getString("data"));
                        }else{
                            // Unlike the encrypted variant, the failure text is read from the
                            // top-level "msg" field, not from a nested object in "data".
                            String msg = jsonObject.getString("msg");
                            m_OnFailed.OnFailed(msg);
                        }
                    }else{
                        m_OnFailed.OnFailed("HttpStatusCode:" + httpResponse.getStatusLine().getStatusCode());
                    }
                }
                catch (ConnectTimeoutException e){
                    // ConnectTimeoutException and ClientProtocolException extend IOException, so
                    // they sit above its catch to be handled first. The timeout keeps its own
                    // message.
                    e.printStackTrace();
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
                    m_OnFailed.OnFailed("連線異常");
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
                    // ClientProtocolException, IOException and JSONException all report the same
                    // text, so a caller cannot tell them apart from the message.
                    m_OnFailed.OnFailed("連線異常");
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!Main.haveInternet()) {
                                Main.showmsg("無網路連線,請確任網路是否開啟");
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply also triggers the connectivity check, which shows its
                    // notice only when Main.haveInternet() reports no network.
                    m_OnFailed.OnFailed("連線異常");
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!Main.haveInternet()) {
                                Main.showmsg("無網路連線,請確任網路是否開啟");
                            }
                        }
                    });
                }
            }
        });
        thread.start();

    }
}
