// Stand-in for the app's backend (its own server can't be had): a small HTTP server on this
// machine that speaks aes_http_post's protocol. Form fields arrive AES-encrypted, but those whose
// name holds "IMG"; the reply is the encrypted JSON {"code":"1","data":{"data":[rows]}}, or another
// code with data.sMSG. WS_SQL_AES.php picks its call by SVC_ID (stray spaces ignored); the other
// .php paths are calls of their own. Data lives in memory, seeded only with a brand/model list.
package backend;

import com.pellafen.Main;
import com.pellafen.tools.AES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    /** A call's refusal, sent as code "0" with data.sMSG. */
    static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    interface Call {
        JSONArray run(JSONObject in, Map<String, String> form) throws Refused, JSONException;
    }

    private final HttpServer http;
    private final AES aes = new AES(Main.AES_key, Main.AES_iv);
    private final Map<String, Call> calls = new HashMap<>();

    /** Brands and their models: {M_NO, M_NAM, D_NO, D_NAM} rows, grouped by brand. */
    final List<JSONObject> models = new ArrayList<>();
    /** Members, by MB_SEQ. */
    final Map<String, JSONObject> members = new LinkedHashMap<>();
    /** Every call received, by its SVC_ID or path, in order. */
    public final List<String> received = new ArrayList<>();

    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        seed();
        calls.put("CAR_TYP_ALL01", (in, form) -> new JSONArray(models));
        calls.put("MEMBER_PF_LGI.php", (in, form) -> {
            JSONObject m = memberByPlatform(in.getString("sPF_USR_ID"), in.getString("sPF_TYP"));
            return m == null ? new JSONArray() : new JSONArray().put(m);
        });
        calls.put("MBL_PF_LGI_UPD02", (in, form) -> {
            JSONObject m = memberByPlatform(in.getString("sPF_USR_ID"), in.getString("sPF_TYP"));
            if (m == null) {
                throw new Refused("查無此會員");
            }
            m.put("MAIL", in.optString("sMAIL")).put("ICON_SRC", in.optString("sICON_SRC"))
                    .put("PF_TOKEN", in.optString("sPF_TOKEN"));
            return new JSONArray();
        });
    }

    private void seed() {
        String[][] list = {
                {"01", "Toyota", "0101", "Altis"}, {"01", "Toyota", "0102", "Camry"}, {"01", "Toyota", "0103", "Yaris"},
                {"02", "Honda", "0201", "Civic"}, {"02", "Honda", "0202", "CR-V"}, {"02", "Honda", "0203", "Fit"},
                {"03", "Ford", "0301", "Focus"}, {"03", "Ford", "0302", "Kuga"}};
        for (String[] r : list) {
            models.add(new JSONObject(Map.of("M_NO", r[0], "M_NAM", r[1], "D_NO", r[2], "D_NAM", r[3])));
        }
    }

    /** Adds a member as registration does, with a new MB_SEQ and member number. */
    public synchronized JSONObject addMember(String pfUsrId, String pfTyp, String name, String sex, String mail,
                                             String iconSrc, String pfToken) throws JSONException {
        String seq = String.valueOf(members.size() + 1);
        JSONObject m = new JSONObject().put("MB_SEQ", seq).put("MB_QRYNO", String.valueOf(100000 + members.size() + 1))
                .put("PF_USR_ID", pfUsrId).put("PF_TYP", pfTyp).put("NAME", name).put("SEX", sex)
                .put("MAIL", mail).put("PWD", "").put("DEL_TAG", "0").put("ICON_SRC", iconSrc)
                .put("PF_TOKEN", pfToken).put("TIME", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        members.put(seq, m);
        return m;
    }

    JSONObject memberByPlatform(String pfUsrId, String pfTyp) {
        for (JSONObject m : members.values()) {
            if (m.optString("PF_USR_ID").equals(pfUsrId) && m.optString("PF_TYP").equals(pfTyp)) {
                return m;
            }
        }
        return null;
    }

    public BackendServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL that Main.webServerHost takes. */
    public String url() {
        return "http://localhost:" + port() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                form.put(key, key.contains("IMG") ? value : aes.decrypt(value));
            }
        }
        String key = name.equals("WS_SQL_AES.php") ? form.getOrDefault("SVC_ID", "").trim() : name;
        JSONObject reply = new JSONObject();
        try {
            synchronized (this) {
                received.add(key);
                Call call = calls.get(key);
                if (call == null) {
                    throw new Refused("unknown call " + key);
                }
                JSONObject in = new JSONObject(form.getOrDefault("I_Json", "{}"));
                reply.put("code", "1").put("data", new JSONObject().put("data", call.run(in, form)));
            }
        } catch (Refused | JSONException e) {
            try {
                reply = new JSONObject().put("code", "0").put("data", new JSONObject().put("sMSG", e.getMessage()));
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
        byte[] out = aes.encrypt(reply.toString()).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765).start();
        System.out.println("backend stand-in on " + server.url());
    }
}
