package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

/**
 * The backend's calls of the circle (PatiCircleActivity and its square, topic and nearby tabs, publishing, a
 * post's thread, reports, followed topics and a user's posts). Its tables:
 * <ul>
 * <li>feeds: id (a number), user_id, class_id ("" for a circle post, else the class's), content, topic (a topic
 * key or ""), images [{image_url, width, height}], create_time, longitude and latitude (where it was published
 * from; "0" when not sent), tags ("1" pinned).</li>
 * <li>feed_comments: id, feed_id, user_id, content, reply_user_id ("" when not a reply), create_time, seen ("0"
 * until the post's author lists their own posts).</li>
 * <li>feed_reports: feed_id, user_id: one report a user per post.</li>
 * <li>topics: key, value (the name), introduce, user_id (who made it).</li>
 * <li>topic_follows: user_id, topic (a topic key).</li>
 * <li>circleHeader: the header's banner group (adObjectList).</li>
 * </ul>
 */
class Circle {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    final Backend b;

    Circle(Backend b) {
        this.b = b;
        b.onBound("ptGroup/header", (p, u) -> header(u));
        b.onBound("ptGroup/getFeedList", (p, u) -> postList("feedList", circlePosts(""), p));
        b.onBound("ptGroup/topicPosts", this::topicPosts);
        b.onBound("ptGroup/nearbyPosts", this::nearbyPosts);
        b.onBound("ptGroup/createPost", (p, u) -> with("topics", topicList(b.rows("topics"))));
        b.onBound("ptGroup/savePost", this::savePost);
        b.onBound("ptGroup/getFeedInfo", this::feedInfo);
        b.onBound("ptGroup/submitComment", this::submitComment);
        b.onBound("ptGroup/reportPost", this::reportPost);
        b.onBound("ptGroup/getUserFeedList", this::userFeedList);
        b.onBound("topic/follow", this::followedTopics);
        b.onBound("topic/search", this::searchTopics);
        b.onBound("topic/add", this::addTopic);
        b.onBound("topic/setFollow", this::follow);
        b.onBound("topic/cancelFollow", this::cancelFollow);
    }

    /** notice "1" while someone's comment on the user's posts is unseen. */
    JsonObject header(JsonObject user) {
        boolean unseen = false;
        for (JsonObject c : b.where("feed_comments", "seen", "0")) {
            unseen |= str(user, "id").equals(str(b.find("feeds", "id", str(c, "feed_id")), "user_id"));
        }
        JsonObject data = texts("notice", unseen ? "1" : "0");
        data.add("album", b.withUrls(b.store.get("circleHeader")));
        data.add("userinfo", b.publicUser(user));
        return data;
    }

    /** The circle's posts (class_id ""), or on one topic; pinned first, then newest first. */
    List<JsonObject> circlePosts(String topic) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject f : b.rows("feeds")) {
            if (str(f, "class_id").isEmpty() && (topic.isEmpty() || topic.equals(str(f, "topic")))) {
                posts.add(f);
            }
        }
        posts.sort(Comparator.comparing((JsonObject f) -> !"1".equals(str(f, "tags"))).thenComparing(f -> -num(f, "id")));
        return posts;
    }

    /** A page of posts under the given key, with the total, as the list beans read them. */
    JsonObject postList(String key, List<JsonObject> posts, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonObject f : page(posts, p)) {
            JsonObject item = copy(f, "id", "content", "create_time", "tags");
            item.addProperty("comment_num", String.valueOf(b.where("feed_comments", "feed_id", str(f, "id")).size()));
            item.addProperty("class_id", or(str(f, "class_id"), "0"));
            item.add("userinfo", b.publicUser(b.find("users", "id", str(f, "user_id"))));
            item.add("images", imageUrls(f));
            item.addProperty("distance", distance(f, p));
            list.add(item);
        }
        JsonObject data = with(key, list);
        data.addProperty("total", posts.size());
        return data;
    }

    /** Posts on the topic asked for, or on any topic the user follows; topics: the ones followed. */
    JsonObject topicPosts(Map<String, String> p, JsonObject user) {
        List<JsonObject> followed = followed(user);
        List<JsonObject> posts = new ArrayList<>();
        if (!or(p.get("topic"), "").isEmpty()) {
            posts = circlePosts(p.get("topic"));
        } else {
            for (JsonObject f : circlePosts("")) {
                if (followed.contains(b.find("topics", "key", str(f, "topic")))) {
                    posts.add(f);
                }
            }
        }
        JsonObject data = postList("list", posts, p);
        data.add("topics", topicList(followed));
        return data;
    }

    /** Posts published with a location, nearest to the location sent first. */
    JsonObject nearbyPosts(Map<String, String> p, JsonObject user) {
        if (location(p) == null) {
            throw new Refusal(400, "定位失败，请打开定位后再试");
        }
        List<JsonObject> posts = circlePosts("");
        posts.removeIf(f -> location(f) == null);
        posts.sort(Comparator.comparingDouble(f -> meters(location(f), location(p))));
        return postList("list", posts, p);
    }

    /** A post from the form: its text, pictures fileData1..file_total, topic, class and, when sent, location. */
    JsonObject savePost(Map<String, String> p, JsonObject user) {
        if (or(p.get("content"), "").trim().isEmpty()) {
            return texts("status", "0", "message", "内容不能为空");
        }
        JsonArray images = new JsonArray();
        for (int i = 1; i <= Integer.parseInt(or(p.get("file_total"), "0")); i++) {
            byte[] file = b.file(or(p.get("file:fileData" + i), ""));
            if (file != null) {
                int[] size = size(file);
                JsonObject image = texts("image_url", b.fileUrl(p, "fileData" + i), "width", String.valueOf(size[0]),
                        "height", String.valueOf(size[1]));
                images.add(image);
            }
        }
        String[] at = location(p);
        JsonObject feed = texts("id", String.valueOf(nextId("feeds", "id")), "user_id", str(user, "id"),
                "class_id", or(p.get("class_id"), ""), "content", p.get("content"),
                "topic", b.find("topics", "key", p.get("topic")) == null ? "" : p.get("topic"),
                "create_time", LocalDateTime.now().format(TIME), "longitude", at == null ? "0" : at[0],
                "latitude", at == null ? "0" : at[1], "tags", "0");
        feed.add("images", images);
        b.store.getAsJsonArray("feeds").add(feed);
        return texts("status", "1", "message", "发布成功", "id", str(feed, "id"));
    }

    /** A post, its author, its distance from the location sent and a page of its comments, newest first. */
    JsonObject feedInfo(Map<String, String> p, JsonObject user) {
        JsonObject feed = b.find("feeds", "id", p.get("feed_id"));
        if (feed == null) {
            throw new Refusal(519, "该动态已被删除");
        }
        JsonObject author = b.publicUser(b.find("users", "id", str(feed, "user_id")));
        List<JsonObject> comments = b.where("feed_comments", "feed_id", str(feed, "id"));
        JsonObject info = copy(feed, "content", "create_time");
        info.add("userInfo", author);
        info.add("image_list", b.withUrls(list(feed, "images")));
        info.addProperty("comment_num", String.valueOf(comments.size()));
        JsonArray list = new JsonArray();
        comments.sort(Comparator.comparing(c -> -num(c, "id")));
        for (JsonObject c : page(comments, p)) {
            JsonObject replied = b.find("users", "id", str(c, "reply_user_id"));
            JsonObject comment = copy(c, "content", "create_time");
            comment.add("userInfo", b.publicUser(b.find("users", "id", str(c, "user_id"))));
            comment.addProperty("is_reply", replied == null ? "0" : "1");
            comment.addProperty("reply_nick", str(replied, "nick"));
            list.add(comment);
        }
        JsonObject data = texts("distance", distance(feed, p));
        data.add("feedInfo", info);
        data.add("userInfo", author);
        data.add("feedCommentList", list);
        return data;
    }

    /** A comment, or a reply to someone; an empty one, or one on a post that is gone, is not kept. */
    JsonObject submitComment(Map<String, String> p, JsonObject user) {
        JsonObject feed = b.find("feeds", "id", p.get("feed_id"));
        String content = or(p.get("content"), "").trim();
        if (feed == null || content.isEmpty()) {
            return texts("status", "0", "result", "0", "message", feed == null ? "该动态已被删除" : "评论内容不能为空");
        }
        boolean own = str(user, "id").equals(str(feed, "user_id"));
        b.store.getAsJsonArray("feed_comments").add(texts("id", String.valueOf(nextId("feed_comments", "id")),
                "feed_id", str(feed, "id"), "user_id", str(user, "id"), "content", content, "reply_user_id", or(p.get("reply_user_id"), ""),
                "create_time", LocalDateTime.now().format(TIME), "seen", own ? "1" : "0"));
        return texts("status", "1", "result", "1", "message", "评论成功");
    }

    /** One report a user per post. */
    JsonObject reportPost(Map<String, String> p, JsonObject user) {
        JsonObject feed = b.find("feeds", "id", p.get("id"));
        if (feed == null) {
            return texts("status", "0", "message", "该动态已被删除");
        }
        for (JsonObject r : b.where("feed_reports", "feed_id", str(feed, "id"))) {
            if (str(r, "user_id").equals(str(user, "id"))) {
                return texts("status", "0", "message", "你已经举报过了，我们正在审察中");
            }
        }
        b.store.getAsJsonArray("feed_reports").add(texts("feed_id", str(feed, "id"), "user_id", str(user, "id")));
        return texts("status", "1", "message", "举报成功，我们会尽快处理");
    }

    /** A user's circle posts (type 1) or class posts (type 2), newest first; listing one's own marks their comments seen. */
    JsonObject userFeedList(Map<String, String> p, JsonObject user) {
        String owner = or(p.get("queryUserId"), str(user, "id"));
        boolean classPosts = "2".equals(p.get("type"));
        List<JsonObject> posts = b.where("feeds", "user_id", owner);
        posts.removeIf(f -> str(f, "class_id").isEmpty() == classPosts);
        posts.sort(Comparator.comparing(f -> -num(f, "id")));
        if (owner.equals(str(user, "id"))) {
            for (JsonObject c : b.where("feed_comments", "seen", "0")) {
                if (posts.contains(b.find("feeds", "id", str(c, "feed_id")))) {
                    c.addProperty("seen", "1");
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject f : page(posts, p)) {
            JsonObject item = copy(f, "id", "content", "create_time");
            item.add("image_list", imageUrls(f));
            item.addProperty("comment_num", String.valueOf(b.where("feed_comments", "feed_id", str(f, "id")).size()));
            list.add(item);
        }
        JsonObject data = with("feedList", list);
        data.addProperty("total", posts.size());
        return data;
    }

    /** All the topics the user follows, and page num (of size) of the ones not followed; total: the pages. */
    JsonObject followedTopics(Map<String, String> p, JsonObject user) {
        List<JsonObject> followed = followed(user);
        List<JsonObject> others = b.rows("topics");
        others.removeAll(followed);
        int size = Math.max(1, Integer.parseInt(or(p.get("size"), "12")));
        int from = (Math.max(1, Integer.parseInt(or(p.get("num"), "1"))) - 1) * size;
        JsonObject data = new JsonObject();
        data.add("followedTopics", topicList(followed));
        data.add("recommendTopics", topicList(from >= others.size() ? new ArrayList<>() : others.subList(from, Math.min(others.size(), from + size))));
        data.addProperty("total", Math.max(1, (others.size() + size - 1) / size));
        return data;
    }

    JsonObject searchTopics(Map<String, String> p, JsonObject user) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : b.rows("topics")) {
            if (!or(p.get("keyword"), "").isEmpty() && str(t, "value").contains(p.get("keyword"))) {
                found.add(t);
            }
        }
        JsonObject data = with("topics", topicList(found));
        data.addProperty("total", found.size());
        return data;
    }

    /** A new topic; its name is unique. */
    JsonObject addTopic(Map<String, String> p, JsonObject user) {
        String name = or(p.get("name"), "").trim();
        if (name.isEmpty() || or(p.get("introduce"), "").trim().isEmpty()) {
            return texts("status", "0", "message", "请填写话题名称和说明");
        }
        if (b.find("topics", "value", name) != null) {
            return texts("status", "0", "message", "话题已存在");
        }
        b.store.getAsJsonArray("topics").add(texts("key", String.valueOf(nextId("topics", "key")), "value", name,
                "introduce", p.get("introduce").trim(), "user_id", str(user, "id")));
        return texts("status", "1", "message", "话题创建成功");
    }

    /** status "0" when followed now. */
    JsonObject follow(Map<String, String> p, JsonObject user) {
        JsonObject topic = b.find("topics", "key", p.get("topics"));
        if (topic == null) {
            return texts("status", "1", "message", "话题不存在");
        }
        if (followed(user).contains(topic)) {
            return texts("status", "1", "message", "已关注该话题");
        }
        b.store.getAsJsonArray("topic_follows").add(texts("user_id", str(user, "id"), "topic", str(topic, "key")));
        return texts("status", "0", "message", "关注成功");
    }

    /** status "0" when no longer followed. */
    JsonObject cancelFollow(Map<String, String> p, JsonObject user) {
        for (JsonElement e : b.store.getAsJsonArray("topic_follows")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "user_id").equals(str(user, "id")) && str(f, "topic").equals(p.get("topicId"))) {
                b.store.getAsJsonArray("topic_follows").remove(e);
                return texts("status", "0", "message", "已取消关注");
            }
        }
        return texts("status", "1", "message", "未关注该话题");
    }

    List<JsonObject> followed(JsonObject user) {
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject f : b.where("topic_follows", "user_id", str(user, "id"))) {
            JsonObject t = b.find("topics", "key", str(f, "topic"));
            if (t != null) {
                topics.add(t);
            }
        }
        return topics;
    }

    static JsonArray topicList(List<JsonObject> topics) {
        JsonArray list = new JsonArray();
        for (JsonObject t : topics) {
            list.add(copy(t, "key", "value"));
        }
        return list;
    }

    JsonArray imageUrls(JsonObject feed) {
        JsonArray urls = new JsonArray();
        for (JsonElement i : list(feed, "images")) {
            urls.add(b.withUrls(str(i.getAsJsonObject(), "image_url")));
        }
        return urls;
    }

    /** Longitude and latitude of a row or a form, or null when absent or "0". */
    static String[] location(JsonObject row) {
        return location(str(row, "longitude"), str(row, "latitude"));
    }

    static String[] location(Map<String, String> p) {
        return location(or(p.get("longitude"), ""), or(p.get("latitude"), ""));
    }

    static String[] location(String longitude, String latitude) {
        try {
            double lng = Double.parseDouble(longitude), lat = Double.parseDouble(latitude);
            return lng == 0 && lat == 0 ? null : new String[]{longitude, latitude};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    static double meters(String[] a, String[] z) {
        double lat1 = Math.toRadians(Double.parseDouble(a[1])), lat2 = Math.toRadians(Double.parseDouble(z[1]));
        double dLng = Math.toRadians(Double.parseDouble(z[0]) - Double.parseDouble(a[0]));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** "350m" or "1.2km" from the location sent; "" when either is unknown. */
    static String distance(JsonObject feed, Map<String, String> p) {
        if (location(feed) == null || location(p) == null) {
            return "";
        }
        double m = meters(location(feed), location(p));
        return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
    }

    int nextId(String table, String key) {
        int max = 0;
        for (JsonObject row : b.rows(table)) {
            max = Math.max(max, num(row, key));
        }
        return max + 1;
    }

    /** Width and height of an uploaded picture; 0, 0 when it can't be read. */
    static int[] size(byte[] picture) {
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new ByteArrayInputStream(picture));
            return img == null ? new int[]{0, 0} : new int[]{img.getWidth(), img.getHeight()};
        } catch (IOException e) {
            return new int[]{0, 0};
        }
    }
}
