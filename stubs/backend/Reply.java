/*
 * Part of the backend stand-in: an answer, most often the app's JSON envelope
 * {status, errmsg, list}.
 */
package backend;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {
    private static final Gson GSON = new Gson();

    final int code;
    final String contentType;
    final byte[] body;

    Reply(int code, String contentType, byte[] body) {
        this.code = code;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply ok(String errmsg, Object list) {
        return envelope(200, errmsg, list);
    }

    public static Reply ok(Object list) {
        return envelope(200, "成功", list);
    }

    /** A failure whose list is an empty object, the shape most beans read. */
    public static Reply fail(String errmsg) {
        return envelope(500, errmsg, new LinkedHashMap<>());
    }

    /** A failure whose list has the given empty shape ("" or an empty list) for beans that read another. */
    public static Reply fail(String errmsg, Object emptyList) {
        return envelope(500, errmsg, emptyList);
    }

    public static Reply envelope(int status, String errmsg, Object list) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("status", status);
        json.put("errmsg", errmsg);
        json.put("list", list == null ? "" : list);
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static Reply notFound(String what) {
        return new Reply(404, "text/plain; charset=utf-8", ("no such thing: " + what).getBytes(StandardCharsets.UTF_8));
    }

    static Reply error(Exception e) {
        return envelope(500, "服务器错误: " + e, new LinkedHashMap<>());
    }

    static String typeOf(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".wav")) {
            return "audio/wav";
        }
        return "application/octet-stream";
    }
}
