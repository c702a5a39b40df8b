package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static backend.Backend.*;

/** The backend's calls of the start screen, tab 0's book home and tab 3, Discover. */
class Discovery {
    final Backend b;

    Discovery(Backend b) {
        this.b = b;
        b.on("ptCommon/startup", (p, u) -> with("startScreen", b.withUrls(b.store.get("startScreen"))));
        b.onSignedIn("ptIndex/advertisement", (p, u) -> with("recommends", b.withUrls(b.store.get("advertisement"))));
        b.on("extrareading/home", (p, u) -> with("recommends", b.withUrls(b.store.get("bookRecommends"))));
        b.on("discovery/index", (p, u) -> discovery());
    }

    JsonObject discovery() {
        JsonObject data = b.withUrls(b.store.get("discovery")).getAsJsonObject();
        List<JsonObject> users = b.rows("users");
        users.sort((a, b) -> num(b, "level") - num(a, "level"));
        JsonArray ranking = new JsonArray();
        for (JsonObject u : users.subList(0, Math.min(5, users.size()))) {
            ranking.add(b.publicUser(u));
        }
        data.add("totalRanking", ranking);
        JsonArray works = new JsonArray();
        for (JsonObject w : b.where("works", "is_open", "1")) {
            JsonObject work = copy(w, "id", "name", "cover", "score");
            work.add("userinfo", b.publicUser(b.find("users", "id", str(w, "user_id"))));
            works.add(b.withUrls(work));
        }
        data.add("worksRecommends", works);
        JsonArray rewards = new JsonArray();
        for (JsonObject r : b.rows("rewards")) {
            JsonObject reward = copy(r, "readId", "amount");
            reward.add("userInfo", b.publicUser(b.find("users", "id", str(r, "user_id"))));
            rewards.add(reward);
        }
        data.add("rewardList", rewards);
        return data;
    }
}
