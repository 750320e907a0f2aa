/*
 * Sends an encrypted form POST to Main.webServerHost plus a path, and reports the decrypted JSON
 * reply through two listeners. Init builds the request thread but only parks it in m_Pending; Init
 * and each listener setter call startWhenReady, which starts it once all three are in place. Every
 * parameter value is AES-encrypted with Main's key and IV except those whose name contains "IMG".
 * The whole reply body is decrypted before parsing. Listeners run on the worker thread, not the UI
 * thread.
 */
package com.pellafen.tools;

import com.pellafen.Main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public final class aes_http_post
{
    /**
     * Every outcome calls one of the listeners without a null check, so the request starts only
     * once Init has run and both listeners are set, in whichever order the caller does it.
     */
    private OnPostSuccessListener m_OnSuccess = null;
    private OnPostFailedListener m_OnFailed = null;
    private Thread m_Pending = null;

    public void setOnSuccess(OnPostSuccessListener Listener){
        m_OnSuccess = Listener;
        startWhenReady();
    }
    public void setOnFailed(OnPostFailedListener Listener){
        m_OnFailed = Listener;
        startWhenReady();
    }

    /**
     * Synchronized so concurrent setters cannot both start the thread. Clearing m_Pending after
     * start stops a later setter call from calling start() again, which Thread rejects with
     * IllegalThreadStateException.
     */
    private synchronized void startWhenReady(){
        if (m_Pending != null && m_OnSuccess != null && m_OnFailed != null) {
            m_Pending.start();
            m_Pending = null;
        }
    }

    public void Init(final String URL, final ArrayList<NameValuePair> params){

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpPost HttpRequest = new HttpPost(Main.webServerHost+URL);
                StringBuilder stringBuilder = new StringBuilder();
                try
                {
                    //初始化解密成你要的AES 規則與 IV
                    AES mAES = new AES(Main.AES_key, Main.AES_iv);

                    // 名稱含 IMG 的參數不加密，其餘參數以 AES 加密
                    for(int i = 0; i < params.size(); i++){
                        // The match is case-sensitive and may fall anywhere in the name, so both
                        // "IMG1" and "CAR_IMG" stay plain. Entries are replaced in the caller's
                        // own list, which therefore holds encrypted values once the request has
                        // run.
                        if(params.get(i).getName().indexOf("IMG") != -1){
                            params.set(i, new BasicNameValuePair(params.get(i).getName(), params.get(i).getValue()));

                        }else {
                            params.set(i, new BasicNameValuePair(params.get(i).getName(), mAES.encrypt(params.get(i).getValue())));
                        }
                    }

                    // 加入Timeout
                    HttpParams httpParameters = new BasicHttpParams();
                    // Main.http_timeout, in milliseconds, bounds both connecting and each wait for
                    // data.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, Main.http_timeout);
                    HttpConnectionParams.setSoTimeout(httpParameters, Main.http_timeout);
                    DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

                    HttpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
                    HttpResponse httpResponse = httpClient.execute(HttpRequest);

                    // Any status other than 200 reports "HttpStatusCode:" plus the code, for
                    // example "HttpStatusCode:404", without reading the body.
                    if (httpResponse.getStatusLine().getStatusCode() == 200)
                    {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

                        //取得回傳的字串
                        String strResult = reader.readLine();

                        //整串加起來
                        while (strResult != null){
                            // Lines are joined with no separator, so the ciphertext reaches
                            // decrypt without line breaks.
                            stringBuilder.append(strResult);
                            strResult = reader.readLine();
                        }

                        // 解密字串（需要有配合AES類別內的decrypt功能）
                        String rtnstr  = mAES.decrypt(stringBuilder.toString());


                        //JSON 解析
                        JSONObject jsonObject = new JSONObject(rtnstr);

                        // A code of "1" hands the raw "data" string to OnSuccess. Any other code
                        // expects "data" to hold a JSON object whose sMSG goes to OnFailed. A
                        // missing field ends in the JSONException branch.
                        String code = jsonObject.getString("code");
                        if(code.equals("1")){ // success
                            m_OnSuccess.OnSuccess(jsonObject.getString("data"));
                        }else{ // failed
                            JSONObject dataMsg = new JSONObject(jsonObject.getString("data"));
                            String msg = dataMsg.getString("sMSG");
                            m_OnFailed.OnFailed(msg);
                        }
                    }
                    else
                    {
                        m_OnFailed.OnFailed("HttpStatusCode:" + httpResponse.getStatusLine().getStatusCode());
                    }
                }
                catch (ClientProtocolException e)
                {
                    e.printStackTrace();
                    // Only this branch posts the no-connection message, and only when
                    // Main.haveInternet() reports no network; OnFailed is still called from the
                    // worker thread.
                    Main.tmpavity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!Main.haveInternet()) {
                                Main.showmsg("無網路連線,請確任網路是否開啟");
                            }
                        }
                    });
                    m_OnFailed.OnFailed("ClientError");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    m_OnFailed.OnFailed("JsonError");
                }
                catch (ConnectTimeoutException e)
                {
                    // ConnectTimeoutException, ClientProtocolException and
                    // UnsupportedEncodingException all extend IOException, so they must stay above
                    // the IOException catch to keep their own messages.
                    e.printStackTrace();
                    m_OnFailed.OnFailed("連線 TimeOut 3秒");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                    m_OnFailed.OnFailed("UnsupportedEncodingError");
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    m_OnFailed.OnFailed("無網路連線,請確任網路是否開啟");
                }
            }
        });
        m_Pending = thread;
        startWhenReady();
    }
}
