/*
 * Part of the backend stand-in: following another user (home_attention_add / home_attention_del),
 * kept in the follows table (uid follows target_uid).
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

public class FollowActions {

    static void register(Backend backend) {
        Store store = backend.store;
        backend.on("home_attention_add", r -> {
            String uid = r.userId();
            if (uid == null) {
                return Reply.fail("请先登录");
            }
            if (follow(store, uid, r.param("uid")) != null) {
                return Reply.fail("您已关注");
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("uid", uid);
            row.put("target_uid", r.param("uid"));
            store.table("follows").add(row);
            return Reply.ok("关注成功", new LinkedHashMap<>());
        });
        backend.on("home_attention_del", r -> {
            Map<String, Object> row = r.userId() == null ? null : follow(store, r.userId(), r.param("uid"));
            if (row == null) {
                return Reply.fail("您还没有关注");
            }
            store.table("follows").remove(row);
            return Reply.ok("取消关注成功", new LinkedHashMap<>());
        });
    }

    /** The row in which uid follows target, or null. */
    static Map<String, Object> follow(Store store, String uid, String target) {
        for (Map<String, Object> row : store.findAll("follows", "uid", uid)) {
            if (Store.same(row.get("target_uid"), target)) {
                return row;
            }
        }
        return null;
    }
}
