package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import static backend.Backend.*;

/**
 * The backend's calls of one's own profile, photo album and mailing addresses.
 * <ul>
 * <li>users: the profile keeps grade as its name (as the Me tab shows it); the calls speak of it by its key in
 * gradeList. head_portrait is the uploaded avatar.</li>
 * <li>regions {code, name, type 2 province / 3 city / 4 district, parent_code}, the same codes as the app's
 * city.db; a province also carries the postage and currency of a parcel sent there.</li>
 * <li>addresses {id, user_id, fullname, mobile, province, city, region, address}: region codes; a user's
 * first address is the mailing address of the settings, any of them a parcel's for a redeemed item.</li>
 * <li>photos {id, user_id, url}: a user's album.</li>
 * </ul>
 */
class Profile {
    /** Pictures an album holds at most (as MyAlbumActivity counts them). */
    static final int ALBUM_SIZE = 50;
    final Backend b;

    Profile(Backend b) {
        this.b = b;
        b.onSignedIn("ptMember/getMyUserInfo", (p, u) -> myUserInfo(u));
        b.onSignedIn("ptMember/updateUserInfo", this::updateUserInfo);
        b.on("photo/photoList", (p, u) -> photoList(or(p.get("uid"), str(u, "id"))));
        b.onSignedIn("photo/multiplePhoto", this::upload);
        b.onSignedIn("photo/photoDelete", this::deletePhoto);
        b.on("ptMember/region", (p, u) -> with("cityList", regions("2", "3", "4")));
        b.onSignedIn("ptMember/addressList", (p, u) -> addressList(u));
        b.onSignedIn("ptMember/saveAddress", this::saveAddress);
    }

    JsonObject myUserInfo(JsonObject user) {
        JsonObject info = copy(user, "id", "nick", "head_portrait", "sex", "birthday", "province", "city", "isVip");
        info.addProperty("username", str(user, "phone"));
        info.addProperty("mobile", str(user, "phone"));
        JsonObject grade = b.find("gradeList", "value", str(user, "grade"));
        info.addProperty("grade", str(grade, "key"));
        info.addProperty("tag", "2".equals(str(user, "role")) ? "2" : "1");
        JsonObject data = with("userInfo", info);
        data.add("gradeList", b.store.get("gradeList"));
        data.add("cityList", regions("2", "3"));
        return data;
    }

    /** result 1: the profile is saved, with the avatar when one was sent; 0 without a nick or with an unknown grade or city. */
    JsonObject updateUserInfo(Map<String, String> p, JsonObject user) {
        JsonObject grade = b.find("gradeList", "key", p.get("grade"));
        JsonObject city = b.find("regions", "code", p.get("city"));
        if (or(p.get("nick"), "").trim().isEmpty() || grade == null || city == null || !str(city, "parent_code").equals(p.get("province"))) {
            return texts("result", "0");
        }
        for (String key : new String[]{"nick", "sex", "birthday", "province", "city"}) {
            user.addProperty(key, p.getOrDefault(key, ""));
        }
        user.addProperty("grade", str(grade, "value"));
        if (!b.fileUrl(p, "fileData").isEmpty()) {
            user.addProperty("head_portrait", b.fileUrl(p, "fileData"));
        }
        return texts("result", "1");
    }

    JsonArray regions(String... types) {
        JsonArray list = new JsonArray();
        for (JsonObject region : b.rows("regions")) {
            if (java.util.Arrays.asList(types).contains(str(region, "type"))) {
                list.add(copy(region, "code", "name", "type", "parent_code"));
            }
        }
        return list;
    }

    JsonObject photoList(String userId) {
        JsonArray list = new JsonArray();
        for (JsonObject photo : b.where("photos", "user_id", userId)) {
            list.add(texts("albumsId", str(photo, "id"), "imageUrl", b.withUrls(str(photo, "url"))));
        }
        return with("photoList", list);
    }

    /** The pictures sent as fileData1, fileData2, … join the album, up to its size. */
    JsonObject upload(Map<String, String> p, JsonObject user) {
        JsonArray added = new JsonArray();
        for (int i = 1; !b.fileUrl(p, "fileData" + i).isEmpty(); i++) {
            String url = b.fileUrl(p, "fileData" + i);
            if (b.where("photos", "user_id", str(user, "id")).size() >= ALBUM_SIZE) {
                return texts("status", "0", "message", "相册图片数量已达到上限" + ALBUM_SIZE + "张");
            }
            JsonObject photo = texts("id", b.nextId("photos", 900), "user_id", str(user, "id"), "url", url);
            b.store.getAsJsonArray("photos").add(photo);
            added.add(texts("id", str(photo, "id"), "pic_url", url));
        }
        if (added.size() == 0) {
            return texts("status", "0", "message", "请选择图片");
        }
        JsonObject data = texts("status", "1", "message", "上传成功！");
        data.add("fileList", added);
        return data;
    }

    /** status 1: the photo is gone; 0 when it is not in one's own album. */
    JsonObject deletePhoto(Map<String, String> p, JsonObject user) {
        JsonObject photo = b.find("photos", "id", p.get("albumsId"));
        if (photo == null || !str(photo, "user_id").equals(str(user, "id"))) {
            return texts("status", "0");
        }
        b.store.getAsJsonArray("photos").remove(photo);
        return texts("status", "1");
    }

    JsonObject addressList(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject address : b.where("addresses", "user_id", str(user, "id"))) {
            list.add(addressInfo(address));
        }
        return with("addressList", list);
    }

    /** An address as ExpressAddressData reads it, with the names of its regions. */
    JsonObject addressInfo(JsonObject address) {
        JsonObject item = copy(address, "id", "fullname", "mobile", "province", "city", "region", "address");
        for (String level : new String[]{"province", "city", "region"}) {
            item.addProperty(level + "Name", str(b.find("regions", "code", str(address, level)), "name"));
        }
        return item;
    }

    /**
     * Saves one's own address: the one addressId names, or a new one without it. Answers its id, and the
     * postage and currency of a parcel sent there (its province's). Refused for another's address, a missing
     * name or detail, a phone number that is not 11 digits, or a district that is not in the city and province.
     */
    JsonObject saveAddress(Map<String, String> p, JsonObject user) {
        JsonObject address = or(p.get("addressId"), "0").equals("0") ? null : b.find("addresses", "id", p.get("addressId"));
        if (!or(p.get("addressId"), "0").equals("0") && (address == null || !str(address, "user_id").equals(str(user, "id")))) {
            throw new Refusal(400, "地址不存在");
        }
        JsonObject region = b.find("regions", "code", p.get("region"));
        JsonObject city = b.find("regions", "code", str(region, "parent_code"));
        JsonObject province = b.find("regions", "code", p.get("province"));
        if (or(p.get("fullname"), "").trim().isEmpty() || or(p.get("address"), "").trim().isEmpty()
                || !or(p.get("mobile"), "").matches("1\\d{10}")) {
            throw new Refusal(400, "请填写完整的收件人信息");
        }
        if (city == null || !str(city, "code").equals(p.get("city")) || province == null || !str(city, "parent_code").equals(str(province, "code"))) {
            throw new Refusal(400, "请选择正确的地区");
        }
        if (address == null) {
            address = texts("id", b.nextId("addresses", 800), "user_id", str(user, "id"));
            b.store.getAsJsonArray("addresses").add(address);
        }
        for (String key : new String[]{"fullname", "mobile", "province", "city", "region", "address"}) {
            address.addProperty(key, p.get(key).trim());
        }
        return texts("addressId", str(address, "id"), "postage", str(province, "postage"), "currency", str(province, "currency"));
    }
}
