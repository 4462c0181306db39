/*
 * Part of the backend stand-in: live courses (the live tab's list, enrolment, the user's role in a
 * course, share text, the H5 course page, the old course list and notices) and the course admins
 * the chat room sets.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CourseActions {

    static void register(Backend backend) {
        Store store = backend.store;
        backend.on("subject_ifbm", r -> {
            Map<String, Object> course = store.find("courses", "id", r.param("id"));
            if (course == null) {
                return Reply.fail("课程不存在");
            }
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("roomid", course.get("roomid"));
            putRole(store, list, r.userId(), course);
            list.put("if_time", course.get("if_time"));
            return Reply.ok(list);
        });
        // banners: the video series; rows: the courses with the user's role in each
        backend.on("live_line", r -> {
            List<Map<String, Object>> one = new ArrayList<>();
            for (Map<String, Object> series : store.table("video_series")) {
                Map<String, Object> banner = new LinkedHashMap<>();
                banner.put("pic", series.get("pic"));
                banner.put("title", series.get("title"));
                banner.put("xid", series.get("id"));
                one.add(banner);
            }
            List<Map<String, Object>> two = new ArrayList<>();
            for (Map<String, Object> course : store.table("courses")) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("xid", course.get("id"));
                row.put("title", course.get("title"));
                row.put("addtime", course.get("addtime"));
                row.put("pic", course.get("pic"));
                putRole(store, row, r.userId(), course);
                two.add(row);
            }
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("one", one);
            list.put("two", two);
            return Reply.ok(list);
        });
        backend.on("subject_add", r -> {
            Map<String, Object> course = store.find("courses", "id", r.param("id"));
            if (course == null || r.userId() == null) {
                return Reply.fail("报名失败");
            }
            if (link(store, "enrolments", r.userId(), course) != null) {
                return Reply.fail("您已报名");
            }
            addLink(store, "enrolments", r.userId(), course);
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("id", course.get("id"));
            list.put("roomid", course.get("roomid"));
            list.put("tags", course.get("tag"));
            return Reply.ok("报名成功", list);
        });
        backend.on("subject_share", r -> {
            Map<String, Object> course = store.find("courses", "id", r.param("id"));
            if (course == null) {
                return Reply.fail("课程不存在");
            }
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("title", course.get("title"));
            list.put("content", course.get("content"));
            return Reply.ok(list);
        });
        backend.on("subject_notice", r -> Reply.ok(store.findAll("course_notices", "course_id", r.param("id"))));
        backend.on("subject_index", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> course : store.table("courses")) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", course.get("id"));
                row.put("title", course.get("title"));
                row.put("pic", course.get("pic"));
                rows.add(row);
            }
            return MineActions.page(r, rows);
        });
        // userId is the member made admin (status 200) or no longer admin (status 500)
        Backend.Handler admin = r -> {
            Map<String, Object> course = store.find("courses", "id", r.param("id"));
            if (course == null || r.userId() == null) {
                return Reply.fail("设置失败");
            }
            Map<String, Object> row = link(store, "course_admins", r.userId(), course);
            if ("500".equals(r.param("status"))) {
                store.table("course_admins").remove(row);
                return Reply.ok("已取消管理员", "");
            }
            if (row == null) {
                addLink(store, "course_admins", r.userId(), course);
            }
            return Reply.ok("已设为管理员", "");
        };
        backend.on("subject_admin", admin);
        backend.on("class_admin", admin);
        backend.on("H5:subject_info", r -> {
            Map<String, Object> course = store.find("courses", "id", r.param("id"));
            if (course == null) {
                return Reply.html("<html><body><p>课程不存在</p></body></html>");
            }
            Map<String, Object> teacher = store.find("users", "id", course.get("teacher_uid"));
            return Reply.html("<html><head><meta charset=\"utf-8\"></head><body>"
                    + "<h2>" + course.get("title") + "</h2>"
                    + "<img src=\"" + course.get("pic") + "\" width=\"100%\">"
                    + "<p>" + course.get("addtime") + "</p>"
                    + "<p>" + course.get("content") + "</p>"
                    + "<p>主讲：<a href=\"" + ("api.course-site.example".equals(r.host)
                    ? "http://api.course-site.example/Homepage/home/?uid=" : "http://api.app.example/H5/SyServer/?action=user_info&id=")
                    + Store.text(teacher.get("id")) + "\">" + teacher.get("nickname") + "</a></p>"
                    + "<p>已报名 " + store.findAll("enrolments", "course_id", course.get("id")).size() + " 人</p>"
                    + "</body></html>");
        });
    }

    /** if_bm (enrolled 1, else 0) and if_gl (3 for the course's teacher or an admin, else 0). */
    private static void putRole(Store store, Map<String, Object> into, String uid, Map<String, Object> course) {
        into.put("if_bm", link(store, "enrolments", uid, course) == null ? 0 : 1);
        boolean manager = Store.same(course.get("teacher_uid"), uid)
                || link(store, "course_admins", uid, course) != null;
        into.put("if_gl", manager ? 3 : 0);
    }

    /** The row of the table that joins the user to the course, or null. */
    private static Map<String, Object> link(Store store, String table, String uid, Map<String, Object> course) {
        for (Map<String, Object> row : store.findAll(table, "uid", uid)) {
            if (Store.same(row.get("course_id"), course.get("id"))) {
                return row;
            }
        }
        return null;
    }

    private static void addLink(Store store, String table, String uid, Map<String, Object> course) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", uid);
        row.put("course_id", course.get("id"));
        store.table(table).add(row);
    }
}
