/*
 * Part of the backend stand-in: the topic lists of the find tab and the home tab (index_tie_ajax:
 * the newest first, or with order=like_num the most liked first, ten to a page), the search on
 * titles (find_topic_soso) and a new post (addtopic, its pictures uploaded before by
 * user_upload_headimg), and the home tab's first screen (home_index: every ad and then every video
 * series as banners, every audio item as featured audio, the first page of the newest topics).
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FindActions {

    static void register(Backend backend) {
        Store store = backend.store;
        backend.on("index_tie_ajax", r -> MineActions.page(r, topics(store, r.userId(), "like_num".equals(r.param("order")))));
        backend.on("home_index", r -> {
            List<Map<String, Object>> one = new ArrayList<>();
            for (Map<String, Object> ad : store.table("ads")) {
                one.add(banner(ad, "2"));
            }
            for (Map<String, Object> series : store.table("video_series")) {
                one.add(banner(series, "4"));
            }
            List<Map<String, Object>> two = new ArrayList<>();
            for (Map<String, Object> audio : store.table("audios")) {
                Map<String, Object> album = store.find("albums", "id", audio.get("album_id"));
                Map<String, Object> teacher = album == null ? null : store.find("users", "id", album.get("teacher_uid"));
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("pic", Store.text(audio.get("pic")));
                item.put("xid", Store.text(audio.get("id")));
                item.put("title", Store.text(audio.get("title")));
                item.put("nickname", teacher == null ? "" : Store.text(teacher.get("nickname")));
                item.put("did", Store.text(audio.get("album_id")));
                two.add(item);
            }
            List<Map<String, Object>> topics = topics(store, r.userId(), false);
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("one", one);
            list.put("two", two);
            list.put("three", topics.subList(0, Math.min(MineActions.PAGE_SIZE, topics.size())));
            return Reply.ok(list);
        });
        backend.on("find_topic_soso", r -> {
            String keyword = r.param("title") == null ? "" : r.param("title").trim();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : topics(store, r.userId(), false)) {
                if (!keyword.isEmpty() && Store.text(row.get("title")).contains(keyword)) {
                    rows.add(row);
                }
            }
            return rows.isEmpty() ? Reply.fail("没有找到相关的帖子", rows) : Reply.ok(rows);
        });
        backend.on("addtopic", r -> {
            String title = r.param("title");
            String info = r.param("info");
            if (store.find("users", "id", r.userId()) == null) {
                return Reply.fail("请先登录");
            }
            if (title == null || title.trim().isEmpty() || info == null || info.trim().isEmpty()) {
                return Reply.fail("请输入标题和内容");
            }
            String picss = r.param("picss");
            Map<String, Object> topic = new LinkedHashMap<>();
            topic.put("uid", r.userId());
            topic.put("title", title);
            topic.put("info", info);
            topic.put("addtime", TopicActions.now());
            topic.put("pics", picss == null || picss.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(picss.split(", "))));
            topic.put("circle_id", r.param("id"));
            store.insert("topics", topic);
            return Reply.ok("发帖成功", new LinkedHashMap<>());
        });
    }

    /** A banner of the home tab: type "2" an ad, "4" a video series; xid is its id. */
    private static Map<String, Object> banner(Map<String, Object> row, String type) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("pic", Store.text(row.get("pic")));
        banner.put("type", type);
        banner.put("title", Store.text(row.get("title")));
        banner.put("xid", Store.text(row.get("id")));
        return banner;
    }

    /** Every topic as the lists show it: the newest first, or the most liked first (then the newest). */
    static List<Map<String, Object>> topics(Store store, String userId, boolean byLikes) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> topic : TopicActions.newestFirst(store.table("topics"))) {
            rows.add(TopicActions.row(store, topic, userId));
        }
        if (byLikes) {
            rows.sort((a, b) -> Integer.parseInt(Store.text(b.get("like_num"))) - Integer.parseInt(Store.text(a.get("like_num"))));
        }
        return rows;
    }
}
