package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

/**
 * The backend's PK calls: the PK rankings, the high-score challenge (a stored work's score challenged by a new
 * reading), my PK record, the result page's click count and the download page its QR code leads to. The live PK
 * itself goes over the PK server (PkServer), which keeps its state and results in the same tables.
 * <p>
 * A row of the table {@code pks}: id; kind ("1" live over the PK server, "2" a high-score challenge); status
 * ("launched" waiting for an opponent, "matched", "begun", "refused", "done" — only done rows are results);
 * readtext_id (the lesson; "" for a free PK not yet matched); spon_uid (who launched or challenged) and rece_uid
 * (the opponent, or the master whose work is challenged); spon_confirm, rece_confirm ("1" accepted, "0" refused);
 * played ("1" when the PK server plays the receiver with a stored work of theirs); spon_score, rece_score;
 * spon_rid, rece_rid (the works behind the scores, "" when none); paid (coins a challenge cost, "0" when free);
 * win_uid (the user with the higher score, "" on a tie); create_time ("yyyy-MM-dd HH:mm:ss", when it ended).
 * <p>
 * {@code pkOnline} (conn, user_id): who is online on the PK server, on which of its connections.
 * {@code clicks} (event, user_id, create_time): statistics clicks. {@code pkRules}: freeTimes (free challenges a
 * day), pkCost (coins for each one more), reward (coins for a won challenge).
 */
class Pk {
    final Backend b;

    Pk(Backend b) {
        this.b = b;
        b.onSignedIn("discovery/pkRankingTopN", this::topN);
        b.onSignedIn("discovery/pkRanking", this::ranking);
        b.onSignedIn("ptRead/textbookVersionRankingList", this::versionRanking);
        b.onBound("ptRead/launchChallenge", (p, u) -> launch(u, p.get("readId")));
        b.onBound("ptRead/confirmChallenge", (p, u) -> confirm(u, p.get("readId")));
        b.onBound("ptRead/submitChallengeResult", this::challengeResult);
        b.onSignedIn("ptPk/getMyPkInfo", this::myPk);
        b.on("statistics/click", this::click);
        b.on("Weixin/Index/index", (p, u) -> b.withUrls(b.store.get("shareInfo")).getAsJsonObject());
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The user's results, oldest first. */
    List<JsonObject> results(String userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject pk : b.where("pks", "status", "done")) {
            if (userId.equals(str(pk, "spon_uid")) || userId.equals(str(pk, "rece_uid"))) {
                mine.add(pk);
            }
        }
        mine.sort(Comparator.comparing((JsonObject pk) -> str(pk, "create_time")).thenComparingInt(pk -> num(pk, "id")));
        return mine;
    }

    /** A user's standing: userinfo, win, lost (a tie counts as not won), winRate (percent), ranking. */
    JsonObject standing(JsonObject user, String ranking) {
        List<JsonObject> mine = results(str(user, "id"));
        int won = (int) mine.stream().filter(pk -> str(user, "id").equals(str(pk, "win_uid"))).count();
        JsonObject s = texts("win", String.valueOf(won), "lost", String.valueOf(mine.size() - won),
                "winRate", String.valueOf(mine.isEmpty() ? 0 : Math.round(won * 100f / mine.size())), "ranking", ranking);
        s.add("userinfo", b.publicUser(user));
        return s;
    }

    /** Everyone with a result, best first: most wins, then the best rate. */
    List<JsonObject> standings() {
        Map<String, JsonObject> players = new LinkedHashMap<>();
        for (JsonObject pk : b.where("pks", "status", "done")) {
            for (String id : new String[]{str(pk, "spon_uid"), str(pk, "rece_uid")}) {
                players.computeIfAbsent(id, k -> standing(b.find("users", "id", k), ""));
            }
        }
        List<JsonObject> list = new ArrayList<>(players.values());
        list.sort(Comparator.comparingInt((JsonObject s) -> -num(s, "win")).thenComparingInt(s -> -num(s, "winRate")));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).addProperty("ranking", String.valueOf(i + 1));
        }
        return list;
    }

    /** PK home: the first players of the ranking, and who asks. */
    JsonObject topN(Map<String, String> p, JsonObject user) {
        JsonArray top = new JsonArray();
        page(standings(), p).forEach(s -> top.add(s.get("userinfo")));
        JsonObject data = with("pkRanking", top);
        data.add("userInfo", b.publicUser(user));
        return data;
    }

    /** The challenge ranking, a page of it, and the user's own standing ("未上榜" without a result). */
    JsonObject ranking(Map<String, String> p, JsonObject user) {
        List<JsonObject> all = standings();
        JsonArray list = new JsonArray();
        page(all, p).forEach(list::add);
        JsonObject data = with("list", list);
        data.addProperty("total", String.valueOf(all.size()));
        JsonObject mine = all.stream().filter(s -> str(s.getAsJsonObject("userinfo"), "id").equals(str(user, "id")))
                .findFirst().orElse(standing(user, "未上榜"));
        data.add("userRankingInfo", mine);
        return data;
    }

    /** A work as ReadOutlineInfo reads it. */
    static JsonObject outline(JsonObject work) {
        return texts("read_id", str(work, "id"), "text_id", str(work, "readtext_id"), "text_name", str(work, "name"), "score", str(work, "score"));
    }

    static float score(JsonObject row, String key) {
        try {
            return Float.parseFloat(str(row, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The open works read aloud on a lesson, the best first. */
    List<JsonObject> works(String lessonId) {
        List<JsonObject> works = new ArrayList<>();
        for (JsonObject w : b.where("works", "readtext_id", lessonId)) {
            if ("1".equals(str(w, "works_type")) && !"0".equals(str(w, "is_open"))) {
                works.add(w);
            }
        }
        works.sort(Comparator.comparingDouble(w -> -score(w, "score")));
        return works;
    }

    /** The high-score ranking of a textbook version: the best work on each of its lessons, the best first. */
    JsonObject versionRanking(Map<String, String> p, JsonObject user) {
        List<JsonObject> best = new ArrayList<>();
        JsonObject mine = null;
        for (JsonObject book : b.where("textbooks", "category_id", p.get("textbookVersionId"))) {
            for (JsonObject lesson : b.where("lessons", "textbook_id", str(book, "id"))) {
                List<JsonObject> works = works(str(lesson, "id"));
                if (!works.isEmpty()) {
                    best.add(works.get(0));
                }
                for (JsonObject w : works) {
                    if (str(w, "user_id").equals(str(user, "id")) && (mine == null || score(w, "score") > score(mine, "score"))) {
                        mine = w;
                    }
                }
            }
        }
        best.sort(Comparator.comparingDouble(w -> -score(w, "score")));
        JsonArray list = new JsonArray();
        for (JsonObject w : page(best, p)) {
            JsonObject row = with("user_info", b.publicUser(b.find("users", "id", str(w, "user_id"))));
            row.add("read_info", outline(w));
            list.add(row);
        }
        JsonObject data = with("rankingList", list);
        data.addProperty("rankingTotal", String.valueOf(best.size()));
        data.add("userInfo", b.publicUser(user));
        if (mine != null) {
            data.add("readInfo", outline(mine));
        }
        return data;
    }

    /** The work a challenge is aimed at: another's open reading. */
    JsonObject challenged(JsonObject user, String readId) {
        JsonObject work = b.find("works", "id", readId);
        if (work == null || "0".equals(str(work, "is_open"))) {
            throw new Refusal(404, "作品不存在");
        }
        if (str(work, "user_id").equals(str(user, "id"))) {
            throw new Refusal(500, "不能挑战自己的作品");
        }
        return work;
    }

    /** Free challenges the user has left today. */
    int freeLeft(JsonObject user) {
        int used = 0;
        for (JsonObject pk : b.where("pks", "spon_uid", str(user, "id"))) {
            used += "2".equals(str(pk, "kind")) && "0".equals(str(pk, "paid")) && str(pk, "create_time").startsWith(today()) ? 1 : 0;
        }
        return Math.max(0, num(b.store.getAsJsonObject("pkRules"), "freeTimes") - used);
    }

    /** What a challenge costs the user: pkStatus "1" free, "2" pkCost coins, "3" more coins than they have. */
    JsonObject launch(JsonObject user, String readId) {
        JsonObject work = challenged(user, readId);
        JsonObject rules = b.store.getAsJsonObject("pkRules");
        int left = freeLeft(user);
        String status = left > 0 ? "1" : num(user, "ptbAmount") >= num(rules, "pkCost") ? "2" : "3";
        return texts("textName", str(work, "name"), "freeTimes", str(rules, "freeTimes"), "leftTimes", String.valueOf(left),
                "pkStatus", status, "pkCost", str(rules, "pkCost"));
    }

    /** A challenge begins: a free one, or one paid in coins; the master's score is the work's as stored now. */
    JsonObject confirm(JsonObject user, String readId) {
        JsonObject work = challenged(user, readId);
        JsonObject cost = launch(user, readId);
        if ("3".equals(str(cost, "pkStatus"))) {
            return texts("status", "0", "message", "朗读币不足，请先充值", "pkId", "");
        }
        String paid = "1".equals(str(cost, "pkStatus")) ? "0" : str(cost, "pkCost");
        user.addProperty("ptbAmount", String.valueOf(num(user, "ptbAmount") - Integer.parseInt(paid)));
        JsonObject pk = texts("id", b.nextId("pks", 0), "kind", "2", "status", "begun", "readtext_id", str(work, "readtext_id"),
                "spon_uid", str(user, "id"), "rece_uid", str(work, "user_id"), "spon_score", "", "rece_score", str(work, "score"),
                "spon_rid", "", "rece_rid", str(work, "id"), "paid", paid, "win_uid", "", "create_time", now());
        b.store.getAsJsonArray("pks").add(pk);
        return texts("status", "1", "message", "", "pkId", str(pk, "id"));
    }

    /** The challenger's uploaded reading against the master's stored score; a win earns the reward. */
    JsonObject challengeResult(Map<String, String> p, JsonObject user) {
        JsonObject pk = b.find("pks", "id", p.get("pkId"));
        if (pk == null || !"2".equals(str(pk, "kind")) || !str(pk, "spon_uid").equals(str(user, "id"))) {
            throw new Refusal(404, "挑战不存在");
        }
        String reward = str(b.store.getAsJsonObject("pkRules"), "reward");
        if (!"done".equals(str(pk, "status"))) {
            JsonObject work = b.find("works", "id", p.get("readId"));
            if (work == null || !str(work, "user_id").equals(str(user, "id")) || !str(work, "readtext_id").equals(str(pk, "readtext_id"))) {
                throw new Refusal(404, "作品不存在");
            }
            pk.addProperty("spon_rid", str(work, "id"));
            pk.addProperty("spon_score", str(work, "score"));
            boolean won = score(pk, "spon_score") > score(pk, "rece_score");
            pk.addProperty("win_uid", won ? str(user, "id") : str(pk, "rece_uid"));
            pk.addProperty("status", "done");
            pk.addProperty("create_time", now());
            if (won) {
                user.addProperty("ptbAmount", String.valueOf(num(user, "ptbAmount") + Integer.parseInt(reward)));
            }
        }
        boolean won = str(user, "id").equals(str(pk, "win_uid"));
        JsonObject data = texts("challengerScore", str(pk, "spon_score"), "masterScore", str(pk, "rece_score"),
                "result", won ? "1" : "0", "reward", won ? reward : "0");
        data.add("challengerInfo", b.publicUser(user));
        data.add("masterInfo", b.publicUser(b.find("users", "id", str(pk, "rece_uid"))));
        return data;
    }

    /** My PK record: wins, losses, the longest run of wins and a page of my results, the latest first. */
    JsonObject myPk(Map<String, String> p, JsonObject user) {
        List<JsonObject> mine = results(str(user, "id"));
        int run = 0, longest = 0;
        for (JsonObject pk : mine) {
            run = str(user, "id").equals(str(pk, "win_uid")) ? run + 1 : 0;
            longest = Math.max(longest, run);
        }
        JsonObject s = standing(user, "");
        JsonObject me = b.publicUser(user);
        JsonObject data = texts("user_id", str(user, "id"), "nick", str(user, "nick"), "avator", str(me, "avator"),
                "win_num", str(s, "win"), "fail_num", str(s, "lost"), "win_rate", str(s, "winRate"), "winstreak_max", String.valueOf(longest),
                "total", String.valueOf(mine.size()), "have_num", or(str(user, "have_num"), "0"));
        java.util.Collections.reverse(mine);
        JsonArray list = new JsonArray();
        for (JsonObject pk : page(mine, p)) {
            JsonObject other = b.find("users", "id", str(pk, str(user, "id").equals(str(pk, "spon_uid")) ? "rece_uid" : "spon_uid"));
            JsonObject row = copy(b.publicUser(other), "avator", "role", "isVip");
            row.addProperty("user_id", str(other, "id"));
            row.addProperty("nick", str(other, "nick"));
            row.addProperty("is_official", or(str(other, "is_official"), "0"));
            row.addProperty("create_time", str(pk, "create_time"));
            row.addProperty("is_win", str(user, "id").equals(str(pk, "win_uid")) ? "1" : "0");
            row.addProperty("text_name", str(b.find("lessons", "id", str(pk, "readtext_id")), "name"));
            list.add(row);
        }
        data.add("list", list);
        data.add("shareInfo", b.withUrls(b.store.get("shareInfo")));
        return data;
    }

    /** A click the app counts. */
    JsonObject click(Map<String, String> p, JsonObject user) {
        b.store.getAsJsonArray("clicks").add(texts("event", or(p.get("event"), ""), "user_id", str(user, "id"), "create_time", now()));
        return texts("status", "1", "message", "");
    }
}
