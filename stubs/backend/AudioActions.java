/*
 * Part of the backend stand-in: audio albums (daka), their audio items, subscriptions, audio
 * favourites, comments and comment likes (following a teacher: FollowActions).
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AudioActions {
    static void register(Backend backend) {
        Store store = backend.store;
        backend.on("daka_list_index", r -> {
            Map<String, Object> album = store.find("albums", "id", r.param("id"));
            if (album == null) {
                return Reply.fail("专辑不存在");
            }
            int dy = subscribed(store, r.userId(), album.get("id")) ? 1 : 0;
            Map<String, Object> list = new LinkedHashMap<>();
            for (String key : new String[]{"id", "title", "content", "pic"}) {
                list.put(key, Store.text(album.get(key)));
            }
            list.put("num", String.valueOf(store.findAll("audios", "album_id", album.get("id")).size()));
            list.put("is_dy", dy);
            return Reply.ok(list);
        });
        backend.on("daka_list_data", r -> {
            List<Map<String, Object>> audios = store.findAll("audios", "album_id", r.param("id"));
            audios.sort(Comparator.comparing(a -> Store.text(a.get("addtime"))));
            if ("2".equals(r.param("sort"))) {
                Collections.reverse(audios);
            }
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> audio : audios) {
                items.add(item(store, audio));
            }
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("list", items);
            return Reply.ok(list);
        });
        backend.on("daka_dy", r -> {
            Map<String, Object> album = store.find("albums", "id", r.param("id"));
            if (album == null || r.userId() == null) {
                return Reply.fail(album == null ? "专辑不存在" : "请先登录");
            }
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("tag", Store.text(album.get("tag")));
            boolean subscribed = subscribed(store, r.userId(), album.get("id"));
            if ("1".equals(r.param("type"))) {
                if (subscribed) {
                    return Reply.fail("已经订阅过了", list);
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("uid", r.userId());
                row.put("album_id", Store.text(album.get("id")));
                store.table("subscriptions").add(row);
                return Reply.ok("订阅成功", list);
            }
            if (!subscribed) {
                return Reply.fail("还没有订阅", list);
            }
            store.table("subscriptions").removeIf(s -> Store.same(s.get("uid"), r.userId()) && Store.same(s.get("album_id"), album.get("id")));
            return Reply.ok("取消订阅成功", list);
        });
        backend.on("daka_data_info", r -> {
            Map<String, Object> audio = store.find("audios", "id", r.param("id"));
            if (audio == null) {
                return Reply.fail("音频不存在");
            }
            Map<String, Object> album = store.find("albums", "id", audio.get("album_id"));
            Map<String, Object> teacher = store.find("users", "id", album.get("teacher_uid"));
            Map<String, Object> list = new LinkedHashMap<>();
            for (String key : new String[]{"id", "title", "content", "pic", "audio", "times"}) {
                list.put(key, Store.text(audio.get(key)));
            }
            list.put("did", Store.text(audio.get("album_id")));
            list.put("uid", Store.text(teacher.get("id")));
            list.put("nickname", Store.text(teacher.get("nickname")));
            list.put("avatar", MineActions.avatar(teacher));
            list.put("scnum", String.valueOf(store.findAll("favorites", "item_id", audio.get("id")).stream()
                    .filter(f -> "audio".equals(f.get("kind"))).count()));
            int gz = r.userId() != null && FollowActions.follow(store, r.userId(), Store.text(teacher.get("id"))) != null ? 1 : 0;
            int sc = favorite(store, r.userId(), audio.get("id")) == null ? 0 : 1;
            list.put("is_gz", gz);
            list.put("is_sc", sc);
            return Reply.ok(list);
        });
        backend.on("daka_datasc_add", r -> {
            if (r.userId() == null || store.find("audios", "id", r.param("id")) == null) {
                return Reply.fail("收藏失败");
            }
            if (favorite(store, r.userId(), r.param("id")) != null) {
                return Reply.fail("已经收藏过了");
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("uid", r.userId());
            row.put("kind", "audio");
            row.put("item_id", r.param("id"));
            row.put("addtime", TopicActions.now());
            store.table("favorites").add(row);
            return Reply.ok("收藏成功", new LinkedHashMap<>());
        });
        backend.on("daka_datasc_del", r -> {
            Map<String, Object> favorite = favorite(store, r.userId(), r.param("id"));
            if (favorite == null) {
                return Reply.fail("还没有收藏");
            }
            store.table("favorites").remove(favorite);
            return Reply.ok("取消收藏成功", new LinkedHashMap<>());
        });
        backend.on("daka_comment_list", r -> {
            List<Map<String, Object>> comments = store.findAll("audio_comments", "audio_id", r.param("id"));
            comments.sort(Comparator.comparing((Map<String, Object> c) -> Long.parseLong(Store.text(c.get("id")))).reversed());
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> comment : comments) {
                rows.add(comment(store, comment, r.userId()));
            }
            return MineActions.page(r, rows);
        });
        backend.on("daka_comment_add", r -> {
            String content = r.param("content");
            if (r.userId() == null || store.find("audios", "id", r.param("id")) == null) {
                return Reply.fail("评论失败");
            }
            if (content == null || content.trim().isEmpty()) {
                return Reply.fail("请输入内容");
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("audio_id", r.param("id"));
            row.put("uid", r.userId());
            row.put("content", content);
            row.put("addtime", TopicActions.now());
            store.insert("audio_comments", row);
            return Reply.ok("评论成功", comment(store, row, r.userId()));
        });
        backend.on("daka_comment_like", r -> {
            if (r.userId() == null || store.find("audio_comments", "id", r.param("id")) == null) {
                return Reply.fail("点赞失败");
            }
            if (liked(store, r.userId(), r.param("id"))) {
                return Reply.fail("已经点过赞了");
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("uid", r.userId());
            row.put("comment_id", r.param("id"));
            store.table("audio_comment_likes").add(row);
            return Reply.ok("点赞成功", new LinkedHashMap<>());
        });
    }

    /** An audio item as the album lists show it. */
    static Map<String, Object> item(Store store, Map<String, Object> audio) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("xid", Store.text(audio.get("id")));
        item.put("did", Store.text(audio.get("album_id")));
        for (String key : new String[]{"title", "audio", "pic", "times", "addtime", "playnum"}) {
            item.put(key, Store.text(audio.get(key)));
        }
        item.put("commentnum", String.valueOf(store.findAll("audio_comments", "audio_id", audio.get("id")).size()));
        return item;
    }

    private static Map<String, Object> comment(Store store, Map<String, Object> comment, String userId) {
        Map<String, Object> user = store.find("users", "id", comment.get("uid"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("xid", Store.text(comment.get("id")));
        row.put("did", Store.text(comment.get("audio_id")));
        row.put("uid", Store.text(comment.get("uid")));
        row.put("nickname", user == null ? "" : Store.text(user.get("nickname")));
        row.put("avatar", user == null ? "" : MineActions.avatar(user));
        row.put("content", Store.text(comment.get("content")));
        row.put("addtime", Store.text(comment.get("addtime")));
        row.put("likenum", String.valueOf(store.findAll("audio_comment_likes", "comment_id", comment.get("id")).size()));
        row.put("if_dz", liked(store, userId, comment.get("id")) ? 1 : 0);
        return row;
    }

    private static boolean subscribed(Store store, String userId, Object albumId) {
        for (Map<String, Object> s : store.findAll("subscriptions", "uid", userId)) {
            if (Store.same(s.get("album_id"), albumId)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> favorite(Store store, String userId, Object audioId) {
        for (Map<String, Object> f : store.findAll("favorites", "uid", userId)) {
            if ("audio".equals(f.get("kind")) && Store.same(f.get("item_id"), audioId)) {
                return f;
            }
        }
        return null;
    }

    private static boolean liked(Store store, String userId, Object commentId) {
        for (Map<String, Object> l : store.findAll("audio_comment_likes", "uid", userId)) {
            if (Store.same(l.get("comment_id"), commentId)) {
                return true;
            }
        }
        return false;
    }
}
