package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

/** The backend's calls of tab 1: class status, joining, the teacher's and the student's class pages, the class feed. */
class Classes {
    final Backend b;

    Classes(Backend b) {
        this.b = b;
        b.onBound("ptClass/getClassBaseStatus", (p, u) -> classStatus(u));
        b.onBound("ptMember/getTeacherInfo", (p, u) -> teacherInfo(u));
        b.onBound("ptClass/joinClass", this::joinClass);
        b.onBound("ptClass/teacherHome", this::teacherHome);
        b.onBound("ptClassMember/homeworkList", this::memberHomeworkList);
        b.onBound("ptClass/getClassFeedList", (p, u) -> classFeeds());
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

    JsonObject joinClass(Map<String, String> p, JsonObject user) {
        JsonObject cls = b.find("classes", "invite_code", p.get("invite_code"));
        if (cls == null) {
            throw new Refusal(400, "邀请码不正确，请向老师确认");
        }
        user.addProperty("class_id", str(cls, "id"));
        return texts("class_id", str(cls, "id"));
    }

    /** A teacher's class: the chosen one (or the first), its list of classes and a page of its homework. */
    JsonObject teacherHome(Map<String, String> p, JsonObject user) {
        List<JsonObject> classes = b.where("classes", "teacher_id", str(user, "id"));
        if (classes.isEmpty()) {
            throw new Refusal(520, "找不到班级");
        }
        JsonObject cls = b.find("classes", "id", p.get("class_id"));
        cls = classes.contains(cls) ? cls : classes.get(0);
        JsonArray classList = new JsonArray();
        for (JsonObject c : classes) {
            classList.add(texts("id", str(c, "id"), "name", str(c, "name"), "teacher_nick", str(user, "nick"),
                    "selected", c == cls ? "1" : "0"));
        }
        List<JsonObject> homeworks = homeworksOf(cls);
        JsonObject data = texts("isJoinClass", "1", "teacherStatus", or(str(user, "teacherStatus"), "0"),
                "homeworkTotal", String.valueOf(homeworks.size()), "noResultsDesc", "还没有布置练习，快去创建一个吧~");
        data.add("classInfoList", classList);
        data.add("classInfo", classInfo(cls));
        data.add("shareInfo", b.withUrls(b.store.get("shareInfo")));
        if (!homeworks.isEmpty()) {
            data.add("homework", homework(homeworks.get(0)));
        }
        JsonArray list = new JsonArray();
        for (JsonObject h : page(homeworks, p)) {
            list.add(homework(h));
        }
        data.add("homeworkList", list);
        return data;
    }

    /** A student's homework: status 0 not asked, 1 to do, 2 done (listening is what is recorded as done). */
    JsonObject memberHomeworkList(Map<String, String> p, JsonObject user) {
        JsonObject cls = classOf(user);
        List<JsonObject> homeworks = cls == null ? new ArrayList<>() : homeworksOf(cls);
        JsonArray list = new JsonArray();
        for (JsonObject h : page(homeworks, p)) {
            int asked = num(h, "requirement");
            JsonObject item = texts("read_status", (asked & 1) != 0 ? "1" : "0", "recite_status", (asked & 2) != 0 ? "1" : "0",
                    "listen_status", (asked & 4) == 0 ? "0" : done(user, str(h, "id")) ? "2" : "1",
                    "read_score", "", "recite_score", "", "is_comment", "0", "teacher_info", str(h, "teacher_info"));
            item.add("homework", homework(h));
            list.add(item);
        }
        JsonObject data = texts("className", str(cls, "name"), "homeworkTotal", String.valueOf(homeworks.size()));
        data.add("homeworkList", list);
        return data;
    }

    /** The class feed: nothing is posted in this stand-in. */
    JsonObject classFeeds() {
        JsonObject data = texts("total", "0", "noResultsDesc", "");
        data.add("feedList", new JsonArray());
        return data;
    }

    JsonObject classOf(JsonObject user) {
        return b.find("classes", "id", str(user, "class_id"));
    }

    /** Newest first. */
    List<JsonObject> homeworksOf(JsonObject cls) {
        List<JsonObject> homeworks = b.where("homeworks", "class_id", str(cls, "id"));
        Collections.reverse(homeworks);
        return homeworks;
    }

    JsonObject classInfo(JsonObject cls) {
        JsonObject teacher = b.find("users", "id", str(cls, "teacher_id"));
        return texts("id", str(cls, "id"), "name", str(cls, "name"), "invite_code", str(cls, "invite_code"),
                "student_num", String.valueOf(b.where("users", "class_id", str(cls, "id")).size()),
                "read_num", "0", "feed_num", "0", "teacher_name", str(teacher, "nick"));
    }

    /** One homework as HomeworkData reads it; finished counts the class's students who have done it. */
    JsonObject homework(JsonObject h) {
        List<JsonObject> students = b.where("users", "class_id", str(h, "class_id"));
        int finished = 0;
        for (JsonObject s : students) {
            finished += done(s, str(h, "id")) ? 1 : 0;
        }
        JsonObject data = texts("id", str(h, "id"), "requirement", str(h, "requirement"), "date", str(h, "date"),
                "teacher_info", str(h, "teacher_info"), "finished_num", String.valueOf(finished),
                "unfinished_num", String.valueOf(students.size() - finished));
        data.add("readtext", b.readtext(b.find("lessons", "id", str(h, "readtext_id"))));
        return data;
    }

    boolean done(JsonObject user, String homeworkId) {
        return list(user, "done").contains(new com.google.gson.JsonPrimitive(homeworkId));
    }
}
