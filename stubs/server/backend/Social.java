package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

/**
 * The backend's calls of one's friends, invite code and honors.
 * <ul>
 * <li>follows {user_id, follow_id}: user_id follows follow_id; friends follow each other.</li>
 * <li>users: invite_code (made on the first visit to one's invite page), invited_by, invite_time and invite_coins
 * (whose code was entered, when, and the coins it earned: the coins of the seed's invite).</li>
 * <li>honors {honorId, honorName, honorInfo, icon, counter, need}: earned once the user's counter (a count in
 * the user's row, such as readNum) reaches need; honorGifts {user_id, honor_id}: the gifts received.</li>
 * </ul>
 */
class Social {
    final Backend b;

    Social(Backend b) {
        this.b = b;
        b.onSignedIn("friends/friendsList", (p, u) -> friends(p, or(p.get("uId"), str(u, "id"))));
        b.onSignedIn("ptMember/inviteCode", this::inviteCode);
        b.onSignedIn("ptMember/setInviteMe", this::setInviteMe);
        b.on("honor/honorList", (p, u) -> honors(b.find("users", "id", or(p.get("uId"), str(u, "id")))));
        b.onSignedIn("honor/honorReceive", this::receiveGift);
    }

    boolean follows(String userId, String followId) {
        for (JsonObject follow : b.where("follows", "user_id", userId)) {
            if (str(follow, "follow_id").equals(followId)) {
                return true;
            }
        }
        return false;
    }

    /** The users who follow the user and whom the user follows, with their counts. */
    JsonObject friends(Map<String, String> p, String userId) {
        List<JsonObject> friends = new ArrayList<>();
        for (JsonObject follow : b.where("follows", "user_id", userId)) {
            JsonObject friend = b.find("users", "id", str(follow, "follow_id"));
            if (friend != null && follows(str(friend, "id"), userId)) {
                friends.add(friend);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject f : page(friends, p)) {
            int best = 0;
            for (JsonObject work : b.where("works", "user_id", str(f, "id"))) {
                best = Math.max(best, num(work, "score"));
            }
            list.add(texts("friendId", str(f, "id"), "role", or(str(f, "role"), "1"), "friendName", str(f, "nick"),
                    "friendNick", str(f, "nick"), "friendUrl", str(b.publicUser(f), "avator"), "friendLevel", str(f, "level"),
                    "friendFansNum", String.valueOf(b.where("follows", "follow_id", str(f, "id")).size()),
                    "friendFollowNum", String.valueOf(b.where("follows", "user_id", str(f, "id")).size()),
                    "friendFlowerNum", or(str(f, "flowerNum"), "0"), "friendListenNum", or(str(f, "listenNum"), "0"),
                    "friendCommentNum", or(str(f, "commentNum"), "0"), "friendFeedNum", or(str(f, "feedNum"), "0"),
                    "friendReadNum", or(str(f, "readNum"), "0"), "friendRecitedNum", or(str(f, "reciteNum"), "0"),
                    "followread", or(str(f, "followreadNum"), "0"), "fraction", String.valueOf(best)));
        }
        return with("friendsList", list);
    }

    String inviteCodeOf(JsonObject user) {
        if (str(user, "invite_code").isEmpty()) {
            user.addProperty("invite_code", "Y" + Integer.toString(num(user, "id"), 36).toUpperCase());
        }
        return str(user, "invite_code");
    }

    /** One's invite page: the code, who invited one, and the page of those who entered one's code. */
    JsonObject inviteCode(Map<String, String> p, JsonObject user) {
        String code = inviteCodeOf(user);
        List<JsonObject> invited = b.where("users", "invited_by", str(user, "id"));
        JsonObject invite = b.withUrls(b.store.getAsJsonObject("invite")).getAsJsonObject();
        JsonObject data = texts("rewardAmount", or(str(user, "inviteReward"), "0"), "bgPicture", str(invite, "bgPicture"),
                "inviteContent", str(invite, "inviteContent"), "myInviteCode", code,
                "whoInviteMe", str(b.find("users", "id", str(user, "invited_by")), "nick"), "total", String.valueOf(invited.size()));
        data.add("userInfo", b.publicUser(user));
        JsonArray list = new JsonArray();
        for (JsonObject one : page(invited, p)) {
            list.add(texts("uid", str(one, "id"), "nick", str(one, "nick"), "time", str(one, "invite_time")));
        }
        data.add("list", list);
        JsonObject share = b.withUrls(b.store.getAsJsonObject("shareInfo")).getAsJsonObject();
        share.addProperty("click_url", str(share, "click_url") + "?inviteCode=" + code);
        data.add("shareInfo", share);
        return data;
    }

    /** status 1: the inviter is saved and the user credited the invite's coins. Refused: an unknown code, one's own, or a second one. */
    JsonObject setInviteMe(Map<String, String> p, JsonObject user) {
        JsonObject inviter = b.find("users", "invite_code", or(p.get("inviteCode"), "").trim().toUpperCase());
        if (!str(user, "invited_by").isEmpty()) {
            return texts("status", "0", "message", "您已经填写过邀请码了");
        }
        if (inviter == null) {
            return texts("status", "0", "message", "邀请码不存在");
        }
        if (inviter == user) {
            return texts("status", "0", "message", "不能填写自己的邀请码");
        }
        user.addProperty("invited_by", str(inviter, "id"));
        user.addProperty("invite_time", today());
        user.addProperty("invite_coins", str(b.store.getAsJsonObject("invite"), "coins"));
        user.addProperty("ptbAmount", String.valueOf(num(user, "ptbAmount") + num(user, "invite_coins")));
        return texts("status", "1", "message", "验证成功！");
    }

    /** isUserHonor 0: not earned, 1: earned and its gift not yet received, 2: its gift received. */
    JsonObject honors(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject honor : b.rows("honors")) {
            JsonObject item = copy(honor, "honorId", "honorName", "honorInfo");
            item.addProperty("icon", b.withUrls(str(honor, "icon")));
            item.addProperty("isUserHonor", state(user, honor));
            list.add(item);
        }
        return with("honorList", list);
    }

    String state(JsonObject user, JsonObject honor) {
        if (user == null || num(user, str(honor, "counter")) < num(honor, "need")) {
            return "0";
        }
        for (JsonObject gift : b.where("honorGifts", "user_id", str(user, "id"))) {
            if (str(gift, "honor_id").equals(str(honor, "honorId"))) {
                return "2";
            }
        }
        return "1";
    }

    /** status 1: the honor's gift is received, once, by one who has earned it; 0 otherwise. */
    JsonObject receiveGift(Map<String, String> p, JsonObject user) {
        JsonObject honor = b.find("honors", "honorId", p.get("honorId"));
        if (honor == null || !state(user, honor).equals("1")) {
            return texts("status", "0", "message", honor == null ? "荣誉不存在" : "暂不能领取");
        }
        b.store.getAsJsonArray("honorGifts").add(texts("user_id", str(user, "id"), "honor_id", str(honor, "honorId")));
        return texts("status", "1", "message", "领取成功");
    }
}
