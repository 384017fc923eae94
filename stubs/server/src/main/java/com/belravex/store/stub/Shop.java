// Stand-in for the app's shop server: in-memory state from seed.json and one handler per endpoint.
package com.belravex.store.stub;

import com.google.gson.*;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

class Shop {
    static class Fail extends RuntimeException {
        final String code;
        Fail(String m) { this("500", m); }
        Fail(String c, String m) { super(m); code = c; }
    }

    static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Map<String, String> ORDER = Map.of("un_paid", "待付款", "un_confirm", "待确认", "un_shipped", "待发货",
            "distributed", "备货中", "un_received", "待收货", "complete", "已完成",
            "canceled_by_user", "已取消", "canceled_by_sys", "已取消", "closed", "已关闭");
    static final List<String> CANCELED = List.of("canceled_by_user", "canceled_by_sys", "closed");
    static final Map<String, String> AFTER = Map.of("1", "待审核", "2", "处理中", "3", "待退货", "4", "待收货",
            "5", "退款中", "6", "已完成", "7", "已撤销");
    static final Map<String, String> TRADE = Map.of("0", "一般贸易", "1", "保税贸易", "2", "保税直购", "3", "快件直邮");
    static final Map<String, String> DISPLAY = Map.of("not_start", "未开始", "ongoing", "进行中", "finished", "已结束",
            "not_in", "未参与", "submitted", "审核中", "passed", "已通过", "rejected", "已驳回");
    static final Map<String, String> AUDIT = Map.of("0", "审核中", "1", "审核通过", "2", "已驳回");

    final JsonObject db;
    final String url;
    final Map<String, String> sms = new java.util.concurrent.ConcurrentHashMap<>(), tokens = new java.util.concurrent.ConcurrentHashMap<>();
    String msg;

    Shop(String seed, String url) {
        this.url = url;
        seed = Pattern.compile("@D(-?\\d+)").matcher(seed).replaceAll(r -> LocalDate.now().plusDays(Integer.parseInt(r.group(1))).toString());
        db = JsonParser.parseString(seed.replace("@/", url)).getAsJsonObject();
        st("orders").forEach(o -> fill(o, o));
    }

    // ---- helpers ----
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], j(kv[i + 1]));
        return o;
    }
    static JsonElement j(Object v) {
        return v == null ? JsonNull.INSTANCE : v instanceof JsonElement e ? e : v instanceof Boolean b ? new JsonPrimitive(b)
                : v instanceof Number n ? new JsonPrimitive(n) : new JsonPrimitive(v.toString());
    }
    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
    static double d(JsonObject o, String k) {
        try { return Double.parseDouble(s(o, k)); } catch (Exception e) { return 0; }
    }
    static String m(double v) { return String.format(Locale.ROOT, "%.2f", v); }
    static boolean eq(JsonObject o, String k, String v) { return Objects.equals(s(o, k), v); }
    static boolean blank(String v) { return v == null || v.isBlank(); }
    static String need(JsonObject p, String k, String msg) {
        String v = s(p, k);
        if (blank(v)) throw new Fail(msg);
        return v.trim();
    }
    static void must(boolean ok, String msg) { if (!ok) throw new Fail(msg); }
    static String day(String t) { return t.length() > 10 ? t.substring(0, 10) : t; }
    static String now() { return LocalDateTime.now().format(F); }
    static JsonArray arr(Stream<?> s) {
        JsonArray a = new JsonArray();
        s.forEach(x -> a.add(j(x)));
        return a;
    }
    /** A request value that is a JSON array, an array's text or comma-separated text. */
    static Stream<JsonElement> list(JsonObject p, String k) {
        JsonElement e = p.get(k);
        if (e != null && e.isJsonPrimitive()) {
            String t = e.getAsString().trim();
            e = t.startsWith("[") ? JsonParser.parseString(t) : arr(Arrays.stream(t.split(",")).filter(x -> !x.isBlank()));
        }
        return e == null || !e.isJsonArray() ? Stream.empty() : StreamSupport.stream(e.getAsJsonArray().spliterator(), false);
    }
    static List<String> strs(JsonObject p, String k) {
        return list(p, k).map(x -> x.isJsonPrimitive() ? x.getAsString() : x.toString()).toList();
    }
    static Stream<JsonObject> objs(JsonObject p, String k) { return list(p, k).filter(JsonElement::isJsonObject).map(JsonElement::getAsJsonObject); }
    JsonArray a(String k) {
        if (!db.has(k)) db.add(k, new JsonArray());
        return db.getAsJsonArray(k);
    }
    JsonObject ob(String k) { return db.getAsJsonObject(k); }
    Stream<JsonObject> st(String k) { return StreamSupport.stream(a(k).spliterator(), false).map(JsonElement::getAsJsonObject); }
    JsonObject find(String k, String f, String v) { return st(k).filter(x -> eq(x, f, v)).findFirst().orElse(null); }
    JsonObject get(String k, String f, String v) {
        JsonObject x = find(k, f, v);
        if (x == null) throw new Fail("数据不存在或已删除");
        return x;
    }
    void remove(String k, Predicate<JsonObject> p) { a(k).asList().removeIf(e -> p.test(e.getAsJsonObject())); }
    String nid() {
        int n = db.get("seq").getAsInt() + 1;
        db.addProperty("seq", n);
        return String.valueOf(n);
    }
    static JsonObject page(Stream<JsonObject> items, JsonObject p) {
        List<JsonObject> l = items.toList();
        int size = Math.max(1, (int) d(p, "pageSize") == 0 ? 20 : (int) d(p, "pageSize")), cur = Math.max(1, (int) d(p, "pageCurrent"));
        return o("pageList", arr(l.stream().skip((long) (cur - 1) * size).limit(size)), "pages", (l.size() + size - 1) / size, "total", l.size());
    }
    static boolean like(String q, JsonObject x, String... keys) {
        return blank(q) || Arrays.stream(keys).anyMatch(k -> String.valueOf(s(x, k)).contains(q.trim()));
    }
    static boolean in(String v, String from, String to) {
        return v != null && (blank(from) || day(v).compareTo(day(from)) >= 0) && (blank(to) || day(v).compareTo(day(to)) <= 0);
    }
    JsonObject copy(JsonObject x, Object... kv) {
        JsonObject c = x.deepCopy();
        o(kv).entrySet().forEach(e -> c.add(e.getKey(), e.getValue()));
        return c;
    }
    String area(String code) { JsonObject a = find("areas", "areaCode", code); return a == null ? "" : s(a, "areaName"); }
    String dict(String key, String v) {
        JsonArray l = ob("dict").getAsJsonArray(key);
        return l == null ? "" : l.asList().stream().map(JsonElement::getAsJsonObject).filter(x -> eq(x, "value", v)).map(x -> s(x, "name")).findFirst().orElse("");
    }

    // ---- dispatch ----
    Object call(String n, JsonObject p, JsonObject me) {
        return switch (n) {
            case "login" -> login(p);
            case "loginForCode" -> { check(s(p, "username"), s(p, "code")); yield token(acc(s(p, "username"))); }
            case "loginForVisitors" -> token(visitor(p));
            case "createAccountForVisitors" -> { JsonObject a = visitor(p); yield o("account", s(a, "account"), "password", s(a, "password"), "phone", s(a, "phone")); }
            case "sendSMSCode", "sendSMSCodeNoAuth" -> sendCode(p, me);
            case "verifyCode" -> Optional.ofNullable(find("salesmen", "code", need(p, "inviteCode", "请输入邀请码"))).orElseThrow(() -> new Fail("邀请码无效"));
            case "createAccount" -> createAccount(p);
            case "updateAccount" -> { storeForm(p, shopOf(me), false); msg = "提交成功，请等待审核"; yield null; }
            case "resetPwd" -> { String ph = need(p, "phone", "请输入手机号"); check(ph, s(p, "securityCode")); acc(ph).addProperty("password", need(p, "password", "请输入密码")); msg = "密码已重置"; yield null; }
            case "modifyPwd" -> { must(eq(me, "phone", s(p, "phone")), "手机号与账号绑定的不一致"); check(s(p, "phone"), s(p, "securityCode")); me.addProperty("password", need(p, "password", "请输入密码")); msg = "密码已修改"; yield null; }
            case "bindPhone" -> bindPhone(me, need(p, "phone", "请输入手机号"), s(p, "securityCode"));
            case "updateBindPhone" -> { must(eq(me, "password", s(p, "password")), "登录密码错误"); yield bindPhone(me, need(p, "newPhone", "请输入新手机号"), s(p, "securityCode")); }
            case "logoff" -> { a("accounts").remove(me); tokens.values().removeIf(s(me, "id")::equals); msg = "账号已注销"; yield null; }
            case "feedback" -> { a("feedbacks").add(o("account", s(me, "account"), "message", need(p, "message", "请输入反馈内容"), "time", now())); msg = "感谢您的反馈"; yield null; }
            case "systemConfig" -> ob("config");
            case "appUpdate" -> copy(ob("update"), "os", s(p, "os"));
            case "article" -> { String id = need(p, "identify", "缺少identify"); yield get("articles", "identify", id.startsWith("about_") ? "about" : id); }
            case "articleById" -> article(need(p, "id", "缺少id"));
            case "area" -> arr(st("areas").filter(x -> eq(x, "parentCode", s(p, "atpid"))));
            case "keyToList" -> Optional.ofNullable(ob("dict").get(String.valueOf(s(p, "parentCode")))).orElse(new JsonArray());
            case "keyToValue" -> Optional.ofNullable(ob("identify").get(need(p, "identify", "缺少identify"))).orElseThrow(() -> new Fail("未配置"));
            // goods
            case "home" -> home();
            case "category" -> arr(st("categories").map(c -> copy(c, "children", null, "goodsTypeAttributeVOList", new JsonArray(), "goodsTypeBrandVOList", new JsonArray(), "pidUrl", "")));
            case "categoryForChild" -> categoryChild(need(p, "firstTypeId", "缺少firstTypeId"));
            case "shelfCategory" -> a("categories");
            case "goodsListForType" -> goodsPage(p, false, g -> g.get("goodsTypeId").getAsString().startsWith(String.valueOf(Optional.ofNullable(s(p, "goodsTypeId")).orElse(""))));
            case "goodsListForAdvert" -> goodsPage(p, false, g -> advertMatch(g, s(p, "advertJumpType"), s(p, "advertJumpResource")));
            case "goodsListForBrand" -> goodsPage(p, false, g -> eq(g, "goodsBrandCode", s(p, "goodsBrandCode")));
            case "goodsListForCurrency" -> goodsPage(p, true, g -> blank(s(p, "goodsBrandCode")) || eq(g, "goodsBrandCode", s(p, "goodsBrandCode")));
            case "goodsListForCoupon" -> goodsPage(p, false, g -> suits(get("coupons", "id", s(p, "bonusId")), g));
            case "goodsListForVStore" -> goodsPage(p, true, g -> g.get("isOnShelf").getAsBoolean());
            case "goodsListForPlatform" -> goodsPage(p, true, g -> blank(s(p, "onSelfStatus")) || g.get("isOnShelf").getAsBoolean() == "1".equals(s(p, "onSelfStatus")));
            case "goodsDetail", "goodsDetailForStore" -> detail(goods(s(p, "goodsCodeSale")));
            case "goodsChoose" -> attr(goods(s(p, "goodsCodeSale")));
            case "commentList" -> page(st("comments").filter(c -> eq(c, "goodsCodeSale", s(p, "goodsCodeSale"))).map(this::comment), p);
            case "brandList" -> page(st("brands").map(b -> copy(b, "brandArticleMaterialVO", Optional.ofNullable(brandMaterial(s(b, "goodsBrandCode")))
                    .map(x -> o("content", s(x, "content"), "id", s(x, "id"), "imageList", x.get("images"), "title", s(x, "title"))).orElse(null))), p);
            case "brandInfo" -> { JsonObject b = get("brands", "goodsBrandCode", s(p, "goodsBrandCode")); JsonObject x = brandMaterial(s(b, "goodsBrandCode")); yield copy(b, "brandArticleMaterialVO", x == null ? null : material(x)); }
            case "isFavorite" -> find("collects", "goodsCodeSale", s(p, "goodsCodeSale")) != null;
            case "collectGoods" -> { goods(s(p, "goodsCodeSale")); must(find("collects", "goodsCodeSale", s(p, "goodsCodeSale")) == null, "已收藏"); a("collects").add(o("id", nid(), "goodsCodeSale", s(p, "goodsCodeSale"))); msg = "收藏成功"; yield null; }
            case "cancelCollect" -> { remove("collects", c -> eq(c, "goodsCodeSale", s(p, "goodsCodeSale"))); msg = "已取消收藏"; yield null; }
            case "collectList" -> page(st("collects").map(this::collect), p);
            case "collectDelete" -> { List<String> ids = strs(p, "idList"); must(!ids.isEmpty(), "请选择商品"); remove("collects", c -> ids.contains(s(c, "id"))); msg = "删除成功"; yield null; }
            case "materialCategory" -> a("materialTypes");
            case "materialList" -> page(st("materials").filter(x -> Stream.of("type", "goodsBrandCode", "goodsCodeSale").allMatch(k -> blank(s(p, k)) || eq(x, k, s(p, k)))
                    && like(s(p, "queryObj"), x, "title", "content")).map(this::material), p);
            case "materialDownload", "materialShare" -> { JsonObject x = get("materials", "id", s(p, "id")); x.addProperty(n.endsWith("Share") ? "isShare" : "isDownload", true); x.addProperty("getUserNum", x.get("getUserNum").getAsInt() + 1); yield null; }
            case "controlGoods" -> page(st("controls").map(this::control), p);
            case "controlGoodsDetail" -> control(get("controls", "code", s(p, "controlCode")));
            case "controlRequest" -> controlRequest(p, me);
            case "couponForGoodsDetail" -> arr(st("coupons").filter(c -> eq(c, "sender", "PLATFORM") && live(c) && suits(c, goods(s(p, "goodsCodeSale"))))
                    .map(c -> copy(c, "isReceive", find("myCoupons", "bonusId", s(c, "id")) != null)));
            case "goodsDetailForDiscount" -> arr(st("discounts").filter(x -> live(x) && suits(x, goods(s(p, "goodsCodeSale")))).map(this::discount));
            case "activeInfo" -> { JsonObject x = get("actives", "activityKey", s(p, "activityKey")); yield copy(x, "goodsName", s(goods(s(x, "goodsCodeSale")), "goodsNameSale")); }
            // store goods
            case "shelfOn", "shelfOff", "recommend", "cancelRecommend" -> flag(p, n.contains("helf") ? "isOnShelf" : "isRecommend", n.equals("shelfOn") || n.equals("recommend"));
            case "batchChangePrice" -> { JsonObject r = new JsonObject(); strs(p, "goodsCodeSaleList").forEach(c -> r.add(c, income(goods(c), s(p, "type"), d(p, "value")))); msg = "改价成功"; yield o("changePriceResult", r); }
            case "singleChangeInfo", "fixChangeInfo" -> change(goods(s(p, "goodsCodeSale")), n.startsWith("fix"));
            case "singleChangeCalc", "singleChange" -> singleChange(goods(s(p, "goodsCodeSale")), d(p, "value"), n.endsWith("Change"));
            case "fixChangeCalc" -> change(fixed(goods(s(p, "goodsCodeSale")).deepCopy(), objs(p, "changePriceDTOList")), true);
            case "fixChange" -> { JsonObject r = new JsonObject(); objs(p, "fixedChangeDTOList").toList().stream().map(x -> s(x, "goodsCodeSale")).distinct()
                    .forEach(c -> r.add(c, sale(fixed(goods(c), objs(p, "fixedChangeDTOList").filter(x -> eq(x, "goodsCodeSale", c)))))); msg = "改价成功"; yield o("changePriceResult", r); }
            case "shelfForGoodsTrade" -> arr(shelfGoods(p).map(g -> s(g, "tradeType")).distinct().map(t -> o("code", t, "name", TRADE.get(t))));
            case "shelfForGoodsBrand" -> arr(shelfGoods(p).filter(g -> strs(p, "tradeTypes").isEmpty() || strs(p, "tradeTypes").contains(s(g, "tradeType")))
                    .map(g -> s(g, "goodsBrandCode")).distinct().map(b -> get("brands", "goodsBrandCode", b)).map(b -> o("goodsBrandCode", s(b, "goodsBrandCode"), "goodsBrandName", s(b, "goodsBrandName"))));
            case "shelfUpDown" -> shelfUpDown(p);
            case "shelfLog" -> page(st("shelfLog").sorted(Comparator.comparing((JsonObject x) -> s(x, "operatorTime")).reversed()), p);
            // store
            case "storeInfo" -> o("account", s(me, "account"), "phone", s(me, "phone"), "name", s(me, "name"), "shopVO", shopOf(me));
            case "updateStoreName" -> { msg = "已提交修改申请"; yield null; }
            case "vInfo" -> ob("vstore");
            case "vInfoUpdate" -> { Stream.of("briefIntroduction", "headUrl", "name", "phone", "wxQrCode").filter(p::has).forEach(k -> ob("vstore").add(k, p.get(k))); msg = "保存成功"; yield null; }
            case "vTodayInfo" -> today();
            case "vUserCount" -> o("userCount", a("members").size(), "userDayUpCount", st("members").filter(x -> isToday(s(x, "registerTimeStr"))).count());
            case "vUserList" -> page(st("members").filter(x -> like(s(p, "queryObj"), x, "nickname", "phone")).map(x -> copy(x, "userName", s(x, "nickname"))), p);
            case "staffList" -> page(st("accounts").filter(x -> List.of("3", "4").contains(s(x, "shopMemberType")) && like(s(p, "queryObj"), x, "name", "account", "phone")).map(this::staff), p);
            case "staffAppend" -> staffSave(null, p);
            case "staffUpdate" -> staffSave(get("accounts", "id", s(p, "id")), p);
            case "staffUpdateStatus" -> { JsonObject a = get("accounts", "id", s(p, "id")); a.addProperty("status", s(p, "status")); if (!"1".equals(s(p, "status"))) tokens.values().removeIf(s(a, "id")::equals); msg = "修改成功"; yield null; }
            case "createStoreInfo" -> ob("storeInfo");
            case "addCreateStoreInfo" -> { JsonObject x = ob("storeInfo"); for (String k : List.of("authImageList", "chestImageList", "chestSiteImageList")) { must(list(p, k).findAny().isPresent(), "请上传全部图片"); x.add(k, arr(list(p, k))); } x.addProperty("status", "1"); msg = "提交成功"; yield null; }
            // members
            case "memberList" -> page(members(p), p);
            case "memberInfo" -> member(get("members", "id", s(p, "id")));
            case "memberRemark" -> { get("members", "id", s(p, "id")).addProperty("storeRemark", String.valueOf(s(p, "storeRemark"))); msg = "保存成功"; yield null; }
            case "memberToday" -> o("increaseNum", st("members").filter(x -> isToday(s(x, "registerTimeStr"))).count(), "visitNum", st("members").filter(x -> isToday(s(x, "latelyVisitTimeStr"))).count(),
                    "orderUserNum", paid().filter(x -> isToday(s(x, "createTime"))).map(x -> s(x, "ownerUserId")).distinct().count());
            case "memberHistory" -> memberHistory(p);
            case "memberGoods" -> arr(buyers(paid()).entrySet().stream().map(e -> o("buyerNum", e.getValue().size(), "goodsCodeSale", e.getKey(), "goodsImg", s(goods(e.getKey()), "goodsSalePictureUrl"), "goodsName", s(goods(e.getKey()), "goodsNameSale"))));
            case "memberBuyGoods" -> memberBuyGoods(s(p, "ownerUserId"));
            case "memberBuyOrder" -> arr(paid().filter(x -> eq(x, "ownerUserId", s(p, "ownerUserId"))).flatMap(x -> lines(x).map(l -> o("buySpecCount", s(l, "specQty"), "goodsCodeSale", s(l, "goodsCodeSale"),
                    "goodsImg", s(l, "thumbImgUrl"), "goodsName", s(l, "goodsNameSale"), "orderCreateTimeStr", s(x, "createTime"), "orderSn", s(x, "orderSn"), "payAmount", s(l, "goodsAmount")))));
            // addresses
            case "addressList" -> page(st("addresses").map(this::address), p);
            case "getDefaultAddress" -> st("addresses").filter(x -> eq(x, "isDefault", "1")).findFirst().or(() -> st("addresses").findFirst()).map(this::address).orElse(null);
            case "addAddress", "updateAddress" -> saveAddress(p, n.startsWith("add"));
            case "deleteAddress" -> { get("addresses", "id", s(p, "id")); remove("addresses", x -> eq(x, "id", s(p, "id"))); msg = "删除成功"; yield null; }
            case "setDefaultAddress" -> { JsonObject x = get("addresses", "id", s(p, "id")); st("addresses").forEach(y -> y.addProperty("isDefault", y == x ? "1" : "0")); msg = "设置成功"; yield null; }
            // orders
            case "preOrder" -> { JsonObject f = fee(p); stock(f, false); yield o("goodsList", f.get("lines"), "isShareBuy", s(p, "isShareBuy"), "tmpActivityName", ""); }
            case "calcOrderFee" -> { JsonObject f = fee(p); f.remove("lines"); yield f; }
            case "providerCode", "logisticsCompany" -> a("companies");
            case "payCouponList" -> payCoupons(p);
            case "payDiscountList" -> { JsonObject f = fee(p); yield arr(st("discounts").filter(x -> usable(x, f)).map(x -> o("amount", m(d(x, "reduce")), "desc", s(discount(x), "activityRuleDesc"), "id", s(x, "id")))); }
            case "createOrder" -> createOrder(p, me);
            case "orderList" -> page(orders("0", p).map(this::order), p);
            case "vOrderList" -> page(orders("1", p).filter(x -> Stream.of("2", "1").anyMatch(t -> eq(me, "shopMemberType", t)) || eq(x, "promotionUserId", s(me, "id")))
                    .filter(x -> blank(s(p, "keywords")) || like(s(p, "keywords"), x, "orderSn", "consignee", "buyerName") || lines(x).anyMatch(l -> like(s(p, "keywords"), l, "goodsNameSale"))).map(this::order), p);
            case "orderDetail" -> order(ord(p));
            case "orderCancel" -> cancelOrder(ord(p));
            case "orderConfirm" -> { JsonObject x = ord(p); must(eq(x, "orderStatus", "un_received"), "当前订单不可确认收货"); status(x, "complete"); msg = "已确认收货"; yield null; }
            case "payWay" -> { JsonObject x = ord(p); must(eq(x, "orderStatus", "un_paid"), "订单不是待付款状态"); yield o("askPayUrl", url + "pay/" + s(x, "orderSn"), "transactionNo", "T" + s(x, "orderSn"), "paymentListVO", arr(Stream.of(
                    o("alias", "weChatApp", "name", "微信支付", "id", "1", "extraJson", wxPay(x)), o("alias", "aliPay", "name", "支付宝", "id", "2", "extraJson", aliPay(x)), o("alias", "OFFLINE", "name", "线下转账", "id", "3", "extraJson", "{}")))); }
            case "payConfirm" -> { JsonObject x = ord(p); must(eq(x, "orderStatus", "un_paid"), "订单不是待付款状态"); x.addProperty("payTime", now()); status(x, "OFFLINE".equals(s(p, "alias")) ? "un_confirm" : "un_shipped"); msg = "支付已提交"; yield null; }
            case "uploadPayCert" -> { JsonObject x = ord(p); must(eq(x, "orderStatus", "un_confirm"), "订单不是待确认状态"); x.addProperty("payVoucher", need(p, "payVoucher", "请上传支付凭证")); msg = "凭证已提交，等待平台确认"; yield null; }
            case "storeOrderCount" -> { Map<String, Long> c = new HashMap<>(); orders("0", new JsonObject()).forEach(x -> c.merge(s(x, "orderStatus"), 1L, Long::sum));
                yield o("waitPayCount", c.getOrDefault("un_paid", 0L), "waitEndCount", c.getOrDefault("un_confirm", 0L), "waitSendCount", c.getOrDefault("un_shipped", 0L) + c.getOrDefault("distributed", 0L),
                        "waitReceiveCount", c.getOrDefault("un_received", 0L), "haveFinishedCount", c.getOrDefault("complete", 0L), "afterSaleCount", st("afterSales").filter(x -> "12345".contains(s(x, "status"))).count()); }
            case "logisticsTotal", "logistics" -> { JsonObject x = ord(p); JsonArray t = tracks(x); yield blank(s(x, "trackNo")) ? new JsonArray() : arr(Stream.of(o("displayName", ORDER.get(s(x, "orderStatus")),
                    "description", s(t.get(0).getAsJsonObject(), "content"), "logTime", s(t.get(0).getAsJsonObject(), "time"), "logisticsSummaryList", arr(Stream.of(o("providerName", s(find("companies", "providerCode", s(x, "shippingProviderCode")), "providerName"),
                    "trackNo", s(x, "trackNo"), "providerCode", s(x, "shippingProviderCode"))))))); }
            case "logisticsDetail" -> tracks(Optional.ofNullable(find("orders", "trackNo", s(p, "trackNo"))).orElseThrow(() -> new Fail("暂无物流信息")));
            case "traceability" -> arr(lines(ord(p)).map(l -> o("goodsName", s(l, "goodsNameSale"), "customsCode", "CUS" + s(l, "goodsCode"), "clearanceNo", "CL" + s(ord(p), "orderSn"), "declarationImages", arr(Stream.of(url + "img/declare.png")))));
            case "orderComment" -> { JsonObject x = get("orders", "orderSn", s(p, "orderNo")); must(eq(x, "orderStatus", "complete"), "订单完成后才能评价");
                a("comments").add(o("id", nid(), "goodsCodeSale", need(p, "goodsCodeSale", "缺少商品"), "commentName", s(me, "name"), "commentHeadImg", s(ob("vstore"), "headUrl"), "content", need(p, "content", "请输入评价内容"), "createTime", now(), "pics", arr(objs(p, "pictureList").map(c -> s(c, "url")))));
                msg = "评价成功"; yield null; }
            // after-sale
            case "orderAfterRequest" -> afterRequest(get("orders", "orderSn", s(p, "orderSn")));
            case "applyOrderAfter" -> applyAfter(p);
            case "orderAfterSale", "vOrderAfterSale" -> page(st("afterSales").filter(x -> eq(find("orders", "orderSn", s(x, "orderSubNo")), "isShareBuy", n.startsWith("v") ? "1" : "0")).sorted(byTime().reversed()).map(this::after), p);
            case "orderAfterDetail", "orderAfterStoreDetail" -> after(bill(p));
            case "cancelAfter" -> { JsonObject x = bill(p); must("12".contains(s(x, "status")), "当前状态不可撤销"); x.addProperty("status", "7"); msg = "已撤销申请"; yield null; }
            case "sendLogisticsInfo" -> { JsonObject x = bill(p); must(eq(x, "status", "3"), "当前状态无需填写物流");
                for (String k : List.of("returnGoodsLogisticsCompany", "returnGoodsWaybill")) x.addProperty(k, need(p, k, "请填写物流信息"));
                x.addProperty("returnGoodsFreight", String.valueOf(s(p, "returnGoodsFreight"))); x.addProperty("returnGoodsWaybillPicPath", s(p, "returnGoodsWaybillPicPath")); x.addProperty("status", "4"); msg = "提交成功"; yield null; }
            // earnings
            case "earningInfo" -> { JsonObject b = ob("bank"); yield o("balanceUsable", m(d(db, "balance")), "bankCardNumber", s(b, "bankCardNumber"), "bankName", s(b, "bankName"),
                    "earningRecorded", m(st("flows").filter(x -> eq(x, "type", "ORDER")).mapToDouble(x -> d(x, "amount")).sum()), "earningUnrecorded", m(unrecorded().mapToDouble(x -> d(x, "earning")).sum())); }
            case "earningFlowList" -> { JsonObject r = page(st("flows").filter(x -> (blank(s(p, "type")) || eq(x, "type", s(p, "type"))) && (blank(s(p, "month")) || s(x, "createTime").startsWith(s(p, "month"))))
                    .sorted(byTime().reversed()), p); r.add("types", arr(Stream.of(o("name", "全部", "value", ""), o("name", "订单收益", "value", "ORDER"), o("name", "提现", "value", "WITHDRAW")))); yield r; }
            case "earningUnRecord" -> page(unrecorded().map(x -> o("createTime", s(x, "createTime"), "orderSn", s(x, "orderSn"), "orderStatusDesc", ORDER.get(s(x, "orderStatus")), "fee", s(x, "earning"), "sourceTypeDesc", "分享订单", "comment", "确认收货后入账")), p);
            case "earningHistory" -> page(st("withdraws").sorted(byTime().reversed()), p);
            case "checkEarnings" -> { String c = bankCheck(); if (c != null) throw new Fail(c, c.equals("-39") ? "委托收款函被驳回" : c.equals("-40") ? "请上传委托收款函" : "委托收款函审核中"); yield null; }
            case "earningWithdraw" -> withdraw(d(p, "amount"));
            case "bankInfo" -> ob("bank");
            case "addBank", "updateBankInfo" -> saveBank(p, me);
            case "getAuditHistoryList" -> page(st("audits").sorted(byTime().reversed()).map(x -> copy(x, "statusName", AUDIT.get(s(x, "status")))), p);
            case "getAuditLetter" -> st("audits").max(byTime()).map(x -> copy(x, "statusName", AUDIT.get(s(x, "status")))).orElse(null);
            case "saveAuditLetter" -> { a("audits").add(o("id", nid(), "authorizedLetter", need(p, "authorizedLetter", "请上传委托收款函"), "createTime", now(), "message", "", "status", "0")); msg = "提交成功，请等待审核"; yield null; }
            // content & messages
            case "managementList" -> page(st("trains").filter(x -> (blank(s(p, "categoryCode")) || eq(x, "categoryCode", s(p, "categoryCode"))) && like(s(p, "name"), x, "name")).sorted(byTime().reversed()), p);
            case "managementInfo" -> article(String.valueOf(s(p, "id")));
            case "trainList" -> arr(ob("dict").getAsJsonArray("contentType").asList().stream().map(JsonElement::getAsJsonObject)
                    .map(c -> copy(c, "list", arr(st("trains").filter(x -> eq(x, "categoryCode", s(c, "value"))).limit(4)))));
            case "notifyList" -> page(st("notices").filter(x -> blank(s(p, "showType")) || eq(x, "showType", s(p, "showType"))).sorted(Comparator.comparing((JsonObject x) -> s(x, "pushTime")).reversed()), p);
            case "notifyInfo" -> { JsonObject x = get("notices", "pushId", s(p, "pushId")); x.addProperty("isRead", true); yield x; }
            case "notifyDelete" -> { get("notices", "pushId", s(p, "pushId")); remove("notices", x -> eq(x, "pushId", s(p, "pushId"))); msg = "删除成功"; yield null; }
            case "messageRead" -> { st("notices").forEach(x -> x.addProperty("isRead", true)); msg = "已全部标记为已读"; yield null; }
            case "unReadMsgCount" -> st("notices").filter(x -> !x.get("isRead").getAsBoolean()).count();
            // marketing
            case "couponList" -> page(st("myCoupons").map(this::myCoupon).filter(x -> blank(s(p, "status")) || eq(x, "status", s(p, "status"))), p);
            case "getGoodsCoupon" -> { List<String> ids = strs(p, "bonusIdList"); must(!ids.isEmpty(), "请选择优惠券"); ids.forEach(this::receive); msg = "领取成功"; yield null; }
            case "couponGet" -> { JsonObject c = find("codes", "code", need(p, "code", "请输入兑换码")); must(c != null, "兑换码无效"); must(eq(c, "status", "UN_CHANGE"), "兑换码已被使用");
                c.addProperty("status", "UN_USE"); a("myCoupons").add(o("bonusUseId", "U" + nid(), "bonusId", s(c, "bonusId"), "status", "UN_USE", "code", s(c, "code"))); msg = "兑换成功"; yield null; }
            case "couponConvertList" -> page(st("codes").filter(c -> eq(c, "bonusId", s(p, "bonusId")) && (blank(s(p, "status")) || eq(c, "status", s(p, "status")))), p);
            case "couponManagerList" -> page(st("coupons").filter(c -> eq(c, "sender", "STORE")).map(this::coupon).filter(c -> blank(s(p, "searchStatus")) || eq(c, "status", s(p, "searchStatus"))), p);
            case "couponStart", "couponStop" -> { JsonObject c = get("coupons", "id", s(p, "bonusId")); must(!eq(coupon(c), "status", "EXPIRED"), "优惠券已过期"); c.addProperty("isEnabled", n.endsWith("Start")); msg = "操作成功"; yield null; }
            case "couponDetail" -> coupon(get("coupons", "id", s(p, "bonusId")));
            case "couponDetailGoods" -> { JsonObject c = get("coupons", "id", s(p, "bonusId")); yield page(st("goods").filter(g -> suits(c, g)).map(g -> item(g, true)), p); }
            case "couponAppend" -> couponAppend(p);
            case "discountList" -> page(st("discounts").filter(x -> eq(x, "sender", "STORE")).map(this::discount).filter(x -> blank(s(p, "searchStatus")) || eq(x, "status", s(p, "searchStatus"))), p);
            case "discountStart", "discountStop" -> { JsonObject x = get("discounts", "id", s(p, "id")); must(!eq(discount(x), "status", "EXPIRED"), "活动已结束"); x.addProperty("isEnabled", n.endsWith("Start")); msg = "操作成功"; yield null; }
            case "discountDetail" -> discount(get("discounts", "id", s(p, "id")));
            case "discountDetailGoods" -> { JsonObject x = get("discounts", "id", s(p, "discountActivityId")); yield page(st("goods").filter(g -> suits(x, g)).map(g -> copy(item(g, true), "discountActivityId", s(x, "id"))), p); }
            case "discountSave" -> discountSave(p);
            case "displayList" -> page(st("displays").map(this::display), p);
            case "displayDetail" -> display(get("displays", "id", s(p, "id")));
            case "displayApply" -> { JsonObject x = get("displays", "id", s(p, "id")); must(eq(display(x), "status", "ongoing"), "活动不在进行中"); must(!eq(x, "participateStatus", "passed"), "已通过审核");
                x.addProperty("displayImages", need(p, "displayImages", "请上传陈列照片")); x.addProperty("participateStatus", "submitted"); x.addProperty("applyId", nid()); msg = "提交成功，请等待审核"; yield null; }
            case "liveList" -> page(st("lives"), p);
            case "liveApplyList" -> page(st("lives").filter(x -> eq(x, "applyStatus", "1")), p);
            case "liveDetail" -> get("lives", "roomCode", s(p, "roomCode"));
            case "liveApply", "liveCancel" -> { JsonObject x = get("lives", "roomCode", s(p, "roomCode")); boolean ap = n.endsWith("Apply");
                must(eq(x, "applyStatus", ap ? "3" : "1"), ap ? "当前直播不可报名" : "当前直播不可取消报名"); x.addProperty("applyStatus", ap ? "1" : "3"); msg = ap ? "报名成功" : "已取消报名"; yield null; }
            // real-name records
            case "idCardList" -> page(st("idCards"), p);
            case "idCardInfo" -> get("idCards", "id", s(p, "id"));
            case "idCardAdd", "idCardModify" -> saveIdCard(p, n.endsWith("Add"));
            case "idCardDel" -> { get("idCards", "id", s(p, "id")); remove("idCards", x -> eq(x, "id", s(p, "id"))); msg = "删除成功"; yield null; }
            case "idCardDefault" -> { JsonObject x = get("idCards", "id", s(p, "id")); st("idCards").forEach(y -> y.addProperty("isDefault", y == x ? "1" : "0")); msg = "设置成功"; yield null; }
            default -> throw new Fail("404", "未知接口 " + n);
        };
    }

    // ---- accounts ----
    JsonObject user(String token) { return token == null ? null : find("accounts", "id", tokens.get(token)); }
    JsonObject acc(String phone) { return Optional.ofNullable(find("accounts", "phone", phone)).orElseThrow(() -> new Fail("该手机号未绑定账号")); }
    JsonObject shopOf(JsonObject me) { return me.has("shop") ? me.getAsJsonObject("shop") : ob("shop"); }

    JsonObject login(JsonObject p) {
        String u = need(p, "username", "请输入帐号"), pw = need(p, "password", "请输入登录密码");
        JsonObject a = st("accounts").filter(x -> eq(x, "account", u) || eq(x, "phone", u)).findFirst().orElseThrow(() -> new Fail("账号不存在"));
        must(pw.equals(s(a, "password")), "密码错误");
        return token(a);
    }

    JsonObject token(JsonObject a) {
        must(!eq(a, "status", "0"), "账号已停用");
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, s(a, "id"));
        msg = "登录成功";
        return o("shopMemberType", s(a, "shopMemberType"), "token", t, "username", s(a, "account"));
    }

    void check(String phone, String code) {
        must(!blank(code) && code.equals(sms.get(phone)), "验证码错误");
        sms.remove(phone);
    }

    Object sendCode(JsonObject p, JsonObject me) {
        String ph = need(p, "phone", "请输入手机号"), use = String.valueOf(s(p, "use")), tag = String.valueOf(s(p, "tag"));
        must(ph.matches("1\\d{10}"), "请输入正确的手机号");
        boolean used = find("accounts", "phone", ph) != null;
        if (use.equals("login") || use.equals("revert") || tag.equals("password")) must(used, "该手机号未注册");
        if (use.equals("bind") || use.equals("update") && tag.equals("phone")) must(!used, "该手机号已被绑定");
        if (tag.equals("password")) must(eq(me, "phone", ph), "请输入当前账号绑定的手机号");
        String c = String.format("%06d", new Random().nextInt(1000000));
        sms.put(ph, c);
        System.out.println("SMS code for " + ph + ": " + c);
        msg = "验证码已发送";
        return null;
    }

    Object bindPhone(JsonObject me, String phone, String code) {
        JsonObject other = find("accounts", "phone", phone);
        must(other == null || other == me, "该手机号已被绑定");
        check(phone, code);
        me.addProperty("phone", phone);
        msg = "绑定成功";
        return null;
    }

    JsonObject visitor(JsonObject p) {
        String ph = need(p, "phone", "请输入手机号");
        check(ph, s(p, "code"));
        JsonObject a = find("accounts", "phone", ph);
        if (a == null) a("accounts").add(a = o("id", nid(), "account", "u" + ph, "password", ph.substring(5), "phone", ph, "shopMemberType", "1", "name", "访客" + ph.substring(7), "status", "1"));
        return a;
    }

    Object createAccount(JsonObject p) {
        JsonObject ph = p.has("phone") && p.get("phone").isJsonObject() ? p.getAsJsonObject("phone") : new JsonObject();
        String phone = need(ph, "phone", "请绑定手机号");
        must(find("accounts", "phone", phone) == null, "该手机号已被绑定");
        JsonObject shop = o("id", nid(), "code", "S" + db.get("seq"));
        storeForm(p, shop, true);
        String acc = "dl" + db.get("seq"), pw = String.format("%06d", new Random().nextInt(1000000));
        a("accounts").add(o("id", nid(), "account", acc, "password", pw, "phone", phone, "shopMemberType", "2", "name", s(p, "contactUser"), "type", "2", "typeName", "店长", "status", "1", "shop", shop));
        msg = "提交成功，请等待审核";
        return o("account", acc, "password", pw, "phone", phone);
    }

    /** Registration form of a store (CreateAccount, UpdateAccount): checks, copies and names the fields. */
    void storeForm(JsonObject p, JsonObject shop, boolean mustCode) {
        for (String k : List.of("name", "corporateName", "corporateIdentityCard", "businessLicenseName", "businessLicenseCode", "province", "municipality", "district",
                "address", "contactUser", "contactPhone", "type", "attribute", "businessLicense", "idCardFront", "idCardReverse"))
            shop.addProperty(k, need(p, k, "请完善门店信息: " + k));
        JsonObject ph = p.has("phone") && p.get("phone").isJsonObject() ? p.getAsJsonObject("phone") : new JsonObject();
        if (mustCode || !blank(s(ph, "securityCode"))) check(s(ph, "phone"), s(ph, "securityCode"));
        JsonObject bank = p.has("bankDTO") && p.get("bankDTO").isJsonObject() ? p.getAsJsonObject("bankDTO").deepCopy() : new JsonObject();
        String rt = need(bank, "remitType", "请选择银行账户类型");
        if (rt.equals("2")) for (String k : List.of("accountName", "bankName", "depositBank", "bankCardNumber")) need(bank, k, "请完善银行账户信息");
        bank.addProperty("remitTypeName", dict("remit_type", rt));
        bank.addProperty("isNetSign", 0);
        shop.add("bank", bank);
        if (!blank(s(p, "salesmanCode"))) shop.addProperty("salesmanCode", s(p, "salesmanCode"));
        for (String k : List.of("province", "municipality", "district")) shop.addProperty(k + "Name", area(s(shop, k)));
        shop.addProperty("typeName", dict("store_type", s(shop, "type")));
        shop.addProperty("attributeName", dict("store_attribute", s(shop, "attribute")));
        shop.addProperty("verifyStatus", "1");
    }

    JsonObject staff(JsonObject a) {
        double sum = st("orders").filter(x -> eq(x, "promotionUserId", s(a, "id")) && eq(x, "orderStatus", "complete")).mapToDouble(x -> d(x, "payAmount")).sum() * d(a, "royaltyRate") / 100;
        return copy(a, "password", null, "shop", null, "royaltySum", m(sum), "royaltyType", "1", "royaltyTypeName", "按订单金额", "raisePriceRate", "0");
    }

    Object staffSave(JsonObject a, JsonObject p) {
        String name = need(p, "name", "请输入员工姓名"), rate = need(p, "royaltyRate", "请输入提成比例");
        must(d(p, "royaltyRate") >= 0 && d(p, "royaltyRate") <= 100, "提成比例应在0-100之间");
        if (a == null) {
            a("accounts").add(a = o("id", nid(), "account", "staff" + db.get("seq"), "phone", "", "status", "1", "password", need(p, "password", "请输入登录密码")));
            a.addProperty("shopMemberType", String.valueOf(Optional.ofNullable(s(p, "type")).orElse("4")));
        } else if (!blank(s(p, "password"))) a.addProperty("password", s(p, "password"));
        a.addProperty("name", name);
        a.addProperty("royaltyRate", rate);
        a.addProperty("type", s(a, "shopMemberType"));
        a.addProperty("typeName", eq(a, "type", "3") ? "导购" : "店员");
        msg = "保存成功";
        return null;
    }

    // ---- goods ----
    JsonObject goods(String code) { return get("goods", "goodsCodeSale", code); }

    /** Prices of one pack of q units: {price without tax, tax, price with tax, store profit}; store=false gives the store's purchase price. */
    static double[] pack(JsonObject g, int q, boolean store) {
        double r = d(g, "taxRate"), cost = d(g, "cost") * q;
        JsonElement fx = g.has("fixed") ? g.getAsJsonObject("fixed").get(String.valueOf(q)) : null;
        double sale = fx != null ? fx.getAsDouble() / (1 + r) : (d(g, "price") + d(g, "markup")) * q, base = store ? sale : cost;
        return new double[]{base, base * r, base * (1 + r), sale - cost};
    }

    int stock(JsonObject g) { return g.getAsJsonArray("batches").asList().stream().mapToInt(b -> b.getAsJsonObject().get("availableQuantity").getAsInt()).sum(); }

    JsonObject item(JsonObject g, boolean store) {
        double[] v = pack(g, 1, store);
        JsonObject c = controlState(g);
        JsonObject i = copy(g, "salePrice", m(v[0]), "taxes", m(v[1]), "showSaleTaxesPrice", m(v[2]), "profit", m(v[3]), "platformPrice", m(d(g, "price") * (1 + d(g, "taxRate"))),
                "isChangePrice", g.has("changePriceType"), "changePriceType", Objects.toString(s(g, "changePriceType"), ""), "reduceLabel", st("discounts").filter(x -> live(x) && suits(x, g)).findFirst().map(x -> s(discount(x), "activityRuleDesc")).orElse(""),
                "batches", null, "packs", null, "cost", null, "goodsSaleDescribeContent", null);
        c.entrySet().forEach(e -> i.add(e.getKey(), e.getValue()));
        return i;
    }

    JsonObject goodsPage(JsonObject p, boolean store, Predicate<JsonObject> f) {
        Comparator<JsonObject> c = Comparator.comparingInt(g -> g.get("saleNumber").getAsInt());
        Stream<JsonObject> l = st("goods").filter(f).filter(g -> (blank(s(p, "tradeType")) || eq(g, "tradeType", s(p, "tradeType"))) && like(s(p, "search"), g, "goodsNameSale", "goodsCodeSale"));
        if (!blank(s(p, "orderField"))) l = l.sorted("DESC".equalsIgnoreCase(s(p, "orderType")) ? c.reversed() : c);
        return page(l.map(g -> item(g, store)), p);
    }

    boolean advertMatch(JsonObject g, String type, String res) {
        return switch (String.valueOf(type)) {
            case "GOODS" -> List.of(res.split(",")).contains(s(g, "goodsCodeSale"));
            case "CATEGORY" -> s(g, "goodsTypeId").startsWith(res);
            case "BRAND" -> eq(g, "goodsBrandCode", res);
            default -> true;
        };
    }

    JsonObject home() {
        JsonObject h = new JsonObject();
        for (String k : List.of("banner", "brand", "more", "live", "spread", "tempActivity")) h.add(k, arr(st("adverts").filter(x -> eq(x, "place", k)).map(this::advert)));
        return h;
    }

    JsonObject advert(JsonObject x) {
        return copy(x, "goodsSaleList", arr(st("goods").filter(g -> advertMatch(g, s(x, "jumpType"), s(x, "jumpResource"))).limit(6).map(g -> item(g, false))));
    }

    JsonObject categoryChild(String id) {
        JsonObject c = get("categories", "id", id);
        return o("treeList", c.get("children"), "goodsTypeAdvertVOList", arr(st("adverts").filter(x -> eq(x, "place", "cat" + id)).map(this::advert)),
                "brandGoodsTypeVOList", arr(st("goods").filter(g -> s(g, "goodsTypeId").startsWith(id)).map(g -> s(g, "goodsBrandCode")).distinct()
                        .map(b -> copy(get("brands", "goodsBrandCode", b), "firstTypeId", id))));
    }

    JsonObject detail(JsonObject g) {
        double[] v = pack(g, 1, true);
        List<JsonObject> cm = st("comments").filter(c -> eq(c, "goodsCodeSale", s(g, "goodsCodeSale"))).toList();
        JsonObject mat = st("materials").filter(x -> eq(x, "goodsCodeSale", s(g, "goodsCodeSale"))).findFirst().orElse(null);
        JsonObject live = st("lives").filter(x -> eq(x, "status", "Y")).findFirst().orElse(null);
        return copy(item(g, false), "goodsSaleDescribeContent", s(g, "goodsSaleDescribeContent"), "goodsBrandManual", s(get("brands", "goodsBrandCode", s(g, "goodsBrandCode")), "brandManual"),
                "goodsCommentVO", cm.isEmpty() ? null : comment(cm.get(cm.size() - 1)), "commentNumber", String.valueOf(cm.size()), "goodsSaleMaterialVO", mat == null ? null : material(mat),
                "goodsSalePictureUrlList", arr(Stream.of(s(g, "goodsSalePictureUrl"), url + "img/" + s(g, "goodsCodeSale") + "b.png")), "managementType", s(g, "tradeType"),
                "retailPrice", m(v[0]), "taxesByRetail", m(v[1]), "showRetailTaxesPrice", m(v[2]), "salePriceMin", stock(g) > 0 ? m(pack(g, 1, false)[0]) : "0",
                "roomCode", live == null ? "" : s(live, "roomCode"), "roomStatus", live == null ? "" : s(live, "status"));
    }

    JsonObject attr(JsonObject g) {
        return o("basicUnit", s(g, "basicUnit"), "goodsCodeSale", s(g, "goodsCodeSale"), "goodsNameSale", s(g, "goodsNameSale"), "goodsSalePictureUrl", s(g, "goodsSalePictureUrl"), "saleId", s(g, "id"),
                "batchVOList", arr(g.getAsJsonArray("batches").asList().stream().map(b -> copy(b.getAsJsonObject(), "freezeQuantity", "0", "inQuantity", s(b.getAsJsonObject(), "availableQuantity"),
                        "packList", arr(g.getAsJsonArray("packs").asList().stream().map(k -> {
                            JsonObject pk = k.getAsJsonObject();
                            int q = pk.get("quantity").getAsInt();
                            double[] v = pack(g, q, true);
                            return copy(pk, "salePrice", m(v[0]), "showSaleTaxesPrice", m(v[2]), "profit", m(v[3]), "taxes", m(v[1]), "taxesByUnit", m(v[1] / q), "unitPrice", m(v[0] / q), "showUnitTaxesPrice", m(v[2] / q));
                        }))))));
    }

    JsonObject comment(JsonObject c) {
        JsonArray pics = c.getAsJsonArray("pics");
        return copy(c, "goodsCommentPictureVOList", arr(java.util.stream.IntStream.range(0, pics.size()).mapToObj(i -> o("commentId", s(c, "id"), "id", s(c, "id") + "-" + i, "sort", String.valueOf(i), "url", pics.get(i).getAsString()))));
    }

    JsonObject collect(JsonObject c) {
        JsonObject g = goods(s(c, "goodsCodeSale"));
        return o("id", s(c, "id"), "goodsCodeSale", s(g, "goodsCodeSale"), "goodsNumber", s(g, "goodsNumber"), "goodsNameSale", s(g, "goodsNameSale"), "goodsBrandCountryFlag", s(g, "goodsBrandCountryFlag"),
                "goodsSalePictureUrl", s(g, "goodsSalePictureUrl"), "shopPrice", m(pack(g, 1, false)[2]), "storePrice", m(pack(g, 1, true)[2]), "url", s(g, "goodsSalePictureUrl"), "goodsTag", s(g, "goodsTag"));
    }

    JsonObject brandMaterial(String brand) { return st("materials").filter(x -> eq(x, "goodsBrandCode", brand)).findFirst().orElse(null); }

    JsonObject material(JsonObject x) {
        JsonObject b = get("brands", "goodsBrandCode", s(x, "goodsBrandCode"));
        JsonArray im = x.getAsJsonArray("images");
        return copy(x, "imageVOList", arr(java.util.stream.IntStream.range(0, im.size()).mapToObj(i -> o("id", s(x, "id") + "-" + i, "url", im.get(i).getAsString()))),
                "goodsBrandName", s(b, "goodsBrandName"), "goodsBrandLogo", s(b, "goodsBrandLogo"), "goodsBrandExtendListVO", b, "subType", "", "hasQrcode", false,
                "memberShopMaterialInfo", o("clickNum", x.get("clickNum"), "clickUserNum", x.get("clickNum"), "getUserNum", x.get("getUserNum"), "isDownload", x.get("isDownload"), "isShare", x.get("isShare")));
    }

    /** Control state of goods for this store: no control, apply first, under review, approved or rejected. */
    JsonObject controlState(JsonObject g) {
        String code = s(g, "controlCode");
        if (blank(code)) return o("controlStatus", "", "controlName", "", "controlIsSale", "0", "controlReject", "", "controlCode", "");
        JsonObject ap = find("controlApplies", "goodsNumber", s(g, "goodsNumber"));
        String v = ap == null ? "" : s(ap, "verifyStatus");
        return o("controlCode", code, "controlName", s(get("controls", "code", code), "name"), "controlStatus", v.equals("1") ? "verify" : v.equals("10") ? "controlCanSale" : "applySale",
                "controlIsSale", v.equals("10") ? "0" : "1", "controlReject", v.equals("20") ? s(ap, "rejectReason") : "");
    }

    JsonObject control(JsonObject c) {
        return copy(c, "goodsVOList", arr(st("goods").filter(g -> eq(g, "controlCode", s(c, "code"))).map(g -> {
            JsonObject ap = find("controlApplies", "goodsNumber", s(g, "goodsNumber"));
            return o("id", s(g, "id"), "goodsNumber", s(g, "goodsNumber"), "goodsNameSale", s(g, "goodsNameSale"), "goodsSalePictureUrl", s(g, "goodsSalePictureUrl"), "goodsTag", s(g, "goodsTag"),
                    "goodsBrandCountryFlag", s(g, "goodsBrandCountryFlag"), "tradeType", s(g, "tradeType"), "isApply", ap == null ? "0" : "1", "verifyStatus", s(ap, "verifyStatus"), "rejectReason", s(ap, "rejectReason"));
        })));
    }

    Object controlRequest(JsonObject p, JsonObject me) {
        String no = need(p, "goodsNumber", "缺少商品"), code = need(p, "controlCode", "缺少管控编码");
        must(eq(shopOf(me), "verifyStatus", "10"), "门店审核中，此功能暂不可用");
        JsonObject g = get("goods", "goodsNumber", no);
        must(code.equals(s(g, "controlCode")), "商品不属于该管控");
        JsonObject ap = find("controlApplies", "goodsNumber", no);
        must(ap == null || eq(ap, "verifyStatus", "20"), "已提交申请，请等待审核");
        remove("controlApplies", x -> eq(x, "goodsNumber", no));
        a("controlApplies").add(o("goodsNumber", no, "controlCode", code, "applyReason", need(p, "applyReason", "请输入申请理由"), "verifyStatus", "1", "rejectReason", "", "createTime", now()));
        msg = "申请已提交";
        return null;
    }

    Object flag(JsonObject p, String key, boolean v) {
        List<String> codes = strs(p, "goodsCodeSaleList");
        must(!codes.isEmpty(), "请选择商品");
        for (String c : codes) {
            JsonObject g = goods(c);
            if (key.equals("isOnShelf") && v) must(!eq(controlState(g), "controlIsSale", "1"), s(g, "goodsNameSale") + " 为控货商品，请先申请");
            g.addProperty(key, v);
            if (key.equals("isOnShelf") && !v) g.addProperty("isRecommend", false);
        }
        msg = "操作成功";
        return null;
    }

    JsonObject sale(JsonObject g) {
        double[] v = pack(g, 1, true);
        return o("changePriceType", s(g, "changePriceType"), "goodsCodeSale", s(g, "goodsCodeSale"), "id", s(g, "id"), "isChangePrice", g.has("changePriceType"),
                "platformPrice", m(d(g, "price") * (1 + d(g, "taxRate"))), "profit", m(v[3]), "salePrice", m(v[2]), "taxes", m(v[1]));
    }

    /** Sets the unit markup so that the profit becomes a fixed amount (PROFIT) or a percentage of the cost (RATIO). */
    JsonObject income(JsonObject g, String type, double v) {
        must(v > 0, "请输入正确的数值");
        double profit = "RATIO".equals(type) ? d(g, "cost") * v / 100 : v;
        g.addProperty("markup", profit - d(g, "price") + d(g, "cost"));
        g.remove("fixed");
        g.addProperty("changePriceType", "SINGLE");
        return sale(g);
    }

    JsonObject change(JsonObject g, boolean fixed) {
        return o("goodsCodeSale", s(g, "goodsCodeSale"), "goodsNameSale", s(g, "goodsNameSale"), "goodsSaleId", s(g, "id"), "goodsSalePictureUrl", s(g, "goodsSalePictureUrl"),
                "remitType", "", "type", fixed ? "FIXED" : "SINGLE", "value", m(d(g, "markup")), "goodsSpecList", arr(g.getAsJsonArray("packs").asList().stream().map(k -> {
                    int q = k.getAsJsonObject().get("quantity").getAsInt();
                    double[] v = pack(g, q, true);
                    String pay = m(v[2]), plat = m(d(g, "price") * q * (1 + d(g, "taxRate"))), pr = m(v[3]), tax = m(v[1]), unit = m(v[2] / q);
                    return o("spec", String.valueOf(q), "type", fixed ? "FIXED" : "SINGLE", "value", fixed ? pay : m(d(g, "markup")), "payPriceMax", pay, "payPriceMin", pay, "platformPriceMax", plat,
                            "platformPriceMin", plat, "profitMax", pr, "profitMin", pr, "taxesMax", tax, "taxesMin", tax, "unitPriceMax", unit, "unitPriceMin", unit);
                })));
    }

    Object singleChange(JsonObject g, double markup, boolean save) {
        must(d(g, "price") + markup >= d(g, "cost"), "加价后售价不能低于成本价");
        JsonObject c = save ? g : g.deepCopy();
        c.addProperty("markup", markup);
        c.remove("fixed");
        if (!save) return change(c, false);
        c.addProperty("changePriceType", "SINGLE");
        msg = "改价成功";
        return o("changePriceResult", o(s(g, "goodsCodeSale"), sale(g)));
    }

    JsonObject fixed(JsonObject g, Stream<JsonObject> specs) {
        JsonObject f = new JsonObject();
        specs.forEach(x -> {
            double v = d(x, "value"), q = d(x, "goodsSpec");
            must(v >= d(g, "cost") * q * (1 + d(g, "taxRate")), "固定零售价不能低于成本价");
            f.addProperty(s(x, "goodsSpec"), v);
        });
        g.add("fixed", f);
        g.addProperty("changePriceType", "FIXED");
        return g;
    }

    Stream<JsonObject> shelfGoods(JsonObject p) {
        List<String> three = strs(p, "threeTypeIds");
        return st("goods").filter(g -> three.isEmpty() ? s(g, "goodsTypeId").startsWith(String.valueOf(s(p, "twoTypeId"))) : three.contains(s(g, "goodsTypeId")));
    }

    Object shelfUpDown(JsonObject p) {
        List<String> types = objs(p, "types").map(x -> s(x, "id")).toList(), trades = objs(p, "trades").map(x -> s(x, "code")).toList(),
                brands = objs(p, "brands").map(x -> s(x, "goodsBrandCode")).toList();
        must(!types.isEmpty(), "请选择品类");
        boolean up = "1".equals(s(p, "operatorType"));
        List<JsonObject> l = st("goods").filter(g -> types.contains(s(g, "goodsTypeId")) && (trades.isEmpty() || trades.contains(s(g, "tradeType")))
                && ("1".equals(s(p, "isAllBrands")) || brands.contains(s(g, "goodsBrandCode"))) && !(up && eq(controlState(g), "controlIsSale", "1"))).toList();
        must(!l.isEmpty(), "没有符合条件的商品");
        for (JsonObject g : l) {
            g.addProperty("isOnShelf", up);
            if (up) income(g, s(p, "incomeType"), d(p, "incomeValue"));
        }
        a("shelfLog").add(o("operatorType", s(p, "operatorType"), "incomeType", Objects.toString(s(p, "incomeType"), ""), "operatorValue", Objects.toString(s(p, "incomeValue"), ""), "operatorTime", now(),
                "operatorGoodsType", String.join(",", objs(p, "types").map(x -> s(x, "name")).toList()), "operatorTradeType", String.join(",", trades.stream().map(TRADE::get).toList()),
                "operatorBrand", "1".equals(s(p, "isAllBrands")) ? "全部品牌" : String.join(",", objs(p, "brands").map(x -> s(x, "goodsBrandName")).toList()),
                "operatorContent", String.join(",", l.stream().map(g -> s(g, "goodsNameSale")).toList())));
        msg = (up ? "上架" : "下架") + "成功，共" + l.size() + "个商品";
        return null;
    }

    // ---- coupons & discounts ----
    static boolean suits(JsonObject c, JsonObject g) {
        return c.has("suits") && (c.getAsJsonArray("suits").isEmpty() || c.getAsJsonArray("suits").contains(g.get("goodsCodeSale")));
    }

    /** Enabled and within its date range. */
    static boolean live(JsonObject x) {
        String t = LocalDate.now().toString(), from = Optional.ofNullable(s(x, "useStartTime")).orElse(s(x, "startTime")), to = Optional.ofNullable(s(x, "useEndTime")).orElse(s(x, "endTime"));
        return x.get("isEnabled").getAsBoolean() && t.compareTo(day(from)) >= 0 && t.compareTo(day(to)) <= 0;
    }

    static String period(JsonObject x) {
        String to = Optional.ofNullable(s(x, "useEndTime")).orElse(s(x, "endTime"));
        return LocalDate.now().toString().compareTo(day(to)) > 0 ? "EXPIRED" : x.get("isEnabled").getAsBoolean() ? "PASSED" : "STOP";
    }

    JsonObject coupon(JsonObject c) {
        long used = st("myCoupons").filter(x -> eq(x, "bonusId", s(c, "id")) && eq(x, "status", "USED")).count(), got = st("myCoupons").filter(x -> eq(x, "bonusId", s(c, "id"))).count();
        return copy(c, "status", period(c), "usedNumber", String.valueOf(used), "unUseNumber", String.valueOf(Math.max(0, (long) d(c, "bonusNumber") - got)));
    }

    JsonObject myCoupon(JsonObject u) {
        JsonObject c = get("coupons", "id", s(u, "bonusId"));
        return copy(c, "bonusId", s(c, "id"), "bonusUseId", s(u, "bonusUseId"), "status", eq(u, "status", "UN_USE") && period(c).equals("EXPIRED") ? "EXPIRED" : s(u, "status"));
    }

    void receive(String id) {
        JsonObject c = get("coupons", "id", id);
        must(live(c), c.get("bonusName").getAsString() + " 已结束");
        long mine = st("myCoupons").filter(x -> eq(x, "bonusId", id)).count();
        must(d(c, "receiveLimit") < 0 || mine < d(c, "receiveLimit"), "已达领取上限");
        must(st("myCoupons").filter(x -> eq(x, "bonusId", id)).count() < d(c, "bonusNumber"), "优惠券已领完");
        a("myCoupons").add(o("bonusUseId", "U" + nid(), "bonusId", id, "status", "UN_USE"));
    }

    JsonObject discount(JsonObject x) {
        String desc = "满" + m(d(x, "threshold")).replace(".00", "") + "减" + m(d(x, "reduce")).replace(".00", "");
        return copy(x, "status", period(x), "activityRuleDesc", desc, "activityRules", o("threshold", x.get("threshold"), "reduce", x.get("reduce")).toString(), "suitSourceList", x.get("suits"));
    }

    /** A coupon or discount that applies to the order: live, fits one of its goods and its total reaches the threshold. */
    boolean usable(JsonObject x, JsonObject fee) {
        double total = fee.getAsJsonArray("lines").asList().stream().map(JsonElement::getAsJsonObject).filter(l -> suits(x, goods(s(l, "goodsCodeSale")))).mapToDouble(l -> d(l, "goodsAmount")).sum();
        return live(x) && total > 0 && total >= d(x, x.has("threshold") ? "threshold" : "thresholdValue");
    }

    Object payCoupons(JsonObject p) {
        JsonObject f = fee(p);
        Map<Boolean, List<JsonObject>> l = new HashMap<>();
        st("myCoupons").filter(u -> eq(u, "status", "UN_USE")).forEach(u -> {
            JsonObject c = get("coupons", "id", s(u, "bonusId"));
            boolean ok = usable(c, f);
            l.computeIfAbsent(ok, k -> new ArrayList<>()).add(o("amount", m(d(c, "bonusValue")), "id", s(u, "bonusUseId"), "isUsable", ok, "promoteChannel", s(c, "promoteChannel"),
                    "name", s(c, "bonusName"), "thresholdValue", s(c, "thresholdValue"), "useStartTime", s(c, "useStartTime"), "useEndTime", s(c, "useEndTime")));
        });
        return o("availableList", arr(l.getOrDefault(true, List.of()).stream()), "unavailableList", arr(l.getOrDefault(false, List.of()).stream()));
    }

    Object couponAppend(JsonObject p) {
        JsonObject c = o("id", "C" + nid(), "sender", "STORE", "promoteChannel", "STORE", "isEnabled", true, "suits", arr(strs(p, "suitResourceList").stream()));
        for (String k : List.of("bonusName", "bonusNumber", "bonusValue", "thresholdValue", "provideType", "receiveLimit", "suitScopeType", "useStartTime", "useEndTime"))
            c.addProperty(k, need(p, k, "请完善优惠券信息: " + k));
        c.addProperty("remark", String.valueOf(Optional.ofNullable(s(p, "remark")).orElse("")));
        must(d(c, "bonusNumber") >= 1 && d(c, "bonusValue") > 0, "数量和金额须大于0");
        must(d(c, "thresholdValue") >= d(c, "bonusValue"), "使用门槛不能低于优惠金额");
        must(s(c, "useStartTime").compareTo(s(c, "useEndTime")) <= 0, "开始时间不能大于结束时间");
        must(eq(c, "suitScopeType", "ALL_MINA_GOODS") || !c.getAsJsonArray("suits").isEmpty(), "请选择适用商品");
        if (eq(c, "suitScopeType", "ALL_MINA_GOODS")) c.add("suits", new JsonArray());
        if (eq(c, "provideType", "EXCHANGE"))
            for (int i = 0; i < Math.min(50, (int) d(c, "bonusNumber")); i++) a("codes").add(o("id", Integer.parseInt(nid()), "bonusId", s(c, "id"), "code", "EX" + db.get("seq"), "status", "UN_CHANGE"));
        a("coupons").add(c);
        msg = "创建成功";
        return null;
    }

    Object discountSave(JsonObject p) {
        JsonObject r = p.has("activityRuleDTO") && p.get("activityRuleDTO").isJsonObject() ? p.getAsJsonObject("activityRuleDTO") : new JsonObject();
        must(d(r, "reduce") > 0 && d(r, "threshold") > d(r, "reduce"), "满减金额设置有误");
        JsonObject x = o("id", "D" + nid(), "sender", "STORE", "activityName", need(p, "activityName", "请输入活动名称"), "threshold", d(r, "threshold"), "reduce", d(r, "reduce"),
                "suitableType", need(p, "suitableType", "请选择适用范围"), "suits", arr(eq(p, "suitableType", "ALL_MINA_GOODS") ? Stream.empty() : strs(p, "suitSourceList").stream()),
                "startTime", need(p, "startTime", "请选择开始时间"), "endTime", need(p, "endTime", "请选择结束时间"), "isEnabled", true);
        must(s(x, "startTime").compareTo(s(x, "endTime")) <= 0, "开始时间不能大于结束时间");
        must(eq(x, "suitableType", "ALL_MINA_GOODS") || !x.getAsJsonArray("suits").isEmpty(), "请选择适用商品");
        a("discounts").add(x);
        msg = "创建成功";
        return null;
    }

    JsonObject display(JsonObject x) {
        String t = LocalDate.now().toString(), st = t.compareTo(s(x, "startTime")) < 0 ? "not_start" : t.compareTo(s(x, "endTime")) > 0 ? "finished" : "ongoing", ps = s(x, "participateStatus");
        return copy(x, "status", st, "statusName", DISPLAY.get(st), "participateStatusName", DISPLAY.get(ps), "participateStatusPrompt",
                ps.equals("rejected") ? "审核未通过：" + s(x, "refuseReason") : ps.equals("submitted") ? "您的申请审核中，请耐心等待" : "");
    }

    // ---- orders ----
    JsonObject ord(JsonObject p) { return get("orders", "orderSn", s(p, "orderSn")); }
    static Stream<JsonObject> lines(JsonObject o) { return o.getAsJsonArray("goodsList").asList().stream().map(JsonElement::getAsJsonObject); }
    static Comparator<JsonObject> byTime() { return Comparator.comparing(x -> s(x, "createTime")); }
    Stream<JsonObject> orders(String share, JsonObject p) {
        return st("orders").filter(x -> eq(x, "isShareBuy", share) && (blank(s(p, "orderStatus")) || eq(x, "orderStatus", s(p, "orderStatus"))
                || eq(p, "orderStatus", "un_shipped") && eq(x, "orderStatus", "distributed"))).sorted(byTime().reversed());
    }
    /** Customer orders that were paid. */
    Stream<JsonObject> paid() { return st("orders").filter(x -> eq(x, "isShareBuy", "1") && !blank(s(x, "payTime")) && !CANCELED.contains(s(x, "orderStatus"))); }
    Stream<JsonObject> unrecorded() { return paid().filter(x -> !eq(x, "orderStatus", "complete")); }

    /** Prices the goods lines of an order request and works out fees, coupon and discount. */
    JsonObject fee(JsonObject p) {
        boolean share = "1".equals(s(p, "isShareBuy"));
        List<JsonObject> lines = objs(p, "goodsList").map(l -> line(l, share)).toList();
        must(!lines.isEmpty(), "请选择商品");
        double goods = lines.stream().mapToDouble(l -> d(l, "goodsAmount")).sum(), tax = lines.stream().mapToDouble(l -> d(l, "totalTax")).sum(), profit = lines.stream().mapToDouble(l -> d(l, "profit")).sum();
        JsonObject f = o("lines", arr(lines.stream()));
        JsonObject comp = find("companies", "providerCode", s(p, "shippingProviderCode")), act = find("discounts", "id", s(p, "activityId")), use = find("myCoupons", "bonusUseId", s(p, "bonusId"));
        double ship = comp == null || goods >= 99 ? 0 : d(comp, "ordinary"), ad = act != null && usable(act, f) ? d(act, "reduce") : 0;
        JsonObject c = use == null || !eq(use, "status", "UN_USE") ? null : get("coupons", "id", s(use, "bonusId"));
        double bd = c != null && usable(c, f) ? d(c, "bonusValue") : 0;
        return o("lines", f.get("lines"), "goodsPrice", m(goods), "totalTax", m(tax), "shippingFee", m(ship), "activityDiscount", m(ad), "bonusDiscount", m(bd), "totalDiscount", m(ad + bd),
                "payAmount", m(Math.max(0, goods + ship - ad - bd)), "expectedReturn", m(share ? Math.max(0, profit - ad - bd) : 0));
    }

    JsonObject line(JsonObject l, boolean share) {
        JsonObject g = goods(s(l, "goodsCodeSale"));
        JsonObject b = g.getAsJsonArray("batches").asList().stream().map(JsonElement::getAsJsonObject).filter(x -> eq(x, "saleBatchNo", s(l, "saleBatchNo"))).findFirst().orElseThrow(() -> new Fail("批次不存在"));
        int q = (int) d(l, "spec"), n = (int) d(l, "specQty");
        must(n > 0, "请输入购买数量");
        JsonObject pk = g.getAsJsonArray("packs").asList().stream().map(JsonElement::getAsJsonObject).filter(x -> x.get("quantity").getAsInt() == q).findFirst().orElseThrow(() -> new Fail("规格不存在"));
        double[] v = pack(g, q, share);
        String mod = "true".equals(s(l, "isModifiedPrice")) ? s(l, "newGoodsAmountWithTax") : null;
        double amount = mod != null ? Double.parseDouble(mod) : v[2] * n;
        return o("goodsCodeSale", s(g, "goodsCodeSale"), "saleBatchNo", s(b, "saleBatchNo"), "spec", String.valueOf(q), "specQty", String.valueOf(n), "specName", q + s(g, "basicUnit") + "装",
                "goodsCode", s(g, "goodsCodeSale") + "-" + q, "goodsNameSale", s(g, "goodsNameSale"), "thumbImgUrl", s(g, "goodsSalePictureUrl"), "expiryDate", s(b, "expireDate"),
                "finalPrice", m(v[2]), "goodsAmount", m(amount), "totalTax", m(v[1] * n), "realQty", String.valueOf(q * n), "tradeMode", s(g, "tradeType"), "wareSeatCode", s(g, "wareSeatCode"),
                "isModifiedPrice", mod != null ? "1" : "0", "newGoodsAmountWithTax", mod, "profit", m(amount - pack(g, q, false)[2] * n), "isMilk", g.get("milk"),
                "categorySnapshot", s(g, "goodsTypeId"), "startQuantity", pk.get("startQuantity"), "limitQuantity", pk.get("limitQuantity"));
    }

    /** Checks quantities and stock of the priced lines; take=true also takes the stock. */
    void stock(JsonObject fee, boolean take) {
        for (JsonElement e : fee.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            int n = (int) d(l, "specQty"), lim = l.get("limitQuantity").getAsInt();
            must(n >= l.get("startQuantity").getAsInt(), s(l, "goodsNameSale") + " 低于最小起购数量");
            must(lim <= 0 || n <= lim, s(l, "goodsNameSale") + " 超过最大限购数量");
            must(!eq(controlState(goods(s(l, "goodsCodeSale"))), "controlIsSale", "1"), s(l, "goodsNameSale") + " 为控货商品，暂不可购买");
            moveStock(l, take ? -1 : 0);
        }
    }

    void moveStock(JsonObject l, int sign) {
        JsonObject g = goods(s(l, "goodsCodeSale"));
        JsonObject b = g.getAsJsonArray("batches").asList().stream().map(JsonElement::getAsJsonObject).filter(x -> eq(x, "saleBatchNo", s(l, "saleBatchNo"))).findFirst().orElseThrow();
        int have = b.get("availableQuantity").getAsInt(), n = (int) d(l, "realQty");
        must(sign > 0 || have >= n, s(l, "goodsNameSale") + " 库存不足");
        b.addProperty("availableQuantity", have + sign * n);
        g.addProperty("saleNumber", g.get("saleNumber").getAsInt() - sign * n);
    }

    /** Copies the priced lines and the amounts of fee(p) into the order. */
    void fill(JsonObject order, JsonObject p) {
        JsonObject f = fee(p);
        order.add("goodsList", f.get("lines"));
        for (String[] k : new String[][]{{"goodsAmount", "goodsPrice"}, {"totalTax", "totalTax"}, {"shippingFee", "shippingFee"}, {"totalDiscount", "totalDiscount"},
                {"activityDiscount", "activityDiscount"}, {"bonusDiscount", "bonusDiscount"}, {"payAmount", "payAmount"}, {"earning", "expectedReturn"}})
            order.add(k[0], f.get(k[1]));
        JsonObject pu = find("accounts", "id", s(order, "promotionUserId"));
        order.addProperty("promotionUsername", s(pu, "name"));
        order.addProperty("promotionUserType", s(pu, "shopMemberType"));
        order.addProperty("promotionUserTypeName", s(pu, "typeName"));
        order.addProperty("tradeMode", s(lines(order).findFirst().orElseThrow(), "tradeMode"));
    }

    Object createOrder(JsonObject p, JsonObject me) {
        boolean share = "1".equals(s(p, "isShareBuy"));
        JsonObject ad = p.has("shippingAddress") && p.get("shippingAddress").isJsonObject() ? p.getAsJsonObject("shippingAddress") : new JsonObject();
        need(ad, "consignee", "请选择收货地址");
        must(find("companies", "providerCode", s(p, "shippingProviderCode")) != null, "请选择物流公司");
        if (share) need(p, "buyerName", "请输入购买人姓名");
        JsonObject f = fee(p);
        if (share && lines(o("goodsList", f.get("lines"))).anyMatch(l -> !eq(l, "tradeMode", "0"))) need(p, "buyerId", "跨境商品请输入购买人身份证号");
        stock(f, true);
        String sn = "SO" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyMMddHHmmss")) + nid();
        JsonObject x = o("orderSn", sn, "isShareBuy", share ? "1" : "0", "orderStatus", "un_paid", "createTime", now(), "shippingProviderCode", s(p, "shippingProviderCode"),
                "consignee", s(ad, "consignee"), "consigneeMobile", s(ad, "consigneeMobile"), "userRemark", s(p, "userRemark"), "buyerName", s(p, "buyerName"), "buyerId", s(p, "buyerId"),
                "fullAddress", Stream.of("provinceName", "cityName", "districtName", "address").map(k -> String.valueOf(Optional.ofNullable(s(ad, k)).orElse(""))).reduce("", String::concat),
                "promotionUserId", s(me, "id"), "bonusId", s(p, "bonusId"), "activityId", s(p, "activityId"));
        fill(x, p);
        if (d(x, "bonusDiscount") > 0) find("myCoupons", "bonusUseId", s(p, "bonusId")).addProperty("status", "USED");
        a("orders").add(x);
        msg = "下单成功";
        return o("orderSn", sn, "payAmount", s(x, "payAmount"));
    }

    Object cancelOrder(JsonObject x) {
        must(eq(x, "orderStatus", "un_paid") || eq(x, "orderStatus", "un_confirm"), "当前订单不可取消");
        lines(x).forEach(l -> moveStock(l, 1));
        JsonObject u = find("myCoupons", "bonusUseId", s(x, "bonusId"));
        if (u != null) u.addProperty("status", "UN_USE");
        status(x, "canceled_by_user");
        x.addProperty("completeTime", now());
        msg = "订单已取消";
        return null;
    }

    /** WeChat's app-pay parameters for an order, signed with the merchant key of the seed's "pay" section. */
    String wxPay(JsonObject x) {
        JsonObject pay = ob("pay");
        // The prepayid is built here from the order number and pay amount, whereas WeChat Pay
        // issues it in answer to its unified-order request.
        TreeMap<String, String> q = new TreeMap<>(Map.of("appid", s(pay, "wxAppId"), "partnerid", s(pay, "wxPartnerId"), "prepayid", "wx" + s(x, "orderSn") + "_" + m(d(x, "payAmount")),
                "package", "Sign=WXPay", "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        q.put("sign", digest("MD5", query(q, false) + "&key=" + s(pay, "wxKey")).toUpperCase());
        return new Gson().toJson(q);
    }

    /** Alipay's app-pay order string for an order: its number and amount, signed like wxPay. */
    String aliPay(JsonObject x) {
        JsonObject pay = ob("pay");
        String biz = new Gson().toJson(o("out_trade_no", s(x, "orderSn"), "total_amount", m(d(x, "payAmount")), "subject", "订单" + s(x, "orderSn"), "product_code", "QUICK_MSECURITY_PAY"));
        TreeMap<String, String> q = new TreeMap<>(Map.of("app_id", s(pay, "aliAppId"), "biz_content", biz, "charset", "utf-8", "method", "alipay.trade.app.pay", "timestamp", now(), "version", "1.0"));
        // The sign here is a hex SHA-256 digest of the unencoded pairs with aliKey appended,
        // whereas Alipay's RSA2 sign is a Base64 SHA256withRSA signature made with the merchant's
        // private key.
        return new Gson().toJson(o("orderInfo", query(q, true) + "&sign_type=RSA2&sign=" + digest("SHA-256", query(q, false) + s(pay, "aliKey"))));
    }

    /** k=v pairs joined by &, in the map's order, values URL-encoded on request. */
    static String query(Map<String, String> q, boolean encode) {
        return String.join("&", q.entrySet().stream().map(e -> e.getKey() + "=" + (encode ? java.net.URLEncoder.encode(e.getValue(), java.nio.charset.StandardCharsets.UTF_8) : e.getValue())).toList());
    }

    static String digest(String alg, String text) {
        try {
            return HexFormat.of().formatHex(java.security.MessageDigest.getInstance(alg).digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    void status(JsonObject x, String st) {
        x.addProperty("orderStatus", st);
        if (st.equals("complete")) {
            x.addProperty("completeTime", now());
            if (d(x, "earning") > 0) {
                db.addProperty("balance", d(db, "balance") + d(x, "earning"));
                a("flows").add(o("type", "ORDER", "bizName", "订单收益", "amount", s(x, "earning"), "comment", "订单" + s(x, "orderSn"), "createTime", now()));
            }
        }
    }

    JsonObject order(JsonObject x) {
        String exp = LocalDateTime.parse(s(x, "createTime"), F).plusMinutes(30).format(F);
        JsonObject c = copy(x, "orderStatusDisplayName", ORDER.get(s(x, "orderStatus")), "tradeModeName", TRADE.get(s(x, "tradeMode")), "cancelExpiryTime", exp, "expiryTime", exp,
                "allowCancelByBusinessUser", eq(x, "orderStatus", "un_paid") ? "1" : "0", "transactionNo", "T" + s(x, "orderSn"));
        for (String k : List.of("payTime", "shippedTime", "completeTime", "payVoucher", "buyerName", "buyerId", "trackNo")) if (!c.has(k) || c.get(k).isJsonNull()) c.addProperty(k, "");
        return c;
    }

    JsonArray tracks(JsonObject x) {
        JsonArray t = new JsonArray();
        String[][] steps = {{"completeTime", "已签收，感谢使用"}, {"shippedTime", "快递已揽收，运单号 " + s(x, "trackNo")}, {"payTime", "订单已支付，仓库备货中"}, {"createTime", "订单已提交"}};
        for (String[] k : steps) if (!blank(s(x, k[0]))) t.add(o("time", s(x, k[0]), "content", k[1]));
        return t;
    }

    // ---- after-sale ----
    JsonObject bill(JsonObject p) { return get("afterSales", "billNo", s(p, "billNo")); }

    int applied(String orderSn, String goodsCode) {
        return st("afterSales").filter(x -> eq(x, "orderSubNo", orderSn) && !eq(x, "status", "7")).flatMap(x -> x.getAsJsonArray("details").asList().stream().map(JsonElement::getAsJsonObject))
                .filter(dt -> eq(dt, "specCode", goodsCode)).mapToInt(dt -> (int) d(dt, "wrongNum")).sum();
    }

    Object afterRequest(JsonObject x) {
        return o("orderSn", s(x, "orderSn"), "orderStatus", s(x, "orderStatus"), "goodsList", arr(lines(x).map(l -> copy(l, "qty", s(l, "specQty"),
                "maxApplyCount", (int) d(l, "specQty") - applied(s(x, "orderSn"), s(l, "goodsCode")), "count", 0, "cause", ""))));
    }

    Object applyAfter(JsonObject p) {
        JsonObject x = get("orders", "orderSn", s(p, "orderSubNo"));
        must(!eq(x, "orderStatus", "un_paid") && !CANCELED.contains(s(x, "orderStatus")), "当前订单不可申请售后");
        List<JsonObject> dts = objs(p, "retNextDetailDTOList").toList();
        must(!dts.isEmpty(), "请选择售后商品");
        for (JsonObject dt : dts) {
            JsonObject l = lines(x).filter(y -> eq(y, "goodsCode", s(dt, "specCode"))).findFirst().orElseThrow(() -> new Fail("商品不在订单中"));
            must(d(dt, "wrongNum") > 0 && d(dt, "wrongNum") <= d(l, "specQty") - applied(s(x, "orderSn"), s(l, "goodsCode")), "超过可申请数量");
            need(dt, "refundReason", "请选择退款原因");
        }
        a("afterSales").add(o("billNo", "AS" + nid(), "orderSubNo", s(x, "orderSn"), "retType", need(p, "retType", "请选择售后类型"), "status", "1", "applyOrigin", "1", "createTime", now(),
                "contactsName", need(p, "retNextWorkContactsName", "请输入联系人"), "tel", need(p, "retNextWorkTel", "请输入联系电话"), "details", arr(dts.stream()),
                "attachments", arr(objs(p, "retNextAttachmentList"))));
        msg = "申请已提交";
        return null;
    }

    JsonObject after(JsonObject x) {
        JsonObject ord = get("orders", "orderSn", s(x, "orderSubNo"));
        List<JsonObject> dts = x.getAsJsonArray("details").asList().stream().map(JsonElement::getAsJsonObject).map(dt -> {
            JsonObject l = lines(ord).filter(y -> eq(y, "goodsCode", s(dt, "specCode"))).findFirst().orElse(new JsonObject());
            return copy(dt, "goodsNameSale", s(l, "goodsNameSale"), "expiryDate", s(l, "expiryDate"), "spec", s(l, "spec"), "specName", s(l, "specName"), "thumbImgUrl", s(l, "thumbImgUrl"),
                    "refund", d(l, "finalPrice") * d(dt, "wrongNum"));
        }).toList();
        JsonObject c = find("companies", "providerCode", s(x, "returnGoodsLogisticsCompany"));
        return copy(x, "afterSaleStatusCode", s(x, "status"), "afterSaleStatusName", AFTER.get(s(x, "status")), "billStatus", s(x, "status"), "retNextDetailVOList", arr(dts.stream()),
                "refundSum", m(dts.stream().mapToDouble(dt -> d(dt, "refund")).sum()), "returnGoodsAddress", "上海市浦东新区退货仓 收件人：售后部 021-55550000",
                "returnGoodsLogisticsCompanyName", c == null ? s(x, "returnGoodsLogisticsCompany") : s(c, "providerName"), "receptionRemark", "", "retNextWorkContactsName", s(x, "contactsName"),
                "retNextWorkTel", s(x, "tel"), "formatCreateTime", s(x, "createTime"), "attachmentList", x.get("attachments"));
    }

    // ---- earnings & bank ----
    JsonObject today() {
        List<JsonObject> l = paid().filter(x -> isToday(s(x, "createTime"))).toList();
        return o("orderCount", String.valueOf(l.size()), "paidAmount", m(l.stream().mapToDouble(x -> d(x, "payAmount")).sum()),
                "dayUpCount", String.valueOf(st("members").filter(x -> isToday(s(x, "registerTimeStr"))).count()));
    }

    static boolean isToday(String t) { return t != null && t.startsWith(LocalDate.now().toString()); }

    /** Why a withdrawal cannot go ahead: -39 letter rejected, -40 letter needed, -41 letter under review; null when it can. */
    String bankCheck() {
        JsonObject b = ob("bank");
        must(!blank(s(b, "bankCardNumber")), "请先添加收款账户");
        JsonObject last = st("audits").max(byTime()).orElse(null);
        String s = last == null ? null : s(last, "status");
        if ("0".equals(s)) return "-41";
        if ("2".equals(s)) return "-39";
        return last == null && eq(b, "remitType", "1") && !eq(b, "accountName", s(ob("shop"), "corporateName")) ? "-40" : null;
    }

    Object withdraw(double amount) {
        must(amount > 0, "请输入提现金额");
        must(amount <= d(db, "balance"), "可提现余额不足");
        String c = bankCheck();
        must(c == null, "收款账户审核未通过");
        db.addProperty("balance", d(db, "balance") - amount);
        String no = "W" + nid();
        a("withdraws").add(o("withdrawNo", no, "amount", m(amount), "createTime", now(), "status", "0", "statusDesc", "审核中", "reason", ""));
        a("flows").add(o("type", "WITHDRAW", "bizName", "提现", "amount", m(-amount), "comment", "提现" + no, "createTime", now()));
        msg = "提现申请已提交";
        return null;
    }

    Object saveBank(JsonObject p, JsonObject me) {
        JsonObject b = ob("bank");
        for (String k : List.of("accountName", "bankCardNumber", "bankName", "bankReservedPhone")) b.addProperty(k, need(p, k, "请完善收款账户信息"));
        must(s(p, "bankCardNumber").matches("\\d{12,19}"), "银行卡号格式不正确");
        for (String k : List.of("bankNumber", "depositBank", "idCardFront", "idCardReverse", "face", "payeeIdCard")) if (p.has(k)) b.add(k, p.get(k));
        JsonObject bank = shopOf(me).getAsJsonObject("bank");
        if (bank != null) for (String k : List.of("accountName", "bankCardNumber", "bankName", "depositBank")) bank.add(k, b.get(k));
        msg = "保存成功";
        String c = bankCheck();
        return o("bankAuditStatus", c == null ? "0" : c);
    }

    // ---- members ----
    JsonObject member(JsonObject x) {
        String last = st("orders").filter(o -> eq(o, "ownerUserId", s(x, "id"))).map(o -> s(o, "createTime")).max(String::compareTo).orElse("");
        return copy(x, "latelyOrderTimeStr", last, "shopMemberId", s(ob("vstore"), "shopMemberId"), "smallShopCode", s(ob("vstore"), "code"), "smallShopId", s(ob("vstore"), "id"));
    }

    Stream<JsonObject> members(JsonObject p) {
        Set<String> buyers = paid().map(x -> s(x, "ownerUserId")).collect(java.util.stream.Collectors.toSet());
        String h = String.valueOf(s(p, "hasOrder")), tt = String.valueOf(s(p, "todayUserType")), g = s(p, "goodsCodeSale");
        Stream<JsonObject> l = st("members").map(this::member).filter(x -> (h.equals("1") ? buyers.contains(s(x, "id")) : !h.equals("2") || !buyers.contains(s(x, "id")))
                && like(s(p, "queryObj"), x, "nickname", "phone", "storeRemark") && in(s(x, "registerTimeStr"), s(p, "timeStart"), s(p, "timeEnd"))
                && (blank(g) || paid().anyMatch(o -> eq(o, "ownerUserId", s(x, "id")) && lines(o).anyMatch(l2 -> eq(l2, "goodsCodeSale", g))))
                && switch (tt) {
                    case "1" -> isToday(s(x, "registerTimeStr"));
                    case "2" -> isToday(s(x, "latelyVisitTimeStr"));
                    case "3" -> paid().anyMatch(o -> eq(o, "ownerUserId", s(x, "id")) && isToday(s(o, "createTime")));
                    default -> true;
                });
        if (!blank(s(p, "sortField"))) {
            Comparator<JsonObject> c = Comparator.comparing(x -> String.valueOf(s(x, s(p, "sortField") + "Str")));
            l = l.sorted("desc".equalsIgnoreCase(s(p, "sortType")) ? c.reversed() : c);
        }
        return l;
    }

    /** goodsCodeSale → buyer ids, over the given orders. */
    Map<String, Set<String>> buyers(Stream<JsonObject> orders) {
        Map<String, Set<String>> m = new TreeMap<>();
        orders.forEach(o -> lines(o).forEach(l -> m.computeIfAbsent(s(l, "goodsCodeSale"), k -> new HashSet<>()).add(s(o, "ownerUserId"))));
        return m;
    }

    Object memberHistory(JsonObject p) {
        List<JsonObject> all = st("members").filter(x -> in(s(x, "registerTimeStr"), s(p, "timeStart"), s(p, "timeEnd"))).toList();
        List<JsonObject> os = paid().filter(o -> in(s(o, "createTime"), s(p, "timeStart"), s(p, "timeEnd"))).toList();
        long buyers = all.stream().filter(x -> os.stream().anyMatch(o -> eq(o, "ownerUserId", s(x, "id")))).count();
        return o("totalUserNum", String.valueOf(all.size()), "orderUserNum", String.valueOf(buyers), "notOrderUserNum", String.valueOf(all.size() - buyers),
                "perOrderPrice", m(os.isEmpty() ? 0 : os.stream().mapToDouble(o -> d(o, "payAmount")).sum() / os.size()),
                "saleGoodsList", arr(buyers(os.stream()).entrySet().stream().map(e -> o("buyerNum", String.valueOf(e.getValue().size()), "goodsCodeSale", e.getKey(),
                        "goodsImg", s(goods(e.getKey()), "goodsSalePictureUrl"), "goodsName", s(goods(e.getKey()), "goodsNameSale")))));
    }

    Object memberBuyGoods(String id) {
        String month = LocalDate.now().toString().substring(0, 7);
        List<JsonObject> os = paid().filter(o -> eq(o, "ownerUserId", id) && s(o, "createTime").startsWith(month)).toList();
        return arr(os.stream().flatMap(Shop::lines).map(l -> s(l, "goodsCodeSale")).distinct().map(c -> {
            List<JsonObject> ls = os.stream().flatMap(Shop::lines).filter(l -> eq(l, "goodsCodeSale", c)).toList();
            double total = ls.stream().mapToDouble(l -> d(l, "goodsAmount")).sum();
            long n = os.stream().filter(o -> lines(o).anyMatch(l -> eq(l, "goodsCodeSale", c))).count();
            return o("goodsCodeSale", c, "goodsImg", s(ls.get(0), "thumbImgUrl"), "goodsName", s(ls.get(0), "goodsNameSale"), "buyOrderCount", String.valueOf(n),
                    "buySpecCount", String.valueOf(ls.stream().mapToInt(l -> (int) d(l, "specQty")).sum()), "totalPayAmount", m(total), "perOrderPrice", m(total / n));
        }));
    }

    // ---- addresses, real-name records, articles ----
    JsonObject address(JsonObject x) {
        return copy(x, "provinceName", area(s(x, "province")), "municipalityName", area(s(x, "municipality")), "districtName", area(s(x, "district")));
    }

    Object saveAddress(JsonObject p, boolean add) {
        JsonObject x = add ? o("id", nid()) : get("addresses", "id", s(p, "id"));
        JsonObject n = o("name", need(p, "name", "请输入收货人"), "phone", need(p, "phone", "请输入手机号"), "province", need(p, "province", "请选择所在地区"),
                "municipality", need(p, "municipality", "请选择所在地区"), "district", need(p, "district", "请选择所在地区"), "address", need(p, "address", "请输入详细地址"));
        must(s(n, "phone").matches("1\\d{10}"), "请输入正确的手机号");
        must(s(n, "address").length() > 6, "详情地址必须超过6个字符");
        n.entrySet().forEach(e -> x.add(e.getKey(), e.getValue()));
        boolean def = "1".equals(s(p, "isDefault")) || a("addresses").isEmpty() || add && st("addresses").noneMatch(y -> eq(y, "isDefault", "1"));
        if (def) st("addresses").forEach(y -> y.addProperty("isDefault", "0"));
        x.addProperty("isDefault", def ? "1" : eq(x, "isDefault", "1") ? "1" : "0");
        if (add) a("addresses").add(x);
        msg = "保存成功";
        return null;
    }

    Object saveIdCard(JsonObject p, boolean add) {
        JsonObject x = add ? o("id", nid(), "isDefault", a("idCards").isEmpty() ? "1" : "0") : get("idCards", "id", s(p, "id"));
        String no = need(p, "idCardNumber", "请输入身份证号");
        must(no.matches("\\d{17}[\\dXx]"), "身份证号格式不正确");
        x.addProperty("name", need(p, "name", "请输入姓名"));
        x.addProperty("idCardNumber", no);
        x.addProperty("idCardFront", need(p, "idCardFront", "请上传身份证人像面"));
        x.addProperty("idCardReverse", need(p, "idCardReverse", "请上传身份证国徽面"));
        if (add) a("idCards").add(x);
        msg = "保存成功";
        return null;
    }

    JsonObject article(String id) {
        JsonObject x = Optional.ofNullable(find("articles", "id", id)).orElseGet(() -> get("trains", "id", id));
        x.addProperty("viewNum", String.valueOf((int) d(x, "viewNum") + 1));
        return copy(x, "coverImageUrl", Optional.ofNullable(s(x, "coverImageUrl")).orElse(""), "createTime", Optional.ofNullable(s(x, "createTime")).orElse(""),
                "giveLikeNum", String.valueOf((int) d(x, "giveLikeNum")), "categoryName", dict("contentType", s(x, "categoryCode")));
    }

    /** An article or training page as HTML (/article/ID). */
    String page(String id) {
        JsonObject x = Optional.ofNullable(find("articles", "id", id)).orElse(find("trains", "id", id));
        return x == null ? "<html><body>404</body></html>" : "<html><head><meta charset=\"utf-8\"><title>" + s(x, "name") + "</title></head><body><h2>" + s(x, "name") + "</h2>" + s(x, "content") + "</body></html>";
    }
}
