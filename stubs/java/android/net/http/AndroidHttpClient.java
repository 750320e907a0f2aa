// Stand-in for android.net.http.AndroidHttpClient, which android-all lacks: hands on to
// httpclient's DefaultHttpClient.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public final class AndroidHttpClient {
    /**
     * DefaultHttpClient keeps httpclient's defaults, so this stub follows redirects and sets no
     * timeouts, unlike Android's AndroidHttpClient, which turns redirects off and sets 60-second
     * timeouts.
     */
    private final DefaultHttpClient client = new DefaultHttpClient();

    private AndroidHttpClient(String userAgent) {
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        client.getConnectionManager().shutdown();
    }
}
