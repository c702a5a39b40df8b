package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

/**
 * The backend's calls of people: the user rankings, a user's space (its intro and banner), following, the
 * readers who publish albums, and the illustration library that covers and banners are picked from.
 * <ul>
 * <li>follows {user_id, follow_id} (see Social): one row a pair; one follows neither oneself nor anyone twice.</li>
 * <li>points {user_id, points}: the points a user has earned; the reading ranking orders them, the most first.</li>
 * <li>users: introduce (the space's intro) and banner (ids of the user's album photos, Profile's photos table,
 * at most {@link #BANNER_SIZE}).</li>
 * <li>readers {user_id, name, phone, status}: an application to be a reader, status "2" under review, "1"
 * approved, "3" refused; only an approved reader adds albums.</li>
 * <li>albums {id, user_id, name, introduce, cover, tag, readingStatus, updatetime, chapters [{name, updatetime}]}:
 * a reader's albums, names unique a reader.</li>
 * <li>illustrationCategories {key, value (the name), cover}; the library's rows of Works' illustrations table
 * carry category, name, author, status ("1" free, "2" VIP) and price.</li>
 * </ul>
 */
class Readers {
    /** Album photos a space's banner shows at most (as ReaderMainActivity lets one pick them). */
    static final int BANNER_SIZE = 5;
    final Backend b;

    Readers(Backend b) {
        this.b = b;
        b.on("ptMember/rankingList", this::ranking);
        b.on("ptMember/rewardRanking", this::rewardRanking);
        b.on("reader/index", this::space);
        b.onBound("ptMember/addFollowEvent", this::follow);
        b.onBound("ptMember/deleteFollowEvent", this::unfollow);
        b.onSignedIn("ptMember/getMyFollowList", (p, u) -> people(p, u, str(u, "id"), true));
        b.on("ptMember/getUserFollowList", (p, u) -> people(p, u, p.get("queryUserId"), true));
        b.onSignedIn("ptMember/getMyFansList", (p, u) -> people(p, u, str(u, "id"), false));
        b.on("ptMember/getUserFansList", (p, u) -> people(p, u, p.get("queryUserId"), false));
        b.onBound("reader/apply", this::apply);
        b.onSignedIn("reader/addWorks", this::addAlbum);
        b.on("reader/works", this::albums);
        b.on("reader/detail", this::album);
        b.onSignedIn("reader/brief", this::brief);
        b.onSignedIn("photo/setShowPhotos", this::banner);
        b.on("illustration/category", (p, u) -> b.withUrls(b.store.get("illustrationCategories")));
        b.on("illustration/batchget", this::library);
    }

    int points(String userId) {
        return num(b.find("points", "user_id", userId), "points");
    }

    /** Users with points, the most first, with their counts; the signed-in user's rank ("未上榜" without points). */
    JsonObject ranking(Map<String, String> p, JsonObject user) {
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonObject row : b.rows("points")) {
            JsonObject one = b.find("users", "id", str(row, "user_id"));
            if (one != null && num(row, "points") > 0) {
                ranked.add(one);
            }
        }
        ranked.sort((x, y) -> points(str(y, "id")) - points(str(x, "id")));
        JsonArray list = new JsonArray();
        for (JsonObject one : page(ranked, p)) {
            JsonObject item = texts("listen", or(str(one, "listenNum"), "0"), "read", or(str(one, "readNum"), "0"),
                    "recite", or(str(one, "reciteNum"), "0"), "correct", or(str(one, "followreadNum"), "0"),
                    "score", String.valueOf(points(str(one, "id"))));
            item.add("userinfo", b.publicUser(one));
            list.add(item);
        }
        int rank = ranked.indexOf(user) + 1;
        JsonObject data = texts("ranking", rank > 0 ? String.valueOf(rank) : "未上榜", "rankingTotal", String.valueOf(ranked.size()),
                "score", String.valueOf(points(str(user, "id"))), "valueToNextLevel", or(str(user, "valueToNextLevel"), "0"));
        data.add("rankingList", list);
        if (user != null) {
            data.add("userinfo", b.publicUser(user));
        }
        return data;
    }

    /** Works by the sum of their paid tips, the most first; page and size ask for the page. */
    JsonObject rewardRanking(Map<String, String> p, JsonObject user) {
        Map<String, java.math.BigDecimal> sums = new HashMap<>();
        for (JsonObject tip : b.rows("rewards")) {
            sums.merge(str(tip, "readId"), Mall.yuan(str(tip, "amount")), java.math.BigDecimal::add);
        }
        List<JsonObject> works = new ArrayList<>();
        for (String id : sums.keySet()) {
            JsonObject work = b.find("works", "id", id);
            if (work != null && "1".equals(str(work, "is_open"))) {
                works.add(work);
            }
        }
        works.sort((x, y) -> sums.get(str(y, "id")).compareTo(sums.get(str(x, "id"))));
        Map<String, String> asked = new HashMap<>();
        asked.put("pageNum", p.get("page"));
        asked.put("pageSize", p.get("size"));
        JsonArray list = new JsonArray();
        page(works, asked).forEach(work -> list.add(tipped(work, sums.get(str(work, "id")))));
        JsonObject data = texts("total", String.valueOf(works.size()));
        data.add("rewardList", list);
        for (JsonObject work : works) {
            if (str(work, "user_id").equals(str(user, "id"))) {
                data.add("userReward", tipped(work, sums.get(str(work, "id"))));
                break;
            }
        }
        return data;
    }

    /** A tipped work as RewardData reads it. */
    JsonObject tipped(JsonObject work, java.math.BigDecimal sum) {
        JsonObject item = texts("id", str(work, "id"), "amount", sum.toPlainString(), "create_time", str(work, "create_time"));
        item.add("userInfo", b.publicUser(b.find("users", "id", str(work, "user_id"))));
        item.add("readtextInfo", b.works.work(work));
        return item;
    }

    /** A user as the space's Gson bean reads it: the outline with the avatar already split from its frame. */
    JsonObject outline(JsonObject one) {
        JsonObject user = b.publicUser(one);
        String[] avatar = str(user, "avator").split("\\?frame=");
        user.addProperty("avator_head", avatar[0]);
        user.addProperty("avator_frame", avatar.length > 1 ? java.net.URLDecoder.decode(avatar[1], java.nio.charset.StandardCharsets.UTF_8) : "");
        return user;
    }

    /** "" for oneself or a guest, else "1" when the user follows the other, "2" when not. */
    String followState(JsonObject user, String otherId) {
        return user == null || str(user, "id").equals(otherId) ? "" : b.social.follows(str(user, "id"), otherId) ? "1" : "2";
    }

    /** reader/index: a user's space, its counts, intro and banner, and whether the viewer follows the user. */
    JsonObject space(Map<String, String> p, JsonObject user) {
        JsonObject one = b.find("users", "id", p.get("uId"));
        if (one == null) {
            throw new Refusal(404, "用户不存在");
        }
        String id = str(one, "id");
        int listened = 0, flowers = 0, feeds = 0;
        for (JsonObject work : b.where("works", "user_id", id)) {
            listened += num(work, "listen_num");
            flowers += num(work, "flower_num");
        }
        for (JsonObject feed : b.where("feeds", "user_id", id)) {
            feeds += str(feed, "class_id").isEmpty() ? 1 : 0;
        }
        JsonObject info = texts("belistenTimes", String.valueOf(listened), "flowerNum", String.valueOf(flowers),
                "feedNum", String.valueOf(feeds), "introduce", str(one, "introduce"),
                "followNum", String.valueOf(b.where("follows", "user_id", id).size()),
                "fansNum", String.valueOf(b.where("follows", "follow_id", id).size()));
        info.add("userinfo", outline(one));
        JsonArray banner = new JsonArray();
        for (JsonElement photoId : list(one, "banner")) {
            JsonObject photo = b.find("photos", "id", photoId.getAsString());
            if (photo != null) {
                banner.add(texts("key", str(photo, "id"), "value", b.withUrls(str(photo, "url")), "isIllustration", "0"));
            }
        }
        info.add("imageData", banner);
        JsonObject data = texts("isFollow", followState(user, id), "isReader", or(str(b.find("readers", "user_id", id), "status"), "0"));
        data.add("readerinfo", info);
        return data;
    }

    /** result 1: the user follows followUserId now; 0 for oneself, an unknown user or one already followed. */
    JsonObject follow(Map<String, String> p, JsonObject user) {
        String other = or(p.get("followUserId"), "");
        if (b.find("users", "id", other) == null || !followState(user, other).equals("2")) {
            return texts("result", "0");
        }
        b.store.getAsJsonArray("follows").add(texts("user_id", str(user, "id"), "follow_id", other));
        return texts("result", "1");
    }

    /** result 1: the user no longer follows followUserId; 0 when the user did not follow them. */
    JsonObject unfollow(Map<String, String> p, JsonObject user) {
        for (JsonObject row : b.where("follows", "user_id", str(user, "id"))) {
            if (str(row, "follow_id").equals(p.get("followUserId"))) {
                b.store.getAsJsonArray("follows").remove(row);
                return texts("result", "1");
            }
        }
        return texts("result", "0");
    }

    /** Whom the user follows (following true) or who follows the user, a page, each with the viewer's follow state. */
    JsonObject people(Map<String, String> p, JsonObject viewer, String userId, boolean following) {
        List<JsonObject> people = new ArrayList<>();
        for (JsonObject row : b.where("follows", following ? "user_id" : "follow_id", userId)) {
            JsonObject one = b.find("users", "id", str(row, following ? "follow_id" : "user_id"));
            if (one != null) {
                people.add(one);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject one : page(people, p)) {
            JsonObject item = b.publicUser(one);
            item.addProperty("is_follow", followState(viewer, str(one, "id")));
            item.addProperty("follow_num", String.valueOf(b.where("follows", "user_id", str(one, "id")).size()));
            item.addProperty("fans_num", String.valueOf(b.where("follows", "follow_id", str(one, "id")).size()));
            list.add(item);
        }
        JsonObject data = texts("total", String.valueOf(people.size()), "noResultsDesc", following ? "还没有关注任何人~" : "还没有粉丝~");
        data.add("userList", list);
        return data;
    }

    /** status 1: the application is under review; 0 without a name, or for one approved or already under review. */
    JsonObject apply(Map<String, String> p, JsonObject user) {
        JsonObject reader = b.find("readers", "user_id", str(user, "id"));
        if (or(p.get("name"), "").trim().isEmpty() || reader != null && !str(reader, "status").equals("3")) {
            return texts("status", "0");
        }
        if (reader == null) {
            reader = texts("user_id", str(user, "id"));
            b.store.getAsJsonArray("readers").add(reader);
        }
        reader.addProperty("name", p.get("name").trim());
        reader.addProperty("phone", or(p.get("phone"), str(user, "phone")));
        reader.addProperty("status", "2");
        return texts("status", "1");
    }

    /** status 1: the album is added; 2 for a name the reader already uses; 0 for one not an approved reader. */
    JsonObject addAlbum(Map<String, String> p, JsonObject user) {
        if (!str(b.find("readers", "user_id", str(user, "id")), "status").equals("1")) {
            return texts("status", "0");
        }
        for (JsonObject album : b.where("albums", "user_id", str(user, "id"))) {
            if (str(album, "name").equals(or(p.get("name"), "").trim())) {
                return texts("status", "2");
            }
        }
        JsonObject album = texts("id", b.nextId("albums", 700), "user_id", str(user, "id"), "name", or(p.get("name"), "").trim(),
                "introduce", or(p.get("introduce"), ""), "cover", or(p.get("cover"), ""), "tag", "1", "readingStatus", "3", "updatetime", today());
        album.add("chapters", new JsonArray());
        b.store.getAsJsonArray("albums").add(album);
        return texts("status", "1");
    }

    /** A reader's albums, the newest first, a page. */
    JsonObject albums(Map<String, String> p, JsonObject user) {
        List<JsonObject> rows = b.where("albums", "user_id", p.get("uId"));
        java.util.Collections.reverse(rows);
        JsonArray list = new JsonArray();
        for (JsonObject album : page(rows, p)) {
            JsonObject item = copy(album, "id", "name", "cover");
            item.addProperty("announcer", str(b.find("users", "id", str(album, "user_id")), "nick"));
            list.add(item);
        }
        return with("mySampleInfo", b.withUrls(list));
    }

    /** An album's page: its reader, chapters and what a share of it shows. */
    JsonObject album(Map<String, String> p, JsonObject user) {
        JsonObject album = b.find("albums", "id", p.get("id"));
        if (album == null) {
            throw new Refusal(404, "专辑不存在");
        }
        JsonObject reader = b.find("users", "id", str(album, "user_id"));
        JsonObject data = copy(album, "name", "cover", "tag", "updatetime", "readingStatus", "introduce");
        data.addProperty("author", str(reader, "nick"));
        JsonObject announcer = texts("introduce", str(reader, "introduce"));
        announcer.add("userinfo", copy(b.publicUser(reader), "avator", "nick"));
        data.add("announcer", announcer);
        data.add("shareInfo", b.store.get("shareInfo"));
        data.add("chapters", list(album, "chapters"));
        return b.withUrls(data).getAsJsonObject();
    }

    /** status 1: the space's intro is saved; 0 for an empty one. */
    JsonObject brief(Map<String, String> p, JsonObject user) {
        String introduce = or(p.get("introduce"), "").trim();
        if (introduce.isEmpty()) {
            return texts("status", "0");
        }
        user.addProperty("introduce", introduce);
        return texts("status", "1");
    }

    /** status 1: the space's banner shows these photos of one's album; 0 for another's photo or too many. */
    JsonObject banner(Map<String, String> p, JsonObject user) {
        JsonArray ids = Works.ids(p.get("photoIds"));
        for (JsonElement id : ids) {
            JsonObject photo = b.find("photos", "id", id.getAsString());
            if (photo == null || !str(photo, "user_id").equals(str(user, "id"))) {
                return texts("status", "0", "message", "只能选择自己相册里的图片");
            }
        }
        if (ids.size() > BANNER_SIZE) {
            return texts("status", "0", "message", "最多能添加" + BANNER_SIZE + "张图片~");
        }
        user.add("banner", ids);
        return texts("status", "1", "message", "设置图片成功！");
    }

    /** The library's illustrations of a category, a page. */
    JsonObject library(Map<String, String> p, JsonObject user) {
        List<JsonObject> rows = b.where("illustrations", "category", p.get("category"));
        JsonArray list = new JsonArray();
        for (JsonObject row : page(rows, p)) {
            list.add(copy(row, "id", "url", "name", "author", "status", "price"));
        }
        JsonObject data = texts("total", String.valueOf(rows.size()));
        data.add("list", b.withUrls(list));
        return data;
    }
}
