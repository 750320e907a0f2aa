// Part of the stand-in backend (see BackendServer): friend requests between members, their
// friend lists with the Facebook friends they uploaded, member profiles and the member search.
// A relation as one member sees another (TAG, DEL_TAG): 0 can add, 1 friends, 2 incoming request,
// 3 invited, 4 refused.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiPredicate;

final class FriendCalls {
    private final BackendServer server;
    /** Friend requests by "from>to": "pending", "accepted" or "refused". */
    final Map<String, String> requests = new HashMap<>();

    FriendCalls(BackendServer server) {
        this.server = server;
        server.calls.put("MBL_CAR_FD_INS.php", (in, form) -> {
            String from = server.member(in.getString("sMB_SEQ2")).getString("MB_SEQ");
            String to = server.member(in.getString("sMB_SEQ")).getString("MB_SEQ");
            String tag = tag(from, to);
            if (tag.equals("2")) {
                requests.put(to + ">" + from, "accepted");
            } else if (!tag.equals("1")) {
                requests.put(from + ">" + to, "pending");
            }
            return new JSONArray();
        });
        server.calls.put("MBL_CAR_FD_AGR.php", (in, form) -> answer(in, "accepted"));
        server.calls.put("MBL_PF_FRIENDS_NO01", (in, form) -> answer(in, "refused"));
        server.calls.put("MBL_PF_FRIENDS_DEL01", (in, form) -> {
            JSONObject other = server.memberByPlatform(in.getString("sPF_USR_ID"), in.getString("sPF_TYP"));
            if (other != null) {
                requests.remove(in.getString("sMB_SEQ") + ">" + other.getString("MB_SEQ"));
            }
            return new JSONArray();
        });
        server.calls.put("MBL_PF_FRIENDS_QRY01", (in, form) -> friendRows(in.getString("sMB_SEQ"),
                (facebook, tag) -> "124".contains(tag)));
        server.calls.put("MBL_PF_FRIENDS_QRY02", (in, form) -> friendRows(in.getString("sMB_SEQ1"),
                (facebook, tag) -> facebook || !tag.equals("0")));
        server.calls.put("MBL_PF_FRIENDS_ASK01", (in, form) -> friendRows(in.getString("sMB_SEQ"),
                (facebook, tag) -> facebook && (tag.equals("0") || tag.equals("3"))));
        server.calls.put("MEMBER_ONL01", (in, form) -> new JSONArray().put(
                profile(server.member(in.getString("sPPL_SEQ")), in.getString("sMB_SEQ"))));
        server.calls.put("QRY_MEMBER.php", (in, form) -> {
            JSONArray rows = new JSONArray();
            for (JSONObject m : server.members.values()) {
                if (m.getString("MB_QRYNO").equals(in.getString("sQ_MB_SEQ"))) {
                    rows.put(profile(m, in.getString("sME_SEQ")));
                }
            }
            return rows;
        });
    }

    /** The asker's answer to the other member's pending request. */
    private JSONArray answer(JSONObject in, String state) throws JSONException, BackendServer.Refused {
        String key = in.getString("sMB_SEQ") + ">" + in.getString("sMB_SEQ2");
        if (!"pending".equals(requests.get(key))) {
            throw new BackendServer.Refused("沒有這筆邀請");
        }
        requests.put(key, state);
        return new JSONArray();
    }

    boolean areFriends(String a, String b) {
        return tag(a, b).equals("1");
    }

    /** How me sees other. */
    String tag(String me, String other) {
        String mine = requests.get(me + ">" + other);
        String theirs = requests.get(other + ">" + me);
        if ("accepted".equals(mine) || "accepted".equals(theirs)) {
            return "1";
        }
        if ("pending".equals(theirs)) {
            return "2";
        }
        if ("pending".equals(mine)) {
            return "3";
        }
        return "refused".equals(mine) ? "4" : "0";
    }

    private JSONObject profile(JSONObject m, String me) throws JSONException {
        return new JSONObject().put("MB_SEQ", m.getString("MB_SEQ")).put("PF_TYP", m.getString("PF_TYP"))
                .put("PF_USR_ID", m.getString("PF_USR_ID")).put("NAME", m.getString("NAME"))
                .put("ICON_SRC", m.getString("ICON_SRC")).put("SEX", m.getString("SEX"))
                .put("TAG", m.getString("MB_SEQ").equals(me) ? JSONObject.NULL : tag(me, m.getString("MB_SEQ")));
    }

    /** Whether either member uploaded the other among their Facebook friends. */
    private boolean facebookFriends(JSONObject a, JSONObject b) throws JSONException {
        return uploaded(a, b) || uploaded(b, a);
    }

    private boolean uploaded(JSONObject by, JSONObject friend) throws JSONException {
        JSONArray list = server.fbFriends.getOrDefault(by.getString("MB_SEQ"), new JSONArray());
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("sPF_USR_ID").equals(friend.getString("PF_USR_ID"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The other members that the call lists, by whether either uploaded the other among their
     * Facebook friends and by their relation: the friends screen lists friends, requests to the
     * member and refused ones; the friends tab adds Facebook friends and members invited;
     * suggestions are the Facebook friends they can still add or have invited.
     */
    private JSONArray friendRows(String me, BiPredicate<Boolean, String> listed)
            throws JSONException, BackendServer.Refused {
        JSONObject self = server.member(me);
        JSONArray rows = new JSONArray();
        for (JSONObject m : server.members.values()) {
            if (m == self) {
                continue;
            }
            String tag = tag(me, m.getString("MB_SEQ"));
            if (listed.test(facebookFriends(self, m), tag)) {
                rows.put(new JSONObject().put("MB_SEQ", m.getString("MB_SEQ")).put("PF_TYP", m.getString("PF_TYP"))
                        .put("PF_USR_NAME", m.getString("NAME")).put("SEX", m.getString("SEX"))
                        .put("ICON_SRC", m.getString("ICON_SRC")).put("DEL_TAG", tag)
                        .put("PF_USR_ID", m.getString("PF_USR_ID")));
            }
        }
        return rows;
    }
}
