package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

/**
 * The backend's calls of published works: a recording read aloud or recited is uploaded (its mp3 kept and
 * served back under /files/) and becomes a work; its page, with flowers, comments and tips (a tip's trade is
 * the Mall's); lists of works; deleting and publishing one's own; the rank of a score; follow-reads; the
 * recital check of a homework; the ranking of one text.
 * <p>
 * A row of the table {@code works}: id; user_id (who made it); readtext_id (the lesson or book chapter); name (its name);
 * cover; score (the total, as sent); works_type ("1" read aloud, "2" recited); voice_url (the uploaded mp3) and
 * voice_time (seconds); begin_time, end_time (seconds into the recording); create_time ("yyyy-MM-dd HH:mm:ss");
 * is_open ("1" anyone sees it, "0" only its maker); homework_id ("" when no homework); evaluation_method ("1"
 * recorded by hand, "2" normal reading); background_music_id (a row of {@code musics}, or ""); illustration_ids
 * and ablum_pic_ids (lists of ids of {@code illustrations}, the lesson's when none is chosen, and of album pictures); listen_num, flower_num,
 * comment_num (counts, as text); a teacher's review of a homework work: is_comment ("1" reviewed), comment_type, content.
 * <p>
 * Other tables a work's page reads, which may be empty: {@code flowers} (readId, user_id, give_num),
 * {@code rewards} (readId, user_id, amount, create_time; a tip is recorded once its trade is paid) and {@code comments} (id, readId, user_id, content, create_time,
 * is_reply, reply_nick), newest last. The lessons' {@code illustrations} (id, readtext_id, url) and background
 * {@code musics} (id, name, voice_url, voice_time) are seeded in seed/works.json.
 */
class Works {
    /** The least score a homework recital needs to be handed in. */
    static final float RECITE_PASS = 60;
    final Backend b;

    Works(Backend b) {
        this.b = b;
        b.onSignedIn("ptRead/submitRecordingFile", this::submit);
        b.on("ptRead/getReadRankingByScore", this::rankByScore);
        b.onSignedIn("ptRead/followupEvent", this::followedUp);
        b.onSignedIn("ptRead/auditReciteScore", this::auditRecite);
        b.on("ptRead/getReadInfo", this::readInfo);
        b.on("ptRead/getRankingList", this::ranking);
        b.onBound("ptRead/giveFlowerOperate", this::giveFlower);
        b.on("ptRead/getGiveUserList", this::givers);
        b.onBound("ptRead/submitComment", this::comment);
        b.on("ptRead/rewardList", this::tips);
        b.on("ptRead/getSquareReadList", this::square);
        b.on("ptRead/getUserReadList", this::userWorks);
        b.onSignedIn("ptRead/deleteRead", this::delete);
        b.onSignedIn("ptRead/publishRead", this::publish);
    }

    /** A recording uploaded: it becomes a work of the signed-in user; counts go up on the lesson and the user. */
    JsonObject submit(Map<String, String> p, JsonObject user) {
        JsonObject lesson = b.text(p.get("readtextId"));
        if (lesson == null) {
            throw new Refusal(404, "课文不存在");
        }
        String voice = b.fileUrl(p, "fileData");
        if (voice.isEmpty()) {
            return texts("result", "0", "id", "");
        }
        int id = 300;
        for (JsonObject w : b.rows("works")) {
            id = Math.max(id, num(w, "id"));
        }
        boolean recited = "2".equals(p.get("worksType"));
        int begin = (int) Float.parseFloat(or(p.get("beginTime"), "0")), end = (int) Float.parseFloat(or(p.get("endTime"), "0"));
        List<JsonObject> pictures = b.where("illustrations", "readtext_id", str(lesson, "id"));
        JsonObject work = texts("id", String.valueOf(id + 1), "user_id", str(user, "id"), "readtext_id", str(lesson, "id"),
                "name", str(lesson, "name"), "cover", pictures.isEmpty() ? "" : str(pictures.get(0), "url"),
                "score", or(p.get("score"), "0"), "works_type", recited ? "2" : "1", "voice_url", voice,
                "voice_time", String.valueOf(end - begin), "begin_time", String.valueOf(begin), "end_time", String.valueOf(end),
                "create_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                "is_open", "0".equals(p.get("isOpen")) ? "0" : "1", "homework_id", or(p.get("homeworkId"), ""),
                "evaluation_method", or(p.get("evaluationMethod"), "1"), "background_music_id", or(p.get("backgroundMusicId"), ""),
                "listen_num", "0", "flower_num", "0", "comment_num", "0");
        JsonArray shown = ids(p.get("illustrationIds"));
        if (shown.size() == 0) {
            pictures.forEach(picture -> shown.add(str(picture, "id")));
        }
        work.add("illustration_ids", shown);
        work.add("ablum_pic_ids", ids(p.get("ablumPicIds")));
        b.store.getAsJsonArray("works").add(work);
        String count = recited ? "recite_num" : "read_num";
        lesson.addProperty(count, String.valueOf(num(lesson, count) + 1));
        count = recited ? "reciteNum" : "readNum";
        user.addProperty(count, String.valueOf(num(user, count) + 1));
        return texts("result", "1", "id", str(work, "id"));
    }

    static JsonArray ids(String joined) {
        JsonArray ids = new JsonArray();
        for (String id : or(joined, "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** Where a score would stand among the works read aloud on the lesson: one more than those scored higher. */
    JsonObject rankByScore(Map<String, String> p, JsonObject user) {
        float score = Float.parseFloat(or(p.get("score"), "0"));
        int higher = 0, all = 0;
        for (JsonObject w : b.where("works", "readtext_id", p.get("readtextId"))) {
            if (!"2".equals(str(w, "works_type"))) {
                all++;
                higher += Float.parseFloat(or(str(w, "score"), "0")) > score ? 1 : 0;
            }
        }
        return texts("rank", String.valueOf(higher + 1), "message", "在本课已有的" + all + "个朗读作品中，这个成绩排第" + (higher + 1) + "名");
    }

    /** The ranking of one text: its published works read aloud by score, and the place of the user's best. */
    JsonObject ranking(Map<String, String> p, JsonObject user) {
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonObject w : b.where("works", "readtext_id", p.get("readtextId"))) {
            if (!"2".equals(str(w, "works_type")) && "1".equals(str(w, "is_open"))) {
                ranked.add(w);
            }
        }
        ranked.sort(Comparator.comparingDouble((JsonObject w) -> -Float.parseFloat(or(str(w, "score"), "0"))));
        JsonArray list = new JsonArray();
        JsonObject data = new JsonObject();
        for (JsonObject w : ranked) {
            list.add(work(w));
            if (!data.has("myRankingInfo") && user != null && str(w, "user_id").equals(str(user, "id"))) {
                data.add("myRankingInfo", work(w));
                data.addProperty("myRankingValue", String.valueOf(list.size()));
            }
        }
        data.add("rankingList", list);
        return data;
    }

    /** A lesson followed sentence by sentence to its last sentence. */
    JsonObject followedUp(Map<String, String> p, JsonObject user) {
        JsonObject lesson = b.text(p.get("chapterId"));
        if (lesson == null) {
            throw new Refusal(404, "课文不存在");
        }
        lesson.addProperty("followread_num", String.valueOf(num(lesson, "followread_num") + 1));
        return texts("result", "1");
    }

    /** A homework recital may be handed in when it reaches the pass score. */
    JsonObject auditRecite(Map<String, String> p, JsonObject user) {
        JsonObject homework = b.find("homeworks", "id", p.get("homeworkId"));
        if (homework == null || !str(homework, "class_id").equals(str(user, "class_id"))) {
            throw new Refusal(404, "作业不存在");
        }
        float score = Float.parseFloat(or(p.get("score"), "0"));
        return score >= RECITE_PASS ? texts("status", "1", "message", "背诵合格，可以提交作业")
                : texts("status", "0", "message", "背诵未达到" + (int) RECITE_PASS + "分，请再背一遍");
    }

    /** The work with this id, when the user may see it: an open one, or one's own. */
    JsonObject visible(String readId, JsonObject user) {
        JsonObject work = b.find("works", "id", readId);
        if (work == null || "0".equals(str(work, "is_open")) && !str(work, "user_id").equals(str(user, "id"))) {
            throw new Refusal(404, "作品不存在");
        }
        return work;
    }

    /** A work's page: the work, who looks at it, its flowers, tips and a page of comments. */
    JsonObject readInfo(Map<String, String> p, JsonObject user) {
        JsonObject work = visible(p.get("readId"), user);
        String id = str(work, "id");
        JsonObject data = texts("commentTotal", String.valueOf(b.where("comments", "readId", id).size()));
        if (user != null) {
            data.add("myUserInfo", b.publicUser(user));
        }
        data.add("readInfo", work(work));
        data.add("shareInfo", b.withUrls(b.store.get("shareInfo")));
        data.add("giveList", byUser(byFlowers(id), "give_num"));
        data.add("rewardList", byUser(b.where("rewards", "readId", id), "amount"));
        JsonArray comments = new JsonArray();
        for (JsonObject c : page(b.where("comments", "readId", id), p)) {
            JsonObject comment = copy(c, "id", "content", "create_time", "is_reply", "reply_nick");
            comment.add("userInfo", b.publicUser(b.find("users", "id", str(c, "user_id"))));
            comments.add(comment);
        }
        data.add("commentList", comments);
        return data;
    }

    /** A work as ReadInfoData2 reads it. */
    JsonObject work(JsonObject work) {
        JsonObject info = copy(work, "id", "score", "works_type", "create_time", "begin_time", "end_time", "listen_num",
                "flower_num", "comment_num");
        // A teacher's review of a homework work: is_comment "1" once reviewed, its comment_type and content.
        info.addProperty("is_comment", or(str(work, "is_comment"), "0"));
        info.addProperty("comment_type", or(str(work, "comment_type"), "0"));
        info.addProperty("content", str(work, "content"));
        info.add("voiceInfo", texts("id", str(work, "id"), "name", str(work, "name"), "voice_url", str(work, "voice_url"),
                "voice_time", str(work, "voice_time")));
        info.add("readtextInfo", b.readtext(b.text(str(work, "readtext_id"))));
        info.add("userInfo", b.publicUser(b.find("users", "id", str(work, "user_id"))));
        JsonObject music = b.find("musics", "id", str(work, "background_music_id"));
        info.add("backgroundMusicInfo", music != null ? music : texts("id", "", "name", "", "voice_url", "", "voice_time", ""));
        JsonArray pictures = new JsonArray();
        for (JsonElement picture : list(work, "illustration_ids")) {
            JsonObject row = b.find("illustrations", "id", picture.getAsString());
            if (row != null) {
                pictures.add(picture(row));
            }
        }
        for (JsonElement picture : list(work, "ablum_pic_ids")) {
            JsonObject photo = b.find("photos", "id", picture.getAsString());
            if (photo != null) {
                pictures.add(texts("key", str(photo, "id"), "value", str(photo, "url")));
            }
        }
        info.add("illustration", pictures);
        return b.withUrls(info).getAsJsonObject();
    }

    /** Rows of flowers or tips with who gave them. */
    JsonArray byUser(List<JsonObject> rows, String amount) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject item = copy(row, amount);
            item.add("userInfo", b.publicUser(b.find("users", "id", str(row, "user_id"))));
            list.add(item);
        }
        return list;
    }

    /** The lesson's illustrations as ReadTextData2 reads them. */
    JsonArray illustrations(String lessonId) {
        JsonArray list = new JsonArray();
        for (JsonObject row : b.where("illustrations", "readtext_id", lessonId)) {
            list.add(picture(row));
        }
        return list;
    }

    /** An illustration as ObjectData reads it: its id as key, its address as value. */
    static JsonObject picture(JsonObject row) {
        return texts("key", str(row, "id"), "value", str(row, "url"));
    }

    /** The work's flowers, by giver, the most first. */
    List<JsonObject> byFlowers(String readId) {
        List<JsonObject> rows = b.where("flowers", "readId", readId);
        rows.sort((x, y) -> num(y, "give_num") - num(x, "give_num"));
        return rows;
    }

    /** result 1: one more flower from the user on a work the user may see. */
    JsonObject giveFlower(Map<String, String> p, JsonObject user) {
        JsonObject work = visible(p.get("readinfoId"), user);
        JsonObject given = null;
        for (JsonObject row : b.where("flowers", "readId", str(work, "id"))) {
            given = str(row, "user_id").equals(str(user, "id")) ? row : given;
        }
        if (given == null) {
            given = texts("readId", str(work, "id"), "user_id", str(user, "id"), "give_num", "0");
            b.store.getAsJsonArray("flowers").add(given);
        }
        given.addProperty("give_num", String.valueOf(num(given, "give_num") + 1));
        work.addProperty("flower_num", String.valueOf(num(work, "flower_num") + 1));
        return texts("result", "1", "message", "送花成功");
    }

    /** Who gave the work flowers, the most first, a page. */
    JsonObject givers(Map<String, String> p, JsonObject user) {
        List<JsonObject> rows = byFlowers(str(visible(p.get("readinfoId"), user), "id"));
        JsonObject data = texts("total", String.valueOf(rows.size()));
        data.add("userList", byUser(page(rows, p), "give_num"));
        return data;
    }

    /** result 1: the comment, or a reply to reply_user_id, is added to the work; 0 for an empty one or one over 200 characters. */
    JsonObject comment(Map<String, String> p, JsonObject user) {
        JsonObject work = visible(p.get("read_id"), user);
        String content = or(p.get("content"), "").trim();
        if (content.isEmpty() || content.length() > 200) {
            return texts("result", "0");
        }
        String reply = str(b.find("users", "id", p.get("reply_user_id")), "nick");
        b.store.getAsJsonArray("comments").add(texts("id", b.nextId("comments", 400), "readId", str(work, "id"),
                "user_id", str(user, "id"), "content", content, "create_time", Mall.now(),
                "is_reply", reply.isEmpty() ? "0" : "1", "reply_nick", reply));
        work.addProperty("comment_num", String.valueOf(num(work, "comment_num") + 1));
        return texts("result", "1");
    }

    /** The work's paid tips, the latest first, a page. */
    JsonObject tips(Map<String, String> p, JsonObject user) {
        List<JsonObject> rows = b.where("rewards", "readId", str(visible(p.get("readId"), user), "id"));
        java.util.Collections.reverse(rows);
        JsonObject data = texts("total", String.valueOf(rows.size()));
        data.add("rewardList", byUser(page(rows, p), "amount"));
        return data;
    }

    /** Open works: this week's by score (thisWeek 1), else the newest (type new) or the most listened (type hot). */
    JsonObject square(Map<String, String> p, JsonObject user) {
        List<JsonObject> rows = b.where("works", "is_open", "1");
        String weekAgo = LocalDateTime.now().minusDays(7).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        if ("1".equals(p.get("thisWeek"))) {
            rows.removeIf(w -> str(w, "create_time").compareTo(weekAgo) < 0);
            rows.sort((x, y) -> Float.compare(Float.parseFloat(or(str(y, "score"), "0")), Float.parseFloat(or(str(x, "score"), "0"))));
        } else if ("hot".equals(p.get("type"))) {
            rows.sort((x, y) -> num(y, "listen_num") - num(x, "listen_num"));
        } else {
            rows.sort((x, y) -> str(y, "create_time").compareTo(str(x, "create_time")));
        }
        return with("readList", works(page(rows, p)));
    }

    JsonArray works(List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        rows.forEach(w -> list.add(work(w)));
        return list;
    }

    /** A user's works, the newest first: published (isRead 1), or unpublished (2, one's own only). */
    JsonObject userWorks(Map<String, String> p, JsonObject user) {
        String owner = or(p.get("queryUserId"), str(user, "id"));
        String open = "2".equals(p.get("isRead")) ? "0" : "1";
        List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonObject w : b.where("works", "user_id", owner)) {
            if (or(str(w, "is_open"), "1").equals(open) && (open.equals("1") || owner.equals(str(user, "id")))) {
                rows.add(0, w);
            }
        }
        JsonObject data = texts("total", String.valueOf(rows.size()), "noResultsDesc", "");
        data.add("readList", works(page(rows, p)));
        return data;
    }

    /** The user's own work, or a refusal with the message. */
    JsonObject own(Map<String, String> p, JsonObject user) {
        JsonObject work = b.find("works", "id", p.get("readinfoId"));
        return work != null && str(work, "user_id").equals(str(user, "id")) ? work : null;
    }

    /** result 1: one's own work is gone; 0 for another's. */
    JsonObject delete(Map<String, String> p, JsonObject user) {
        JsonObject work = own(p, user);
        if (work == null) {
            return texts("result", "0", "message", "只能删除自己的作品");
        }
        b.store.getAsJsonArray("works").remove(work);
        return texts("result", "1", "message", "删除成功");
    }

    /** result 1: one's own unpublished work is open to everyone. */
    JsonObject publish(Map<String, String> p, JsonObject user) {
        JsonObject work = own(p, user);
        if (work == null || "1".equals(str(work, "is_open"))) {
            return texts("result", "0", "message", work == null ? "只能发布自己的作品" : "作品已经发布了");
        }
        work.addProperty("is_open", "1");
        return texts("result", "1", "message", "发布成功");
    }
}
