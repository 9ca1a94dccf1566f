// A stand-in for the app's API server, for local runs and tests.
// JDK only. Keeps users, verification codes and statistics posts in memory; codes are printed
// to the console instead of being sent by SMS. Run: java stubs/server/apiserver/ApiServer.java [port]
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's HTTP API from memory on the loopback address, with POST form calls under api/
 * and GET requests for the version file, a package download and three HTML pages. handle parses
 * each exchange and routes it by path and method. api and the page builders are synchronized, so
 * the user, code and statistics maps are read and changed one request at a time across the four
 * worker threads. register and resetPassword accept only a code that authcode/send made earlier
 * for that phone and type, and they remove it once they accept it. Tests can read codes and
 * statistics back through lastCode and statistics, and can add accounts through addUser.
 */
public class ApiServer {

    private static final String JSON = "application/json; charset=UTF-8";
    private static final String HTML = "text/html; charset=UTF-8";
    private static final String APK = "application/vnd.android.package-archive";
    private static final int PACKAGE_SIZE = 64 * 1024;
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final class User {
        String id, cellphone, password, nickname, invitationCode, invitedBy, sessionId, latestLoginDt = "";
    }

    /** A reply: HTTP status, content type, body. */
    private static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Reply text(int status, String type, String s) { return new Reply(status, type, s.getBytes(StandardCharsets.UTF_8)); }
    }

    private final Path versionFile;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();          // by cellphone
    private final Map<String, String> codes = new LinkedHashMap<>();        // "phone|type" -> code
    private final Map<String, List<Map<String, String>>> stats = new LinkedHashMap<>();
    private int nextId = 1;
    private final HttpServer server;
    private ExecutorService executor;

    public ApiServer(int port, Path versionFile) {
        this.versionFile = versionFile;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        server.createContext("/", this::handle);
    }

    public ApiServer start() {
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** The last verification code made for that phone and purpose type, or null. */
    public synchronized String lastCode(String cellphone, String type) {
        return codes.get(cellphone + "|" + type);
    }

    /** The statistics posts recorded under "device" or "register" (form fields, in order). */
    public synchronized List<Map<String, String>> statistics(String kind) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : stats.getOrDefault(kind, List.of())) out.add(new LinkedHashMap<>(m));
        return out;
    }

    /** Adds a user the way registration does (no invitation used). */
    public synchronized void addUser(String cellphone, String password, String nickname) {
        if (users.containsKey(cellphone)) throw new IllegalArgumentException("already registered: " + cellphone);
        createUser(cellphone, password, nickname, "");
    }

    // ---- state ----

    private User createUser(String cellphone, String password, String nickname, String invitedBy) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.cellphone = cellphone;
        u.password = password;
        u.nickname = nickname == null || nickname.isEmpty()
                ? "用户" + cellphone.substring(Math.max(0, cellphone.length() - 4)) : nickname;
        u.invitationCode = newInvitationCode();
        u.invitedBy = invitedBy == null ? "" : invitedBy;
        users.put(cellphone, u);
        log("[USER] registered id=" + u.id + " " + cellphone + " invitationCode=" + u.invitationCode
                + (u.invitedBy.isEmpty() ? "" : " invitedBy=" + u.invitedBy));
        return u;
    }

    private String newInvitationCode() {
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            String c = sb.toString();
            if (users.values().stream().noneMatch(u -> u.invitationCode.equals(c))) return c;
        }
    }

    private void signIn(User u) {
        u.sessionId = UUID.randomUUID().toString();
        u.latestLoginDt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private boolean codeValid(String cellphone, String type, String authCode) {
        String c = lastCode(cellphone, type);
        return c != null && c.equals(authCode);
    }

    private User userById(String id) {
        for (User u : users.values()) if (u.id.equals(id)) return u;
        return null;
    }

    private User userByInvitation(String code) {
        for (User u : users.values()) if (u.invitationCode.equals(code)) return u;
        return null;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Reply r;
            try {
                byte[] body = readAll(ex.getRequestBody());
                String path = ex.getRequestURI().getRawPath();
                path = path.startsWith("/") ? path.substring(1) : path;
                String method = ex.getRequestMethod();
                if (path.startsWith("api/")) {
                    r = "POST".equals(method)
                            ? api(path, parseForm(new String(body, StandardCharsets.UTF_8))) : notAllowed();
                } else if ("GET".equals(method)) {
                    r = get(path, parseForm(ex.getRequestURI().getRawQuery()));
                } else {
                    r = isKnownGet(path) ? notAllowed() : notFound();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = Reply.text(500, "text/plain; charset=UTF-8", "Internal Server Error");
            }
            log("[HTTP] " + ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " -> " + r.status);
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) { os.write(r.body); }
            }
        }
    }

    private static boolean isKnownGet(String path) {
        return path.equals("app/version.json") || path.startsWith("download/") || path.startsWith("page/");
    }

    private synchronized Reply api(String path, Map<String, String> f) {
        String phone = f.getOrDefault("cellphone", "");
        User u = users.get(phone);
        switch (path) {
            case "api/user/query":
                return json(0, "", u == null ? "null" : userJson(u, false));
            case "api/user/login":
                if (u == null) return json(4, "该手机号尚未注册", "null");
                if (!u.password.equals(f.getOrDefault("password", ""))) return json(5, "密码错误", "null");
                signIn(u);
                log("[USER] signed in id=" + u.id + " " + phone);
                return json(0, "登录成功", userJson(u, true));
            case "api/authcode/send": {
                String type = f.getOrDefault("type", "");
                if (!phone.matches("1\\d{10}")) return json(1, "手机号格式不正确", "null");
                if (type.equals("0") && u != null) return json(2, "该手机号已注册", "null");
                if (type.equals("3") && u == null) return json(4, "该手机号尚未注册", "null");
                if (!type.equals("0") && !type.equals("3")) return json(1, "验证码类型不正确", "null");
                // The six-digit, zero-padded code is only stored under phone|type and printed to
                // the console. Nothing is delivered to the phone, so a caller gets the code
                // through lastCode.
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone + "|" + type, code);
                log("[SMS] " + phone + " type=" + type + " code=" + code);
                return json(0, "验证码已发送", "null");
            }
            case "api/authcode/check":
                return codeValid(phone, f.getOrDefault("type", ""), f.getOrDefault("authCode", ""))
                        ? json(0, "", "null") : json(-3, "验证码无效", "null");
            case "api/user/register": {
                if (u != null) return json(2, "该手机号已注册", "null");
                if (!codeValid(phone, "0", f.getOrDefault("authCode", ""))) return json(-3, "验证码无效", "null");
                String pw = f.getOrDefault("password", "");
                if (pw.isEmpty()) return json(1, "密码不能为空", "null");
                codes.remove(phone + "|0");
                User n = createUser(phone, pw, null, f.getOrDefault("shareCode", ""));
                signIn(n);
                return json(0, "注册成功", userJson(n, true));
            }
            case "api/user/resetPassword": {
                if (u == null) return json(4, "该手机号尚未注册", "null");
                if (!codeValid(phone, "3", f.getOrDefault("authCode", ""))) return json(-3, "验证码无效", "null");
                String pw = f.getOrDefault("password", "");
                if (pw.isEmpty()) return json(1, "密码不能为空", "null");
                u.password = pw;
                u.sessionId = null;
                codes.remove(phone + "|3");
                log("[USER] password reset id=" + u.id + " " + phone);
                return json(0, "密码已重置", "null");
            }
            case "api/statistics/device":
            case "api/statistics/register": {
                String kind = path.substring("api/statistics/".length());
                stats.computeIfAbsent(kind, k -> new ArrayList<>()).add(f);
                log("[STAT] " + kind + " " + f);
                return json(0, "", "null");
            }
            default:
                return notFound();
        }
    }

    private Reply get(String path, Map<String, String> q) {
        if (path.equals("app/version.json")) {
            try {
                return new Reply(200, JSON, Files.readAllBytes(versionFile));
            } catch (IOException e) {
                return notFound();
            }
        }
        if (path.startsWith("download/")) {
            String url = downloadUrl();
            if (url == null || !url.equals(path) || path.length() <= "download/".length()) return notFound();
            return new Reply(200, APK, packageBytes(path.substring("download/".length())));
        }
        switch (path) {
            case "page/home.html": return Reply.text(200, HTML, homePage(q));
            case "page/register_agreement.html": return Reply.text(200, HTML, agreementPage());
            case "page/invite.html": return Reply.text(200, HTML, invitePage(q.getOrDefault("invitationCode", "")));
            default: return notFound();
        }
    }

    /** The download_url string of the version file, or null if unreadable. */
    private String downloadUrl() {
        try {
            String s = new String(Files.readAllBytes(versionFile), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\"download_url\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(s);
            return m.find() ? m.group(1).replace("\\/", "/") : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** 64 KiB made deterministically from the name (SHA-256 in counter mode). Not a real package. */
    private static byte[] packageBytes(String name) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] out = new byte[PACKAGE_SIZE];
            for (int block = 0, pos = 0; pos < out.length; block++) {
                md.update(name.getBytes(StandardCharsets.UTF_8));
                md.update(new byte[] {(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
                byte[] d = md.digest();
                int n = Math.min(d.length, out.length - pos);
                System.arraycopy(d, 0, out, pos, n);
                pos += n;
            }
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- pages ----

    private synchronized String homePage(Map<String, String> q) {
        User u = userById(q.getOrDefault("userId", ""));
        if (u == null || u.sessionId == null || !u.sessionId.equals(q.get("sessionId"))) {
            return page("登录已失效",
                    "<h1>登录已失效</h1><p>您的登录已失效，请重新登录。</p>",
                    "window.onload=function(){window.session && session.sessionInvalidAction();};");
        }
        String body = "<section id=\"home\"><h1>我的账户</h1>"
                + "<p>昵称：<span id=\"nickname\">" + html(u.nickname) + "</span></p>"
                + "<p>手机号：<span id=\"cellphone\">" + html(u.cellphone) + "</span></p>"
                + "<p>邀请码：<span id=\"invitationCode\">" + html(u.invitationCode) + "</span></p>"
                + "<p><button onclick=\"window.goPage('safely_home')\">安全保障</button></p>"
                + "<p><button onclick=\"window.clickSharedAction &amp;&amp; clickSharedAction.clickSharedAction()\">邀请好友</button></p>"
                + "<p><a href=\"javascript:void(0)\" onclick=\"window.about &amp;&amp; about.aboutAction()\">关于我们</a></p>"
                + "<p><button onclick=\"window.exitAccount &amp;&amp; exitAccount.exitAccount()\">退出登录</button></p>"
                + "</section>"
                + "<section id=\"safely_home\" style=\"display:none\"><h1>安全保障</h1>"
                + "<p>账户资金由合作银行存管，登录密码加密保存，交易全程加密传输。</p>"
                + "<p><button onclick=\"window.goHome()\">返回首页</button></p></section>";
        String script = "function show(id){var s=document.getElementsByTagName('section'),f=false;"
                + "for(var i=0;i<s.length;i++){if(s[i].id===id){f=true;}}"
                + "if(!f){return false;}"
                + "for(var j=0;j<s.length;j++){s[j].style.display=(s[j].id===id)?'':'none';}return true;}\n"
                + "window.goHome=function(){show('home');};\n"
                + "window.goPage=function(name){if(!show(name)){show('home');}};\n"
                + "window.onload=function(){window.existApp && existApp.existAppAction('home');};";
        return page("首页", body, script);
    }

    private static String agreementPage() {
        return page("用户服务与隐私协议", "<h1>用户服务与隐私协议</h1>"
                + "<p>一、您注册并使用本应用，即表示同意本协议的全部条款。</p>"
                + "<p>二、您应妥善保管账户与密码，因个人保管不当造成的损失由您自行承担。</p>"
                + "<p>三、我们仅为提供服务收集必要的信息（如手机号、设备信息），不会向第三方出售您的个人信息。</p>"
                + "<p>四、本协议的解释与修改以应用内公布的最新版本为准。</p>", "");
    }

    private synchronized String invitePage(String code) {
        User u = code.isEmpty() ? null : userByInvitation(code);
        String body = u == null
                ? "<h1>邀请好友</h1><p>邀请码 <b>" + html(code) + "</b> 不存在。</p>"
                : "<h1>邀请好友</h1><p><b>" + html(u.nickname) + "</b> 邀请你一起理财。</p>"
                  + "<p>注册时填写邀请码：<b id=\"invitationCode\">" + html(code) + "</b></p>";
        return page("邀请好友", body, "");
    }

    private static String page(String title, String body, String script) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + html(title) + "</title></head>\n<body>\n" + body + "\n"
                + (script.isEmpty() ? "" : "<script>\n" + script + "\n</script>\n") + "</body></html>\n";
    }

    // ---- helpers ----

    private static Reply json(int code, String msg, String data) {
        return Reply.text(200, JSON, "{\"code\":" + code + ",\"msg\":" + q(msg) + ",\"data\":" + data + "}");
    }

    private static Reply notFound() { return Reply.text(404, "text/plain; charset=UTF-8", "Not Found"); }

    private static Reply notAllowed() { return Reply.text(405, "text/plain; charset=UTF-8", "Method Not Allowed"); }

    private static String userJson(User u, boolean withSession) {
        return "{\"id\":" + q(u.id) + ",\"cellphone\":" + q(u.cellphone) + ",\"nickname\":" + q(u.nickname)
                + ",\"invitationCode\":" + q(u.invitationCode)
                + (withSession ? ",\"sessionId\":" + q(u.sessionId) : "")
                + ",\"isRealName\":false,\"setPayPassword\":false,\"avoidLogin\":false,\"keepLoginDays\":0"
                + ",\"channel\":\"\",\"timestamp\":" + q(String.valueOf(System.currentTimeMillis()))
                + ",\"latestLoginDt\":" + q(u.latestLoginDt) + "}";
    }

    /** A JSON string literal (or null). */
    static String q(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    static String html(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** Parses a form body or query string (URL-decoded UTF-8; later duplicates win). */
    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) { return in.readAllBytes(); }
    }

    private static void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        ApiServer s = new ApiServer(port, Paths.get("stubs/server/apiserver/version.json")).start();
        log("API server listening on " + s.baseUrl());
    }
}
