/*
 * Registers one catch-all context. Its handler serves GET /files/ from srv.fileDir, refusing any
 * path that normalizes outside that folder, and answers GET /app/ with placeholder bytes. Any
 * other request has its URL query and body fields merged, with body values replacing query values
 * of the same key, and is then dispatched on the last path segment. route runs inside
 * synchronized(srv), so changes to srv.home accounts and srv.smsCodes are serialized with other
 * holders of that lock. A Fail thrown there becomes the error reply, any RuntimeException or
 * IOException becomes HTTP 500, and the exchange is closed in every case. Each login, registration
 * or password change appends a new random token to the account and keeps only the newest five, and
 * getUnionId.php accepts any of those five. sendMessageCode.php logs a six-digit code instead of
 * sending it, and checkCode removes that code once it matches, so each code passes for one request
 * only.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.SocketApis.Fail;

/**
 * The HTTP auth server: POST &lt;anything&gt;/&lt;name&gt;.php with form-encoded or
 * multipart fields, answered {"code":0,"msg":"ok","data":{...}} (errors: HTTP 200, non-zero code,
 * msg, data {}); GET /files/&lt;name&gt; serves uploaded avatars.
 */
final class AuthHttp {
    private static final Random RANDOM = new Random();

    private AuthHttp() {
    }

    static void install(StandInServer srv, HttpServer http) {
        http.createContext("/", ex -> {
            try {
                handle(srv, ex);
            } catch (RuntimeException | IOException e) {
                StandInServer.log("http error: " + e);
                send(ex, 500, J.obj("code", 500, "msg", "服务器内部错误", "data", new JsonObject()));
            } finally {
                ex.close();
            }
        });
    }

    private static void handle(StandInServer srv, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/files/") && ex.getRequestMethod().equals("GET")) {
            Path file = srv.fileDir.resolve(path.substring("/files/".length())).normalize();
            if (!file.startsWith(srv.fileDir) || !Files.isRegularFile(file)) {
                send(ex, 404, J.obj("code", 404, "msg", "文件不存在", "data", new JsonObject()));
                return;
            }
            byte[] bytes = Files.readAllBytes(file);
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        if (path.startsWith("/app/") && ex.getRequestMethod().equals("GET")) {
            // the update download and its page: a few stand-in bytes, not a real package
            byte[] bytes = ("stand-in " + path).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        parseQuery(ex.getRequestURI().getRawQuery(), form);
        if (type.startsWith("multipart/form-data")) parseMultipart(body, type, form, files);
        else parseQuery(new String(body, StandardCharsets.UTF_8), form);
        StandInServer.log("HTTP " + ex.getRequestMethod() + " " + path + " " + form + (files.isEmpty() ? "" : " files " + files.keySet()));
        JsonObject reply;
        try {
            JsonElement data;
            synchronized (srv) {
                data = route(srv, ex, name, form, files);
            }
            reply = J.obj("code", 0, "msg", "ok", "data", data);
        } catch (Fail f) {
            reply = J.obj("code", f.code, "msg", f.getMessage(), "data", new JsonObject());
        }
        send(ex, name.endsWith(".php") ? 200 : 404, reply);
    }

    private static JsonElement route(StandInServer srv, HttpExchange ex, String name, Map<String, String> f, Map<String, byte[]> files) throws Fail {
        JsonObject home = srv.home;
        String phone = f.getOrDefault("account", "");
        switch (name) {
            case "login.php": {
                JsonObject acc = account(home, "phone", phone);
                if (!J.s(acc, "password").equals(f.getOrDefault("password", ""))) throw new Fail(1002, "密码错误");
                return loginResult(acc);
            }
            case "login_by_sms.php": {
                JsonObject acc = account(home, "phone", phone);
                checkCode(srv, phone, f.get("messageCode"));
                return loginResult(acc);
            }
            case "sendMessageCode.php": {
                if (!phone.matches("1\\d{10}")) throw new Fail(1005, "请输入正确的手机号码");
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                srv.smsCodes.put(phone, code);
                StandInServer.log("SMS code for " + phone + ": " + code);
                return new JsonObject();
            }
            case "register.php": {
                if (!phone.matches("1\\d{10}")) throw new Fail(1005, "请输入正确的手机号码");
                if (J.find(J.a(home, "accounts"), "phone", phone) != null) throw new Fail(1004, "该手机号已注册");
                if (f.getOrDefault("password", "").isEmpty()) throw new Fail(1006, "密码不能为空");
                checkCode(srv, phone, f.get("messageCode"));
                JsonArray accounts = J.a(home, "accounts");
                String n = J.nextId(accounts, "union_id");
                JsonObject acc = J.obj("phone", phone, "password", f.get("password"), "union_id", "U" + n,
                        "identify_pwd", Long.toHexString(RANDOM.nextLong() & 0xffffffffL), "wifi_user_id", "WU" + n,
                        "user_name", "用户" + phone.substring(7), "pic", "",
                        "member_info", J.obj("levename", "普通会员", "promotion_name", "白银会员", "points", "0", "max_points", "100", "min_points", "0"));
                accounts.add(acc);
                return J.obj("id", J.s(acc, "union_id"), "token", newToken(acc));
            }
            case "modifyPassword.php": {
                JsonObject acc = account(home, "phone", phone);
                String newPass = f.getOrDefault("newpass", "");
                if (newPass.isEmpty()) throw new Fail(1006, "新密码不能为空");
                if (f.containsKey("messageCode")) {
                    checkCode(srv, phone, f.get("messageCode"));
                    acc.addProperty("password", newPass);
                    return loginResult(acc);
                }
                if (!J.s(acc, "password").equals(f.getOrDefault("oldpass", ""))) throw new Fail(1007, "旧密码错误");
                acc.addProperty("password", newPass);
                return J.obj("token", newToken(acc), "unionId", J.s(acc, "union_id"));
            }
            case "getUnionId.php": {
                String token = f.getOrDefault("token", "");
                for (JsonElement acc : J.a(home, "accounts")) {
                    if (!token.isEmpty() && J.contains(J.a(acc.getAsJsonObject(), "tokens"), token)) {
                        return J.obj("unionId", J.s(acc, "union_id"), "pwd", J.s(acc, "identify_pwd"));
                    }
                }
                throw new Fail(1042, "登录已失效，请重新登录");
            }
            case "up_user_pic.php": {
                JsonObject acc = account(home, "union_id", f.getOrDefault("union_id", ""));
                byte[] pic = files.get("file");
                if (pic == null || pic.length == 0) throw new Fail(1008, "没有上传文件");
                String file = J.s(acc, "union_id") + "-" + System.currentTimeMillis() + ".jpg";
                try {
                    Files.write(srv.fileDir.resolve(file), pic);
                } catch (IOException e) {
                    throw new Fail(1009, "保存文件失败");
                }
                String host = ex.getRequestHeaders().getFirst("Host");
                String url = "http://" + (host == null ? "127.0.0.1:" + srv.httpPort() : host) + "/files/" + file;
                acc.addProperty("pic", url);
                return J.obj("pic", url);
            }
            default:
                throw new Fail(404, "未知接口: " + name);
        }
    }

    private static JsonObject account(JsonObject home, String key, String value) throws Fail {
        JsonObject acc = J.find(J.a(home, "accounts"), key, value);
        if (acc == null) throw new Fail(1001, "账号不存在");
        return acc;
    }

    /** LoginResult: the token, the union id and the account's password (the app keeps it for re-login). */
    private static JsonObject loginResult(JsonObject acc) {
        return J.obj("token", newToken(acc), "unionId", J.s(acc, "union_id"), "pwd", J.s(acc, "password"));
    }

    private static String newToken(JsonObject acc) {
        String token = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        JsonArray tokens = J.a(acc, "tokens");
        tokens.add(token);
        while (tokens.size() > 5) tokens.remove(0);
        return token;
    }

    private static void checkCode(StandInServer srv, String phone, String code) throws Fail {
        if (code == null || code.isEmpty()) throw new Fail(1003, "验证码不能为空");
        if (!code.equals(srv.smsCodes.get(phone))) throw new Fail(1003, "验证码错误");
        srv.smsCodes.remove(phone);
    }

    // ------------------------------------------------------------------ request and response bodies

    private static void send(HttpExchange ex, int status, JsonObject reply) throws IOException {
        byte[] bytes = J.str(reply).getBytes(StandardCharsets.UTF_8);
        StandInServer.log("HTTP -> " + J.str(reply));
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseQuery(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts go to form, parts with a filename to files. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> form, Map<String, byte[]> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersStart = start + 2; // skip \r\n
            int headersEnd = indexOf(body, headerEnd, headersStart);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int contentStart = headersEnd + headerEnd.length;
            int contentEnd = Math.max(contentStart, next - 2); // drop the \r\n before the delimiter
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) files.put(name.group(1), content);
                else form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
