package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

/**
 * The backend's search (tab 2's search box): users, textbook lessons, books and their chapters whose names contain
 * the key. Without a type, the first four of each kind and how many there are; with type 1 (users), 2 (lessons),
 * 3 (books) or 4 (chapters), a page of that kind.
 */
class Search {
    /** How many of each kind the first search shows; more are on the kind's own screen. */
    static final String FIRST = "4";
    final Backend b;

    Search(Backend b) {
        this.b = b;
        b.on("ptIndex/search", this::search);
    }

    JsonObject search(Map<String, String> p, JsonObject user) {
        String type = or(p.get("type"), "");
        if (type.isEmpty()) {
            p.putIfAbsent("pageSize", FIRST);
        }
        JsonObject data = new JsonObject();
        JsonArray users = new JsonArray(), texts = new JsonArray(), readings = new JsonArray(), chapters = new JsonArray();
        List<JsonObject> found = named("users", "nick", p);
        data.addProperty("userNum", String.valueOf(found.size()));
        for (JsonObject u : type.isEmpty() || type.equals("1") ? page(found, p) : new ArrayList<JsonObject>()) {
            JsonObject shown = b.publicUser(u);
            for (String count : new String[]{"listen_num", "flower_num", "comment_num"}) {
                int sum = 0;
                for (JsonObject w : b.where("works", "user_id", str(u, "id"))) {
                    sum += num(w, count);
                }
                shown.addProperty(count, String.valueOf(sum));
            }
            users.add(shown);
        }
        found = named("lessons", "name", p);
        data.addProperty("textNum", String.valueOf(found.size()));
        for (JsonObject lesson : type.isEmpty() || type.equals("2") ? page(found, p) : new ArrayList<JsonObject>()) {
            texts.add(b.readtext(lesson));
        }
        found = named("books", "name", p);
        data.addProperty("readingNum", String.valueOf(found.size()));
        for (JsonObject book : type.isEmpty() || type.equals("3") ? page(found, p) : new ArrayList<JsonObject>()) {
            readings.add(book(book, user));
        }
        found = named("chapters", "name", p);
        data.addProperty("chapterNum", String.valueOf(found.size()));
        for (JsonObject chapter : type.isEmpty() || type.equals("4") ? page(found, p) : new ArrayList<JsonObject>()) {
            JsonObject book = b.find("books", "id", str(chapter, "textbook_id"));
            JsonObject row = book(book, user);
            JsonArray one = new JsonArray();
            one.add(b.withUrls(texts("id", str(chapter, "id"), "name", str(chapter, "name"), "textBookNum", str(chapter, "lesson"),
                    "is_free", str(chapter, "is_free"), "updatetime", str(book, "updatetime"), "link", str(chapter, "audio"),
                    "cover_url", str(book, "cover"))));
            row.add("chapters", one);
            chapters.add(row);
        }
        data.add("users", users);
        data.add("texts", texts);
        data.add("readings", readings);
        data.add("chapters", chapters);
        return data;
    }

    /** The rows of the table whose name contains the key. */
    List<JsonObject> named(String table, String name, Map<String, String> p) {
        String key = or(p.get("key"), "").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : b.rows(table)) {
            if (!key.isEmpty() && str(row, name).contains(key)) {
                found.add(row);
            }
        }
        return found;
    }

    /** A book as the results show it (ClassTextData, ChaptersData): the book list's outline and its author. */
    JsonObject book(JsonObject book, JsonObject user) {
        JsonObject row = b.books.outline(book, user);
        row.addProperty("author", str(book, "author"));
        return row;
    }
}
