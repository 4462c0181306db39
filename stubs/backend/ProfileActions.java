/*
 * Part of the backend stand-in: profiles (see one's own or another user's, with whether one follows
 * them; edit one's own) and the avatar upload, whose decoded picture is kept (table uploads: id, uid,
 * name) and served at the URL it returns.
 */
package backend;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileActions {
    /** The picture shown for a user who has none (the app's own default avatar address). */
    static final String DEFAULT_AVATAR = "http://res1.course-app.example/images/default.png";
    private static final String[] FIELDS = {"id", "username", "nickname", "headimgurl", "company", "position",
            "year", "grsm", "addr", "sex", "email", "com_desc", "xh", "type"};
    private static final String[] EDITABLE = {"nickname", "company", "position", "email", "grsm", "year",
            "headimgurl", "addr", "sex"};

    static void register(Backend backend) {
        Store store = backend.store;
        backend.on("user_info", r -> {
            String uid = r.param("uid") != null ? r.param("uid") : r.userId();
            Map<String, Object> user = store.find("users", "id", uid);
            if (user == null) {
                return Reply.fail("用户不存在");
            }
            Map<String, Object> list = new LinkedHashMap<>();
            for (String key : FIELDS) {
                list.put(key, Store.text(user.get(key)));
            }
            list.put("headimgurl", MineActions.avatar(user));
            // if_gz: 1 when the asker follows this user, else 2
            list.put("if_gz", r.userId() != null && FollowActions.follow(store, r.userId(), uid) != null ? 1 : 2);
            return Reply.ok(list);
        });
        backend.on("user_edit_info", r -> {
            Map<String, Object> user = store.find("users", "id", r.userId());
            if (user == null) {
                return Reply.fail("用户不存在");
            }
            for (String key : EDITABLE) {
                if (r.param(key) != null) {
                    user.put(key, r.param(key));
                }
            }
            return Reply.ok("修改成功", "");
        });
        backend.on("user_upload_headimg", r -> {
            if (store.find("users", "id", r.userId()) == null || r.param("headimg") == null) {
                return Reply.fail("上传失败");
            }
            Map<String, Object> upload = new LinkedHashMap<>();
            upload.put("uid", r.userId());
            store.insert("uploads", upload);
            String name = "head_" + upload.get("id") + ".jpg";
            upload.put("name", name);
            store.putFile(name, Base64.getMimeDecoder().decode(r.param("headimg")));
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("headimgurl", Backend.fileUrl(name));
            return Reply.ok("上传成功", list);
        });
        backend.on("/images/default.png", r -> new Reply(200, "image/png", Store.png("default.png")));
    }
}
