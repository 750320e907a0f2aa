// Part of the stand-in backend (see BackendServer): the posts, their photos, likes and comments,
// and the brand and model lists of the post form. A member sees a post when it is public
// (SHOW_TAG "0"), their own, or for friends ("1") and they are friends; "2" is for its poster only.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CarCalls {
    private static final String[] POST_NAMES = {"找好車", "賣好車", "找好新車"};

    private final BackendServer server;
    /** Posts by CAR_SEQ, oldest first. */
    public final Map<String, JSONObject> posts = new LinkedHashMap<>();
    /** Each post's photos in order: {CAR_SEQ, INX, IMG_UID, FILE_NAME}. */
    public final Map<String, List<JSONObject>> photos = new HashMap<>();
    /** Photo bytes by IMG_UID. */
    final Map<String, byte[]> photoBytes = new HashMap<>();
    /** Each post's likers' MB_SEQ, in the order they liked it. */
    public final Map<String, Set<String>> likes = new HashMap<>();
    /** Each post's comments: {MB_SEQ, CCT, S_DT}. */
    public final Map<String, List<JSONObject>> comments = new HashMap<>();
    private int photoCount;

    CarCalls(BackendServer server) {
        this.server = server;
        server.calls.put("CAR_TYP_M_LS01", (in, form) -> {
            JSONArray rows = new JSONArray();
            Set<String> seen = new LinkedHashSet<>();
            for (JSONObject m : server.models) {
                if (seen.add(m.getString("M_NO"))) {
                    rows.put(new JSONObject().put("NO", m.getString("M_NO")).put("NAM", m.getString("M_NAM")));
                }
            }
            return rows;
        });
        server.calls.put("CAR_TYP_D_LS01", (in, form) -> {
            JSONArray rows = new JSONArray();
            for (JSONObject m : server.models) {
                if (m.getString("M_NO").equals(in.getString("sTYP_M"))) {
                    rows.put(new JSONObject().put("NO", m.getString("D_NO")).put("NAM", m.getString("D_NAM")));
                }
            }
            return rows;
        });
        server.calls.put("MBL_CAR_INS.php", (in, form) -> {
            server.member(in.getString("sCRE_MB"));
            Date now = new Date();
            String day = new SimpleDateFormat("yyyyMMdd").format(now);
            int no = 1;
            while (posts.containsKey(day + String.format("%05d", no))) {
                no++;
            }
            String carNo = String.format("%05d", no);
            String seq = day + carNo;
            JSONObject post = new JSONObject().put("CAR_DT", new SimpleDateFormat("yyyy-MM-dd").format(now))
                    .put("CAR_NO", carNo).put("CAR_SEQ", seq)
                    .put("POST_TYP", in.getString("sPOST_TYP")).put("CRE_MB", in.getString("sCRE_MB"))
                    .put("CRE_DT", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)).put("SEND_TAG", "0");
            posts.put(seq, fill(post, in));
            photos.put(seq, takePhotos(seq, form, new ArrayList<>()));
            return new JSONArray().put(new JSONObject().put("CAR_SEQ", seq));
        });
        server.calls.put("MBL_CAR_EDIT.php", (in, form) -> {
            JSONObject post = own(in.getString("sCAR_SEQ"), in.getString("sMB_SEQ"));
            fill(post, in);
            photos.put(post.getString("CAR_SEQ"), takePhotos(post.getString("CAR_SEQ"), form, photos.get(post.getString("CAR_SEQ"))));
            return new JSONArray();
        });
        server.calls.put("CAR_INX_DEL01", (in, form) -> {
            JSONObject post = own(in.getString("sCAR_DT").replace("-", "") + in.getString("sCAR_NO"), in.getString("sMB_SEQ"));
            String seq = post.getString("CAR_SEQ");
            posts.remove(seq);
            photos.remove(seq);
            likes.remove(seq);
            comments.remove(seq);
            return new JSONArray();
        });
        server.calls.put("CAR_INX_ALL_QRY01", (in, form) -> page(in, visible(in.getString("sMB_SEQ1"), post ->
                post.getString("POST_TYP").equals(in.getString("sPOST_TYP1"))
                        && matches(post.getString("TYP_M"), in.getString("sTYP_M1"))
                        && matches(post.getString("TYP_D"), in.getString("sTYP_D1")))));
        server.calls.put("CAR_INX_FD_QRY03", (in, form) -> {
            String me = in.getString("sMB_SEQ1");
            return page(in, visible(me, post -> server.friends.areFriends(me, post.getString("CRE_MB"))));
        });
        server.calls.put("PPL_DT_ALL_M_QRY02", (in, form) -> page(in, visible(in.getString("sMB_SEQ"),
                post -> post.getString("CRE_MB").equals(in.getString("sMB_SEQ")))));
        server.calls.put("PPL_DT_ALL_O_QRY02", (in, form) -> page(in, visible(in.getString("sMB_SEQ"),
                post -> post.getString("CRE_MB").equals(in.getString("sPPL_SEQ")))));
        server.calls.put("CAR_INX_ONL01", (in, form) -> visible(in.getString("sMB_SEQ"),
                post -> post.getString("CAR_DT").equals(in.getString("sCAR_DT"))
                        && post.getString("CAR_NO").equals(in.getString("sCAR_NO"))));
        server.calls.put("CAR_IMG_LS01", (in, form) -> new JSONArray(photos.getOrDefault(in.getString("sCAR_SEQ"), List.of())));
        server.calls.put("MBL_CAR_LIKE.php", (in, form) -> {
            Set<String> likers = likes.computeIfAbsent(post(in.getString("sCAR_SEQ")).getString("CAR_SEQ"), k -> new LinkedHashSet<>());
            if (in.getString("sDEL_TAG").equals("0")) {
                likers.add(server.member(in.getString("sMB_SEQ")).getString("MB_SEQ"));
            } else {
                likers.remove(in.getString("sMB_SEQ"));
            }
            return new JSONArray().put(new JSONObject().put("CUT", String.valueOf(likers.size())));
        });
        server.calls.put("MBL_CAR_MSG.php", (in, form) -> {
            List<JSONObject> list = comments.computeIfAbsent(post(in.getString("sCAR_SEQ")).getString("CAR_SEQ"), k -> new ArrayList<>());
            list.add(new JSONObject().put("MB_SEQ", server.member(in.getString("sMB_SEQ")).getString("MB_SEQ"))
                    .put("CCT", in.getString("sCCT")).put("S_DT", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
            return new JSONArray().put(new JSONObject().put("CUT", String.valueOf(list.size())));
        });
        server.calls.put("CAR_INX_MSG_QRY01", (in, form) -> {
            JSONArray rows = new JSONArray();
            for (JSONObject c : comments.getOrDefault(in.getString("sCAR_SEQ"), List.of())) {
                JSONObject m = server.members.get(c.getString("MB_SEQ"));
                rows.put(new JSONObject(c.toString()).put("NAME", m.getString("NAME")).put("ICON_SRC", m.getString("ICON_SRC")));
            }
            return rows;
        });
        server.calls.put("CAR_PPL_QRY01", (in, form) -> {
            JSONArray rows = new JSONArray();
            for (String liker : likes.getOrDefault(in.getString("sCAR_SEQ"), Set.of())) {
                JSONObject m = server.members.get(liker);
                rows.put(new JSONObject().put("MB_SEQ", liker).put("ICON_SRC", m.getString("ICON_SRC"))
                        .put("NAME", m.getString("NAME")).put("PF_TYP", m.getString("PF_TYP"))
                        .put("PF_USR_ID", m.getString("PF_USR_ID"))
                        .put("TAG", liker.equals(in.getString("sMB_SEQ")) ? JSONObject.NULL : server.friends.tag(in.getString("sMB_SEQ"), liker)));
            }
            return rows;
        });
    }

    interface Filter {
        boolean test(JSONObject post) throws JSONException;
    }

    private static boolean matches(String value, String filter) {
        return filter.equals("%%") || filter.equals(value);
    }

    JSONObject post(String seq) throws BackendServer.Refused {
        JSONObject post = posts.get(seq);
        if (post == null) {
            throw new BackendServer.Refused("此筆資料已不存在");
        }
        return post;
    }

    /** The post, if the member posted it. */
    private JSONObject own(String seq, String mbSeq) throws BackendServer.Refused, JSONException {
        JSONObject post = post(seq);
        if (!post.getString("CRE_MB").equals(mbSeq)) {
            throw new BackendServer.Refused("只能變更自己的刊登");
        }
        return post;
    }

    private static JSONObject fill(JSONObject post, JSONObject in) throws JSONException {
        for (String key : new String[]{"TYP_M", "TYP_D", "TIT", "LOC", "YEAR", "MIL", "COL1", "COL2", "PRICE", "CCT", "SHOW_TAG"}) {
            post.put(key, in.getString("s" + key));
        }
        return post;
    }

    /**
     * The photos that IMG_LS lists, in its order: a kept one by its "isweb"+IMG_UID path, a new one
     * from the form field IMG + INX (Base64 JPEG).
     */
    private List<JSONObject> takePhotos(String seq, Map<String, String> form, List<JSONObject> old) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray ls = new JSONArray(form.getOrDefault("IMG_LS", "[]"));
        for (int i = 0; i < ls.length(); i++) {
            JSONObject entry = ls.getJSONObject(i);
            String path = entry.getString("FILE_NAM");
            JSONObject photo = null;
            for (JSONObject o : old) {
                if (path.equals("isweb" + o.getString("IMG_UID"))) {
                    photo = o;
                }
            }
            if (photo == null && form.containsKey("IMG" + entry.getString("INX"))) {
                String uid = "P" + (++photoCount);
                photoBytes.put(uid, Base64.getMimeDecoder().decode(form.get("IMG" + entry.getString("INX"))));
                photo = new JSONObject().put("CAR_SEQ", seq).put("IMG_UID", uid).put("FILE_NAME", seq + "_" + uid + ".jpg");
            }
            if (photo != null) {
                list.add(photo.put("INX", String.valueOf(list.size() + 1)));
            }
        }
        return list;
    }

    /** Rows of the posts that the member may see and the filter takes, newest first. */
    private JSONArray visible(String me, Filter filter) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject post : posts.values()) {
            String tag = post.getString("SHOW_TAG");
            boolean maySee = post.getString("CRE_MB").equals(me) || tag.equals("0")
                    || (tag.equals("1") && server.friends.areFriends(me, post.getString("CRE_MB")));
            if (maySee && filter.test(post)) {
                found.add(0, row(post, me));
            }
        }
        return new JSONArray(found);
    }

    /** The rows from iPage on, at most iRowsPerPage of them. */
    private static JSONArray page(JSONObject in, JSONArray rows) throws JSONException {
        JSONArray page = new JSONArray();
        for (int i = in.getInt("iPage"); i < rows.length() && page.length() < in.getInt("iRowsPerPage"); i++) {
            page.put(rows.get(i));
        }
        return page;
    }

    /** A post as the feeds and the detail read it, for the member asking. */
    private JSONObject row(JSONObject post, String me) throws JSONException {
        String seq = post.getString("CAR_SEQ");
        JSONObject row = new JSONObject(post.toString());
        JSONObject poster = server.members.get(post.getString("CRE_MB"));
        row.put("NAME", poster.getString("NAME")).put("ICON_SRC", poster.getString("ICON_SRC"))
                .put("POST_NAM", POST_NAMES[Integer.parseInt(post.getString("POST_TYP"))]).put("TIME_TYP", "0");
        row.put("TYP_M_NAM", JSONObject.NULL).put("TYP_D_NAM", JSONObject.NULL);
        for (JSONObject m : server.models) {
            if (m.getString("M_NO").equals(post.getString("TYP_M"))) {
                row.put("TYP_M_NAM", m.getString("M_NAM"));
            }
            if (m.getString("D_NO").equals(post.getString("TYP_D"))) {
                row.put("TYP_D_NAM", m.getString("D_NAM"));
            }
        }
        Set<String> likers = likes.getOrDefault(seq, Set.of());
        row.put("mLIKE", likers.contains(me) ? me : JSONObject.NULL).put("mCUT", String.valueOf(likers.size()));
        row.put("MBSG_NAME", JSONObject.NULL);
        for (String liker : likers) {
            if (!liker.equals(me)) {
                row.put("MBSG_NAME", server.members.get(liker).getString("NAME"));
            }
        }
        row.put("MSG_CUT", String.valueOf(comments.getOrDefault(seq, List.of()).size()));
        List<String> uids = new ArrayList<>();
        for (JSONObject photo : photos.getOrDefault(seq, List.of())) {
            uids.add(photo.getString("IMG_UID"));
        }
        row.put("IMG_CUT", String.valueOf(uids.size())).put("IMG_UIDS", uids.isEmpty() ? JSONObject.NULL : String.join(",", uids));
        return row;
    }
}
