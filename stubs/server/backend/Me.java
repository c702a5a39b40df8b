package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import static backend.Backend.*;

/**
 * The backend's calls of tab 4, Me: the summary, notices, study plans (in the user's row: plans {id, type,
 * category1, category2, category3, cycle, number, remindTime, status, notice}, one a type), messages
 * {id, user_id, title, content, action, create_time}, feedbacks {id, user_id, text, time} and shares
 * {user_id, time} (one a share that went out).
 */
class Me {
    final Backend b;

    Me(Backend b) {
        this.b = b;
        b.onSignedIn("user/index", (p, u) -> userIndex(u));
        b.onSignedIn("user/notice", (p, u) -> texts("messageNotice", or(str(u, "messageNotice"), "0"),
                "subscriptionsNotice", or(str(u, "subscriptionsNotice"), "0")));
        b.onSignedIn("public/clickNoticeEvent", this::clickNotice);
        b.onSignedIn("plan/create", (p, u) -> planOptions());
        b.onSignedIn("plan/save", this::savePlan);
        b.onSignedIn("ptMessage/getMessageList", this::messages);
        b.onSignedIn("user/feedBack", this::feedback);
        b.on("ptMember/setShareEvent", (p, u) -> {
            b.store.getAsJsonArray("shares").add(texts("user_id", str(u, "id"), "time", today()));
            return new JsonObject();
        });
    }

    JsonObject userIndex(JsonObject user) {
        JsonObject data = texts("listenNum", or(str(user, "listenNum"), "0"), "readNum", or(str(user, "readNum"), "0"),
                "reciteNum", or(str(user, "reciteNum"), "0"), "isVip", or(str(user, "isVip"), "0"),
                "remainingTime", str(user, "remainingTime"), "valueToNextLevel", or(str(user, "valueToNextLevel"), "100"),
                "messageNotice", or(str(user, "messageNotice"), "0"), "subscriptionsNotice", or(str(user, "subscriptionsNotice"), "0"));
        data.add("userInfo", b.publicUser(user));
        if (b.classes.classOf(user) != null) {
            data.add("classInfo", b.classes.classInfo(b.classes.classOf(user)));
        }
        data.add("plans", list(user, "plans"));
        return data;
    }

    /** A tapped plan notice counts as seen. */
    JsonObject clickNotice(Map<String, String> p, JsonObject user) {
        for (JsonElement plan : list(user, "plans")) {
            if (str(plan.getAsJsonObject(), "id").equals(p.get("evenId"))) {
                plan.getAsJsonObject().addProperty("notice", "1");
            }
        }
        return texts("status", "1", "message", "");
    }

    /** A plan's cycles and amounts, and what it may be on: category 1, a textbook; category 2, a category of books. */
    JsonObject planOptions() {
        JsonObject options = b.store.getAsJsonObject("planOptions");
        JsonArray textbooks = new JsonArray();
        for (JsonObject book : b.rows("textbooks")) {
            textbooks.add(texts("key", str(book, "id"), "name", str(book, "name")));
        }
        JsonObject category = texts("key", "1", "name", "课本");
        category.add("childs", textbooks);
        JsonArray bookCategories = new JsonArray();
        for (JsonElement option : list(b.find("bookFilters", "key", "category"), "options")) {
            bookCategories.add(texts("key", str(option.getAsJsonObject(), "key"), "name", str(option.getAsJsonObject(), "content")));
        }
        JsonObject outside = texts("key", "2", "name", "课外阅读");
        outside.add("childs", bookCategories);
        JsonArray categories = new JsonArray();
        categories.add(category);
        categories.add(outside);
        JsonObject data = with("cycles", options.get("cycles"));
        data.add("number", options.get("number"));
        data.add("category", categories);
        return data;
    }

    /** Saves the plan, in place of one's plan of the same type; refused for an option, textbook or book category not offered. */
    JsonObject savePlan(Map<String, String> p, JsonObject user) {
        JsonObject options = b.store.getAsJsonObject("planOptions");
        JsonObject book = "1".equals(p.get("category1")) ? b.find("textbooks", "id", p.get("category2")) : null;
        boolean onBooks = "2".equals(p.get("category1")) && offered(b.find("bookFilters", "key", "category"), "options", p.get("category2"));
        if (book == null && !onBooks || !offered(options, "cycles", p.get("cycle")) || !offered(options, "number", p.get("number"))
                || !or(p.get("type"), "").matches("[1-4]")) {
            throw new Refusal(400, "计划内容有误");
        }
        JsonArray plans = new JsonArray();
        int id = 700;
        for (JsonElement plan : list(user, "plans")) {
            id = Math.max(id, num(plan.getAsJsonObject(), "id"));
            if (!str(plan.getAsJsonObject(), "type").equals(p.get("type"))) {
                plans.add(plan);
            }
        }
        user.add("plans", plans);
        plans.add(texts("id", String.valueOf(id + 1), "type", p.get("type"), "category1", p.get("category1"), "category2", p.get("category2"),
                "category3", str(book, "category_id"), "cycle", p.get("cycle"), "number", p.get("number"),
                "remindTime", or(p.get("remindTime"), ""), "status", "1", "notice", "1"));
        return new JsonObject();
    }

    static boolean offered(JsonObject options, String list, String key) {
        for (JsonElement option : options.getAsJsonArray(list)) {
            if (str(option.getAsJsonObject(), "key").equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** One's messages, newest first, a page of them; reading them clears the Me tab's message dot. */
    JsonObject messages(Map<String, String> p, JsonObject user) {
        List<JsonObject> mine = b.where("messages", "user_id", str(user, "id"));
        mine.sort((x, y) -> str(y, "create_time").compareTo(str(x, "create_time")));
        JsonArray list = new JsonArray();
        for (JsonObject message : page(mine, p)) {
            list.add(b.withUrls(copy(message, "id", "title", "content", "action", "create_time")));
        }
        user.addProperty("messageNotice", "0");
        JsonObject data = texts("total", String.valueOf(mine.size()));
        data.add("messageList", list);
        return data;
    }

    /** status 0: the feedback is kept; 1 for an empty one. */
    JsonObject feedback(Map<String, String> p, JsonObject user) {
        if (or(p.get("text"), "").trim().isEmpty()) {
            return texts("status", "1");
        }
        b.store.getAsJsonArray("feedbacks").add(texts("id", b.nextId("feedbacks", 0), "user_id", str(user, "id"),
                "text", p.get("text").trim(), "time", today()));
        return texts("status", "0");
    }
}
