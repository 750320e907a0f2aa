// Stand-in for the app's backend (its own server can't be had): a small HTTP server on this
// machine that speaks aes_http_post's protocol. Form fields arrive AES-encrypted, but those whose
// name holds "IMG"; the reply is the encrypted JSON {"code":"1","data":{"data":[rows]}}, or another
// code with data.sMSG. WS_SQL_AES.php picks its call by SVC_ID (stray spaces ignored); the other
// .php paths are calls of their own. Data lives in memory, seeded only with a brand/model list.
package backend;

import com.pellafen.Main;
import com.pellafen.tools.AES;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** A call's refusal, sent as code "0" with data.sMSG. */
    public static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    /** A call's answer: rows (sent as data.data), or a plain value sent as data. */
    interface Call {
        Object run(JSONObject in, Map<String, String> form) throws Refused, JSONException;
    }

    private final ServerSocket socket;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend stand-in worker");
        t.setDaemon(true);
        return t;
    });
    private final AES aes = new AES(Main.AES_key, Main.AES_iv);
    final Map<String, Call> calls = new HashMap<>();
    final FriendCalls friends;
    public final CarCalls cars;

    /** Brands and their models: {M_NO, M_NAM, D_NO, D_NAM} rows, grouped by brand. */
    final List<JSONObject> models = new ArrayList<>();
    /** Members, by MB_SEQ. */
    public final Map<String, JSONObject> members = new LinkedHashMap<>();
    /** Each member's Facebook friends as last uploaded: MB_SEQ to {sPF_USR_ID, sPF_USR_NAME} rows. */
    public final Map<String, JSONArray> fbFriends = new HashMap<>();
    /** Push tokens by device (sMBL_MAC): {MB_SEQ, FCM_ID}. */
    public final Map<String, JSONObject> pushTokens = new HashMap<>();
    /** Members whose ads are off: ADS_LOG_INS.php answers "2" for them, "1" for others. */
    public final Set<String> adsOff = new HashSet<>();
    /** Each ad click: {MB_SEQ, TYP, MBL_MAC}. */
    public final List<JSONObject> adClicks = new ArrayList<>();
    /** Every call received, by its SVC_ID or path, in order. */
    public final List<String> received = new ArrayList<>();

    public BackendServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        seed();
        accountCalls();
        friends = new FriendCalls(this);
        cars = new CarCalls(this);
    }

    /** Sign-in, registration, e-mail binding, Facebook friends upload, push tokens and ad clicks. */
    private void accountCalls() {
        calls.put("CAR_TYP_ALL01", (in, form) -> new JSONArray(models));
        calls.put("MEMBER_PF_LGI.php", (in, form) -> {
            JSONObject m = memberByPlatform(in.getString("sPF_USR_ID"), in.getString("sPF_TYP"));
            return m == null ? new JSONArray() : new JSONArray().put(m);
        });
        calls.put("MEMBER_PF_CK01", (in, form) -> {
            JSONObject m = memberByPlatform(in.getString("sPF_USR_ID"), in.getString("sPF_TYP"));
            return m == null ? new JSONArray() : new JSONArray().put(new JSONObject().put("MB_SEQ", m.getString("MB_SEQ")));
        });
        calls.put("MEMBER_MAIL_INS01", (in, form) -> {
            if (memberByPlatform(in.getString("sPF_USR_ID"), in.getString("sPF_TYP")) != null) {
                throw new Refused("此帳號已註冊");
            }
            refuseMailOfAnother(in.optString("sMAIL"), null);
            addMember(in.getString("sPF_USR_ID"), in.getString("sPF_TYP"), in.getString("sNAME"), in.getString("sSEX"),
                    in.optString("sMAIL"), in.optString("sICON_SRC"), in.optString("sPF_TOKEN"));
            return new JSONArray();
        });
        calls.put("MEMBER_MAIL_CK01", (in, form) -> {
            JSONArray rows = new JSONArray();
            for (JSONObject m : members.values()) {
                if (!in.getString("sMAIL").isEmpty() && m.getString("MAIL").equalsIgnoreCase(in.getString("sMAIL"))) {
                    rows.put(new JSONObject().put("MB_SEQ", m.getString("MB_SEQ")));
                }
            }
            return rows;
        });
        calls.put("MBL_PF_LGI_UPD02", (in, form) -> {
            JSONObject m = memberByPlatform(in.getString("sPF_USR_ID"), in.getString("sPF_TYP"));
            if (m == null) {
                throw new Refused("查無此會員");
            }
            refuseMailOfAnother(in.optString("sMAIL"), m);
            m.put("MAIL", in.optString("sMAIL")).put("ICON_SRC", in.optString("sICON_SRC"))
                    .put("PF_TOKEN", in.optString("sPF_TOKEN"));
            return new JSONArray();
        });
        calls.put("MBL_PF_FRIENDS_UPD01", (in, form) -> {
            fbFriends.put(member(in.getString("sMB_SEQ")).getString("MB_SEQ"), in.getJSONArray("$data"));
            return new JSONArray();
        });
        calls.put("PUSH_GCM_DEL01", (in, form) -> {
            pushTokens.remove(in.getString("sMBL_MAC"));
            return new JSONArray();
        });
        calls.put("ADS_LOG_INS.php", (in, form) -> {
            adClicks.add(new JSONObject().put("MB_SEQ", in.getString("sMB_SEQ")).put("TYP", in.getString("sTYP"))
                    .put("MBL_MAC", in.getString("sMBL_MAC")));
            return adsOff.contains(in.getString("sMB_SEQ")) ? "2" : "1";
        });
        calls.put("PUSH_FCM_UPD01", (in, form) -> {
            pushTokens.put(in.getString("sMBL_MAC"), new JSONObject().put("MB_SEQ", in.getString("sMB_SEQ"))
                    .put("FCM_ID", in.getString("sFCM_ID")));
            return new JSONArray();
        });
    }

    /** An e-mail or phone number that a member other than self holds is refused. */
    private void refuseMailOfAnother(String mail, JSONObject self) throws Refused {
        for (JSONObject m : members.values()) {
            if (!mail.isEmpty() && m != self && m.optString("MAIL").equalsIgnoreCase(mail)) {
                throw new Refused("此 E-mail 或手機已有人使用");
            }
        }
    }

    JSONObject member(String mbSeq) throws Refused {
        JSONObject m = members.get(mbSeq);
        if (m == null) {
            throw new Refused("查無此會員");
        }
        return m;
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
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    workers.execute(() -> serve(client));
                } catch (IOException e) {
                    // Closed by stop().
                }
            }
        }, "backend stand-in");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // Already closed.
        }
        workers.shutdown();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The base URL that Main.webServerHost takes. */
    public String url() {
        return "http://localhost:" + port() + "/";
    }

    /** Serves one request on its own connection, then closes it. */
    private void serve(Socket client) {
        try (Socket c = client; InputStream in = new BufferedInputStream(c.getInputStream());
             OutputStream out = c.getOutputStream()) {
            String[] request = readLine(in).split(" ");
            int length = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            String target = request[1];
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] reply = name.equals("MBL_CAR_IMG.php")
                    ? photo(URLDecoder.decode(target.substring(target.indexOf('?') + 1), "UTF-8"))
                    : aes.encrypt(call(name, body).toString()).getBytes(StandardCharsets.UTF_8);
            String head = (reply == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0"
                    : "HTTP/1.1 200 OK\r\nContent-Length: " + reply.length) + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            if (reply != null) {
                out.write(reply);
            }
        } catch (IOException | RuntimeException e) {
            // The client went away or sent no HTTP; nothing to answer.
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    /** Runs the call that the path (and for WS_SQL_AES.php the SVC_ID) names on the form. */
    private JSONObject call(String name, String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                form.put(key, key.contains("IMG") ? value : aes.decrypt(value));
            }
        }
        String key = name.equals("WS_SQL_AES.php") ? form.getOrDefault("SVC_ID", "").trim() : name;
        try {
            synchronized (this) {
                received.add(key);
                Call call = calls.get(key);
                if (call == null) {
                    throw new Refused("unknown call " + key);
                }
                JSONObject in = new JSONObject(form.getOrDefault("I_Json", "{}"));
                Object out = call.run(in, form);
                return new JSONObject().put("code", "1").put("data", out instanceof JSONArray ? new JSONObject().put("data", out) : out);
            }
        } catch (Refused | JSONException e) {
            try {
                return new JSONObject().put("code", "0").put("data", new JSONObject().put("sMSG", e.getMessage()));
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
    }

    /** Runs a call directly, as a request would; for storing data in a test. */
    public synchronized JSONArray run(String key, JSONObject in, Map<String, String> form) throws Refused, JSONException {
        return (JSONArray) calls.get(key).run(in, form);
    }

    /** A photo's JPEG bytes for the query I_Json={"seq":CAR_SEQ,"id":IMG_UID}, or null. */
    private synchronized byte[] photo(String query) {
        try {
            return cars.photoBytes.get(new JSONObject(query.substring(query.indexOf('=') + 1)).getString("id"));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765).start();
        System.out.println("backend stand-in on " + server.url());
        Thread.currentThread().join();
    }
}
