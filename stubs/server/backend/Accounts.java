package backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Base64;
import java.util.UUID;

import static backend.Backend.*;

/**
 * The backend's calls of sign-in and registration: accounts, SMS and picture codes, third-party and QR sign-in,
 * the password changed by SMS code, the PK ticket. The store's isZhong ("1", the same for everyone) shows the QR
 * sign-in and the scan icon (the reply header carries it); qr_code is the code of the user's QR sign-in card.
 */
class Accounts {
    /** The free practice uses a new user has (and a guest is told of). */
    static final String FREE_USES = "3";
    final Backend b;

    Accounts(Backend b) {
        this.b = b;
        b.on("ptMember/ptLoginAccount", (p, u) -> loginAccount(p));
        b.on("ptMember/sendVerifyNum", (p, u) -> sendVerifyNum(p));
        b.on("ptInstall/GraphicCode", (p, u) -> graphicCode(p));
        b.on("ptInstall/isGrapjoc", (p, u) -> checkGraphicCode(p));
        b.on("ptMember/register", (p, u) -> register(p));
        b.on("ptMember/ptLoginTrild", (p, u) -> login(p));
        b.onSignedIn("ptInstall/Phone", (p, u) -> texts("isPhone", str(u, "phone").isEmpty() ? "0" : "1", "Phone", str(u, "phone")));
        b.onSignedIn("ptInstall/updatePwd", this::updatePassword);
        b.onSignedIn("ptMember/identifyTicket", (p, u) -> texts("ticket", PkServer.ticket(u)));
    }

    /** result 0: no account (register), 1: an account without a password (set one), 2: sign in with the password. */
    JsonObject loginAccount(Map<String, String> p) {
        JsonObject account = b.find("users", "phone", p.get("account"));
        return texts("result", account == null ? "0" : str(account, "password").isEmpty() ? "1" : "2", "codeImage", "");
    }

    /** result 1: the code is sent. A second request while a code is unused asks for a picture code first (result 0). */
    JsonObject sendVerifyNum(Map<String, String> p) {
        String phone = p.getOrDefault("username", "");
        if (b.smsCodes.containsKey(phone)) {
            return texts("result", "0", "codeImage", newImageCode(phone));
        }
        sms(phone);
        return texts("result", "1", "codeImage", "");
    }

    JsonObject graphicCode(Map<String, String> p) {
        return texts("status", "1", "message", "", "codeImage", newImageCode(p.getOrDefault("username", "")));
    }

    /** status 0: the picture code is right, and the SMS code is sent. */
    JsonObject checkGraphicCode(Map<String, String> p) {
        String phone = p.getOrDefault("username", "");
        if (!p.getOrDefault("codeNumber", "").equals(b.imageCodes.get(phone))) {
            return texts("status", "1", "message", "验证码错误");
        }
        b.imageCodes.remove(phone);
        sms(phone);
        return texts("status", "0", "message", "验证成功！");
    }

    void sms(String phone) {
        String code = String.format("%04d", b.random.nextInt(10000));
        b.smsCodes.put(phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
    }

    String newImageCode(String account) {
        String word = String.format("%04d", b.random.nextInt(10000));
        b.imageCodes.put(account, word);
        System.out.println("[backend] picture code for " + account + ": " + word);
        return Base64.getEncoder().encodeToString(Media.codeImage(word));
    }

    /** ptMember/register: type 1 registers, 3 and 4 reset or set the password, 2 binds a phone to a WeChat/QQ account. */
    JsonObject register(Map<String, String> p) {
        String phone = p.getOrDefault("account", "");
        String code = b.smsCodes.get(phone);
        if (code == null || !code.equals(p.get("verifyNum"))) {
            return loginData(p, null, "验证码错误");
        }
        JsonObject owner = b.find("users", "phone", phone);
        JsonObject user;
        String type = p.getOrDefault("type", "");
        if (type.equals("2")) {
            user = b.find("users", "openId", p.get("openId"));
            if (user == null || owner != null && owner != user) {
                return loginData(p, null, user == null ? "账号不存在" : "该手机号已绑定其他账号");
            }
        } else if (type.equals("1")) {
            if (owner != null) {
                return loginData(p, null, "该手机号已注册，请直接登录");
            }
            user = newUser("用户" + phone.substring(Math.max(0, phone.length() - 4)));
        } else if (owner != null && (type.equals("3") || type.equals("4"))) {
            user = owner;
        } else {
            return loginData(p, null, "账号不存在");
        }
        b.smsCodes.remove(phone);
        user.addProperty("phone", phone);
        user.addProperty("password", md5(p.getOrDefault("password", "")));
        return loginData(p, user, "");
    }

    /** status 0: the signed-in user's password is changed, with the SMS code sent to their phone. */
    JsonObject updatePassword(Map<String, String> p, JsonObject user) {
        String phone = p.getOrDefault("phone", "");
        String code = b.smsCodes.get(phone);
        if (!phone.equals(str(user, "phone"))) {
            return texts("status", "1", "message", "手机号与账号不符");
        }
        if (code == null || !code.equals(p.get("codeMessage"))) {
            return texts("status", "1", "message", "验证码错误");
        }
        b.smsCodes.remove(phone);
        user.addProperty("password", md5(p.getOrDefault("password", "")));
        return texts("status", "0", "message", "密码修改成功");
    }

    /**
     * ptMember/ptLoginTrild: type 1 is phone and MD5 password; 5 is the code of a QR sign-in card; 3 (WeChat) and 4
     * (QQ) sign in by openId.
     */
    JsonObject login(Map<String, String> p) {
        if ("1".equals(p.get("type"))) {
            JsonObject user = b.find("users", "phone", p.get("account"));
            boolean right = user != null && str(user, "password").equalsIgnoreCase(p.getOrDefault("password", ""));
            return loginData(p, right ? user : null, right ? "" : "账号或密码错误");
        }
        if ("5".equals(p.get("type"))) {
            JsonObject user = b.find("users", "qr_code", p.get("openId"));
            return loginData(p, user, user == null ? "二维码无效" : "");
        }
        if (p.getOrDefault("openId", "").isEmpty()) {
            return loginData(p, null, "授权失败，请重试");
        }
        JsonObject user = b.find("users", "openId", p.get("openId"));
        if (user == null) {
            user = newUser(p.getOrDefault("nick", ""));
            user.addProperty("openId", p.get("openId"));
            user.addProperty("sex", p.getOrDefault("sex", ""));
            user.addProperty("head_portrait", p.getOrDefault("head_portrait", ""));
        }
        return loginData(p, user, "");
    }

    JsonObject newUser(String nick) {
        int id = 10000;
        for (JsonObject u : b.rows("users")) {
            id = Math.max(id, num(u, "id"));
        }
        JsonObject user = texts("id", String.valueOf(id + 1), "nick", nick, "level", "1", "role", "1", "isVip", "0",
                "teacherStatus", "0", "surplus_num", FREE_USES);
        b.store.getAsJsonArray("users").add(user);
        return user;
    }

    /** Sign-in data: status 1 with the user and its session id (the header carries it); status 0 with the message. */
    JsonObject loginData(Map<String, String> p, JsonObject user, String message) {
        JsonObject data = texts("status", user == null ? "0" : "1", "message", message);
        if (user != null) {
            user.addProperty("sid", or(str(user, "sid"), UUID.randomUUID().toString()));
            p.put("userId", str(user, "id"));
            p.put("sid", str(user, "sid"));
            data.add("userInfo", b.publicUser(user));
            data.addProperty("readtextId", str(user, "readtextId"));
            data.addProperty("is_Phone", str(user, "phone").isEmpty() ? "0" : "1");
        }
        return data;
    }
}
