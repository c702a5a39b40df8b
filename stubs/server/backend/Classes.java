package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

/**
 * The backend's calls of tab 1: class status, joining and quitting, the teacher's application, the teacher's,
 * the assistant's and the student's class pages, managing classes and their members, the class feed.
 * <ul>
 * <li>classes: id, name, invite_code, teacher_id, assistants (ids of members who help the teacher).</li>
 * <li>users: class_id (the one class a student is in, "" for none); teacherStatus 0 none, 1 passed, 2 applying,
 * 3 refused; teacher {realname, school, certificate_url}, what the application gave.</li>
 * <li>The class feed: rows of Circle's feeds with the class's id in class_id. The commodities that have a
 * seller_id (Mall's table) show in every class feed's first page, after its pinned posts.</li>
 * </ul>
 * Homework is Homework's; the redemption of a commodity is Redemptions'.
 */
class Classes {
    /** Classes a teacher may have at most (as ClassAdminListActivity counts them). */
    static final int MOST_CLASSES = 5;
    final Backend b;

    Classes(Backend b) {
        this.b = b;
        b.onBound("ptClass/getClassBaseStatus", (p, u) -> classStatus(u));
        b.onBound("ptMember/getTeacherInfo", (p, u) -> teacherInfo(u));
        b.onBound("ptMember/applyTeacher", this::applyTeacher);
        b.onBound("ptClass/joinClass", this::joinClass);
        b.onBound("ptClass/quitClass", this::quitClass);
        b.onBound("ptClass/teacherHome", this::teacherHome);
        b.onBound("ptClass/memberHome", this::memberHome);
        b.onBound("ptClass/getMyClassList", (p, u) -> myClassList(u));
        b.onBound("ptClass/editClass", this::editClass);
        b.onBound("ptClass/manager", this::manager);
        b.onBound("ptClass/deleteClass", this::deleteClass);
        b.onBound("ptClass/deleteClassMember", this::deleteMember);
        b.onBound("ptClass/setAssistant", this::setAssistant);
        b.onBound("ptGroup/getClassFeedList", this::classFeeds);
        b.onBound("ptGroup/submitFeed", this::submitFeed);
    }

    /** isJoinClass "1" when the user is in a class (a teacher: has one); teacherStatus 0 none, 1 passed, 2 applying, 3 refused. */
    JsonObject classStatus(JsonObject user) {
        boolean joined = classOf(user) != null || !b.where("classes", "teacher_id", str(user, "id")).isEmpty();
        JsonObject data = texts("isJoinClass", joined ? "1" : "0", "teacherStatus", or(str(user, "teacherStatus"), "0"));
        data.add("shareInfo", b.withUrls(b.store.get("shareInfo")));
        return data;
    }

    JsonObject teacherInfo(JsonObject user) {
        JsonObject data = new JsonObject();
        if (user.has("teacher")) {
            JsonObject teacher = b.withUrls(user.get("teacher")).getAsJsonObject();
            teacher.add("user", b.publicUser(user));
            data.add("teacherInfo", teacher);
        }
        return data;
    }

    /** result 1: the application is kept, pending; 0 without a name, school or certificate, or when one is pending or passed. */
    JsonObject applyTeacher(Map<String, String> p, JsonObject user) {
        String certificate = b.fileUrl(p, "fileData");
        if (or(p.get("realname"), "").trim().isEmpty() || or(p.get("school"), "").trim().isEmpty() || certificate.isEmpty()
                || str(user, "teacherStatus").matches("[12]")) {
            return texts("result", "0");
        }
        user.add("teacher", texts("realname", p.get("realname").trim(), "school", p.get("school").trim(), "certificate_url", certificate));
        user.addProperty("teacherStatus", "2");
        return texts("result", "1");
    }

    JsonObject joinClass(Map<String, String> p, JsonObject user) {
        JsonObject cls = b.find("classes", "invite_code", p.get("invite_code"));
        if (cls == null) {
            throw new Refusal(400, "邀请码不正确，请向老师确认");
        }
        user.addProperty("class_id", str(cls, "id"));
        return texts("class_id", str(cls, "id"));
    }

    /** The user leaves the class named (an assistant is one no more); class_id "0" when not in it. */
    JsonObject quitClass(Map<String, String> p, JsonObject user) {
        JsonObject cls = classOf(user);
        if (cls == null || !str(cls, "id").equals(p.get("class_id"))) {
            return texts("class_id", "0");
        }
        leave(cls, user);
        return texts("class_id", str(cls, "id"));
    }

    void leave(JsonObject cls, JsonObject member) {
        list(cls, "assistants").remove(new JsonPrimitive(str(member, "id")));
        member.addProperty("class_id", "");
    }

    /**
     * The class page of a teacher (the chosen class, or the first) or of an assistant (their class): its list of
     * classes and a page of its homework; 520 for anyone else.
     */
    JsonObject teacherHome(Map<String, String> p, JsonObject user) {
        List<JsonObject> classes = b.where("classes", "teacher_id", str(user, "id"));
        if (classes.isEmpty() && assists(user, classOf(user))) {
            classes.add(classOf(user));
        }
        if (classes.isEmpty()) {
            throw new Refusal(520, "找不到班级");
        }
        JsonObject cls = b.find("classes", "id", p.get("class_id"));
        cls = classes.contains(cls) ? cls : classes.get(0);
        JsonArray classList = new JsonArray();
        for (JsonObject c : classes) {
            classList.add(texts("id", str(c, "id"), "name", str(c, "name"), "teacher_nick", str(teacherOf(c), "nick"),
                    "selected", c == cls ? "1" : "0"));
        }
        List<JsonObject> homeworks = b.homework.of(cls);
        JsonObject data = texts("isJoinClass", "1", "teacherStatus", or(str(user, "teacherStatus"), "0"),
                "homeworkTotal", String.valueOf(homeworks.size()), "noResultsDesc", "还没有布置练习，快去创建一个吧~");
        data.add("classInfoList", classList);
        data.add("classInfo", classInfo(cls));
        data.add("shareInfo", b.withUrls(b.store.get("shareInfo")));
        if (!homeworks.isEmpty()) {
            data.add("homework", b.homework.homework(homeworks.get(0)));
        }
        JsonArray list = new JsonArray();
        for (JsonObject h : page(homeworks, p)) {
            list.add(b.homework.homework(h));
        }
        data.add("homeworkList", list);
        return data;
    }

    /** A student's class page: the homework asked for (else the newest) and how far they are with it. */
    JsonObject memberHome(Map<String, String> p, JsonObject user) {
        JsonObject cls = classOf(user);
        if (cls == null) {
            return texts("isJoinClass", "0");
        }
        List<JsonObject> homeworks = b.homework.of(cls);
        JsonObject h = b.find("homeworks", "id", p.get("homework_id"));
        h = homeworks.contains(h) ? h : homeworks.isEmpty() ? null : homeworks.get(0);
        JsonObject data = texts("isJoinClass", "1", "readStatus", b.homework.status(user, h, Homework.READ),
                "reciteStatus", b.homework.status(user, h, Homework.RECITE), "listenStatus", b.homework.status(user, h, Homework.LISTEN));
        data.add("classInfo", classInfo(cls));
        data.add("memberInfo", member(cls, user));
        if (h != null) {
            data.add("homework", b.homework.homework(h));
        }
        data.add("shareInfo", b.withUrls(b.store.get("shareInfo")));
        return data;
    }

    /** A teacher's classes; refused to one who is not a teacher. */
    JsonObject myClassList(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject cls : b.where("classes", "teacher_id", teacher(user))) {
            list.add(classInfo(cls));
        }
        return with("classList", list);
    }

    /** A new class (with an invite code of its own), or one's own renamed; class_id "0" for an empty name. */
    JsonObject editClass(Map<String, String> p, JsonObject user) {
        String name = or(p.get("name"), "").trim();
        JsonObject cls = or(p.get("class_id"), "").isEmpty() ? null : ownClass(user, p.get("class_id"));
        if (name.isEmpty()) {
            return texts("class_id", "0");
        }
        if (cls == null && b.where("classes", "teacher_id", teacher(user)).size() >= MOST_CLASSES) {
            throw new Refusal(400, "最多可以创建" + MOST_CLASSES + "个班级");
        }
        if (cls == null) {
            String code;
            do {
                code = "C" + (1000 + b.random.nextInt(9000));
            } while (b.find("classes", "invite_code", code) != null);
            cls = texts("id", b.nextId("classes", 500), "invite_code", code, "teacher_id", str(user, "id"));
            b.store.getAsJsonArray("classes").add(cls);
        }
        cls.addProperty("name", name);
        return texts("class_id", str(cls, "id"));
    }

    /** One's own class: its members, assistants first, a page of them, and the teacher. */
    JsonObject manager(Map<String, String> p, JsonObject user) {
        JsonObject cls = ownClass(user, p.get("class_id"));
        List<JsonObject> members = b.where("users", "class_id", str(cls, "id"));
        members.sort(Comparator.comparing(m -> !assists(m, cls)));
        JsonArray list = new JsonArray();
        for (JsonObject m : page(members, p)) {
            list.add(member(cls, m));
        }
        JsonObject data = texts("memberTotal", String.valueOf(members.size()), "bgPicture", "");
        data.add("classInfo", classInfo(cls));
        data.add("memberList", list);
        data.add("shareInfo", b.withUrls(b.store.get("shareInfo")));
        data.add("teacherInfo", teacherInfo(user).get("teacherInfo"));
        return data;
    }

    /** One's own class is gone; its members are in no class. */
    JsonObject deleteClass(Map<String, String> p, JsonObject user) {
        JsonObject cls = ownClass(user, p.get("class_id"));
        for (JsonObject m : b.where("users", "class_id", str(cls, "id"))) {
            leave(cls, m);
        }
        b.store.getAsJsonArray("classes").remove(cls);
        return texts("result", "1");
    }

    /** result 1: the member is out of one's own class; 0 for one who is not in it. */
    JsonObject deleteMember(Map<String, String> p, JsonObject user) {
        JsonObject cls = ownClass(user, p.get("class_id"));
        JsonObject member = b.find("users", "id", p.get("member_user_id"));
        if (member == null || !str(member, "class_id").equals(str(cls, "id"))) {
            return texts("result", "0");
        }
        leave(cls, member);
        return texts("result", "1");
    }

    /** set "1" makes a member of one's own class an assistant, "0" a student again. */
    JsonObject setAssistant(Map<String, String> p, JsonObject user) {
        JsonObject cls = ownClass(user, p.get("class_id"));
        JsonObject member = b.find("users", "id", p.get("user_id"));
        if (member == null || !str(member, "class_id").equals(str(cls, "id"))) {
            return texts("status", "0", "message", "该同学不在班级中");
        }
        JsonPrimitive id = new JsonPrimitive(str(member, "id"));
        list(cls, "assistants").remove(id);
        if ("1".equals(p.get("set"))) {
            list(cls, "assistants").add(id);
        }
        return texts("status", "1", "message", "设置成功");
    }

    /** A page of the class's posts, pinned first, then newest; the first page also shows the commodities for sale. */
    JsonObject classFeeds(Map<String, String> p, JsonObject user) {
        JsonObject cls = b.find("classes", "id", p.get("class_id"));
        if (!belongs(user, cls)) {
            throw new Refusal(403, "您不在这个班级中");
        }
        List<JsonObject> posts = b.where("feeds", "class_id", str(cls, "id"));
        posts.sort(Comparator.comparing((JsonObject f) -> !"1".equals(str(f, "tags"))).thenComparing(f -> -num(f, "id")));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject f : page(posts, p)) {
            JsonObject item = copy(f, "id", "content", "create_time", "class_id", "tags");
            item.addProperty("comment_num", String.valueOf(b.where("feed_comments", "feed_id", str(f, "id")).size()));
            item.addProperty("imageTagList", "0");
            item.add("userInfo", b.publicUser(b.find("users", "id", str(f, "user_id"))));
            item.add("image_list", b.withUrls(list(f, "images")));
            items.add(item);
        }
        if (or(p.get("pageNum"), "1").equals("1")) {
            int at = (int) Math.min(items.size(), posts.stream().filter(f -> "1".equals(str(f, "tags"))).count());
            for (JsonObject c : b.rows("commodities")) {
                JsonObject seller = b.find("users", "id", str(c, "seller_id"));
                if (seller != null) {
                    JsonObject item = copy(c, "id", "image_url");
                    item.add("seller_info", b.publicUser(seller));
                    items.add(at++, with("item", b.withUrls(item)));
                }
            }
        }
        JsonArray list = new JsonArray();
        items.forEach(list::add);
        JsonObject data = texts("total", String.valueOf(posts.size()), "noResultsDesc", "还没有班级动态，快来发第一条吧~");
        data.add("feedList", list);
        return data;
    }

    /** A post to the class (text and pictures fileData1..file_total) by its teacher or a member; feed_id "0" when not kept. */
    JsonObject submitFeed(Map<String, String> p, JsonObject user) {
        if (!belongs(user, b.find("classes", "id", p.get("class_id")))) {
            return texts("feed_id", "0");
        }
        JsonObject saved = b.circle.savePost(p, user);
        return texts("feed_id", "1".equals(str(saved, "status")) ? str(saved, "id") : "0");
    }

    JsonObject classOf(JsonObject user) {
        return b.find("classes", "id", str(user, "class_id"));
    }

    JsonObject teacherOf(JsonObject cls) {
        return b.find("users", "id", str(cls, "teacher_id"));
    }

    /** The id of a teacher whose application passed; refused to anyone else. */
    String teacher(JsonObject user) {
        if (!"1".equals(str(user, "teacherStatus"))) {
            throw new Refusal(403, "只有老师才能管理班级");
        }
        return str(user, "id");
    }

    /** The class, when it is the teacher's own; refused otherwise. */
    JsonObject ownClass(JsonObject user, String classId) {
        JsonObject cls = b.find("classes", "id", classId);
        if (cls == null || !str(cls, "teacher_id").equals(teacher(user))) {
            throw new Refusal(403, "只有班级的老师才能管理班级");
        }
        return cls;
    }

    /** An assistant is a member of the class whom its teacher made one. */
    boolean assists(JsonObject user, JsonObject cls) {
        return cls != null && str(user, "class_id").equals(str(cls, "id")) && list(cls, "assistants").contains(new JsonPrimitive(str(user, "id")));
    }

    /** The teacher or an assistant of the class. */
    boolean leads(JsonObject user, JsonObject cls) {
        return cls != null && (str(cls, "teacher_id").equals(str(user, "id")) || assists(user, cls));
    }

    /** Its teacher or one of its members. */
    boolean belongs(JsonObject user, JsonObject cls) {
        return cls != null && (str(cls, "teacher_id").equals(str(user, "id")) || str(user, "class_id").equals(str(cls, "id")));
    }

    JsonObject member(JsonObject cls, JsonObject user) {
        JsonObject m = texts("is_assistant", assists(user, cls) ? "1" : "0");
        m.add("user", b.publicUser(user));
        return m;
    }

    /** read_num: the works handed in for its homework; feed_num: its posts. */
    JsonObject classInfo(JsonObject cls) {
        int read = 0;
        for (JsonObject h : b.where("homeworks", "class_id", str(cls, "id"))) {
            read += b.where("works", "homework_id", str(h, "id")).size();
        }
        return texts("id", str(cls, "id"), "name", str(cls, "name"), "invite_code", str(cls, "invite_code"),
                "student_num", String.valueOf(b.where("users", "class_id", str(cls, "id")).size()),
                "read_num", String.valueOf(read), "feed_num", String.valueOf(b.where("feeds", "class_id", str(cls, "id")).size()),
                "teacher_name", str(teacherOf(cls), "nick"));
    }

    boolean done(JsonObject user, String homeworkId) {
        return list(user, "done").contains(new JsonPrimitive(homeworkId));
    }
}
