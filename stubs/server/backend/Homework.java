package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

/**
 * The backend's calls of class homework: publishing it, each member's progress, the works handed in, urging and
 * the teacher's comments. Its teacher and the class's assistants lead a class (see Classes).
 * <ul>
 * <li>homeworks: id, class_id, readtext_id, requirement, date (the day it was set), teacher_info (what the
 * teacher says). requirement, as PublishHomeworkDialog sends it: 1 read, 2 recite, 3 read and recite, 4 listen,
 * 5 listen and recite, 6 read and listen, 7 all three.</li>
 * <li>A homework is done by Works' works (homework_id; works_type 1 read, 2 recited) and, for listening, by the
 * homework's id in the listener's done list (Lessons).</li>
 * <li>homework_comments: work_id, homework_id, user_id (who commented), comment_type (1 great, 2 fine, 3 try
 * harder), content, create_time; one a work.</li>
 * <li>An urge is a message (Me's messages) to each member who has something left to do.</li>
 * </ul>
 */
class Homework {
    static final int READ = 1, RECITE = 2, LISTEN = 4;
    /** Homework a class may be set in a day at most (as the publishing dialog says). */
    static final int MOST_A_DAY = 3;
    final Backend b;

    Homework(Backend b) {
        this.b = b;
        b.onBound("ptClassHomework/store", this::store);
        b.onBound("ptClassMember/homeworkList", this::myHomework);
        b.onBound("ptClassHomework/memberHomeworkList", this::progress);
        b.onBound("ptClassHomework/memberHomeworkReadList", this::works);
        b.onBound("ptClassHomework/urge", this::urge);
        b.onBound("ptClassHomework/comment", this::comment);
    }

    /** A class's homework, newest first. */
    List<JsonObject> of(JsonObject cls) {
        List<JsonObject> homeworks = b.where("homeworks", "class_id", str(cls, "id"));
        Collections.reverse(homeworks);
        return homeworks;
    }

    /** The tasks a homework asks for, as bits READ, RECITE and LISTEN. */
    static int asked(JsonObject h) {
        int requirement = num(h, "requirement");
        return requirement == 5 ? RECITE | LISTEN : requirement == 6 ? READ | LISTEN : requirement;
    }

    /** One task of a homework for a member: "0" not asked, "1" to do, "2" done. */
    String status(JsonObject user, JsonObject h, int task) {
        if (h == null || (asked(h) & task) == 0) {
            return "0";
        }
        boolean done = task == LISTEN ? b.classes.done(user, str(h, "id")) : !handedIn(user, h, task).isEmpty();
        return done ? "2" : "1";
    }

    /** The member's works of a homework, read aloud (READ) or recited (RECITE). */
    List<JsonObject> handedIn(JsonObject user, JsonObject h, int task) {
        List<JsonObject> works = new ArrayList<>();
        for (JsonObject w : b.where("works", "homework_id", str(h, "id"))) {
            if (str(w, "user_id").equals(str(user, "id")) && str(w, "works_type").equals(task == READ ? "1" : "2")) {
                works.add(w);
            }
        }
        return works;
    }

    /** The best score of the member's works of a homework, "" for none. */
    String score(JsonObject user, JsonObject h, int task) {
        return handedIn(user, h, task).stream().map(w -> str(w, "score")).filter(sc -> !sc.isEmpty()).max(Comparator.comparingDouble(Double::parseDouble)).orElse("");
    }

    /** The teacher's comment type on the member's works of a task, "0" for none. */
    String commented(JsonObject user, JsonObject h, int task) {
        for (JsonObject w : handedIn(user, h, task)) {
            JsonObject c = b.find("homework_comments", "work_id", str(w, "id"));
            if (c != null) {
                return str(c, "comment_type");
            }
        }
        return "0";
    }

    boolean finished(JsonObject user, JsonObject h) {
        for (int task : new int[]{READ, RECITE, LISTEN}) {
            if (status(user, h, task).equals("1")) {
                return false;
            }
        }
        return true;
    }

    /** One homework as HomeworkData reads it; finished counts the class's students who have done all of it. */
    JsonObject homework(JsonObject h) {
        List<JsonObject> students = b.where("users", "class_id", str(h, "class_id"));
        long finished = students.stream().filter(s -> finished(s, h)).count();
        JsonObject data = texts("id", str(h, "id"), "requirement", str(h, "requirement"), "date", str(h, "date"),
                "teacher_info", str(h, "teacher_info"), "finished_num", String.valueOf(finished),
                "unfinished_num", String.valueOf(students.size() - finished));
        data.add("readtext", b.readtext(b.find("lessons", "id", str(h, "readtext_id"))));
        return data;
    }

    /** A member's progress on a homework, as MemberHomeworkData and ClassMemberHomeworkData read it. */
    JsonObject progress(JsonObject user, JsonObject h) {
        JsonObject item = texts("read_status", status(user, h, READ), "recite_status", status(user, h, RECITE),
                "listen_status", status(user, h, LISTEN), "read_score", score(user, h, READ), "recite_score", score(user, h, RECITE),
                "read_comment_result", commented(user, h, READ), "recite_comment_result", commented(user, h, RECITE),
                "listen_comment_result", "0", "teacher_info", str(h, "teacher_info"));
        item.addProperty("is_comment", item.get("read_comment_result").getAsString().equals("0")
                && item.get("recite_comment_result").getAsString().equals("0") ? "0" : "1");
        return item;
    }

    /** Homework for the class of its teacher or an assistant: a lesson, what is asked, at most MOST_A_DAY a day. */
    JsonObject store(Map<String, String> p, JsonObject user) {
        JsonObject cls = b.find("classes", "id", p.get("class_id"));
        if (!b.classes.leads(user, cls)) {
            throw new Refusal(403, "只有班级的老师和助教才能布置练习");
        }
        if (b.find("lessons", "id", p.get("readtext_id")) == null || !or(p.get("requirement"), "").matches("[1-7]")) {
            return texts("status", "0", "message", "请选择课文和练习类型");
        }
        if (b.where("homeworks", "class_id", str(cls, "id")).stream().filter(h -> str(h, "date").equals(today())).count() >= MOST_A_DAY) {
            return texts("status", "0", "message", "每天最多可布置" + MOST_A_DAY + "篇练习");
        }
        b.store.getAsJsonArray("homeworks").add(texts("id", b.nextId("homeworks", 600), "class_id", str(cls, "id"),
                "readtext_id", p.get("readtext_id"), "requirement", p.get("requirement"), "date", today(),
                "teacher_info", or(p.get("teacher_info"), "").trim()));
        return texts("status", "1", "message", "发布练习成功！");
    }

    /** A student's homework, a page of it, with their progress on each. */
    JsonObject myHomework(Map<String, String> p, JsonObject user) {
        JsonObject cls = b.classes.classOf(user);
        List<JsonObject> homeworks = cls == null ? new ArrayList<>() : of(cls);
        JsonArray list = new JsonArray();
        for (JsonObject h : page(homeworks, p)) {
            JsonObject item = progress(user, h);
            item.add("homework", homework(h));
            list.add(item);
        }
        JsonObject data = texts("className", str(cls, "name"), "homeworkTotal", String.valueOf(homeworks.size()));
        data.add("homeworkList", list);
        return data;
    }

    /** The homework a leader of its class asks about; refused to others. */
    JsonObject led(JsonObject user, String homeworkId) {
        JsonObject h = b.find("homeworks", "id", homeworkId);
        if (h == null || !b.classes.leads(user, b.find("classes", "id", str(h, "class_id")))) {
            throw new Refusal(403, "只有班级的老师和助教才能查看");
        }
        return h;
    }

    /** Each member's progress on a homework, a page of them, for its class's teacher or assistants. */
    JsonObject progress(Map<String, String> p, JsonObject user) {
        JsonObject h = led(user, p.get("homework_id"));
        List<JsonObject> members = b.where("users", "class_id", str(h, "class_id"));
        JsonArray list = new JsonArray();
        for (JsonObject m : page(members, p)) {
            JsonObject item = progress(m, h);
            item.add("user", b.publicUser(m));
            list.add(item);
        }
        JsonObject data = texts("classMemberHomeworkTotal", String.valueOf(members.size()));
        data.add("homework", homework(h));
        data.add("classMemberHomeworkList", list);
        return data;
    }

    /**
     * The works handed in for a homework (one member's when user_id is sent), newest first, a page of them;
     * readTriList: the ones its teacher found great. For the class's members and leaders.
     */
    JsonObject works(Map<String, String> p, JsonObject user) {
        JsonObject h = b.find("homeworks", "id", p.get("homework_id"));
        if (h == null || !b.classes.belongs(user, b.find("classes", "id", str(h, "class_id")))) {
            throw new Refusal(403, "您不在这个班级中");
        }
        List<JsonObject> works = b.where("works", "homework_id", str(h, "id"));
        works.removeIf(w -> !or(p.get("user_id"), str(w, "user_id")).equals(str(w, "user_id")));
        Collections.reverse(works);
        JsonArray list = new JsonArray(), great = new JsonArray();
        for (JsonObject w : page(works, p)) {
            list.add(work(w));
        }
        for (JsonObject w : works) {
            if ("1".equals(str(b.find("homework_comments", "work_id", str(w, "id")), "comment_type"))) {
                great.add(work(w));
            }
        }
        JsonObject data = texts("readTotal", String.valueOf(works.size()), "noResultsDesc", "还没有同学交练习");
        data.add("readList", list);
        data.add("readTriList", great);
        return data;
    }

    /** A work as ReadInfoBaseData reads it, with its teacher's comment (content). */
    JsonObject work(JsonObject w) {
        JsonObject c = b.find("homework_comments", "work_id", str(w, "id"));
        JsonObject item = copy(w, "id", "works_type", "score", "comment_num", "flower_num", "listen_num", "create_time");
        item.addProperty("is_comment", c == null ? "0" : "1");
        item.addProperty("comment_type", str(c, "comment_type"));
        item.addProperty("content", str(c, "content"));
        item.add("userInfo", b.publicUser(b.find("users", "id", str(w, "user_id"))));
        item.add("readtextInfo", b.readtext(b.find("lessons", "id", str(w, "readtext_id"))));
        return item;
    }

    /** A message to each member (or to the one user_id names) who has something of the homework left; status "0" for nobody. */
    JsonObject urge(Map<String, String> p, JsonObject user) {
        JsonObject h = led(user, p.get("homework_id"));
        JsonObject lesson = b.find("lessons", "id", str(h, "readtext_id"));
        int sent = 0;
        for (JsonObject m : b.where("users", "class_id", str(h, "class_id"))) {
            if (!finished(m, h) && or(p.get("user_id"), str(m, "id")).equals(str(m, "id"))) {
                b.store.getAsJsonArray("messages").add(texts("id", b.nextId("messages", 1000), "user_id", str(m, "id"),
                        "title", "练习提醒", "content", str(user, "nick") + "提醒你尽快完成练习《" + str(lesson, "name") + "》",
                        "action", "appTarget://readtextInfo/?id=" + str(lesson, "id"), "create_time", Mall.now()));
                m.addProperty("messageNotice", "1");
                sent++;
            }
        }
        return texts("status", sent > 0 ? "1" : "0");
    }

    /** A leader's comment (is_comment: its type) on a work handed in for the homework (readtext_id: the work); one a work. */
    JsonObject comment(Map<String, String> p, JsonObject user) {
        JsonObject w = b.find("works", "id", p.get("readtext_id"));
        JsonObject h = led(user, str(w, "homework_id"));
        if (!or(p.get("is_comment"), "").matches("[123]")) {
            return texts("status", "0", "message", "请您选择点评类型~");
        }
        if (b.find("homework_comments", "work_id", str(w, "id")) != null) {
            return texts("status", "0", "message", "这个练习已经点评过了");
        }
        b.store.getAsJsonArray("homework_comments").add(texts("work_id", str(w, "id"), "homework_id", str(h, "id"),
                "user_id", str(user, "id"), "comment_type", p.get("is_comment"), "content", or(p.get("textInfo"), "").trim(),
                "create_time", Mall.now()));
        return texts("status", "1", "message", "点评成功！");
    }
}
