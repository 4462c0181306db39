/*
 * Part of the backend stand-in: accounts (verify code, register, log in, third-party log in) and
 * the agreement text.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AccountActions {
    private static final Random RANDOM = new Random();

    static void register(Backend backend) {
        Store store = backend.store;
        backend.on("user_verify", r -> {
            String phone = r.param("phone");
            if (store.find("users", "username", phone) != null) {
                return Reply.fail("该手机号已注册", "");
            }
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("phone", phone);
            row.put("code", code);
            store.table("codes").add(row);
            return Reply.ok("验证码已发送", code);
        });
        backend.on("user_regist", r -> {
            String phone = r.param("phone");
            if (phone == null || store.find("users", "username", phone) != null) {
                return Reply.fail("该手机号已注册");
            }
            Map<String, Object> user = newUser(phone, phone.substring(0, 3) + "****" + phone.substring(7));
            user.put("password", r.param("pwd"));
            store.insert("users", user);
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("userid", user.get("id"));
            list.put("nickname", user.get("nickname"));
            list.put("type", Integer.parseInt(Store.text(user.get("type"))));
            list.put("xh", user.get("xh"));
            return Reply.ok("注册成功", list);
        });
        backend.on("user_login", r -> {
            Map<String, Object> user = store.find("users", "username", r.param("user"));
            if (user == null || user.get("password") == null
                    || !Store.text(user.get("password")).equalsIgnoreCase(r.param("pwd"))) {
                return Reply.fail("账号或密码错误");
            }
            Map<String, Object> list = account(store, user);
            list.put("nickname", user.get("nickname"));
            list.put("type", Store.text(user.get("type")));
            list.put("xh", user.get("xh"));
            return Reply.ok("登录成功", list);
        });
        backend.on("user_authlogin", r -> {
            String platform = r.param("type");
            String openId = "wx".equals(platform) && r.param("unionid") != null ? r.param("unionid") : r.param("openId");
            Map<String, Object> user = null;
            for (Map<String, Object> u : store.findAll("users", "platform", platform)) {
                if (Store.same(u.get("openid"), openId)) {
                    user = u;
                }
            }
            if (user == null) {
                user = newUser(platform + "_" + openId, r.param("userName"));
                user.put("platform", platform);
                user.put("openid", openId);
                user.put("headimgurl", r.param("iconURL") == null ? "" : r.param("iconURL"));
                user.put("password", "");
                store.insert("users", user);
            }
            return Reply.ok("登录成功", account(store, user));
        });
        backend.on("/Index/CopyRight", r -> Reply.ok(Store.text(store.find("texts", "name", "copyright").get("content"))));
    }

    private static Map<String, Object> newUser(String username, String nickname) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("username", username);
        user.put("nickname", nickname == null ? username : nickname);
        user.put("headimgurl", "");
        for (String key : new String[]{"company", "position", "year", "grsm", "addr", "sex", "email", "com_desc"}) {
            user.put(key, "");
        }
        user.put("xh", String.valueOf(10000 + RANDOM.nextInt(90000)));
        user.put("type", "0");
        return user;
    }

    private static Map<String, Object> account(Store store, Map<String, Object> user) {
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("userid", user.get("id"));
        list.put("username", user.get("username"));
        list.put("password", user.get("password"));
        list.put("headimgurl", MineActions.avatar(user));
        list.put("tags", tagsOf(store, Store.text(user.get("id"))));
        return list;
    }

    /** The push tags of the courses the user is enrolled in and the albums the user subscribes to. */
    static List<String> tagsOf(Store store, String uid) {
        List<String> tags = new ArrayList<>();
        for (Map<String, Object> e : store.findAll("enrolments", "uid", uid)) {
            Map<String, Object> course = store.find("courses", "id", e.get("course_id"));
            if (course != null) {
                tags.add(Store.text(course.get("tag")));
            }
        }
        for (Map<String, Object> s : store.findAll("subscriptions", "uid", uid)) {
            Map<String, Object> album = store.find("albums", "id", s.get("album_id"));
            if (album != null) {
                tags.add(Store.text(album.get("tag")));
            }
        }
        return tags;
    }
}
