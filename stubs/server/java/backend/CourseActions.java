/*
 * Part of the backend stand-in (see BackendServer): the training school's course actions (MC.../Mc...).
 * They carry the parent's mobile and no token. State: campuses (branch schools) with their areas and
 * cities, trial reservations, the parents' children (students), contracts with their class hours,
 * classes (signed, absent, on leave or still to come) with comments and homework, leave requests and
 * notifications. A class before now is completed; one from now on is upcoming.
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

final class CourseActions {
    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private CourseActions() {
    }

    static void register(BackendServer server, Store store) {
        server.on("MCcourseCheck", r -> {
            JsonObject out = new JsonObject();
            out.addProperty("course_num", String.valueOf(contracts(store, r.str("mobile"), null).size()));
            out.addProperty("reservation_num", String.valueOf(reservations(store, r.str("mobile")).size()));
            return Reply.ok(out);
        });
        server.on("MCgetArea", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : store.table("course_areas")) {
                out.add(pick(a, "id", "areaname"));
            }
            return Reply.ok(out);
        });
        server.on("McgetCity", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : where(store, "course_cities", c -> r.str("area_id").equals(s(c, "area_id")))) {
                out.add(pick(c, "id", "cityname"));
            }
            return Reply.ok(out);
        });
        server.on("McgetCampus", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : where(store, "course_campuses", c -> r.str("city_id").equals(s(c, "city_id")))) {
                JsonObject row = pick(c, "id", "oldschoolid");
                row.addProperty("campusname", s(c, "name"));
                out.add(row);
            }
            return Reply.ok(out);
        });
        server.on("McReservationAdd", r -> {
            JsonObject campus = store.find("course_campuses", "id", r.str("campus_id"));
            if (campus == null || !s(campus, "city_id").equals(r.str("city_id"))
                    || store.find("course_cities", "id", r.str("city_id")) == null
                    || !r.str("area_id").equals(s(store.find("course_cities", "id", r.str("city_id")), "area_id"))) {
                return Reply.fail(1001, "请选择学校");
            }
            if (r.str("parent_name").trim().isEmpty() || r.str("mobile").trim().isEmpty()) {
                return Reply.fail(1001, "请填写家长信息");
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", store.nextId("course_reservations"));
            for (String f : new String[]{"parent_name", "p_sex", "mobile", "children_name", "c_sex", "birthday", "campus_id"}) {
                row.addProperty(f, r.str(f));
            }
            row.addProperty("time", now());
            store.table("course_reservations").add(row);
            return Reply.ok(new JsonObject());
        });
        server.on("McReservationList", r -> {
            List<JsonObject> rows = reservations(store, r.str("mobile"));
            rows.sort(Comparator.comparing((JsonObject x) -> s(x, "time")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject x : paged(rows, r.integer("page", 0))) {
                JsonObject row = pick(x, "time", "children_name", "parent_name");
                row.addProperty("campus_name", s(store.find("course_campuses", "id", s(x, "campus_id")), "name"));
                out.add(row);
            }
            return Reply.ok(out);
        });
        server.on("MCcampusList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : store.table("course_campuses")) {
                if (!contracts(store, r.str("mobile"), s(c, "id")).isEmpty()) {
                    out.add(pick(c, "id", "name", "phone", "address", "mylife_user_id"));
                }
            }
            return Reply.ok(out);
        });
        server.on("MCnewsList", r -> {
            List<JsonObject> rows = where(store, "course_news", n -> isChild(store, r.str("mobile"), s(n, "student_id")));
            rows.sort(Comparator.comparing((JsonObject n) -> s(n, "time")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject n : paged(rows, r.integer("page", 0))) {
                JsonObject row = pick(n, "title", "content", "type", "school_id", "student_course_id");
                JsonObject lesson = store.find("course_classes", "id", s(n, "student_course_id"));
                row.addProperty("parents_comment", s(lesson, "parents_comment"));
                out.add(row);
            }
            return Reply.ok(out);
        });
        server.on("MCcommentAdd", r -> {
            JsonObject lesson = myClass(store, r);
            if (lesson == null) {
                return Reply.fail(1001, "课程不存在");
            }
            if (!"2".equals(s(lesson, "is_sign"))) {
                return Reply.fail(1001, "该课程未签到，不能评价");
            }
            if (r.str("comment").trim().isEmpty()) {
                return Reply.fail(1001, "请输入反馈内容");
            }
            if (!s(lesson, "parents_comment").isEmpty()) {
                return Reply.fail(1001, "已评价过该课程");
            }
            lesson.addProperty("parents_comment", r.str("comment"));
            return Reply.ok(new JsonObject());
        });
        server.on("MCcontractList", r -> {
            List<JsonObject> mine = contracts(store, r.str("mobile"), r.str("school_id"));
            int hours = 0;
            int give = 0;
            for (JsonObject c : mine) {
                hours += num(c, "hours");
                give += num(c, "give_hours");
            }
            JsonArray list = new JsonArray();
            for (JsonObject c : paged(mine, r.integer("page", 0))) {
                list.add(pick(c, "set_meal_name", "createtime", "end_time", "contract_view_url"));
            }
            JsonObject out = new JsonObject();
            out.addProperty("sum_contract", String.valueOf(mine.size()));
            out.addProperty("sum_hours", String.valueOf(hours));
            out.addProperty("sum_give_hours", String.valueOf(give));
            out.addProperty("remain_hours", String.valueOf(hours + give - consumed(consumption(store, r))));
            out.add("contract_list", list);
            return Reply.ok(out);
        });
        server.on("MCcontractCourselist", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : paged(consumption(store, r), r.integer("page", 0))) {
                JsonObject row = pick(c, "class_time", "class_hour");
                row.addProperty("student_name", studentName(store, c));
                out.add(row);
            }
            return Reply.ok(out);
        });
        server.on("MCsignCourseList", r -> {
            String now = now();
            List<JsonObject> rows = classes(store, r, c -> s(c, "class_time").compareTo(now) < 0);
            rows.sort(Comparator.comparing((JsonObject c) -> s(c, "class_time")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject c : paged(rows, r.integer("page", 0))) {
                JsonObject row = pick(c, "id", "class_time", "course_name", "teacher", "address", "type");
                row.addProperty("student_name", studentName(store, c));
                row.addProperty("is_sign", sign(c));
                row.addProperty("is_homework", flag(c, "homework"));
                row.addProperty("teacher_comment", flag(c, "teacher_comment"));
                row.addProperty("parents_comment", flag(c, "parents_comment"));
                out.add(row);
            }
            return Reply.ok(out);
        });
        server.on("MCunSignCourseList", r -> {
            String now = now();
            // a class asked off no longer waits for its child
            List<JsonObject> rows = classes(store, r, c -> s(c, "class_time").compareTo(now) >= 0 && !"1".equals(s(c, "is_sign")));
            rows.sort(Comparator.comparing((JsonObject c) -> s(c, "class_time")));
            JsonArray out = new JsonArray();
            for (JsonObject c : paged(rows, r.integer("page", 0))) {
                JsonObject row = pick(c, "id", "class_time", "course_name", "teacher", "address", "course_content");
                row.addProperty("student_name", studentName(store, c));
                row.addProperty("is_sign", "2".equals(s(c, "is_sign")) ? "1" : "0");
                out.add(row);
            }
            return Reply.ok(out);
        });
        server.on("MCcourseDetail", r -> {
            JsonObject c = myClass(store, r);
            if (c == null) {
                return Reply.fail(1001, "课程不存在");
            }
            JsonObject out = pick(c, "id", "course_name", "course_content", "teacher", "class_time", "address", "class_hour",
                    "teacher_comment", "parents_comment", "homework");
            out.addProperty("student_name", studentName(store, c));
            out.addProperty("is_sign", sign(c));
            out.addProperty("is_homework", flag(c, "homework"));
            JsonObject leave = store.find("course_leaves", "class_id", s(c, "id"));
            out.addProperty("leave_handle_status", s(leave, "leave_handle_status"));
            out.addProperty("leave_class_time", s(leave, "leave_class_time"));
            out.addProperty("leave_teacher", s(leave, "leave_teacher"));
            out.addProperty("leave_address", s(leave, "leave_address"));
            return Reply.ok(out);
        });
        server.on("MCleaveAdd", r -> {
            JsonObject c = myClass(store, r);
            if (c == null) {
                return Reply.fail(1001, "课程不存在");
            }
            if (s(c, "class_time").compareTo(now()) < 0) {
                return Reply.fail(1001, "该课程已开始，不能请假");
            }
            if ("1".equals(s(c, "is_sign"))) {
                return Reply.fail(1001, "该课程已请假");
            }
            c.addProperty("is_sign", "1");
            JsonObject leave = new JsonObject();
            leave.addProperty("id", store.nextId("course_leaves"));
            leave.addProperty("class_id", s(c, "id"));
            leave.addProperty("type", "1");
            leave.addProperty("time", now());
            leave.addProperty("leave_handle_status", "0");
            store.table("course_leaves").add(leave);
            return Reply.ok(new JsonObject());
        });
        server.on("MCleaveList", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject leave : store.table("course_leaves")) {
                JsonObject c = store.find("course_classes", "id", s(leave, "class_id"));
                if (c != null && mine(store, r, c) && inMonth(s(c, "class_time"), r.str("date"))) {
                    JsonObject row = pick(leave, "type", "time", "leave_class_time", "leave_handle_status");
                    row.addProperty("student_name", studentName(store, c));
                    row.addProperty("class_time", s(c, "class_time"));
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparing((JsonObject x) -> s(x, "time")).reversed());
            return Reply.ok(Store.page(rows, r.integer("page", 0)));
        });
        server.on("MCstudentList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject st : where(store, "course_students", st -> r.str("mobile").equals(s(st, "mobile")))) {
                out.add(pick(st, "id", "name"));
            }
            return Reply.ok(out);
        });
        server.on("MCstudentInfo", r -> {
            JsonObject st = store.find("course_students", "id", r.str("student_id"));
            if (st == null || !r.str("mobile").equals(s(st, "mobile"))) {
                return Reply.fail(1001, "学员不存在");
            }
            return Reply.ok(pick(st, "realname", "name", "birthday", "sex", "photourl"));
        });
        server.on("MCstudentUpdate", r -> {
            JsonObject st = store.find("course_students", "id", r.str("student_id"));
            if (st == null || !r.str("mobile").equals(s(st, "mobile"))) {
                return Reply.fail(1001, "学员不存在");
            }
            if (r.str("photourl").isEmpty()) {
                return Reply.fail(1001, "请上传头像");
            }
            st.addProperty("photourl", r.str("photourl"));
            return Reply.ok(new JsonObject());
        });
    }

    // --- the parent's rows ---

    private static boolean isChild(Store store, String mobile, String studentId) {
        JsonObject st = store.find("course_students", "id", studentId);
        return st != null && !mobile.isEmpty() && mobile.equals(s(st, "mobile"));
    }

    /** The contracts of the parent's children, of one school or (null) of all. */
    private static List<JsonObject> contracts(Store store, String mobile, String school) {
        return where(store, "course_contracts", c -> isChild(store, mobile, s(c, "student_id"))
                && (school == null || school.equals(s(c, "school_id"))));
    }

    private static List<JsonObject> reservations(Store store, String mobile) {
        return where(store, "course_reservations", x -> !mobile.isEmpty() && mobile.equals(s(x, "mobile")));
    }

    private static boolean mine(Store store, Request r, JsonObject c) {
        return isChild(store, r.str("mobile"), s(c, "student_id")) && r.str("school_id").equals(s(c, "school_id"));
    }

    private static JsonObject myClass(Store store, Request r) {
        JsonObject c = store.find("course_classes", "id", r.str("course_id"));
        return c != null && mine(store, r, c) ? c : null;
    }

    /** The parent's classes in the school in the request's month ("yyyy-M" or "yyyy-MM") that pass the test. */
    private static List<JsonObject> classes(Store store, Request r, Predicate<JsonObject> test) {
        return where(store, "course_classes", c -> mine(store, r, c) && inMonth(s(c, "class_time"), r.str("date")) && test.test(c));
    }

    /** Signed classes of the school consume their class hours, newest first. */
    private static List<JsonObject> consumption(Store store, Request r) {
        List<JsonObject> rows = where(store, "course_classes", c -> mine(store, r, c) && "2".equals(s(c, "is_sign")));
        rows.sort(Comparator.comparing((JsonObject c) -> s(c, "class_time")).reversed());
        return rows;
    }

    /** The rows of one page (Store.PAGE_SIZE a page, 0-based). */
    private static List<JsonObject> paged(List<JsonObject> rows, int page) {
        int from = Math.min(Math.max(page, 0) * Store.PAGE_SIZE, rows.size());
        return rows.subList(from, Math.min(from + Store.PAGE_SIZE, rows.size()));
    }

    static int consumed(List<JsonObject> signed) {
        int sum = 0;
        for (JsonObject c : signed) {
            sum += num(c, "class_hour");
        }
        return sum;
    }

    static boolean inMonth(String time, String month) {
        String[] ym = month.split("-");
        try {
            return ym.length >= 2 && time.length() >= 7
                    && Integer.parseInt(time.substring(0, 4)) == Integer.parseInt(ym[0].trim())
                    && Integer.parseInt(time.substring(5, 7)) == Integer.parseInt(ym[1].trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** 2 signed, 1 on leave, 0 absent: a past class nobody signed for was missed. */
    private static String sign(JsonObject c) {
        return s(c, "is_sign").isEmpty() ? "0" : s(c, "is_sign");
    }

    private static String flag(JsonObject c, String field) {
        return s(c, field).isEmpty() ? "0" : "1";
    }

    private static String studentName(Store store, JsonObject row) {
        return s(store.find("course_students", "id", s(row, "student_id")), "realname");
    }

    // --- rows ---

    private static List<JsonObject> where(Store store, String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : store.table(table)) {
            if (test.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    private static JsonObject pick(JsonObject row, String... fields) {
        JsonObject out = new JsonObject();
        for (String f : fields) {
            out.addProperty(f, s(row, f));
        }
        return out;
    }

    private static int num(JsonObject row, String field) {
        try {
            return Integer.parseInt(s(row, field).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String s(JsonObject row, String field) {
        return row == null || !row.has(field) || row.get(field).isJsonNull() ? "" : row.get(field).getAsString();
    }

    private static String now() {
        return LocalDateTime.now().format(MINUTES);
    }
}
