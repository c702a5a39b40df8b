package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.Map;

import static backend.Backend.*;

/**
 * The backend's calls of tab 2: textbooks, lessons, listening and free practice uses, the sign-in calendar. A user's
 * sign record: signRound (the first day of the round, yyyy-MM-dd), signs (the days signed or patched in it) and
 * signPatched ("1" once a day of the round was patched).
 */
class Lessons {
    /** The coins in the golden box of a round of seven days signed. */
    static final int BOX_COINS = 20;
    final Backend b;

    Lessons(Backend b) {
        this.b = b;
        b.on("ptRead/getTextbookVersionList", (p, u) -> with("textbookVersionList", b.store.get("textbookVersions")));
        b.on("ptRead/getTextbookList", (p, u) -> textbookList(p));
        b.on("ptRead/getReadtextList", (p, u) -> readtextList(p));
        b.on("ptRead/detail", this::lessonDetail);
        b.on("ptRead/setListenReadEvent", this::listened);
        b.on("ptRead/listenChapterEvent", this::listened);
        b.onSignedIn("ptRead/reduceFrequency", (p, u) -> reduceFrequency(u));
        b.onSignedIn("ptClass/getTextbookStructure", (p, u) -> textbookStructure(p));
        b.onBound("ptIndex/signTable", (p, u) -> signTable(u));
        b.onBound("ptIndex/sign", (p, u) -> sign(u));
        b.onBound("ptIndex/repair", this::repair);
    }

    /** The textbooks of one version; choiceTextbookId (and readtextId, which the app stores as its textbook) is the chosen one. */
    JsonObject textbookList(Map<String, String> p) {
        String version = p.getOrDefault("textbookVersionId", "");
        JsonArray books = new JsonArray();
        String chosen = "";
        for (JsonObject book : b.rows("textbooks")) {
            if (version.isEmpty() || version.equals(str(book, "category_id"))) {
                books.add(b.withUrls(book));
                chosen = chosen.isEmpty() || str(book, "id").equals(p.get("choiceTextbookId")) ? str(book, "id") : chosen;
            }
        }
        JsonObject data = texts("choiceTextbookId", chosen, "readtextId", chosen);
        data.add("textbookList", books);
        data.add("textbookVersionList", b.store.get("textbookVersions"));
        return data;
    }

    /**
     * ptClass/getTextbookStructure (publishing homework, a lesson PK): versions → textbooks → lessons as MyTextbookData2
     * reads them; checked names the version, textbook and lesson of readtext_id, when sent.
     */
    JsonObject textbookStructure(Map<String, String> p) {
        JsonArray versions = new JsonArray();
        for (JsonElement v : b.store.getAsJsonArray("textbookVersions")) {
            JsonArray books = new JsonArray();
            for (JsonObject book : b.where("textbooks", "category_id", str(v.getAsJsonObject(), "key"))) {
                JsonArray lessons = new JsonArray();
                for (JsonObject lesson : b.where("lessons", "textbook_id", str(book, "id"))) {
                    lessons.add(texts("id", str(lesson, "id"), "name", str(lesson, "lesson") + " " + str(lesson, "name")));
                }
                JsonObject node = texts("id", str(book, "id"), "name", str(book, "name"));
                node.add("child", lessons);
                books.add(node);
            }
            JsonObject node = texts("id", str(v.getAsJsonObject(), "key"), "name", str(v.getAsJsonObject(), "value"));
            node.add("child", books);
            versions.add(node);
        }
        JsonObject lesson = b.find("lessons", "id", p.get("readtext_id"));
        JsonObject book = lesson == null ? null : b.find("textbooks", "id", str(lesson, "textbook_id"));
        JsonObject data = with("data", versions);
        data.add("checked", texts("version", str(book, "category_id"), "textbook_id", str(book, "id"), "readtext_id", str(lesson, "id")));
        return data;
    }

    JsonObject readtextList(Map<String, String> p) {
        JsonObject book = b.find("textbooks", "id", p.get("textbookId"));
        JsonArray list = new JsonArray();
        for (JsonObject lesson : b.where("lessons", "textbook_id", p.get("textbookId"))) {
            JsonObject item = copy(lesson, "id", "name", "lesson", "read_num", "recite_num", "listen_num", "followread_num");
            item.addProperty("is_read", "0");
            item.addProperty("is_recite", "0");
            item.addProperty("is_listen", "0");
            item.addProperty("cover_url", str(book, "cover_url"));
            item.addProperty("subtitle_url", str(lesson, "subtitle"));
            list.add(b.withUrls(item));
        }
        JsonObject data = texts("total", String.valueOf(list.size()), "list_background_url", b.withUrls(str(book, "background_url")));
        data.add("readtextList", list);
        return data;
    }

    /**
     * ptRead/detail: the lesson with its textbook's lessons as chapters, audio and lyrics served under /media/, its
     * illustrations and the background music; or a book's chapter with the book's chapters, status "0" when the
     * user may not listen to it (Books).
     */
    JsonObject lessonDetail(Map<String, String> p, JsonObject user) {
        JsonObject lesson = b.find("lessons", "id", p.get("id"));
        boolean chapter = lesson == null;
        lesson = chapter ? b.find("chapters", "id", p.get("id")) : lesson;
        if (lesson == null) {
            throw new Refusal(404, "课文不存在");
        }
        if (user != null && !chapter) {
            user.addProperty("readtextId", str(lesson, "id"));
        }
        JsonObject book = b.find(chapter ? "books" : "textbooks", "id", str(lesson, "textbook_id"));
        JsonObject info = texts("id", str(lesson, "id"), "textbook_id", str(book, "id"), "category_id", str(book, "category_id"),
                "listenNum", str(lesson, "listen_num"), "readNum", str(lesson, "read_num"), "reciteNum", str(lesson, "recite_num"),
                "subtitleUrl", str(lesson, "subtitle"), "surplus_num", user == null ? Accounts.FREE_USES : or(str(user, "surplus_num"), "0"));
        JsonArray chapters = new JsonArray();
        for (JsonObject l : b.where(chapter ? "chapters" : "lessons", "textbook_id", str(lesson, "textbook_id"))) {
            chapters.add(texts("id", str(l, "id"), "name", str(l, "name"), "textBookNum", str(l, "lesson"), "is_free", or(str(l, "is_free"), "1"),
                    "updatetime", "", "link", str(l, "audio"), "cover_url", or(str(book, "cover_url"), str(book, "cover"))));
        }
        info.add("chapters", chapters);
        info.add("voice", b.voice(lesson));
        info.add("illustration", b.works.illustrations(str(lesson, "id")));
        info.add("musicList", b.store.get("musics"));
        info.add("shareInfo", b.store.get("shareInfo"));
        JsonObject data = texts("status", !chapter || b.books.canListen(user, lesson) ? "1" : "0");
        data.add("readtextInfo", b.withUrls(info));
        return data;
    }

    /**
     * Listening to a lesson or a chapter counts for the user, goes into their history (Books), and counts for the homework it
     * was part of; listening to a published work (readinfoId) counts on the work too.
     */
    JsonObject listened(Map<String, String> p, JsonObject user) {
        JsonObject work = b.find("works", "id", p.get("readinfoId"));
        if (work != null) {
            work.addProperty("listen_num", String.valueOf(num(work, "listen_num") + 1));
        }
        if (user != null) {
            b.books.heard(user, p.getOrDefault("chapterId", ""));
            user.addProperty("listenNum", String.valueOf(num(user, "listenNum") + 1));
            String homework = p.getOrDefault("homework_id", "");
            if (!homework.isEmpty() && !b.classes.done(user, homework)) {
                list(user, "done").add(homework);
            }
        }
        return texts("result", "1");
    }

    /** One of the free practice uses a user without VIP has. */
    JsonObject reduceFrequency(JsonObject user) {
        int left = num(user, "surplus_num");
        if (left <= 0) {
            return texts("status", "0", "message", "免费次数已用完", "surplus_num", "0");
        }
        user.addProperty("surplus_num", String.valueOf(left - 1));
        return texts("status", "1", "message", "", "surplus_num", String.valueOf(left - 1));
    }

    /**
     * Seven slots, the days of the user's round from its first day (the seventh is the golden box): "1" signed or
     * patched, "2" missed and patchable, "0" today or to come. A round is over seven days after it began; the next
     * sign-in begins a new one.
     */
    JsonObject signTable(JsonObject user) {
        LocalDate first = roundStart(user);
        JsonArray signs = first == null ? new JsonArray() : list(user, "signs");
        JsonArray table = new JsonArray();
        for (int i = 0; i < 7; i++) {
            String day = (first == null ? LocalDate.now() : first).plusDays(i).toString();
            table.add(texts("description", i < 6 ? "第" + (i + 1) + "天" : BOX_COINS + "朗读币",
                    "hasSigned", signs.contains(new JsonPrimitive(day)) ? "1" : day.compareTo(today()) < 0 ? "2" : "0", "same_signed", day));
        }
        JsonObject data = texts("hasSigned", signs.contains(new JsonPrimitive(today())) ? "1" : "0");
        data.add("signTable", table);
        return data;
    }

    JsonObject sign(JsonObject user) {
        if (roundStart(user) == null) {
            newRound(user, LocalDate.now());
        }
        if (list(user, "signs").contains(new JsonPrimitive(today()))) {
            return texts("status", "0", "message", "今天已经签到过了");
        }
        list(user, "signs").add(today());
        return texts("status", "1", "message", boxOpened(user) ? "签到成功，宝箱已开启，获得" + BOX_COINS + "朗读币！" : "签到成功！");
    }

    /** ptIndex/repair: a missed day of the round signed afterwards, once a round. */
    JsonObject repair(Map<String, String> p, JsonObject user) {
        LocalDate first = roundStart(user);
        String day = p.getOrDefault("same_signed", "");
        if (first == null || day.compareTo(first.toString()) < 0 || day.compareTo(today()) >= 0) {
            return texts("status", "0", "message", "只能补签本轮漏签的日子");
        }
        if (list(user, "signs").contains(new JsonPrimitive(day))) {
            return texts("status", "2", "message", "这一天已经签到过了");
        }
        if ("1".equals(str(user, "signPatched"))) {
            return texts("status", "2", "message", "本轮已经补签过~");
        }
        list(user, "signs").add(day);
        user.addProperty("signPatched", "1");
        return texts("status", "1", "message", boxOpened(user) ? "补签成功，宝箱已开启，获得" + BOX_COINS + "朗读币！" : "补签成功！");
    }

    /** The first day of the user's round, or null when there is none or it is over. */
    static LocalDate roundStart(JsonObject user) {
        String first = str(user, "signRound");
        return first.isEmpty() || !LocalDate.parse(first).plusDays(7).isAfter(LocalDate.now()) ? null : LocalDate.parse(first);
    }

    /** With all seven days of the round signed, the golden box opens: its coins go to the user. */
    boolean boxOpened(JsonObject user) {
        if (list(user, "signs").size() < 7) {
            return false;
        }
        user.addProperty("ptbAmount", String.valueOf(num(user, "ptbAmount") + BOX_COINS));
        return true;
    }

    /** A round of sign-ins begun on the earliest of the given days before today, signed on each of them. */
    void signedBefore(JsonObject user, int... daysAgo) {
        int first = 0;
        for (int ago : daysAgo) {
            first = Math.max(first, ago);
        }
        newRound(user, LocalDate.now().minusDays(first));
        for (int ago : daysAgo) {
            list(user, "signs").add(LocalDate.now().minusDays(ago).toString());
        }
    }

    static void newRound(JsonObject user, LocalDate first) {
        user.addProperty("signRound", first.toString());
        user.add("signs", new JsonArray());
        user.addProperty("signPatched", "0");
    }
}
