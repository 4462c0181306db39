/*
 * Part of the backend stand-in: the user's own lists of topics and replies (my_topic,
 * my_topic_comment), ten to a page.
 */
package backend;

import java.util.ArrayList;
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
                row.put("headimg", me.get("headimgurl"));
                rows.add(0, row);
            }
            return page(r, rows);
        });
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
