package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static backend.Backend.*;

/**
 * Stand-in for the app's PK server, the peer of net/socket/Client: a plain stand-in that lets the app's own PK
 * code run, no game server. Not part of the app; started with the backend stand-in (Backend.start) on a free
 * localhost port. Frames as the app's: a 4-byte little-endian length (2 + the JSON's bytes), a 2-byte
 * little-endian version (1), then UTF-8 JSON; requests {"header":{"event"},"body"}, replies
 * {"header":{"event","code":"200","message"},"body"}. Each frame goes out in a write of its own, GAP after the
 * one before: the app reads one frame a read, and files a request as pending only after writing it.
 * <p>
 * Events: user_online (a ticket that ptMember/identifyTicket gave, checked against the users; the account's
 * older connection gets user_offline), user_heartbeat, pk_launch (paired with another online user's launch on
 * the same text, or, alone after WAIT, with the best stored work of another user on it, whose author the server
 * plays), pk_confirm (both accept: pk_beginornot "2"; a refusal: "1" to the other), pk_report_score (both scores
 * in: pk_result to each, the higher score wins). Who is online, launches, matches and results are rows of the
 * backend's store (see Pk), so that its reset puts them back; the reset also closes the connections.
 */
public class PkServer {
    /** Between two frames to one phone. */
    static final long GAP = 200;
    /** How long a launch waits for another player before the server plays the opponent. */
    static final long WAIT = 1000;
    final Backend b;
    final ServerSocket server;
    /** The open connections by their number (the conn of pkOnline). */
    final Map<String, Phone> phones = new ConcurrentHashMap<>();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "pk-timer"));
    private int connections;

    PkServer(Backend b, int port) throws IOException {
        this.b = b;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::accept, "pk-server").start();
    }

    static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** The ticket a signed-in user takes to the PK server (ptMember/identifyTicket gives it). */
    static String ticket(JsonObject user) {
        return md5("ticket" + str(user, "sid"));
    }

    int port() {
        return server.getLocalPort();
    }

    /** Drops every connection: the phones go online again against the store as seeded. */
    void reset() {
        phones.values().forEach(Phone::close);
    }

    void accept() {
        while (!server.isClosed()) {
            try {
                Phone phone = new Phone(String.valueOf(++connections), server.accept());
                phones.put(phone.id, phone);
                daemon(phone::read, "pk-phone-" + phone.id).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One phone's connection. */
    class Phone {
        final String id;
        final Socket socket;
        final ExecutorService out = Executors.newSingleThreadExecutor(r -> daemon(r, "pk-out"));

        Phone(String id, Socket socket) {
            this.id = id;
            this.socket = socket;
        }

        void read() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    byte[] head = new byte[4];
                    in.readFully(head);
                    byte[] frame = new byte[ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt()];
                    in.readFully(frame);
                    JsonObject request = new JsonParser().parse(new String(frame, 2, frame.length - 2, StandardCharsets.UTF_8)).getAsJsonObject();
                    synchronized (b) {
                        handle(this, str(request.getAsJsonObject("header"), "event"), request.getAsJsonObject("body"));
                    }
                }
            } catch (IOException | RuntimeException e) {
                close();
            }
        }

        void send(String event, JsonObject body) {
            JsonObject reply = with("header", texts("event", event, "code", "200", "message", ""));
            reply.add("body", body);
            byte[] json = reply.toString().getBytes(StandardCharsets.UTF_8);
            ByteBuffer frame = ByteBuffer.allocate(6 + json.length).order(ByteOrder.LITTLE_ENDIAN);
            frame.putInt(json.length + 2).putShort((short) 1).put(json);
            out.execute(() -> {
                try {
                    Thread.sleep(GAP);
                    OutputStream o = socket.getOutputStream();
                    o.write(frame.array());
                    o.flush();
                } catch (IOException | InterruptedException e) {
                    close();
                }
            });
        }

        void close() {
            phones.remove(id);
            out.shutdownNow();
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            synchronized (b) {
                b.rows("pkOnline").stream().filter(row -> str(row, "conn").equals(id)).forEach(row -> b.store.getAsJsonArray("pkOnline").remove(row));
            }
        }
    }

    void handle(Phone phone, String event, JsonObject body) {
        JsonObject online = b.find("pkOnline", "conn", phone.id);
        JsonObject user = online == null ? null : b.find("users", "id", str(online, "user_id"));
        if ("user_online".equals(event)) {
            online(phone, str(body, "ticket"));
        } else if ("pk_launch".equals(event)) {
            launch(phone, user, str(body, "readtext_id"));
        } else if ("pk_confirm".equals(event)) {
            confirm(phone, user, b.find("pks", "id", str(body, "pk_id")), str(body, "confirm_status"));
        } else if ("pk_report_score".equals(event)) {
            report(phone, user, b.find("pks", "id", str(body, "pk_id")), str(body, "score"));
        }
    }

    /** The user whose ticket it is goes online on this phone; the account's other phone is told it went offline. */
    void online(Phone phone, String ticket) {
        JsonObject user = b.rows("users").stream().filter(u -> !str(u, "sid").isEmpty() && ticket(u).equals(ticket))
                .findFirst().orElse(null);
        if (user == null) {
            phone.send("user_online_ack", texts("status", "0", "message", "登录已失效，请重新登录"));
            return;
        }
        for (JsonObject row : b.where("pkOnline", "user_id", str(user, "id"))) {
            Phone other = phones.get(str(row, "conn"));
            b.store.getAsJsonArray("pkOnline").remove(row);
            if (other != null && other != phone) {
                other.send("user_offline", texts("message", "您的账号已在另一台设备登录"));
            }
        }
        b.store.getAsJsonArray("pkOnline").add(texts("conn", phone.id, "user_id", str(user, "id")));
        phone.send("user_online_ack", texts("status", "1", "message", ""));
    }

    /** The phone the user is online on, or null. */
    Phone phoneOf(String userId) {
        JsonObject row = b.find("pkOnline", "user_id", userId);
        return row == null ? null : phones.get(str(row, "conn"));
    }

    /** A launch on a text ("" any): paired with another's waiting launch on it, else left to wait. */
    void launch(Phone phone, JsonObject user, String text) {
        if (user == null || !text.isEmpty() && b.find("lessons", "id", text) == null) {
            phone.send("pk_launch_ack", texts("status", "0", "message", user == null ? "请先上线" : "课文不存在"));
            return;
        }
        JsonObject waiting = b.rows("pks").stream().filter(pk -> "launched".equals(str(pk, "status")) && text.equals(str(pk, "readtext_id"))
                && !str(pk, "spon_uid").equals(str(user, "id")) && phoneOf(str(pk, "spon_uid")) != null).findFirst().orElse(null);
        phone.send("pk_launch_ack", texts("status", "1", "message", ""));
        if (waiting != null) {
            waiting.addProperty("rece_uid", str(user, "id"));
            waiting.addProperty("readtext_id", or(text, str(b.rows("lessons").get(0), "id")));
            waiting.addProperty("status", "matched");
            matched(waiting);
            return;
        }
        JsonObject pk = texts("id", b.nextId("pks", 0), "kind", "1", "status", "launched", "readtext_id", text, "spon_uid", str(user, "id"),
                "rece_uid", "", "spon_confirm", "", "rece_confirm", "", "played", "0", "spon_score", "", "rece_score", "",
                "spon_rid", "", "rece_rid", "", "paid", "0", "win_uid", "", "create_time", Pk.now());
        b.store.getAsJsonArray("pks").add(pk);
        JsonObject store = b.store;
        timer.schedule(() -> {
            synchronized (b) {
                if (b.store == store && "launched".equals(str(pk, "status"))) {
                    alone(pk);
                }
            }
        }, WAIT, TimeUnit.MILLISECONDS);
    }

    /** No one else launched: the server plays the author of the best stored work of another user on the text. */
    void alone(JsonObject pk) {
        JsonObject best = null;
        for (JsonObject lesson : b.rows("lessons")) {
            if (str(pk, "readtext_id").isEmpty() || str(pk, "readtext_id").equals(str(lesson, "id"))) {
                for (JsonObject w : b.pk.works(str(lesson, "id"))) {
                    if (!str(w, "user_id").equals(str(pk, "spon_uid")) && (best == null || Pk.score(w, "score") > Pk.score(best, "score"))) {
                        best = w;
                    }
                }
            }
        }
        Phone phone = phoneOf(str(pk, "spon_uid"));
        if (best == null) {
            b.store.getAsJsonArray("pks").remove(pk);
            if (phone != null) {
                phone.send("pk_match", texts("status", "0", "message", "暂时没有找到对手，换一篇课文试试吧"));
            }
            return;
        }
        for (String[] field : new String[][]{{"rece_uid", "user_id"}, {"rece_score", "score"}, {"rece_rid", "id"}, {"readtext_id", "readtext_id"}}) {
            pk.addProperty(field[0], str(best, field[1]));
        }
        pk.addProperty("played", "1");
        pk.addProperty("rece_confirm", "1");
        pk.addProperty("status", "matched");
        matched(pk);
    }

    /** The two players of a PK as the one on this side sees them: own, then the opponent. */
    JsonObject sides(JsonObject pk, String side, JsonObject body) {
        boolean spon = "spon".equals(side);
        body.add("own", b.publicUser(b.find("users", "id", str(pk, spon ? "spon_uid" : "rece_uid"))));
        body.add("opponent", b.publicUser(b.find("users", "id", str(pk, spon ? "rece_uid" : "spon_uid"))));
        return body;
    }

    /** Sends each player who is on a phone (not played by the server) what its side gets, if anything. */
    void tell(JsonObject pk, String event, java.util.function.Function<String, JsonObject> body) {
        for (String side : new String[]{"spon", "rece"}) {
            Phone phone = "rece".equals(side) && "1".equals(str(pk, "played")) ? null : phoneOf(str(pk, side + "_uid"));
            JsonObject told = phone == null ? null : body.apply(side);
            if (told != null) {
                phone.send(event, told);
            }
        }
    }

    void matched(JsonObject pk) {
        tell(pk, "pk_match", side -> sides(pk, side, texts("status", "1", "message", "", "pk_id", str(pk, "id"),
                "readtext_id", str(pk, "readtext_id"))));
    }

    /** The side this user plays in a PK at this stage, or null, and the phone hears with this ack that it is over. */
    static String side(Phone phone, String ack, JsonObject pk, JsonObject user, String stage) {
        String id = str(user, "id");
        String side = pk == null || id.isEmpty() || !stage.equals(str(pk, "status")) ? null
                : id.equals(str(pk, "spon_uid")) ? "spon" : id.equals(str(pk, "rece_uid")) ? "rece" : null;
        if (side == null) {
            phone.send(ack, texts("status", "0", "message", "这场挑战已经结束了"));
        }
        return side;
    }

    /** A player accepts ("1") or refuses the match; both accepted, it begins; a refusal ends it for the other. */
    void confirm(Phone phone, JsonObject user, JsonObject pk, String status) {
        String side = side(phone, "pk_confirm_ack", pk, user, "matched");
        if (side == null) {
            return;
        }
        pk.addProperty(side + "_confirm", status);
        phone.send("pk_confirm_ack", texts("status", "1", "message", "", "pk_id", str(pk, "id"), "confirm_status", status));
        if (!"1".equals(status)) {
            pk.addProperty("status", "refused");
            tell(pk, "pk_beginornot", s -> s.equals(side) ? null : texts("status", "1", "message", "对手拒绝了挑战", "pk_id", str(pk, "id")));
        } else if ("1".equals(str(pk, "spon_confirm")) && "1".equals(str(pk, "rece_confirm"))) {
            pk.addProperty("status", "begun");
            String subtitle = b.withUrls(str(b.find("lessons", "id", str(pk, "readtext_id")), "subtitle"));
            tell(pk, "pk_beginornot", s -> texts("status", "2", "message", "", "pk_id", str(pk, "id"), "readtext_id", str(pk, "readtext_id"),
                    "subtitle_url", subtitle));
        }
    }

    /** A player's score; with both in, the higher one wins, the result is kept and each player told. */
    void report(Phone phone, JsonObject user, JsonObject pk, String score) {
        String side = side(phone, "pk_report_score_ack", pk, user, "begun");
        if (side == null) {
            return;
        }
        pk.addProperty(side + "_score", score);
        phone.send("pk_report_score_ack", texts("status", "1", "message", ""));
        if (str(pk, "spon_score").isEmpty() || str(pk, "rece_score").isEmpty()) {
            return;
        }
        float spon = Pk.score(pk, "spon_score"), rece = Pk.score(pk, "rece_score");
        pk.addProperty("win_uid", spon > rece ? str(pk, "spon_uid") : rece > spon ? str(pk, "rece_uid") : "");
        pk.addProperty("status", "done");
        pk.addProperty("create_time", Pk.now());
        JsonObject pkData = copy(pk, "readtext_id", "spon_score", "rece_score", "rece_rid", "win_uid");
        pkData.addProperty("pk_id", str(pk, "id"));
        pkData.addProperty("spon_rd", str(pk, "spon_rid"));
        tell(pk, "pk_result", s -> {
            String own = str(pk, s + "_score"), other = str(pk, ("spon".equals(s) ? "rece" : "spon") + "_score");
            JsonObject body = sides(pk, s, texts("status", "1", "message", "", "own_score", own, "opponent_score", other,
                    "result", str(pk, s + "_uid").equals(str(pk, "win_uid")) ? "1" : "0"));
            body.add("pkData", pkData);
            return body;
        });
    }
}
