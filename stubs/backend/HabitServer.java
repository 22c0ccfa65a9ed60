/*
 * Stand-in for the app's backend server: a small HTTP server (JDK com.sun.net.httpserver + Gson) that keeps
 * users, habits, develops, posts, messages, groups and invitations in memory. REST endpoints live under
 * "/api/" (paths as in network/*.java), plus the SMS, image upload/download, habit intro page, invitation
 * page and APK download paths that Constant names. Seed catalogs come from stubs/backend/seed.json; the APK is
 * stubs/backend/habits.apk, a placeholder package.
 */
package backend;

import com.google.gson.Gson;
import com.obdelix.habits.common.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class HabitServer {

    /** 一个接口: 返回 result (可为 null), 出错时抛出 ApiError */
    interface Handler {
        Object handle(Req r);
    }

    /** 业务错误, 以 HTTP 200 + apistatus 0 返回 */
    static class ApiError extends RuntimeException {
        final String zh, code;

        ApiError(String code, String zh, String en) {
            super(en);
            this.code = code;
            this.zh = zh;
        }
    }

    /** 一次请求: 查询参数, 令牌, 请求体 */
    static class Req {
        final Store store;
        final Map<String, String> query;
        final String token;
        final byte[] body;

        Req(Store store, Map<String, String> query, String token, byte[] body) {
            this.store = store;
            this.query = query;
            this.token = token;
            this.body = body;
        }

        String str(String name) {
            return query.get(name);
        }

        String need(String name) {
            String v = query.get(name);
            if (v == null || v.isEmpty()) {
                throw new ApiError("1-1", "缺少参数 " + name, "Missing parameter " + name);
            }
            return v;
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(query.get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        /** 当前用户; 没有或未知的 HABIT-TOKEN → "2-10" */
        Store.User me() {
            Store.User u = token == null ? null : store.users.get(store.tokens.get(token));
            if (u == null) {
                throw new ApiError("2-10", "请重新登录", "Please log in again");
            }
            return u;
        }
    }

    /** 新版安装包 (工作目录下的 stubs/backend/habits.apk, 一个占位包) */
    private static final Path APK = Paths.get("stubs/backend/habits.apk");

    private final HttpServer http;
    private final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Gson gson = new Gson();
    private final Random random = new Random();

    private HabitServer(int port) throws IOException {
        store.loadSeed();
        UserApi.register(routes);
        HabitApi.register(routes);
        GroupApi.register(routes);
        PostApi.register(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    /** 启动服务器; port 0 = 任一空闲端口 */
    public static HabitServer start(int port) {
        try {
            HabitServer server = new HabitServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** 最近一次发给该手机号的验证码 (测试用, 代替真实手机) */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    public static void main(String[] args) {
        int port = URI.create(Constant.SERVER).getPort();
        HabitServer server = start(port < 0 ? 8080 : port);
        System.out.println("Habit backend listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            Req req = new Req(store, query, ex.getRequestHeaders().getFirst("HABIT-TOKEN"), body);
            synchronized (store) {
                if (path.startsWith("/api/")) {
                    api(ex, path.substring(5), req);
                } else if (path.equals("/images/sign")) {
                    api(ex, "images/sign", req);
                } else if (path.equals("/sms/send")) {
                    String phone = req.need("phone");
                    String code = String.format("%04d", random.nextInt(10000));
                    store.smsCodes.put(phone, code);
                    System.out.println("SMS to " + phone + ": " + code);
                    reply(ex, 200, "application/json; charset=utf-8", envelope(null));
                } else if (path.equals("/images/upload")) {
                    String id = "img" + store.newId();
                    store.images.put(id, body);
                    reply(ex, 200, "application/json; charset=utf-8", envelope(id));
                } else if (path.startsWith("/images/") && store.images.containsKey(path.substring(8))) {
                    reply(ex, 200, "application/octet-stream", store.images.get(path.substring(8)));
                } else if (path.equals("/download/habits.apk") && Files.exists(APK)) {
                    reply(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(APK));
                } else if (path.equals("/html/habit")) {
                    page(ex, Pages.habit(store, query.get("id")));
                } else if (path.startsWith("/invitation/")) {
                    page(ex, Pages.invitation(store, path.substring(12)));
                } else {
                    reply(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String route, Req req) throws IOException {
        Handler h = routes.get(route);
        byte[] out;
        if (h == null) {
            out = error(new ApiError("1-0", "接口不存在", "Unknown endpoint " + route));
        } else {
            try {
                out = envelope(h.handle(req));
            } catch (ApiError e) {
                out = error(e);
            }
        }
        reply(ex, 200, "application/json; charset=utf-8", out);
    }

    private void page(HttpExchange ex, String html) throws IOException {
        if (html == null) {
            reply(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] envelope(Object result) {
        String r = result == null ? "null" : gson.toJson(result);
        return ("{\"apistatus\":1,\"result\":" + r + "}").getBytes(StandardCharsets.UTF_8);
    }

    private byte[] error(ApiError e) {
        Map<String, Object> m = new HashMap<>();
        m.put("apistatus", 0);
        m.put("error", e.zh);
        m.put("error_en", e.getMessage());
        m.put("error_code", e.code);
        return gson.toJson(m).getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** OkHttp 把空格编码为 %20 而 "+" 原样发送, 所以 "+" 不当作空格 */
    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k.replace("+", "%2B"), "UTF-8"), URLDecoder.decode(v.replace("+", "%2B"), "UTF-8"));
        }
        return map;
    }
}
