package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static backend.Backend.*;

/** The backend's calls of tab 4, Me: the summary, notices and plan notices. */
class Me {
    final Backend b;

    Me(Backend b) {
        this.b = b;
        b.onSignedIn("user/index", (p, u) -> userIndex(u));
        b.onSignedIn("user/notice", (p, u) -> texts("messageNotice", or(str(u, "messageNotice"), "0"),
                "subscriptionsNotice", or(str(u, "subscriptionsNotice"), "0")));
        b.onSignedIn("public/clickNoticeEvent", this::clickNotice);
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
}
