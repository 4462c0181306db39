/*
 * Part of the backend stand-in: the user's own lists (topics, replies, subscriptions, follows,
 * favourites, studies), ten to a page where the app pages, and the settings' actions (change the
 * password, send feedback: table feedback).
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MineActions {
    static final int PAGE_SIZE = 10;

    static void register(Backend backend) {
        Store store = backend.store;
        backend.on("my_topic", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> topic : TopicActions.newestFirst(store.findAll("topics", "uid", r.userId()))) {
                rows.add(TopicActions.row(store, topic, r.userId()));
            }
            return page(r, rows);
        });
        backend.on("my_topic_comment", r -> {
            Map<String, Object> me = TopicActions.user(store, r.userId());
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : store.findAll("topic_comments", "uid", r.userId())) {
                Map<String, Object> topic = store.find("topics", "id", c.get("topic_id"));
                if (topic == null) {
                    continue;
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", topic.get("id"));
                row.put("comment_id", c.get("id"));
                row.put("title", topic.get("title"));
                row.put("content", c.get("content"));
                row.put("addtime", c.get("addtime"));
                row.put("nickname", me.get("nickname"));
                row.put("headimg", avatar(me));
                rows.add(0, row);
            }
            return page(r, rows);
        });
        backend.on("my_subscribe", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> sub : store.findAll("subscriptions", "uid", r.userId())) {
                Map<String, Object> album = store.find("albums", "id", sub.get("album_id"));
                if (album != null) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("xid", album.get("id"));
                    row.put("title", album.get("title"));
                    row.put("pic", album.get("pic"));
                    rows.add(row);
                }
            }
            return page(r, rows);
        });
        backend.on("my_attention", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> follow : store.findAll("follows", "uid", r.userId())) {
                Map<String, Object> user = store.find("users", "id", follow.get("target_uid"));
                if (user != null) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", user.get("id"));
                    row.put("nickname", user.get("nickname"));
                    row.put("headimgurl", avatar(user));
                    rows.add(row);
                }
            }
            return page(r, rows);
        });
        // type "1"/"2": a topic (its own type), "3": a video (cid = its series), "4": an audio (cid = its album)
        backend.on("my_favorite", r -> {
            List<Map<String, Object>> favorites = new ArrayList<>(store.findAll("favorites", "uid", r.userId()));
            favorites.sort((a, b) -> Store.text(b.get("addtime")).compareTo(Store.text(a.get("addtime"))));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> fav : favorites) {
                Map<String, Object> row = favoriteRow(store, fav, r.userId());
                if (row != null) {
                    row.put("addtime", fav.get("addtime"));
                    rows.add(row);
                }
            }
            return page(r, rows);
        });
        // the courses the user enrolled in, each with its teacher
        backend.on("my_study", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> enrolment : store.findAll("enrolments", "uid", r.userId())) {
                Map<String, Object> course = store.find("courses", "id", enrolment.get("course_id"));
                if (course != null) {
                    Map<String, Object> teacher = TopicActions.user(store, course.get("teacher_uid"));
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("title", course.get("title"));
                    row.put("nickname", teacher.get("nickname"));
                    row.put("headimg", avatar(teacher));
                    row.put("company", Store.text(teacher.get("company")));
                    row.put("position", Store.text(teacher.get("position")));
                    row.put("if_me", Store.same(teacher.get("id"), r.userId()) ? "1" : "0");
                    rows.add(row);
                }
            }
            return Reply.ok(rows);
        });
        backend.on("user_edit_pwd", r -> {
            Map<String, Object> user = store.find("users", "id", r.userId());
            if (user == null) {
                return Reply.fail("用户不存在");
            }
            if (!Store.text(user.get("password")).equalsIgnoreCase(r.param("old"))) {
                return Reply.fail("原密码错误");
            }
            user.put("password", r.param("new"));
            return Reply.ok("修改成功，请重新登录", "");
        });
        backend.on("feedback", r -> {
            String info = r.param("info");
            if (info == null || info.trim().isEmpty()) {
                return Reply.fail("请填写反馈内容");
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("uid", r.userId());
            row.put("info", info);
            row.put("addtime", TopicActions.now());
            store.insert("feedback", row);
            return Reply.ok("反馈成功", "");
        });
    }

    /** A favourite as my_favorite lists it, or null when its item is gone. */
    private static Map<String, Object> favoriteRow(Store store, Map<String, Object> fav, String userId) {
        Object id = fav.get("item_id");
        if ("topic".equals(fav.get("kind"))) {
            Map<String, Object> topic = store.find("topics", "id", id);
            if (topic == null) {
                return null;
            }
            Map<String, Object> row = TopicActions.row(store, topic, userId);
            row.put("type", topic.get("type") == null ? "1" : Store.text(topic.get("type")));
            row.put("cid", "");
            return row;
        }
        boolean video = "video".equals(fav.get("kind"));
        Map<String, Object> item = store.find(video ? "videos" : "audios", "id", id);
        if (item == null) {
            return null;
        }
        Object cid = item.get(video ? "cid" : "album_id");
        Map<String, Object> group = store.find(video ? "video_series" : "albums", "id", cid);
        Map<String, Object> teacher = TopicActions.user(store, group == null ? null : group.get("teacher_uid"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", item.get("id"));
        row.put("type", video ? "3" : "4");
        row.put("cid", cid);
        row.put("title", item.get("title"));
        row.put("nickname", teacher.get("nickname"));
        row.put("headimg", avatar(teacher));
        row.put("uid", Store.text(teacher.get("id")));
        row.put("info", group == null ? "" : Store.text(group.get("title")));
        row.put("is_thumb", video ? "1" : "0");
        row.put("picnum", video ? 1 : 0);
        row.put("pics", video ? Collections.singletonList(item.get("pic")) : new ArrayList<>());
        row.put("video_unique", Store.text(item.get("video_unique")));
        return row;
    }

    /** A user's picture, or the default one for a user who has none. */
    static String avatar(Map<String, Object> user) {
        String url = Store.text(user.get("headimgurl"));
        return url.isEmpty() ? ProfileActions.DEFAULT_AVATAR : url;
    }

    /** One page of rows (page 1 when none is sent): page 1 may be empty; a later page past the end is a 500. */
    static Reply page(Request r, List<Map<String, Object>> rows) {
        int page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page"));
        int from = (page - 1) * PAGE_SIZE;
        if (page > 1 && from >= rows.size()) {
            return Reply.fail("没有更多了", new ArrayList<>());
        }
        return Reply.ok(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE_SIZE, rows.size())));
    }
}
