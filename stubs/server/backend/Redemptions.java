package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

/**
 * The backend's calls around redeeming a commodity of a class feed: its page, the confirmation before the
 * redemption (Mall's ptTrade/exchangeItem), the items redeemed and the way of each parcel.
 * <ul>
 * <li>commodities (Mall's): besides Mall's fields, seller_id (who offers it in the class feeds), detail (its page,
 * HTML) and tel (where to ask about it), all optional.</li>
 * <li>orders (Mall's): besides Mall's fields, once sent: status "2" sent, "3" received, "4" a problem;
 * shipper, logistics_code, and logistics [{time, station}], oldest first.</li>
 * </ul>
 */
class Redemptions {
    final Backend b;

    Redemptions(Backend b) {
        this.b = b;
        b.on("ptItem/detail", (p, u) -> detail(commodity(p.get("id"))));
        b.onSignedIn("ptTrade/confirmExchange", (p, u) -> confirm(commodity(p.get("id")), u));
        b.onSignedIn("ptMember/boughtItemList", this::bought);
        b.onSignedIn("ptMember/logisticsInfo", this::logistics);
    }

    JsonObject commodity(String id) {
        JsonObject item = b.find("commodities", "id", id);
        if (item == null) {
            throw new Refusal(404, "商品不存在");
        }
        return item;
    }

    /** inventory: what is left; trade_num: how many were redeemed. */
    JsonObject detail(JsonObject item) {
        int sold = 0;
        for (JsonObject order : b.where("orders", "item_id", str(item, "id"))) {
            sold += num(order, "number");
        }
        JsonObject info = copy(item, "id", "name", "price", "currency", "image_url", "detail");
        info.addProperty("inventory", str(item, "quota_left"));
        info.addProperty("trade_num", String.valueOf(sold));
        JsonObject data = texts("tel", str(item, "tel"));
        data.add("itemInfo", b.withUrls(info));
        data.add("shareInfo", b.withUrls(b.store.get("shareInfo")));
        return data;
    }

    /** The item, sent by post, and the user's first address with the postage to it (Profile's regions). */
    JsonObject confirm(JsonObject item, JsonObject user) {
        JsonObject info = copy(item, "id", "name", "price", "currency", "image_url", "quota_left", "free_postage");
        info.addProperty("need_express", "1");
        List<JsonObject> addresses = b.where("addresses", "user_id", str(user, "id"));
        JsonObject province = addresses.isEmpty() ? null : b.find("regions", "code", str(addresses.get(0), "province"));
        JsonObject data = texts("expressAmount", str(province, "postage"), "currency", str(province, "currency"));
        data.add("itemInfo", b.withUrls(info));
        if (!addresses.isEmpty()) {
            data.add("addressInfo", b.profile.addressInfo(addresses.get(0)));
        }
        return data;
    }

    /** The user's orders, newest first, a page of them. */
    JsonObject bought(Map<String, String> p, JsonObject user) {
        List<JsonObject> orders = b.where("orders", "user_id", str(user, "id"));
        Collections.reverse(orders);
        JsonArray list = new JsonArray();
        for (JsonObject order : page(orders, p)) {
            list.add(texts("trade_id", str(order, "id"), "item_name", str(order, "name"),
                    "item_avator", b.withUrls(str(b.find("commodities", "id", str(order, "item_id")), "image_url")),
                    "status", str(order, "status"), "trade_amount", str(order, "coins"), "trade_number", str(order, "number"),
                    "currency", "PTB", "update_time", str(order, "time")));
        }
        JsonObject data = texts("boughtItemTotal", String.valueOf(orders.size()));
        data.add("boughtItemList", list);
        return data;
    }

    /** Where one's own order is. */
    JsonObject logistics(Map<String, String> p, JsonObject user) {
        JsonObject order = b.find("orders", "id", p.get("tradeId"));
        if (order == null || !str(order, "user_id").equals(str(user, "id"))) {
            throw new Refusal(404, "订单不存在");
        }
        JsonObject data = texts("status", str(order, "status"), "shipperName", str(order, "shipper"),
                "logisticsCode", str(order, "logistics_code"));
        data.add("logisticsInfo", list(order.deepCopy(), "logistics"));
        return data;
    }
}
