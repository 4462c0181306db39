/*
 * Part of the backend stand-in: what the older screens read beside the topic actions: the 干货
 * list (topic_list), the community feed page (H5 chosen_index) and a circle's page (H5
 * circle_index). Tables: topics (type "2" = 干货), topic_likes, topic_comments, circles.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OldActions {

    static void register(Backend backend) {
        Store store = backend.store;
        backend.on("topic_list", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> topic : TopicActions.newestFirst(store.findAll("topics", "type", r.param("type")))) {
                Map<String, Object> row = TopicActions.row(store, topic, r.userId());
                List<?> pics = (List<?>) topic.get("pics");
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("xid", topic.get("id"));
                item.put("title", topic.get("title"));
                item.put("pic", pics.isEmpty() ? row.get("headimg") : pics.get(0));
                item.put("like_num", row.get("like_num"));
                item.put("comment_num", row.get("comment_num"));
                item.put("if_like", String.valueOf(row.get("if_dz")));
                rows.add(item);
            }
            return Reply.ok(rows);
        });
        backend.on("H5:chosen_index", r -> Reply.html(page(store, r, "精选", store.table("topics"))));
        backend.on("H5:circle_index", r -> {
            Map<String, Object> circle = store.find("circles", "id", r.param("id"));
            if (circle == null) {
                return Reply.html("<html><body><p>圈子不存在</p></body></html>");
            }
            return Reply.html(page(store, r, Store.text(circle.get("name")), store.findAll("topics", "circle_id", circle.get("id"))));
        });
    }

    /**
     * A list of topics, newest first. Each links (id last) to its author (user_info), itself
     * (topic_info), its circle (circle_index) and a like (add_like).
     */
    private static String page(Store store, Request r, String heading, List<Map<String, Object>> topics) {
        String h5 = "http://" + r.host + "/H5/SyServer/?action=";
        String userId = r.userId() == null ? "null" : r.userId();
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>")
                .append(TopicActions.esc(heading)).append("</h3>");
        for (Map<String, Object> topic : TopicActions.newestFirst(topics)) {
            Map<String, Object> row = TopicActions.row(store, topic, r.userId());
            String id = Store.text(topic.get("id"));
            html.append("<div><p><a href=\"").append(h5).append("user_info&id=").append(Store.text(topic.get("uid")))
                    .append("\">").append(TopicActions.esc(row.get("nickname"))).append("</a> ")
                    .append(TopicActions.esc(topic.get("addtime"))).append(" <a href=\"").append(h5)
                    .append("circle_index&id=").append(Store.text(topic.get("circle_id"))).append("\">")
                    .append(TopicActions.esc(row.get("circle_name"))).append("</a></p><p><a href=\"").append(h5)
                    .append("topic_info&id=").append(id).append("\">").append(TopicActions.esc(topic.get("title")))
                    .append("</a></p><p><a href=\"http://").append(r.host).append("/Api2/SyServer?action=add_like&userId=")
                    .append(userId).append("&id=").append(id).append("\">")
                    .append(Store.same(row.get("if_dz"), 1) ? "已赞 " : "赞 ").append(row.get("like_num"))
                    .append("</a> 评论 ").append(row.get("comment_num")).append("</p></div>");
        }
        return html.append("</body></html>").toString();
    }
}
