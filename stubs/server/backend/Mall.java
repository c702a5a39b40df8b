package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

import static backend.Backend.*;

/**
 * The backend's calls of coins and money: the one coin purchase of the whole app (ptTrade/exchangeItem), the
 * payments, VIP, head frames and the wallet. A user's balances and state are user fields: ptbAmount (coins),
 * rmbAmount (cash in yuan), isVip with vipUntil and remainingTime, avatorFrame (the worn frame's
 * avatorFrameId), openId (the WeChat account, where withdrawals go).
 * An itemId names one row of one of these tables, its kind: books (see Books; bought for a year a unit),
 * vipItems (id, name, type "1" paid in money / "2" in coins, currency, originalPrice, price, isRecommend,
 * isLimit, days), headFrames (id, avatorFrameId, name, image_url, price), commodities (id, name, image_url,
 * price, currency, quota_left, free_postage), ptbItems (coin packages: id, name, price in yuan, tag, coins).
 * Tables written here:
 * - purchases, what coins bought: id, user_id, item_id, kind, name, number, coins (spent, a commodity's postage
 *   included), time, due_time (a book's last day; "" for other kinds).
 * - orders, commodities to send: id, user_id, item_id, name, number, coins, address_id, address (the row of
 *   the addresses table that address_id names, if any), status ("1" paid, to be sent), time.
 * - trades, payments in money: id (the tradeId), user_id, item_id, kind (ptbItems or vipItems; works for a
 *   tip, item_id the work's id), name, amount (yuan), channel (wxpay, alipay), status ("0" unpaid, "1" paid),
 *   time, paid_time. A trade is made unpaid; only markPaid, a test's own call, pays it and credits its coins or
 *   VIP, or records its tip (Works' rewards table).
 * - walletRecords, cash in and out: user_id, content, time, rmbAmount ("+5.00", "-10.00").
 * walletSettings: close ("1" when withdrawing is open), click_url (where to earn cash), serviceRate.
 */
class Mall {
    final Backend b;
    /** The stand-in's private key of the app's pay protocol: pay_private_key.pem beside the seed. */
    final PrivateKey payKey;

    Mall(Backend b) {
        this.b = b;
        try {
            String pem = new String(Files.readAllBytes(new File(b.seed.getParentFile(), "pay_private_key.pem").toPath()), StandardCharsets.US_ASCII);
            byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("(?s).*-----BEGIN PRIVATE KEY-----|-----END PRIVATE KEY-----.*", ""));
            payKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
        b.onSignedIn("ptTrade/exchangeItem", (p, u) -> exchange(u, p.get("itemId"), p.get("number"), p.getOrDefault("addressId", "")));
        b.on("ptItem/ptbList", (p, u) -> with("ptbList", list("ptbItems", "id", "name", "price", "tag")));
        b.on("ptItem/vipitems", (p, u) -> vipItems());
        b.onSignedIn("ptTrade/wxpayInit", (p, u) -> trade(u, p.get("itemId"), "wxpay"));
        b.onSignedIn("ptTrade/alipayInit", (p, u) -> trade(u, p.get("itemId"), "alipay"));
        b.onBound("ptTrade/wxRewardInit", (p, u) -> tip(u, p, "wxpay"));
        b.onBound("ptTrade/alipayRewardInit", (p, u) -> tip(u, p, "alipay"));
        b.onSignedIn("ptItem/avatorFrameList", (p, u) -> frames(u));
        b.onSignedIn("ptTrade/exchangeAvatorFrame", (p, u) -> exchangeFrame(u, p.get("itemId")));
        b.onSignedIn("ptMember/setAvatorFrame", (p, u) -> wearFrame(u, p.getOrDefault("avatorFrameId", "")));
        b.onSignedIn("ptMember/chest", (p, u) -> chest(u));
        b.onSignedIn("ptMember/wallet", this::wallet);
        b.onSignedIn("ptMember/ptbTradeHst", this::coinHistory);
        b.onSignedIn("ptMember/wxAccount", (p, u) -> wxAccount(u, p.getOrDefault("unionId", "")));
        b.onSignedIn("ptTrade/priceList", this::priceList);
        b.onSignedIn("ptTrade/wxTransfers", this::withdraw);
    }

    static String now() {
        return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    String next(String table) {
        return String.valueOf(b.rows(table).size() + 1);
    }

    JsonArray list(String table, String... keys) {
        JsonArray list = new JsonArray();
        for (JsonObject row : b.rows(table)) {
            list.add(copy(row, keys));
        }
        return list;
    }

    /** The table of the item an itemId names, "" for none. */
    String kind(String itemId) {
        for (String table : new String[]{"books", "vipItems", "headFrames", "commodities", "ptbItems"}) {
            if (b.find(table, "id", itemId) != null) {
                return table;
            }
        }
        return "";
    }

    /** ptTrade/exchangeItem: buys number of an item with coins (a commodity's postage added); status "1" done, "2" coins short, "0" refused. */
    JsonObject exchange(JsonObject user, String itemId, String count, String addressId) {
        String kind = kind(itemId);
        JsonObject item = b.find(kind, "id", itemId);
        int number = Math.max(1, Integer.parseInt(or(count, "1")));
        boolean forCoins = kind.equals("books") ? str(item, "is_exchange").equals("1")
                : kind.equals("vipItems") ? str(item, "type").equals("2") : kind.equals("headFrames") || kind.equals("commodities");
        if (!forCoins) {
            return texts("status", "0", "message", "该商品不能用朗读币兑换");
        }
        if (kind.equals("commodities") && num(item, "quota_left") < number) {
            return texts("status", "0", "message", "库存不足");
        }
        if (kind.equals("commodities") && addressId.isEmpty()) {
            return texts("status", "0", "message", "请先填写收货地址");
        }
        JsonObject address = b.find("addresses", "id", addressId);
        // A commodity is sent by post: the postage to the address's province, unless the item goes post-free.
        int postage = kind.equals("commodities") && !str(item, "free_postage").equals("1")
                ? num(b.find("regions", "code", str(address, "province")), "postage") : 0;
        int coins = num(item, "price") * number + postage;
        if (num(user, "ptbAmount") < coins) {
            return texts("status", "2", "message", "您的朗读币不足，请您充值~");
        }
        user.addProperty("ptbAmount", String.valueOf(num(user, "ptbAmount") - coins));
        JsonObject bought = texts("id", next("purchases"), "user_id", str(user, "id"), "item_id", itemId, "kind", kind,
                "name", str(item, "name"), "number", String.valueOf(number), "coins", String.valueOf(coins), "time", now(), "due_time", "");
        if (kind.equals("books")) {
            JsonObject had = b.books.purchase(user, itemId);
            LocalDate from = had == null ? LocalDate.now() : LocalDate.parse(str(had, "due_time"));
            bought.addProperty("due_time", from.plusYears(number).toString());
        } else if (kind.equals("vipItems")) {
            extendVip(user, num(item, "days") * number);
        } else if (kind.equals("commodities")) {
            item.addProperty("quota_left", String.valueOf(num(item, "quota_left") - number));
            JsonObject order = texts("id", next("orders"), "user_id", str(user, "id"), "item_id", itemId, "name", str(item, "name"),
                    "number", String.valueOf(number), "coins", String.valueOf(coins), "address_id", addressId, "status", "1", "time", now());
            if (address != null) {
                order.add("address", address.deepCopy());
            }
            b.store.getAsJsonArray("orders").add(order);
        }
        b.store.getAsJsonArray("purchases").add(bought);
        return texts("status", "1", "message", "兑换成功");
    }

    void extendVip(JsonObject user, int days) {
        LocalDate from = LocalDate.now();
        if (!str(user, "vipUntil").isEmpty() && LocalDate.parse(str(user, "vipUntil")).isAfter(from)) {
            from = LocalDate.parse(str(user, "vipUntil"));
        }
        user.addProperty("isVip", "1");
        user.addProperty("vipUntil", from.plusDays(days).toString());
        user.addProperty("remainingTime", "VIP有效期至" + from.plusDays(days));
    }

    JsonObject vipItems() {
        JsonObject data = texts("iPhoneToexamine", "0");
        data.add("advertising", b.withUrls(b.store.get("vipAdvertising")));
        data.add("vipitems", list("vipItems", "id", "name", "type", "currency", "originalPrice", "price", "isRecommend", "isLimit"));
        return data;
    }

    /** ptTrade/wxpayInit, ptTrade/alipayInit: an unpaid trade for a coin package or a VIP package paid in money. */
    JsonObject trade(JsonObject user, String itemId, String channel) {
        String kind = kind(itemId);
        JsonObject item = b.find(kind, "id", itemId);
        if (!kind.equals("ptbItems") && !(kind.equals("vipItems") && str(item, "type").equals("1"))) {
            throw new Refusal(400, "该商品不能在线支付");
        }
        return open(user, itemId, kind, str(item, "name"), str(item, "price"), channel);
    }

    /** ptTrade/wxRewardInit, ptTrade/alipayRewardInit: an unpaid trade for a tip of 1 to 888.88 yuan on a work. */
    JsonObject tip(JsonObject user, Map<String, String> p, String channel) {
        JsonObject work = b.works.visible(p.get("readId"), user);
        BigDecimal amount = yuan(p.get("amount"));
        if (amount.compareTo(BigDecimal.ONE) < 0 || amount.compareTo(new BigDecimal("888.88")) > 0) {
            throw new Refusal(400, "打赏金额应该在1 ~ 888.88之间");
        }
        return open(user, str(work, "id"), "works", "打赏" + str(work, "name"), amount.toPlainString(), channel);
    }

    /** A new unpaid trade, and what the pay service is handed for it. */
    JsonObject open(JsonObject user, String itemId, String kind, String name, String amount, String channel) {
        String id = channel + "-" + next("trades");
        b.store.getAsJsonArray("trades").add(texts("id", id, "user_id", str(user, "id"), "item_id", itemId, "kind", kind,
                "name", name, "amount", amount, "channel", channel, "status", "0", "time", now(), "paid_time", ""));
        String order = "out_trade_no=" + id + "&total_amount=" + amount + "&subject=" + name;
        return texts("tradeId", id, "payInfo", encrypt(channel.equals("wxpay") ? weChatOrder(id).toString() : order));
    }

    /**
     * What MmpayUtils hands WeChat for a trade: the app's WeChat app id (WXPayEntryActivity's), the trade as the
     * prepay id, signed as WeChat Pay signs an app payment (SHA256withRSA over appid, timestamp, nonce and prepay
     * id, a line each) with the stand-in's key.
     */
    JsonObject weChatOrder(String tradeId) {
        String appId = "YOUR_WECHAT_APP_ID", timestamp = String.valueOf(Instant.now().getEpochSecond());
        String nonce = UUID.nameUUIDFromBytes((tradeId + timestamp).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        JsonObject order = texts("appid", appId, "partnerid", "stand-in", "prepayid", tradeId, "package", "Sign=WXPay",
                "noncestr", nonce, "timestamp", timestamp);
        try {
            Signature sign = Signature.getInstance("SHA256withRSA");
            sign.initSign(payKey);
            sign.update((appId + "\n" + timestamp + "\n" + nonce + "\n" + tradeId + "\n").getBytes(StandardCharsets.UTF_8));
            order.addProperty("sign", Base64.getEncoder().encodeToString(sign.sign()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return order;
    }

    /**
     * payInfo as RSAUtils.decode reads it: the UTF-8 text encrypted with the private key (PKCS#1 v1.5) in blocks of
     * at most 245 bytes, cut between characters since each block is read back as text alone, each 256 bytes
     * encrypted, joined and Base64-encoded.
     */
    String encrypt(String text) {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, payKey);
            for (int at = 0, end; at < plain.length; at = end) {
                end = Math.min(at + 245, plain.length);
                while (end < plain.length && (plain[end] & 0xC0) == 0x80) {
                    end--;
                }
                byte[] block = cipher.doFinal(plain, at, end - at);
                out.write(block, 0, block.length);
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * The payment service's word that a trade was paid: its coins or VIP are credited, or its tip recorded on
     * the work and credited to the work's maker as cash, once.
     */
    void markPaid(String tradeId) {
        JsonObject trade = b.find("trades", "id", tradeId);
        if (trade == null || !str(trade, "status").equals("0")) {
            return;
        }
        trade.addProperty("status", "1");
        trade.addProperty("paid_time", now());
        JsonObject user = b.find("users", "id", str(trade, "user_id"));
        JsonObject item = b.find(str(trade, "kind"), "id", str(trade, "item_id"));
        if (str(trade, "kind").equals("ptbItems")) {
            user.addProperty("ptbAmount", String.valueOf(num(user, "ptbAmount") + num(item, "coins")));
        } else if (str(trade, "kind").equals("works")) {
            b.store.getAsJsonArray("rewards").add(texts("readId", str(trade, "item_id"), "user_id", str(user, "id"),
                    "amount", str(trade, "amount"), "create_time", now()));
            JsonObject maker = b.find("users", "id", str(item, "user_id"));
            if (maker == null) {
                return;
            }
            maker.addProperty("rmbAmount", yuan(str(maker, "rmbAmount")).add(yuan(str(trade, "amount"))).toPlainString());
            b.store.getAsJsonArray("walletRecords").add(texts("user_id", str(maker, "id"), "content", "作品获得打赏", "time", now(),
                    "rmbAmount", "+" + yuan(str(trade, "amount")).toPlainString()));
        } else {
            extendVip(user, num(item, "days"));
        }
    }

    boolean owns(JsonObject user, String itemId) {
        for (JsonObject row : b.where("purchases", "item_id", itemId)) {
            if (str(row, "user_id").equals(str(user, "id"))) {
                return true;
            }
        }
        return false;
    }

    /** ptItem/avatorFrameList: every head frame, status "1" for those the user has. */
    JsonObject frames(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject frame : b.rows("headFrames")) {
            JsonObject item = copy(frame, "id", "avatorFrameId", "name", "image_url", "price");
            item.addProperty("status", owns(user, str(frame, "id")) ? "1" : "0");
            list.add(item);
        }
        return with("avatorFrameList", b.withUrls(list));
    }

    JsonObject exchangeFrame(JsonObject user, String itemId) {
        if (!kind(itemId).equals("headFrames")) {
            return texts("status", "0", "message", "头像框不存在");
        }
        if (owns(user, itemId)) {
            return texts("status", "0", "message", "您已经拥有这个头像框了");
        }
        return exchange(user, itemId, "1", "");
    }

    /** ptMember/setAvatorFrame: wears a frame the user has; an empty id takes it off. */
    JsonObject wearFrame(JsonObject user, String frameId) {
        JsonObject frame = b.find("headFrames", "avatorFrameId", frameId);
        if (frameId.isEmpty()) {
            user.remove("avatorFrame");
            return texts("status", "1", "message", "已取下头像框");
        }
        if (frame == null || !owns(user, str(frame, "id"))) {
            return texts("status", "0", "message", "您还没有这个头像框");
        }
        user.addProperty("avatorFrame", frameId);
        return texts("status", "1", "message", "头像框设置成功");
    }

    /** ptMember/chest: the head frames the user has, the worn one checked. */
    JsonObject chest(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject frame : b.rows("headFrames")) {
            if (owns(user, str(frame, "id"))) {
                JsonObject item = texts("id", str(frame, "avatorFrameId"), "name", str(frame, "name"), "image_url", str(frame, "image_url"));
                item.addProperty("checked", str(frame, "avatorFrameId").equals(str(user, "avatorFrame")));
                list.add(item);
            }
        }
        return with("avatorFrameList", b.withUrls(list));
    }

    static BigDecimal yuan(String amount) {
        try {
            return new BigDecimal(or(amount, "0")).setScale(2, BigDecimal.ROUND_HALF_UP);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO.setScale(2);
        }
    }

    /** ptMember/wallet: the cash balance and its records, the latest first, paged by page and right. */
    JsonObject wallet(Map<String, String> p, JsonObject user) {
        List<JsonObject> records = b.where("walletRecords", "user_id", str(user, "id"));
        java.util.Collections.reverse(records);
        Map<String, String> asked = new HashMap<>();
        asked.put("pageNum", p.get("page"));
        asked.put("pageSize", p.get("right"));
        JsonObject settings = b.store.getAsJsonObject("walletSettings");
        JsonObject data = texts("rmbAmount", yuan(str(user, "rmbAmount")).toPlainString(), "total", String.valueOf(records.size()),
                "isWx", str(user, "openId").isEmpty() ? "0" : "1", "click_url", b.withUrls(str(settings, "click_url")), "close", str(settings, "close"));
        JsonArray list = new JsonArray();
        page(records, asked).forEach(r -> list.add(copy(r, "content", "time", "rmbAmount")));
        data.add("wallterList", list);
        return data;
    }

    /** ptMember/ptbTradeHst: coins in (paid coin packages, an invite code entered; unsigned) and out (purchases), the latest first. */
    JsonObject coinHistory(Map<String, String> p, JsonObject user) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject bought : b.where("purchases", "user_id", str(user, "id"))) {
            rows.add(texts("trade_name", "兑换" + str(bought, "name"), "trade_time", str(bought, "time"), "trade_amount", "-" + str(bought, "coins")));
        }
        for (JsonObject trade : b.where("trades", "user_id", str(user, "id"))) {
            if (str(trade, "status").equals("1") && str(trade, "kind").equals("ptbItems")) {
                rows.add(texts("trade_name", "充值" + str(trade, "name"), "trade_time", str(trade, "paid_time"),
                        "trade_amount", str(b.find("ptbItems", "id", str(trade, "item_id")), "coins")));
            }
        }
        if (!str(user, "invite_coins").isEmpty()) {
            rows.add(texts("trade_name", "填写邀请码", "trade_time", str(user, "invite_time"), "trade_amount", str(user, "invite_coins")));
        }
        java.util.Collections.reverse(rows);
        rows.sort(Comparator.comparing((JsonObject r) -> str(r, "trade_time")).reversed());
        JsonObject data = texts("ptbAmount", or(str(user, "ptbAmount"), "0"), "hstTotal", String.valueOf(rows.size()));
        JsonArray list = new JsonArray();
        page(rows, p).forEach(list::add);
        data.add("hstList", list);
        return data;
    }

    /** ptMember/wxAccount: whether this WeChat account is the user's; a user without one has it bound now. */
    JsonObject wxAccount(JsonObject user, String unionId) {
        JsonObject other = b.find("users", "openId", unionId);
        if (unionId.isEmpty() || other != null && other != user) {
            return texts("status", "0", "message", "该微信账号已绑定其他爬梯朗读账号，请使用绑定的微信账号授权。");
        }
        if (str(user, "openId").isEmpty()) {
            user.addProperty("openId", unionId);
        }
        return unionId.equals(str(user, "openId")) ? texts("status", "1", "message", "") : texts("status", "0", "message", "");
    }

    /** ptTrade/priceList: what a withdrawal of amount sends and its service charge. */
    JsonObject priceList(Map<String, String> p, JsonObject user) {
        BigDecimal amount = yuan(p.get("amount"));
        if (amount.compareTo(yuan(str(user, "rmbAmount"))) > 0) {
            return texts("amount", "", "service", "", "message", "提现金额不能大于您当前的余额~");
        }
        BigDecimal rate = new BigDecimal(str(b.store.getAsJsonObject("walletSettings"), "serviceRate"));
        BigDecimal service = amount.multiply(rate).setScale(2, BigDecimal.ROUND_HALF_UP);
        return texts("amount", amount.toPlainString(), "service", service.toPlainString(), "message", "");
    }

    /** ptTrade/wxTransfers: sends cash to the user's WeChat account, debiting the balance. */
    JsonObject withdraw(Map<String, String> p, JsonObject user) {
        BigDecimal amount = yuan(p.get("amount")), balance = yuan(str(user, "rmbAmount"));
        if (str(user, "openId").isEmpty() || !str(user, "openId").equals(p.get("openId"))) {
            return texts("status", "0", "message", "提现的微信账号与您绑定的不一致");
        }
        if (amount.compareTo(BigDecimal.ONE) < 0 || amount.compareTo(new BigDecimal(5000)) > 0 || amount.compareTo(balance) > 0) {
            return texts("status", "0", "message", "提现金额应该在1 ~ 5000之间，且不大于余额");
        }
        user.addProperty("rmbAmount", balance.subtract(amount).toPlainString());
        b.store.getAsJsonArray("walletRecords").add(texts("user_id", str(user, "id"), "content", "提现到微信钱包", "time", now(),
                "rmbAmount", "-" + amount.toPlainString()));
        return texts("status", "1", "message", "提现成功，请到微信钱包查看");
    }
}
