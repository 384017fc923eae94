// Stand-in for the app's shop server: HTTP plumbing (JSON envelope, token check, uploads, images, article pages).
package com.belravex.store.stub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class StubServer {
    static final Set<String> OPEN = Set.of("login", "loginForCode", "loginForVisitors", "sendSMSCodeNoAuth", "verifyCode",
            "createAccount", "createAccountForVisitors", "resetPwd", "systemConfig", "article", "articleById", "area",
            "keyToList", "keyToValue", "uploadFileForNoAuth", "appUpdate", "getAccessToken");
    static final Set<String> RAW = Set.of("getStoreQRCode", "getStoreQRCodeForParams", "getGoodsQRCode", "shareShopImg", "sharePosterImg");

    static { System.setProperty("java.awt.headless", "true"); }

    final HttpServer http;
    final String seed;
    Shop shop;
    final Map<String, byte[]> files = new HashMap<>();

    StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
        try (var in = StubServer.class.getResourceAsStream("/seed.json")) {
            seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        shop = new Shop(seed, url);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) throws IOException { return new StubServer(port); }
    public int port() { return http.getAddress().getPort(); }
    public String url() { return shop.url; }
    public void stop() { http.stop(0); }
    /** Back to the seeded state: tokens, codes and uploads are dropped. */
    public synchronized void reset() { shop = new Shop(seed, shop.url); files.clear(); }
    public String lastSmsCode(String phone) { return shop.sms.get(phone); }
    /** The live state (collections from seed.json as changed by the calls), for tests. */
    public JsonObject state() { return shop.db; }

    public static void main(String[] args) throws IOException {
        StubServer s = start(Integer.parseInt(args[0]));
        System.out.println("stub server on " + s.url());
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/img/")) send(ex, 200, "image/png", png(path));
            else if (path.startsWith("/files/") && files.containsKey(path)) send(ex, 200, "image/png", files.get(path));
            else if (path.startsWith("/article/")) send(ex, 200, "text/html; charset=utf-8", shop.page(path.substring(9)).getBytes(StandardCharsets.UTF_8));
            else if (path.startsWith("/api/")) api(ex, path.substring(5), body);
            else send(ex, 404, "text/plain", "not found".getBytes());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    void api(HttpExchange ex, String name, byte[] body) throws IOException {
        if (RAW.contains(name)) { send(ex, 200, "image/png", png(name + new String(body, StandardCharsets.UTF_8))); return; }
        if (name.equals("getAccessToken")) { json(ex, Shop.o("access_token", UUID.randomUUID().toString(), "expires_in", 7200)); return; }
        JsonObject me = shop.user(ex.getRequestHeaders().getFirst("token"));
        JsonObject r = Shop.o("success", false, "code", "401", "message", "登录已失效,请重新登录");
        if (me != null || OPEN.contains(name)) {
            shop.msg = "成功";
            try {
                Object data = name.startsWith("uploadFile") ? upload(ex, body) : shop.call(name, params(body), me);
                r = Shop.o("success", true, "code", "200", "message", shop.msg, "data", data);
            } catch (RuntimeException e) {
                if (!(e instanceof Shop.Fail)) e.printStackTrace();
                r = Shop.o("success", false, "code", e instanceof Shop.Fail f ? f.code : "500", "message", e instanceof Shop.Fail ? e.getMessage() : "请求参数有误");
            }
        }
        json(ex, r);
    }

    static JsonObject params(byte[] body) {
        String t = new String(body, StandardCharsets.UTF_8).trim();
        try {
            JsonElement e = t.isEmpty() ? new JsonObject() : JsonParser.parseString(t);
            if (e.isJsonObject()) return e.getAsJsonObject();
            if (e.isJsonArray()) return Shop.o("idList", e);
        } catch (JsonParseException ignored) { }
        return Shop.o("raw", t);
    }

    /** Multipart: every part with a filename is stored under /files/ and listed as an UploadEntity. */
    JsonArray upload(HttpExchange ex, byte[] body) {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct == null || !ct.contains("boundary=")) throw new Shop.Fail("请选择文件");
        String b = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        JsonArray out = new JsonArray();
        for (String part : s.split(java.util.regex.Pattern.quote(b))) {
            int h = part.indexOf("\r\n\r\n"), f = part.indexOf("filename=\"");
            if (h < 0 || f < 0 || f > h) continue;
            String fn = part.substring(f + 10, part.indexOf('"', f + 10)).replaceAll("[^\\w.-]", "_");
            String key = "/files/" + shop.nid() + "_" + fn;
            files.put(key, part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            out.add(Shop.o("etag", Integer.toHexString(key.hashCode()), "fileName", fn, "params", "", "url", shop.url + key.substring(1)));
        }
        if (out.isEmpty()) throw new Shop.Fail("请选择文件");
        return out;
    }

    /** A small generated picture whose colour depends on the name. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() | 0x404040));
        g.fillRect(0, 0, 120, 120);
        g.setColor(Color.WHITE);
        g.fillRect(30, 30, 60, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void json(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
