package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

/**
 * The backend's calls of tab 0's books: the filter and the list, a book's page, subscriptions, the listening
 * history and the bought books. Tables: books (id, name, author, cover, intro, category, tag "1" free / "2"
 * paid, price in coins a year, is_exchange "1" for sale / "2" VIP only, is_free "1" free for a while,
 * announcer_id, listen_num, updatetime, readingStatus), chapters (as lessons, textbook_id naming the book,
 * is_free), bookFilters (the filter groups; option keys are unique across groups), subscriptions (user_id,
 * book_id, time), listens (user_id, chapter_id: a lesson's or a chapter's id, time). Who bought what is
 * Mall's purchases table.
 */
class Books {
    final Backend b;

    Books(Backend b) {
        this.b = b;
        b.on("extrareading/filter", (p, u) -> with("filter", b.store.get("bookFilters")));
        b.on("extrareading/index", this::index);
        b.on("extrareading/detail", this::detail);
        b.onSignedIn("subscription/add", (p, u) -> subscribe(p.get("id"), u, true));
        b.onSignedIn("subscription/del", (p, u) -> subscribe(p.get("id"), u, false));
        b.onSignedIn("subscription/index", (p, u) -> outlines(subscribed(u), p, u, "快去订阅感兴趣的书籍吧"));
        b.onSignedIn("user/readings", (p, u) -> outlines(bought(u), p, u, "您还没有购买书籍"));
        b.onSignedIn("history/readHistory", this::history);
    }

    /** extrareading/index: the books that the chosen options (keyInside, in the groups keyExternal names) let through, paged. */
    JsonObject index(Map<String, String> p, JsonObject user) {
        List<String> groups = Arrays.asList(or(p.get("keyExternal"), "").split(","));
        List<JsonObject> books = b.rows("books");
        for (String option : or(p.get("keyInside"), "").split(",")) {
            String group = "";
            for (JsonObject g : b.rows("bookFilters")) {
                for (com.google.gson.JsonElement o : list(g, "options")) {
                    if (groups.contains(str(g, "key")) && str(o.getAsJsonObject(), "key").equals(option)) {
                        group = str(g, "key");
                    }
                }
            }
            if (group.equals("pay") && !option.equals("0")) {
                books.removeIf(book -> !str(book, "tag").equals(option));
            } else if (group.equals("category")) {
                books.removeIf(book -> !str(book, "category").equals(option));
            } else if (group.equals("sort")) {
                books.sort(option.equals("hot") ? Comparator.comparingInt((JsonObject book) -> -num(book, "listen_num"))
                        : Comparator.comparing((JsonObject book) -> str(book, "updatetime")).reversed());
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject book : page(books, p)) {
            list.add(outline(book, user));
        }
        return with("list", list);
    }

    /** A book as the lists show it (OutsideReadingBean, ExtraReadingOutlineData). */
    JsonObject outline(JsonObject book, JsonObject user) {
        JsonObject o = copy(book, "id", "name", "cover", "tag", "price", "is_exchange", "is_free");
        o.addProperty("introduce", str(book, "intro"));
        o.addProperty("announcer", str(b.find("users", "id", str(book, "announcer_id")), "nick"));
        JsonObject bought = purchase(user, str(book, "id"));
        o.addProperty("is_user_exchange", bought == null ? "2" : "1");
        o.addProperty("due_time", str(bought, "due_time"));
        return b.withUrls(o).getAsJsonObject();
    }

    /** The user's purchase of the book that is still good, or null. */
    JsonObject purchase(JsonObject user, String bookId) {
        for (JsonObject row : b.where("purchases", "item_id", bookId)) {
            if (str(row, "user_id").equals(str(user, "id")) && str(row, "due_time").compareTo(today()) >= 0) {
                return row;
            }
        }
        return null;
    }

    /** Whether the user may listen to a chapter: free chapters and books, VIP, or the book bought. */
    boolean canListen(JsonObject user, JsonObject chapter) {
        JsonObject book = b.find("books", "id", str(chapter, "textbook_id"));
        return str(chapter, "is_free").equals("1") || str(book, "tag").equals("1") || str(book, "is_free").equals("1")
                || str(user, "isVip").equals("1") || purchase(user, str(book, "id")) != null;
    }

    /** extrareading/detail: the book, its announcer and chapters, and what this user has of it. */
    JsonObject detail(Map<String, String> p, JsonObject user) {
        JsonObject book = b.find("books", "id", p.get("id"));
        if (book == null) {
            throw new Refusal(404, "书籍不存在");
        }
        JsonObject data = outline(book, user);
        data.add("author", book.get("author"));
        data.add("updatetime", book.get("updatetime"));
        data.add("readingStatus", book.get("readingStatus"));
        data.addProperty("hasSubscribed", subscription(user, str(book, "id")) == null ? "0" : "1");
        JsonObject announcer = b.find("users", "id", str(book, "announcer_id"));
        JsonObject about = texts("introduce", "朗读者：" + str(announcer, "nick"), "notice", "");
        about.add("userinfo", b.publicUser(announcer));
        data.add("announcer", about);
        JsonArray chapters = new JsonArray();
        for (JsonObject c : b.where("chapters", "textbook_id", str(book, "id"))) {
            JsonObject chapter = texts("id", str(c, "id"), "name", str(c, "name"), "textBookNum", str(c, "lesson"),
                    "is_free", str(c, "is_free"), "updatetime", str(book, "updatetime"), "link", str(c, "audio"), "cover_url", str(book, "cover"));
            chapter.add("announcer", texts("name", str(announcer, "nick"), "introduce", "", "avatar", b.publicUser(announcer).get("avator").getAsString()));
            chapters.add(chapter);
        }
        data.add("chapters", b.withUrls(chapters));
        data.add("shareInfo", b.withUrls(b.store.get("shareInfo")));
        return data;
    }

    JsonObject subscription(JsonObject user, String bookId) {
        for (JsonObject row : b.where("subscriptions", "book_id", bookId)) {
            if (str(row, "user_id").equals(str(user, "id"))) {
                return row;
            }
        }
        return null;
    }

    JsonObject subscribe(String bookId, JsonObject user, boolean on) {
        JsonObject row = subscription(user, bookId);
        if (b.find("books", "id", bookId) == null) {
            return texts("status", "0", "message", "书籍不存在");
        }
        if (on && row == null) {
            b.store.getAsJsonArray("subscriptions").add(texts("user_id", str(user, "id"), "book_id", bookId, "time", Mall.now()));
        } else if (!on && row != null) {
            b.store.getAsJsonArray("subscriptions").remove(row);
        }
        return texts("status", "1", "message", on ? "订阅成功" : "已取消订阅");
    }

    /** The books the user subscribed to, the latest first. */
    List<JsonObject> subscribed(JsonObject user) {
        List<JsonObject> books = new ArrayList<>();
        for (JsonObject row : b.where("subscriptions", "user_id", str(user, "id"))) {
            books.add(0, b.find("books", "id", str(row, "book_id")));
        }
        return books;
    }

    /** The books the user bought that are still good, the latest first. */
    List<JsonObject> bought(JsonObject user) {
        List<JsonObject> books = new ArrayList<>();
        for (JsonObject book : b.rows("books")) {
            if (purchase(user, str(book, "id")) != null) {
                books.add(book);
            }
        }
        books.sort(Comparator.comparing((JsonObject book) -> str(purchase(user, str(book, "id")), "time")).reversed());
        return books;
    }

    /** MySubscriptionListData: a page of books. */
    JsonObject outlines(List<JsonObject> books, Map<String, String> p, JsonObject user, String none) {
        JsonArray list = new JsonArray();
        for (JsonObject book : page(books, p)) {
            list.add(outline(book, user));
        }
        JsonObject data = texts("total", String.valueOf(books.size()), "noResultsDesc", none);
        data.add("list", list);
        return data;
    }

    /** A lesson or a chapter listened to. */
    void heard(JsonObject user, String chapterId) {
        if (b.text(chapterId) != null) {
            b.store.getAsJsonArray("listens").add(texts("user_id", str(user, "id"), "chapter_id", chapterId, "time", Mall.now()));
        }
    }

    /** history/readHistory: one row a textbook or book, with the lesson or chapter last listened to, the latest first. */
    JsonObject history(Map<String, String> p, JsonObject user) {
        List<JsonObject> rows = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        List<JsonObject> listens = b.where("listens", "user_id", str(user, "id"));
        for (int i = listens.size() - 1; i >= 0; i--) {
            String id = str(listens.get(i), "chapter_id"), time = str(listens.get(i), "time");
            JsonObject lesson = b.find("lessons", "id", id);
            JsonObject row;
            if (lesson != null) {
                JsonObject textbook = b.find("textbooks", "id", str(lesson, "textbook_id"));
                row = copy(textbook, "id", "grade", "grade_num", "semester", "cover_url", "version_name", "name");
                row.addProperty("category_id", "1");
                row.addProperty("tag", "1");
                row.addProperty("is_free", "1");
            } else {
                lesson = b.find("chapters", "id", id);
                JsonObject book = b.find("books", "id", str(lesson, "textbook_id"));
                row = outline(book, user);
                row.addProperty("category_id", "2");
                row.addProperty("cover_url", row.get("cover").getAsString());
            }
            row.addProperty("readingtext_id", id);
            row.addProperty("readingTime", time);
            row.addProperty("readingtextName", str(lesson, "name"));
            row.addProperty("readingtextNum", str(lesson, "lesson"));
            if (!seen.contains(str(row, "category_id") + str(row, "id"))) {
                seen.add(str(row, "category_id") + str(row, "id"));
                rows.add(b.withUrls(row).getAsJsonObject());
            }
        }
        JsonArray list = new JsonArray();
        page(rows, p).forEach(list::add);
        JsonObject data = texts("total", String.valueOf(rows.size()));
        data.add("readHistory", list);
        return data;
    }
}
