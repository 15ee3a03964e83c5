/* Replacement for the servers the app calls and that can't be had here: the chat server
   (chat API on chat-server.example and uploads on chat.example, over HTTP and HTTPS; UDP port 25058) and the
   TV station (API on api.tvstation.example, web pages on shop.tvstation.example).
   Listens on 127.0.0.1; keeps all state in memory, loaded from stubs/seed.json, and computes
   every answer from that state. Start with StubServer.start() / stop(), or run main(). */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One handler object answers both the HTTP and the HTTPS listener. handle parses the query, an
 * urlencoded or multipart body and an id cookie; route then picks by path among the upload
 * endpoint, the chat operations, the TV operations, stored files, playlists and host-chosen HTML
 * pages. A daemon thread reads gzip-compressed JSON datagrams and relays a copy to each
 * recipient's registered address, tagged with its own bookmark and resent at login until that
 * bookmark is confirmed. Request handlers, the UDP thread and the room and received accessors all
 * touch the plain maps only while holding this object's lock. start loads the seed before opening
 * any socket, and stop waits for the UDP thread to end.
 */
public class StubServer implements HttpHandler {
    /**
     * Each base is joined directly to a path without a leading slash, as returned by store and
     * apkPath, so each must end in a slash.
     */
    static final String CHAT = "http://chat-server.example/", FILES = "http://chat.example/",
            API = "http://api.tvstation.example/", SHOP = "http://shop.tvstation.example/";
    /**
     * PAGE is the page size used by page(): page 2 holds items 10 to 19.
     */
    static final int HTTP_PORT = 80, HTTPS_PORT = 443, UDP_PORT = 25058, PAGE = 10;
    static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Indexed by live(code) as code + 2, clamped to 0..3: code -2 gives the first text, -1 the
     * second, 0 the third, and 1 or more the last.
     */
    static final String[] LIVE_MSG = {"已被封禁", "审核未通过", "直播间不存在", "成功"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private HttpsServer https;
    private DatagramSocket udp;
    private Thread udpThread;
    private ExecutorService pool;

    // chat state
    private final Map<Integer, JsonObject> users = new TreeMap<>();
    /**
     * Every user loaded from the seed gets a set here. link always adds both directions, and
     * deluser removes both, so friendship stays symmetric.
     */
    private final Map<Integer, Set<Integer>> friends = new TreeMap<>();
    /**
     * Requests made through applyuser are inserted at index 0, so they come before older ones and
     * before the seed requests, which keep their seed order.
     */
    private final List<JsonObject> requests = new ArrayList<>();
    private final Map<Integer, JsonObject> groups = new TreeMap<>();
    /**
     * Member ids in join order. Every id in groups has an entry here: load and addcrowd add both,
     * and delcrowd removes both. crowdlist and datagram rely on this.
     */
    private final Map<Integer, Set<Integer>> members = new HashMap<>();
    /**
     * Users who left a group, or whose group its owner deleted. They only matter when datagram
     * also delivers group types 9001, 9003 and 9004 to them.
     */
    private final Map<Integer, Set<Integer>> formerMembers = new HashMap<>();
    /**
     * Keyed as "gid:uid"; setting() creates an entry with defaults the first time it is read.
     */
    private final Map<String, JsonObject> memberSettings = new HashMap<>();
    private final List<JsonObject> crowdApplys = new ArrayList<>();
    private final List<JsonObject> remarks = new ArrayList<>();
    /**
     * Keys carry a leading slash and are matched against the request path with its case kept, for
     * any host.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    // TV state
    private final Map<Integer, JsonObject> rooms = new TreeMap<>();
    /**
     * Top-level comments keyed by id; replies live only inside each comment's replylist array.
     */
    private final Map<Integer, JsonObject> comments = new TreeMap<>();
    private JsonArray videos = new JsonArray();
    private JsonObject version = new JsonObject();
    // UDP state
    private final Map<Integer, InetSocketAddress> addresses = new HashMap<>();
    /**
     * Messages for users with no known address. They are sent at the next type 8 registration, or
     * replaced by the full unconfirmed list at type 7.
     */
    private final Map<Integer, List<JsonObject>> pending = new HashMap<>();
    /**
     * Insertion order is kept, so a login resend goes out in the original order. An entry leaves
     * only when a type 2000 datagram names its bookmark.
     */
    private final Map<String, JsonObject> unconfirmed = new LinkedHashMap<>();
    /**
     * Recipient uid per bookmark, always put and removed together with unconfirmed.
     */
    private final Map<String, Integer> recipients = new HashMap<>();
    /**
     * Capped at 100 by datagram(), which drops the oldest entry.
     */
    private final List<JsonObject> received = new ArrayList<>();
    /**
     * nextId numbers comments and replies from one counter, nextGroup stays above every seed group
     * id, and fileSeq and bookmarkSeq make stored names and bookmarks unique.
     */
    private int nextId = 1, nextGroup = 1, fileSeq, bookmarkSeq;

    public static void main(String[] args) throws Exception {
        // The seed path is the first argument if given, else the stubserver.seed property, else
        // the default path.
        start(args.length > 0 ? args[0] : System.getProperty("stubserver.seed", "stubs/seed.json"));
        System.out.println("stub server: 127.0.0.1 HTTP " + HTTP_PORT + ", UDP " + UDP_PORT);
        // No code counts this latch down, so main blocks until the process is stopped.
        new CountDownLatch(1).await();
    }

    public static StubServer start() throws IOException {
        return start(System.getProperty("stubserver.seed", "stubs/seed.json"));
    }

    public static StubServer start(String seedPath) throws IOException {
        // Set before load, which draws the avatar and logo images with AWT.
        System.setProperty("java.awt.headless", "true");
        StubServer s = new StubServer();
        // The whole seed is in memory before any socket opens, so no request or datagram sees a
        // partly loaded state.
        s.load(new JsonParser().parse(new String(Files.readAllBytes(Paths.get(seedPath)), UTF8)).getAsJsonObject());
        s.udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", UDP_PORT));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        s.http.createContext("/", s);
        // A single cached pool serves both listeners; route calls still run one at a time, because
        // handle holds the object lock around them.
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        s.https.createContext("/", s);
        s.https.setExecutor(s.pool);
        s.https.start();
        // udpLoop runs here; as a daemon thread it does not keep the JVM alive by itself.
        s.udpThread = new Thread(new Runnable() {
            public void run() {
                s.udpLoop();
            }
        }, "stubserver-udp");
        s.udpThread.setDaemon(true);
        s.udpThread.start();
        return s;
    }

    public void stop() {
        // Closing the socket makes the blocked receive() throw, which ends udpLoop, so the join
        // below returns.
        http.stop(0);
        https.stop(0);
        udp.close();
        pool.shutdownNow();
        try {
            // The port is free only once the receiving thread has left receive().
            udpThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so the caller can still see that it was interrupted.
            Thread.currentThread().interrupt();
        }
    }

    /** TLS for HTTPS with the self-signed key of chat-server.example and chat.example in stubs/tls.p12, which the JVMs trust. */
    private static SSLContext tls() throws IOException {
        try {
            char[] pass = "stubserver".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(Files.newInputStream(Paths.get("stubs/tls.p12")), pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            // Passing null for trust managers and random source selects the defaults; only the
            // server's own key is configured.
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            // Wrapped so that start() only has to declare IOException.
            throw new IOException(e);
        }
    }

    /** The live room of a user as the server holds it (LiveRoomEntity fields plus status), or null. */
    public synchronized JsonObject room(int userid) {
        JsonObject r = rooms.get(userid);
        // A deep copy, so later requests do not change what the caller holds, and changes by the
        // caller do not reach the server.
        return r == null ? null : r.deepCopy();
    }

    /** The last datagrams received (up to 100), oldest first, as decoded JSON. */
    public synchronized List<JsonObject> received() {
        List<JsonObject> l = new ArrayList<>();
        // Each datagram is copied for the same reason as in room().
        for (JsonObject o : received) l.add(o.deepCopy());
        return l;
    }

    // ---------------------------------------------------------------- seed

    private void load(JsonObject seed) throws IOException {
        // "users" is read with getAsJsonArray rather than arr, so the seed must contain it, and
        // likewise "version" below.
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            int uid = u.get("uid").getAsInt();
            users.put(uid, u);
            friends.put(uid, new TreeSet<Integer>());
            // A user without "img" gets a generated 64-pixel image, served at avatar/<uid>.png
            // under the chat base.
            if (!u.has("img")) {
                files.put("/avatar/" + uid + ".png", png(uid));
                u.addProperty("img", CHAT + "avatar/" + uid + ".png");
            }
        }
        // Links run only after every user exists, because link ignores unknown uids; a friend id
        // that is not a seed user is dropped.
        for (JsonObject u : users.values())
            if (u.has("friends"))
                for (JsonElement f : u.getAsJsonArray("friends")) link(u.get("uid").getAsInt(), f.getAsInt());
        for (JsonElement e : arr(seed, "requests")) {
            JsonObject r = e.getAsJsonObject();
            // A request with no state, or an empty one, becomes pending with the same state string
            // applyuser sets.
            requests.add(request(n(r, "from"), n(r, "to"), s(r, "state").isEmpty() ? "申请" : s(r, "state")));
        }
        for (JsonElement e : arr(seed, "groups")) {
            JsonObject g = e.getAsJsonObject();
            int id = n(g, "id");
            groups.put(id, g);
            Set<Integer> m = new LinkedHashSet<>();
            // The member list is removed from the group object, so group JSON never carries it;
            // the set in members is the only copy.
            for (JsonElement x : g.remove("members").getAsJsonArray()) m.add(x.getAsInt());
            members.put(id, m);
            nextGroup = Math.max(nextGroup, id + 1);
        }
        for (JsonElement e : arr(seed, "remarks")) remarks.add(e.getAsJsonObject());
        for (JsonElement e : arr(seed, "rooms")) {
            // Defaults from newRoom come first and every seed key then overrides them, so a seed
            // room can set its own status or state.
            JsonObject r = newRoom(n(e.getAsJsonObject(), "userid"));
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) r.add(en.getKey(), en.getValue());
            rooms.put(n(r, "userid"), r);
        }
        for (JsonElement e : arr(seed, "comments")) {
            JsonObject c = e.getAsJsonObject();
            comments.put(n(c, "id"), c);
            nextId = Math.max(nextId, n(c, "id") + 1);
            // Reply ids are counted too, because addcomment draws both comment and reply ids from
            // nextId.
            for (JsonElement r : arr(c, "replylist")) nextId = Math.max(nextId, n(r.getAsJsonObject(), "id") + 1);
        }
        videos = arr(seed, "videos");
        version = seed.getAsJsonObject("version");
        // The download is a real zip holding version.txt, so the size androidversion reports
        // matches the bytes served.
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(apk);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write(("versionCode=" + n(version, "version") + "\n").getBytes(UTF8));
        zip.close();
        files.put("/" + apkPath(), apk.toByteArray());
        files.put("/images/logo.png", png(0));
    }

    private String apkPath() {
        // Version 12 gives "upload/app/QTV4App-12.apk". There is no leading slash, so callers add
        // one for the files key.
        return "upload/app/QTV4App-" + n(version, "version") + ".apk";
    }

    // ---------------------------------------------------------------- HTTP

    static class Part {
        String filename;
        byte[] data;
    }

    /**
     * An empty body makes handle send no body at all.
     */
    static class Reply {
        int code;
        String type;
        byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    public void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            // The host is lowercased and any port removed: "Shop.X:8080" becomes "shop.x". It only
            // decides between shop and api pages.
            host = host == null ? "" : host.toLowerCase().replaceAll(":.*", "");
            // Runs of slashes collapse, so "//mobile//chatapi/userid" still matches.
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            // Keys ignore case, so "Uid" and "uid" are the same parameter. The body is parsed
            // after the query, so a body value replaces a query value with the same key.
            Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            Map<String, Part> f = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
            // Multipart is parsed only when a boundary is present. Other bodies count only if
            // Content-Type is missing or contains urlencoded; bodies of any other type are
            // ignored.
            if (ct != null && ct.toLowerCase().startsWith("multipart/") && b.find()) multipart(body, b.group(1), p, f);
            else if (body.length > 0 && (ct == null || ct.contains("urlencoded"))) form(new String(body, UTF8), p);
            // String.valueOf turns a missing header into "null", which does not match, so
            // cookieUid is 0. "a=1; id=42" gives 42.
            Matcher c = Pattern.compile("(?:^|;\\s*)id=(\\d+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
            int cookieUid = c.find() ? Integer.parseInt(c.group(1)) : 0;
            // Routing runs under the object lock because the UDP thread changes the same maps.
            synchronized (this) {
                r = route(host, path, p, f, cookieUid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure still gets a response: status 500 with the exception's text.
            r = new Reply(500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        // For HttpExchange a length of 0 means chunked, so an empty body is sent as -1, meaning no
        // body.
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) ex.getResponseBody().write(r.body);
        ex.close();
    }

    private Reply route(String host, String path, Map<String, String> p, Map<String, Part> f, int cookieUid) throws IOException {
        String lower = path.toLowerCase();
        // Checked before the chatapi prefix below, which would otherwise take this path. The
        // answer is the file URL as plain text, not JSON.
        if (lower.equals("/mobile/chatapi/postfile")) {
            Part file = f.get("file");
            if (file == null) return new Reply(400, "text/plain", "no file".getBytes(UTF8));
            // A "name" parameter overrides the filename from the part header.
            String name = p.containsKey("name") ? p.get("name") : file.filename;
            return new Reply(200, "text/plain; charset=utf-8", (FILES + store("files", name, file.data)).getBytes(UTF8));
        }
        // 16 is the length of "/mobile/chatapi/", so op is the rest of the path in lowercase, such
        // as "userid". Unknown ops still get HTTP 200.
        if (lower.startsWith("/mobile/chatapi/")) return json(200, chat(lower.substring(16), p, f));
        if (lower.startsWith("/mobile/api/") || lower.startsWith("/mobile/livevideo/")) {
            // Strips "/mobile/" so op keeps "api/..." or "livevideo/...". A null from tv lets the
            // path fall through to files and pages.
            Reply r = tv(lower.substring(8), p, f);
            if (r != null) return r;
        }
        // Looked up with the path's case kept, unlike the API paths above.
        byte[] file = files.get(path);
        if (file != null) return new Reply(200, type(path), file);
        Matcher m = Pattern.compile("^/(live|video)/(\\d+)\\.m3u8$").matcher(lower);
        if (m.find()) {
            int id = Integer.parseInt(m.group(2));
            // A live playlist exists only while the room is on air, and a video playlist only for
            // a seed video. Neither lists any segment, and only the video one is marked ended.
            if (m.group(1).equals("live") ? onAir(id) : video(id) != null)
                return new Reply(200, "application/vnd.apple.mpegurl",
                        ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n" + (m.group(1).equals("live") ? "" : "#EXT-X-ENDLIST\n")).getBytes(UTF8));
        }
        // Hosts starting with "shop." get shop pages; any other host gets the api pages.
        String html = host.startsWith("shop.") ? shopPage(lower, cookieUid) : apiPage(lower, p);
        return html == null ? new Reply(404, "text/html; charset=utf-8", page("404", "没有这个页面：" + path).getBytes(UTF8))
                : new Reply(200, "text/html; charset=utf-8", html.getBytes(UTF8));
    }

    // ---------------------------------------------------------------- chat API

    private JsonObject chat(String op, Map<String, String> p, Map<String, Part> f) {
        // A missing or non-numeric parameter reads as 0. The group is looked up from "id" here,
        // except in crowdsetting, which uses CrowdId.
        int uid = i(p, "uid"), muid = i(p, "muid"), id = i(p, "id");
        JsonObject g = groups.get(id);
        JsonArray a = new JsonArray();
        switch (op) {
            case "usermobile":
                for (JsonObject u : users.values())
                    if (s(u, "mobile").equals(p.get("mobile"))) return ok(friendJson(n(u, "uid")));
                return result(0, "用户不存在");
            case "userid":
                if (!users.containsKey(uid)) return result(0, "用户不存在");
                JsonObject u = users.get(uid), d = new JsonObject();
                d.addProperty("_id", uid);
                d.addProperty("uid", uid);
                d.addProperty("Name", s(u, "name"));
                d.addProperty("Img", s(u, "img"));
                d.addProperty("mobile", s(u, "mobile"));
                d.addProperty("address", s(u, "address"));
                return ok(d);
            case "applyuser":
                // muid asks and uid is asked. An existing request for the pair is reused and set
                // back to pending, even if it was already agreed or refused, so repeated applies
                // make no duplicates.
                if (!users.containsKey(uid) || !users.containsKey(muid) || uid == muid) return result(0, "用户不存在");
                if (friends.get(muid).contains(uid)) return result(0, "你们已经是好友");
                JsonObject r = findRequest(muid, uid);
                if (r == null) requests.add(0, r = request(muid, uid, "申请"));
                r.addProperty("state", "申请");
                r.addProperty("createyime", now());
                return ok(r);
            case "agreeuser":
            case "noagreeuser":
                // findRequest(uid, muid) finds the request from uid to muid, so muid is the one
                // answering. Only a pending request can be answered, and agreeing links both
                // users.
                r = findRequest(uid, muid);
                if (r == null || !s(r, "state").equals("申请")) return result(0, "没有待处理的申请");
                r.addProperty("state", op.equals("agreeuser") ? "同意" : "拒绝");
                if (op.equals("agreeuser")) link(uid, muid);
                return ok(r);
            case "deluser":
                // Only uid must be a known user; for an unknown muid, contains is simply false.
                if (!friends.containsKey(uid) || !friends.get(uid).contains(muid)) return result(0, "你们不是好友");
                friends.get(uid).remove(muid);
                friends.get(muid).remove(uid);
                return ok(null);
            case "myusers":
                if (!friends.containsKey(muid)) return result(0, "用户不存在");
                // Friends come out in ascending uid order. link only stores known uids, so
                // friendJson always finds the user.
                for (int x : friends.get(muid)) a.add(friendJson(x));
                return ok(a);
            case "myapplys":
                // The "uid" key of a request holds its addressee, so this lists the requests sent
                // to muid, newest applyuser first, ten per page.
                for (JsonObject x : requests) if (n(x, "uid") == muid) a.add(x);
                return ok(page(a, i(p, "page")));
            case "postimg":
                if (f.get("file") == null) return result(0, "没有上传文件");
                JsonObject o = ok(null);
                o.addProperty("imgurl", CHAT + store("upload", f.get("file").filename, f.get("file").data));
                return o;
            case "addcrowd":
                if (!users.containsKey(uid)) return result(0, "用户不存在");
                g = new JsonObject();
                // The creator is always the first member. Uids is comma-separated, and entries
                // that are not numbers or not known users are skipped, so "3, x,99" with 99
                // unknown adds only 3.
                g.addProperty("id", id = nextGroup++);
                g.addProperty("owner", uid);
                g.addProperty("name", str(p, "Name"));
                g.addProperty("describe", str(p, "Describe"));
                g.addProperty("img", str(p, "Img"));
                g.addProperty("createtime", now());
                groups.put(id, g);
                Set<Integer> m = new LinkedHashSet<>();
                m.add(uid);
                for (String x : str(p, "Uids").split(","))
                    if (x.trim().matches("\\d+") && users.containsKey(Integer.parseInt(x.trim()))) m.add(Integer.parseInt(x.trim()));
                members.put(id, m);
                o = crowdJson(g, uid);
                // Added because crowdJson carries the id only as "_id".
                o.addProperty("id", id);
                return ok(o);
            case "updcrowd":
                if (g == null) return result(0, "群不存在");
                if (!members.get(id).contains(uid)) return result(0, "你不是群成员");
                for (String k : new String[]{"Name", "Describe", "Img"})
                    if (!str(p, k).isEmpty()) g.addProperty(k.toLowerCase(), p.get(k));
                return ok(crowdJson(g, uid));
            case "delcrowd":
                if (g == null) return result(0, "群不存在");
                if (!members.get(id).contains(uid)) return result(0, "你不是群成员");
                // When the owner deletes, the group goes and every member, owner included, moves
                // to former members. Their settings stay in memberSettings. Anyone else only
                // leaves.
                if (n(g, "owner") == uid) {
                    former(id).addAll(members.remove(id));
                    groups.remove(id);
                } else leave(id, uid);
                return ok(null);
            case "crowdlist":
                for (JsonObject x : groups.values())
                    if (members.get(n(x, "id")).contains(uid)) a.add(crowdJson(x, uid));
                return ok(a);
            case "crowduserlist":
                if (g == null) return result(0, "群不存在");
                for (int x : members.get(id)) a.add(memberJson(id, x));
                return ok(a);
            case "crowdapplys":
                if (g == null) return result(0, "群不存在");
                // Only pending applications to this group are listed.
                for (JsonObject x : crowdApplys) if (n(x, "id") == id && s(x, "state").equals("申请")) a.add(x);
                return ok(a);
            case "delusercrowd":
                if (g == null) return result(0, "群不存在");
                if (!members.get(id).contains(uid)) return result(0, "该用户不在群中");
                leave(id, uid);
                return ok(null);
            case "toapplycrowden":
                if (g == null) return result(0, "群不存在");
                if (!users.containsKey(uid)) return result(0, "用户不存在");
                if (members.get(id).contains(uid)) return result(0, "该用户已在群中");
                // If muid is already a member, uid joins at once and stops being a former member.
                // Otherwise a pending application is stored.
                if (members.get(id).contains(muid)) {
                    members.get(id).add(uid);
                    if (formerMembers.containsKey(id)) formerMembers.get(id).remove(uid);
                    return ok(memberJson(id, uid));
                }
                o = new JsonObject();
                o.addProperty("uid", uid);
                o.addProperty("Muid", muid);
                o.addProperty("id", id);
                o.addProperty("state", "申请");
                o.addProperty("createtime", now());
                crowdApplys.add(o);
                return ok(o);
            case "crowdsetting":
                // Uses CrowdId instead of the id read at the top.
                g = groups.get(id = i(p, "CrowdId"));
                if (g == null) return result(0, "群不存在");
                if (!members.get(id).contains(uid)) return result(0, "你不是群成员");
                JsonObject st = setting(id, uid);
                // Only the keys present change. Boolean.parseBoolean reads anything but "true", in
                // any case, as false.
                if (p.containsKey("OnNickName")) st.addProperty("onnickname", Boolean.parseBoolean(p.get("OnNickName")));
                if (p.containsKey("OnMute")) st.addProperty("onmute", Boolean.parseBoolean(p.get("OnMute")));
                if (p.containsKey("NickName")) st.addProperty("nickname", p.get("NickName"));
                return ok(crowdJson(g, uid));
            case "remarklist":
                // Muid is the user who set the remark, so this lists the remarks uid made.
                for (JsonObject x : remarks) if (n(x, "Muid") == uid) a.add(x);
                return ok(a);
            case "setremark":
                int fuid = i(p, "Fuid");
                // Any earlier remark by uid on fuid is removed first. An empty Remark therefore
                // just deletes, and the returned object is not stored.
                for (Iterator<JsonObject> it = remarks.iterator(); it.hasNext(); )
                    if (n(r = it.next(), "Muid") == uid && n(r, "Fuid") == fuid) it.remove();
                o = new JsonObject();
                o.addProperty("Muid", uid);
                o.addProperty("Fuid", fuid);
                o.addProperty("Name", str(p, "Remark"));
                if (!str(p, "Remark").isEmpty()) remarks.add(o);
                return ok(o);
            default:
                return result(404, "没有这个接口：" + op);
        }
    }

    private void link(int a, int b) {
        // Unknown uids are ignored; the sets keep repeated links from duplicating.
        if (!friends.containsKey(a) || !friends.containsKey(b)) return;
        friends.get(a).add(b);
        friends.get(b).add(a);
    }

    /**
     * fuid and cuid both hold the sender and uid holds the addressee; mname is the addressee's
     * name and Name the sender's.
     */
    private JsonObject request(int from, int to, String state) {
        JsonObject r = new JsonObject();
        r.addProperty("state", state);
        r.addProperty("fuid", from);
        r.addProperty("cuid", from);
        r.addProperty("uid", to);
        r.addProperty("mname", name(to));
        r.addProperty("Name", name(from));
        r.addProperty("createyime", now());
        return r;
    }

    private JsonObject findRequest(int from, int to) {
        // Returns the first match; only seed requests can put two entries for one pair.
        for (JsonObject r : requests) if (n(r, "fuid") == from && n(r, "uid") == to) return r;
        return null;
    }

    private Set<Integer> former(int gid) {
        // Created on first use, so callers can add without a check.
        if (!formerMembers.containsKey(gid)) formerMembers.put(gid, new LinkedHashSet<Integer>());
        return formerMembers.get(gid);
    }

    private void leave(int gid, int uid) {
        // The member's settings in memberSettings are kept.
        members.get(gid).remove(uid);
        former(gid).add(uid);
    }

    private JsonObject setting(int gid, int uid) {
        String k = gid + ":" + uid;
        // Because reading creates the entry, crowdJson creates settings for any viewer, member or
        // not.
        if (!memberSettings.containsKey(k)) {
            JsonObject o = new JsonObject();
            o.addProperty("nickname", "");
            o.addProperty("onmute", false);
            o.addProperty("onnickname", true);
            memberSettings.put(k, o);
        }
        return memberSettings.get(k);
    }

    private JsonObject friendJson(int uid) {
        // Callers pass only known uids; for an unknown one, n() would be called on null and throw.
        JsonObject u = users.get(uid), o = new JsonObject();
        o.addProperty("Uid", uid);
        o.addProperty("StaffId", n(u, "staffid"));
        o.addProperty("TrueName", s(u, "truename"));
        o.addProperty("Img", s(u, "img"));
        o.addProperty("Age", n(u, "age"));
        o.addProperty("Gender", s(u, "gender"));
        o.addProperty("Name", s(u, "name"));
        o.addProperty("StoreName", s(u, "storename"));
        o.addProperty("Mobile", s(u, "mobile"));
        o.addProperty("Address", s(u, "address"));
        return o;
    }

    private JsonObject crowdJson(JsonObject g, int viewer) {
        // Per-viewer view: the group fields plus the viewer's own nickname and mute settings.
        JsonObject o = new JsonObject(), st = setting(n(g, "id"), viewer);
        o.addProperty("_id", n(g, "id"));
        o.addProperty("uid", viewer);
        o.addProperty("cid", n(g, "owner"));
        o.addProperty("storeid", 0);
        o.addProperty("staffid", 0);
        for (String k : new String[]{"name", "describe", "img", "createtime"}) o.addProperty(k, s(g, k));
        for (String k : new String[]{"nickname", "onmute", "onnickname"}) o.add(k, st.get(k));
        return o;
    }

    /** A group member; the keys are given in the spellings the client's entities may use. */
    private JsonObject memberJson(int gid, int uid) {
        JsonObject o = new JsonObject();
        String nick = s(setting(gid, uid), "nickname");
        o.addProperty("uid", uid);
        o.addProperty("Uid", uid);
        o.addProperty("name", name(uid));
        o.addProperty("Name", name(uid));
        o.addProperty("img", avatar(uid));
        o.addProperty("Img", avatar(uid));
        o.addProperty("avatar", avatar(uid));
        o.addProperty("nickname", nick);
        o.addProperty("NickName", nick);
        return o;
    }

    // ---------------------------------------------------------------- TV API

    private Reply tv(String op, Map<String, String> p, Map<String, Part> f) {
        // room is found by "userid" and the comment c by "id"; each is null when absent.
        int userid = i(p, "userid"), uid = i(p, "uid"), id = i(p, "id");
        JsonObject room = rooms.get(userid), c = comments.get(id), o = new JsonObject();
        // Without a room the status is 0. newRoom always sets 1; other values come only from the
        // seed.
        int status = room == null ? 0 : n(room, "status");
        JsonArray a = new JsonArray();
        switch (op) {
            case "livevideo/lives":
                // Only status-1 rooms are listed: on-air rooms (state 1) first, then state-0
                // rooms, each group in userid order. Copies drop "status".
                for (int state = 1; state >= 0; state--)
                    for (JsonObject r : rooms.values())
                        if (n(r, "status") == 1 && n(r, "state") == state) {
                            JsonObject x = r.deepCopy();
                            x.remove("status");
                            a.add(x);
                        }
                o.addProperty("result", 1);
                o.add("data", page(a, i(p, "page")));
                return json(200, o);
            case "livevideo/existlive":
                return json(200, live(status));
            case "livevideo/registerlive":
                // Creates a room with status 1 if none exists; an existing room's status is
                // reported unchanged.
                if (room == null) rooms.put(userid, room = newRoom(userid));
                return json(200, live(n(room, "status")));
            case "livevideo/modify":
            case "livevideo/startlive":
            case "livevideo/stoplive":
                // Any status but 1, including no room, only returns that status's message and
                // changes nothing.
                if (status != 1) return json(200, live(status));
                if (op.endsWith("modify")) {
                    if (!str(p, "username").isEmpty()) room.addProperty("username", p.get("username"));
                    if (f.containsKey("file")) room.addProperty("img", API + store("upload/live", f.get("file").filename, f.get("file").data));
                } else {
                    // Start sets state 1 and starttime, stop sets state 0 and stoptime; the other
                    // time stays as it was.
                    room.addProperty("state", op.endsWith("startlive") ? 1 : 0);
                    room.addProperty(op.endsWith("startlive") ? "starttime" : "stoptime", now());
                }
                return json(200, live(1));
            case "api/getcommentlist":
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject x : comments.values())
                    if (n(x, "target") == id && s(x, "type").equalsIgnoreCase(str(p, "type"))) list.add(0, x);
                for (JsonObject x : list) a.add(x);
                o = ok(page(a, i(p, "page")));
                // Users are built only for the comments on the returned page.
                o.add("users", tvUsers(o.getAsJsonArray("data")));
                return json(200, o);
            case "api/getcomment":
                if (c == null) return json(200, result(0, "评论不存在"));
                a.add(c);
                // The stored object is serialized right away, still under the lock.
                o = ok(c);
                o.add("users", tvUsers(a));
                return json(200, o);
            case "api/addcomment":
                if (str(p, "content").isEmpty()) return json(200, result(0, "内容不能为空"));
                // The id is used up before the parent check, so a reply to a missing comment still
                // consumes one.
                o.addProperty("id", nextId++);
                o.addProperty("uid", uid);
                o.addProperty("content", p.get("content"));
                o.addProperty("createtime", now());
                int parent = i(p, "commentid");
                // A commentid above 0 makes a reply, appended to the parent's replylist with buid.
                // Replies carry no type or target.
                if (parent > 0) {
                    if (!comments.containsKey(parent)) return json(200, result(0, "评论不存在"));
                    o.addProperty("buid", i(p, "buid"));
                    comments.get(parent).getAsJsonArray("replylist").add(o);
                    return json(200, result(1, "回复成功"));
                }
                o.addProperty("type", str(p, "type"));
                o.addProperty("target", id);
                o.add("likes", new JsonArray());
                o.add("replylist", new JsonArray());
                comments.put(n(o, "id"), o);
                return json(200, result(1, "评论成功"));
            case "api/delcomment":
                if (c == null) return json(200, result(0, "评论不存在"));
                int reply = i(p, "remarksid");
                // Without remarksid the author removes the whole comment, replies included;
                // otherwise one reply is searched for by id.
                if (reply <= 0) {
                    if (n(c, "uid") != uid) return json(200, result(0, "只能删除自己的评论"));
                    comments.remove(id);
                    return json(200, result(1, "删除成功"));
                }
                JsonArray replies = c.getAsJsonArray("replylist");
                for (int k = 0; k < replies.size(); k++) {
                    JsonObject x = replies.get(k).getAsJsonObject();
                    if (n(x, "id") != reply) continue;
                    if (n(x, "uid") != uid) return json(200, result(0, "只能删除自己的回复"));
                    replies.remove(k);
                    return json(200, result(1, "删除成功"));
                }
                return json(200, result(0, "回复不存在"));
            case "api/clicklike":
                c = comments.get(i(p, "commentId"));
                if (c == null) return json(200, result(0, "评论不存在"));
                // Toggles: a uid already in likes is removed, otherwise it is added.
                JsonArray likes = c.getAsJsonArray("likes");
                for (int k = 0; k < likes.size(); k++)
                    if (likes.get(k).getAsInt() == uid) {
                        likes.remove(k);
                        return json(200, result(1, "已取消点赞"));
                    }
                likes.add(uid);
                return json(200, result(1, "点赞成功"));
            case "api/videourl":
                boolean isLive = str(p, "type").equalsIgnoreCase("live");
                // A live URL needs only status 1, while the playlist itself is served only while
                // the room is on air (state 1). A miss is HTTP 404.
                if (isLive ? !rooms.containsKey(id) || n(rooms.get(id), "status") != 1 : video(id) == null)
                    return json(404, result(0, "视频不存在"));
                o.addProperty("result", 1);
                o.addProperty("info", isLive ? "Mobile/LiveVideo/Room?id=" + id : "Mobile/Video/Info?id=" + id);
                o.addProperty("video", (isLive ? "live/" : "video/") + id + ".m3u8");
                return json(200, o);
            case "api/androidversion":
                o = version.deepCopy();
                o.addProperty("result", 1);
                // With client version 3 and seed version 5 the message reports a newer version.
                // size is the byte length of the zip built in load.
                o.addProperty("msg", i(p, "version") < n(version, "version") ? "有新版本" : "已是最新版本");
                o.addProperty("version", String.valueOf(n(version, "version")));
                o.addProperty("url", apkPath());
                o.addProperty("size", files.get("/" + apkPath()).length);
                return json(200, o);
            default:
                // null lets route fall through to files and pages.
                return null;
        }
    }

    private JsonObject newRoom(int userid) {
        JsonObject r = new JsonObject();
        r.addProperty("userid", userid);
        r.addProperty("username", name(userid));
        r.addProperty("title", name(userid) + "的直播间");
        r.addProperty("img", avatar(userid));
        r.addProperty("createtime", now());
        r.addProperty("starttime", "");
        r.addProperty("stoptime", "");
        r.addProperty("state", 0);
        r.addProperty("status", 1);
        return r;
    }

    private JsonObject live(int code) {
        // Worked example: live(1) gives index 3, live(0) index 2, and a status of 7 is clamped to
        // 3.
        return result(code, LIVE_MSG[Math.max(0, Math.min(3, code + 2))]);
    }

    private boolean onAir(int userid) {
        JsonObject r = rooms.get(userid);
        // On air means a usable room (status 1) that is started (state 1).
        return r != null && n(r, "status") == 1 && n(r, "state") == 1;
    }

    private JsonObject video(int id) {
        // Linear search; the first seed video with the id wins.
        for (JsonElement v : videos) if (n(v.getAsJsonObject(), "id") == id) return v.getAsJsonObject();
        return null;
    }

    /** The users entries for every author and addressee in the given comments. */
    private JsonArray tvUsers(JsonArray list) {
        // A sorted set lists each id once, in ascending order. A reply whose buid is 0 or missing
        // adds an entry for id 0, and unknown ids get a generated name with empty fields.
        Set<Integer> ids = new TreeSet<>();
        for (JsonElement e : list) {
            ids.add(n(e.getAsJsonObject(), "uid"));
            for (JsonElement r : arr(e.getAsJsonObject(), "replylist")) {
                ids.add(n(r.getAsJsonObject(), "uid"));
                ids.add(n(r.getAsJsonObject(), "buid"));
            }
        }
        JsonArray a = new JsonArray();
        for (int id : ids) {
            JsonObject u = users.get(id), o = new JsonObject();
            o.addProperty("member_id", id);
            o.addProperty("member_name", name(id));
            o.addProperty("member_avatar", avatar(id));
            o.addProperty("member_mobile", u == null ? "" : s(u, "mobile"));
            o.addProperty("member_truename", u == null ? "" : s(u, "truename"));
            a.add(o);
        }
        return a;
    }

    // ---------------------------------------------------------------- pages

    private String shopPage(String path, int uid) {
        // uid comes from the id cookie. Paths must match exactly; anything else gives null, which
        // route answers with 404.
        String who = users.containsKey(uid) ? name(uid) : "未登录";
        if (path.equals("/") || path.equals("/index.html"))
            return page("商城首页", "<p>" + who + "</p><a href=\"" + SHOP + "wap/tmpl/member/login.html\">登录</a> "
                    + "<a href=\"" + SHOP + "wap/qiandao.html\">签到</a> <a href=\"" + SHOP + "wap/tmpl/member/member.html\">我的</a>");
        if (path.equals("/wap/tmpl/member/login.html"))
            return page("会员登录", "<form><input name=\"username\"><input name=\"password\" type=\"password\"><button>登录</button></form>");
        if (path.equals("/wap/qiandao.html")) return page("每日签到", "<p>" + who + "</p><button>签到</button>");
        if (path.equals("/wap/tmpl/member/member.html"))
            return page("我的", "<p>" + who + "</p><p>" + (users.containsKey(uid) ? s(users.get(uid), "mobile") : "") + "</p>");
        return null;
    }

    private String apiPage(String path, Map<String, String> p) {
        int id = i(p, "id");
        if (path.equals("/mobile/buy/index")) return page("团购", "<p>今日团购</p>");
        if (path.equals("/mobile/download/index"))
            return page("下载", "<a href=\"" + API + apkPath() + "\">下载 " + s(version, "versionName") + "</a>");
        if (path.equals("/mobile/livevideo/index")) {
            StringBuilder b = new StringBuilder("<ul>");
            for (JsonObject r : rooms.values())
                if (n(r, "status") == 1) b.append("<li>").append(s(r, "title")).append(n(r, "state") == 1 ? " 直播中" : " 未开播").append("</li>");
            return page("直播", b.append("</ul>").toString());
        }
        // The room page's id is the owner's userid, the key of rooms.
        if (path.equals("/mobile/livevideo/room") && rooms.containsKey(id))
            return page(s(rooms.get(id), "title"), "<p>" + s(rooms.get(id), "username") + (onAir(id) ? " 直播中" : " 未开播") + "</p>");
        if (path.equals("/mobile/video/info") && video(id) != null) return page(s(video(id), "title"), "<p>" + s(video(id), "title") + "</p>");
        return null;
    }

    private static String page(String title, String body) {
        // Title and body are inserted as given; every page is a complete UTF-8 HTML document.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- UDP

    private void udpLoop() {
        // One 64 KiB buffer is reused, which fits any UDP payload; each packet is copied out
        // through readAll before the next receive.
        byte[] buf = new byte[65536];
        // The loop also ends when receive throws after stop() closes the socket.
        while (!udp.isClosed()) {
            DatagramPacket pk = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(pk);
            } catch (IOException e) {
                break;
            }
            try {
                // Each datagram must be one complete gzip stream holding a UTF-8 JSON object;
                // anything else is printed and dropped.
                GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(pk.getData(), 0, pk.getLength()));
                JsonObject o = new JsonParser().parse(new String(readAll(in), UTF8)).getAsJsonObject();
                synchronized (this) {
                    datagram(o, (InetSocketAddress) pk.getSocketAddress());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void datagram(JsonObject o, InetSocketAddress from) throws IOException {
        // Recorded before any check, so dropped and unknown types appear too.
        received.add(o);
        if (received.size() > 100) received.remove(0);
        // The sender is read from "senderID", else "senderId"; 0 means unknown.
        int type = n(o, "dataType"), sender = n(o, "senderID") != 0 ? n(o, "senderID") : n(o, "senderId");
        Set<Integer> to = new LinkedHashSet<>();
        if (type == 7 || type == 8) {
            int uid = type == 7 ? n(o, "uid") : n(o, "userId");
            // Logout removes only the address; pending and unconfirmed messages stay for the next
            // login.
            if (s(o, "command").contains("logout")) {
                addresses.remove(uid);
                return;
            }
            addresses.put(uid, from);
            if (type == 7) {
                JsonObject r = new JsonObject();
                r.addProperty("dataType", 2007);
                r.addProperty("command", "login");
                r.addProperty("uid", uid);
                r.addProperty("result", 1);
                send(from, r);
            }
            // Pending is cleared in both cases. For type 7 the resend list built below still holds
            // the queued ones, since every queued message was also put in unconfirmed.
            List<JsonObject> waiting = pending.remove(uid);
            if (type == 7) {
                // At a login, all this user has not confirmed goes again (held ones among them):
                // a phone that went away without a logout missed what was sent to it.
                waiting = new ArrayList<>();
                for (Map.Entry<String, JsonObject> e : unconfirmed.entrySet())
                    if (recipients.get(e.getKey()) == uid) waiting.add(e.getValue());
            }
            if (waiting != null) for (JsonObject m : waiting) send(from, m);
            return;
        } else if (type == 2000) {
            // Any datagram naming a bookmark confirms it; an unknown bookmark changes nothing.
            unconfirmed.remove(s(o, "bookmark"));
            recipients.remove(s(o, "bookmark"));
            return;
        } else if (type == 2) {
            to.add(n(o, "receiverID"));
        } else if (type == 3) {
            for (JsonElement e : arr(o, "receiverID")) to.add(e.getAsInt());
        } else if (type >= 8001 && type <= 8003) {
            to.add(n(o, "targetUserId"));
        } else if (type >= 9001 && type <= 9014) {
            int gid = n(o, "groupId");
            try {
                // "data" holds JSON as a string; if it does not parse, the datagram is dropped.
                if (gid == 0) gid = n(new JsonParser().parse(s(o, "data")).getAsJsonObject(), "gId");
            } catch (Exception e) {
                return;
            }
            if (members.containsKey(gid)) to.addAll(members.get(gid));
            // Only these three group types also reach former members.
            if ((type == 9001 || type == 9003 || type == 9004) && formerMembers.containsKey(gid)) to.addAll(formerMembers.get(gid));
        } else return;
        if (sender == 0)
            for (Map.Entry<Integer, InetSocketAddress> e : addresses.entrySet()) if (e.getValue().equals(from)) sender = e.getKey();
        to.remove(sender);
        // The sender never gets their own message, and 0, a missing receiver id, is dropped.
        to.remove(0);
        // Each recipient gets its own copy with a new bookmark. For a group {1, 2, 3} sent by 1 at
        // bookmarkSeq 4, user 2 gets bm5 and user 3 gets bm6. It is sent now if the address is
        // known, otherwise queued.
        for (int uid : to) {
            JsonObject m = o.deepCopy();
            m.addProperty("bookmark", "bm" + (++bookmarkSeq));
            unconfirmed.put(s(m, "bookmark"), m);
            recipients.put(s(m, "bookmark"), uid);
            if (addresses.containsKey(uid)) send(addresses.get(uid), m);
            else {
                if (!pending.containsKey(uid)) pending.put(uid, new ArrayList<JsonObject>());
                pending.get(uid).add(m);
            }
        }
    }

    private void send(InetSocketAddress to, JsonObject m) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        GZIPOutputStream z = new GZIPOutputStream(b);
        // The whole message goes out as one gzip datagram, the form udpLoop reads.
        z.write(gson.toJson(m).getBytes(UTF8));
        z.close();
        udp.send(new DatagramPacket(b.toByteArray(), b.size(), to));
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject ok(JsonElement data) {
        JsonObject o = result(1, "成功");
        // A null data adds no "data" key at all.
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject result(int result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        return o;
    }

    private Reply json(int code, JsonObject o) {
        return new Reply(code, "application/json; charset=utf-8", gson.toJson(o).getBytes(UTF8));
    }

    private static JsonArray page(JsonArray all, int page) {
        JsonArray a = new JsonArray();
        // Pages below 1 count as page 1. With 25 items, page 3 holds items 20 to 24 and page 4 is
        // empty.
        for (int k = (Math.max(page, 1) - 1) * PAGE; k < Math.min(all.size(), Math.max(page, 1) * PAGE); k++) a.add(all.get(k));
        return a;
    }

    /** Keeps an uploaded file in memory and returns its path (without the leading slash). */
    private String store(String dir, String name, byte[] data) {
        // Characters outside letters, digits, dot, underscore and hyphen become "_", so "my
        // photo.jpg" stored seventh under "files" gives "files/7-my_photo.jpg". A null name gives
        // "null".
        String path = dir + "/" + (++fileSeq) + "-" + String.valueOf(name).replaceAll("[^A-Za-z0-9._-]", "_");
        files.put("/" + path, data);
        return path;
    }

    private String name(int uid) {
        // Unknown uids get a generated name made from the uid, so tvUsers and request always have
        // one.
        return users.containsKey(uid) ? s(users.get(uid), "name") : "用户" + uid;
    }

    private String avatar(int uid) {
        return users.containsKey(uid) ? s(users.get(uid), "img") : "";
    }

    private static String now() {
        // Local time; a new formatter on each call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String s(JsonObject o, String k) {
        // A missing key or a JSON null gives "".
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int n(JsonObject o, String k) {
        try {
            // Missing, null or non-numeric values give 0, while a string such as "12" reads as 12.
            return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonArray arr(JsonObject o, String k) {
        // A missing or non-array value gives a new empty array that belongs to nothing, so adding
        // to it changes no stored object.
        return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static String str(Map<String, String> p, String k) {
        return p.containsKey(k) ? p.get(k) : "";
    }

    private static int i(Map<String, String> p, String k) {
        try {
            // Trims first. "", "x" and numbers outside the int range all give 0.
            return Integer.parseInt(str(p, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String type(String path) {
        String[][] types = {{".png", "image/png"}, {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"}, {".gif", "image/gif"},
                {".apk", "application/vnd.android.package-archive"}, {".amr", "audio/amr"}, {".txt", "text/plain"}};
        // The extension is matched ignoring case; any other file is sent as a plain byte stream.
        for (String[] t : types) if (path.toLowerCase().endsWith(t[0])) return t[1];
        return "application/octet-stream";
    }

    private static byte[] png(int seed) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // The hue moves by 0.27 per seed, so neighbouring uids get clearly different colours; seed
        // 0 gives hue 0.
        int rgb = Color.HSBtoRGB((seed * 0.27f) % 1f, 0.5f, 0.9f);
        // A checkerboard of 16-pixel squares, alternating the colour with white.
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? rgb : 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // Stops at the first read that returns 0 or -1.
        for (int r; (r = in.read(b)) > 0; ) out.write(b, 0, r);
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            // A pair without "=" maps its key to "". URLDecoder turns "+" into a space, and a
            // later duplicate key overwrites an earlier one.
            p.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Part> f) {
        byte[] delim = ("--" + boundary).getBytes(UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            // The headers start after the delimiter and its CRLF. Parsing stops at the last
            // delimiter, the closing one, because no delimiter follows it.
            int start = pos + delim.length + 2, next = indexOf(body, delim, start);
            if (next < 0 || start > body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, UTF8);
            // The data ends two bytes before the next delimiter, which drops the CRLF that
            // precedes it; the max keeps an empty part from giving a negative range.
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            // The name pattern needs a ";" or space before "name=", so the "name=" inside
            // "filename=" does not match.
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find() && file.find()) {
                Part part = new Part();
                part.filename = file.group(1);
                part.data = data;
                f.put(name.group(1), part);
            } else if (name.find(0)) p.put(name.group(1), new String(data, UTF8));
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int k = Math.max(from, 0); k <= a.length - b.length; k++) {
            for (int j = 0; j < b.length; j++) if (a[k + j] != b[j]) continue outer;
            return k;
        }
        return -1;
    }
}
