/* Stand-in for the app's own server (member/api/rest/v3, not to be had): a small working replacement, see ../shared/SERVER.md. */
package com.taltanix.daijia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The app's server replacement: in-memory data from one seed file, answering the app's APIs and pages. */
public class UyServer {

    static final String PREFIX = "/member/api/rest/v3/";
    static final long MIN = 60000L, HOUR = 60 * MIN, DAY = 24 * HOUR;

    static class Driver { long id; String name, userName, photo, phone; int jialing, times, status; double star, lat, lng; }
    static class Member { long id; String phone, name, gender, type, photo, carId, ecn, ecp, usual, cid; double balance; boolean canSign; Long companyId; List<Long> usualDrivers = new ArrayList<>(); }
    static class Order { long id; String number, phone, bookAddress, target, reason, rateContent; Long driver, bookedMinutesAgo, acceptedMinutesAgo, arrivedMinutesAgo, booked, accepted, arrived; int status; double bookLat, bookLng; Double cost, rate; boolean rated; }
    static class Coupon { String code, key, title, owner; double money; int startDays, endDays; boolean used; }
    static class Record { long id, hoursAgo; String phone, followNo, memo, orderNo, payType; int type; double money; }
    static class Notice { long id, daysAgo; String content, publisher; }
    static class Promo { long id; String picture, title, content, publisher; int status, startDays, endDays; }
    static class Area { String name; double lat, lng; List<List<String>> rows; String note; }
    static class Seed {
        JsonArray tels; JsonObject share, about; String aboutText, serviceAgreement, daijiaAgreement; List<Integer> rechargeAmounts;
        List<Area> areas; List<Driver> drivers; List<Member> members; List<Order> orders; List<Coupon> coupons;
        List<Record> records; List<Notice> notices; List<Promo> promotions;
    }

    /** Refusal: answered as code 1 with its Chinese message. */
    static class Refuse extends RuntimeException {
        Refuse(String message) { super(message); }
    }

    private final Seed db;
    private final long t0 = System.currentTimeMillis();
    private final List<Map<String, String>> applications = new ArrayList<>(), feedbacks = new ArrayList<>(), shares = new ArrayList<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final byte[] png;
    private HttpServer server;

    private UyServer(String seedPath) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            db = new Gson().fromJson(r, Seed.class);
        }
        for (Order o : db.orders) {
            // ongoing orders stay within today, whatever the time of start-up
            long floor = o.status <= 2 ? LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() : 0;
            o.booked = ago(o.bookedMinutesAgo, floor);
            o.accepted = ago(o.acceptedMinutesAgo, floor);
            o.arrived = ago(o.arrivedMinutesAgo, floor);
        }
        BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) im.setRGB(i % 16, i / 16, 0xEEEEEE);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(im, "png", bo);
        png = bo.toByteArray();
    }

    private Long ago(Long minutes, long floor) {
        return minutes == null ? null : Math.max(floor, t0 - minutes * MIN);
    }

    public static void main(String[] args) throws IOException {
        UyServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/seed.json");
        System.out.println("UyServer: http://127.0.0.1:" + s.getPort());
    }

    public static UyServer start(int port, String seedPath) throws IOException {
        UyServer s = new UyServer(seedPath);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** An order as the server now holds it (status, reason, rate, rateContent, …), for tests. */
    public synchronized JsonObject order(long id) {
        return gson.toJsonTree(order(Map.of("orderId", String.valueOf(id)))).getAsJsonObject();
    }

    /** The forms stored so far by vipApply, feedback or shareSuccess (each without its token), for tests. */
    public synchronized List<Map<String, String>> stored(String api) {
        return new ArrayList<>(api.equals("vipApply") ? applications : api.equals("feedback") ? feedbacks : shares);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png);
                return;
            }
            if (!path.startsWith(PREFIX)) {
                send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            List<String[]> pairs = parse(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                pairs.addAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            Map<String, String> p = new HashMap<>();
            for (String[] kv : pairs) p.put(kv[0], kv[1]);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            JsonObject answer = new JsonObject();
            try {
                Object r = call(path.substring(PREFIX.length()), p, pairs, base);
                if (r instanceof String) {
                    send(ex, 200, "text/html;charset=UTF-8", ((String) r).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                answer.addProperty("code", 0);
                answer.addProperty("message", "成功");
                answer.add("data", (JsonElement) r);
            } catch (Refuse e) {
                answer.addProperty("code", 1);
                answer.addProperty("message", e.getMessage());
                answer.add("data", JsonNull.INSTANCE);
            } catch (RuntimeException e) {
                answer.addProperty("code", 2);
                answer.addProperty("message", "参数错误");
                answer.add("data", JsonNull.INSTANCE);
            }
            send(ex, 200, "application/json;charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static List<String[]> parse(String s) {
        List<String[]> l = new ArrayList<>();
        if (s == null || s.isEmpty()) return l;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            String[] a = kv.split("=", 2);
            l.add(new String[]{URLDecoder.decode(a[0], StandardCharsets.UTF_8), a.length > 1 ? URLDecoder.decode(a[1], StandardCharsets.UTF_8) : ""});
        }
        return l;
    }

    /** SecurityUtils.getToken: values of every parameter but token and acKey, plus the admin key, sorted, SHA-1 upper-case hex. */
    static String sign(List<String[]> pairs) {
        List<String> values = new LinkedList<>();
        for (String[] kv : pairs) if (!kv[0].equals("token") && !kv[0].equals("acKey")) values.add(kv[1]);
        values.add("YOUR_ADMIN_KEY");
        Collections.sort(values);
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(values.toString().getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object call(String api, Map<String, String> p, List<String[]> pairs, String base) {
        switch (api) {
            case "getAppSetting": return appSetting(base);
            case "listAreas": return listAreas(p);
            case "serviceAgreement": return page("服务协议", text(db.serviceAgreement));
            case "daijiaAgreement": return page("代驾协议", text(db.daijiaAgreement));
            case "aboutUs": return page("关于我们", text(db.aboutText));
            case "recharge": return recharge(p);
        }
        if (p.get("token") == null) throw new Refuse("缺少签名");
        if (!sign(pairs).equals(p.get("token"))) throw new Refuse("签名错误");
        switch (api) {
            case "queryNearDrivers": return nearDrivers(num(p, "latitude"), num(p, "longitude"), base);
            case "login": return login(p.get("phone"), base);
            case "memberInfo": return memberJson(member(p), base);
            case "todayOrder": return todayOrders(member(p), base);
            case "orderInfo": return orderJson(order(p), base);
            case "historyOrder": return historyOrders(member(p), p, base);
            case "customerCancel": return cancel(order(p), p.get("content"));
            case "pagePaymentsByMember": return payments(member(p), p);
            case "queryCoupons": return coupons(member(p), p);
            case "couponBind": return bindCoupon(member(p), p.get("code"), p.get("codeKey"));
            case "getUsuallyDriver": return usualDrivers(member(p), num(p, "latitude"), num(p, "longitude"), base);
            case "deleteUsuallyDriver": return deleteUsual(member(p), Long.parseLong(p.get("driverId")));
            case "updateNameGender": return updateName(member(p), p.get("name"), p.get("gender"));
            case "appointDriver": return appoint(member(p), p);
            case "evaluateDriver": return evaluate(member(p), order(p), p);
            case "queryNotices": return notices();
            case "queryActivities": return activities(base);
            case "vipApply": member(p);
                return store(applications, p, "name", "company");
            case "feedback": return store(feedbacks, p, "content");
            case "shareSuccess": return store(shares, p);
            case "bindDevice": return bindDevice(member(p), p.get("cid"));
        }
        throw new Refuse("接口不存在");
    }

    private static double num(Map<String, String> p, String k) {
        return Double.parseDouble(p.get(k));
    }

    private static int integer(Map<String, String> p, String k, int def) {
        String v = p.get(k);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v);
    }

    private static String img(String base, String name) {
        return name == null ? null : base + "/img/" + name + ".png";
    }

    private static String money(double m) {
        return String.format("%.2f", m);
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((r2 - r1) / 2), 2) + Math.cos(r1) * Math.cos(r2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private Member member(Map<String, String> p) {
        String phone = p.get("phone");
        for (Member m : db.members) if (m.phone.equals(phone)) return m;
        throw new Refuse("用户不存在");
    }

    private Order order(Map<String, String> p) {
        long id = Long.parseLong(p.get("orderId"));
        for (Order o : db.orders) if (o.id == id) return o;
        throw new Refuse("订单不存在");
    }

    private Driver driver(Long id) {
        if (id != null) for (Driver d : db.drivers) if (d.id == id) return d;
        return null;
    }

    private JsonObject appSetting(String base) {
        JsonObject share = db.share.deepCopy(), about = db.about.deepCopy(), data = new JsonObject();
        share.addProperty("image", img(base, share.get("image").getAsString()));
        share.addProperty("shareURL", base + PREFIX + "aboutUs");
        about.addProperty("image", img(base, about.get("image").getAsString()));
        about.addProperty("web", base + PREFIX + "aboutUs");
        data.add("share", share);
        data.add("about", about);
        data.add("tels", db.tels);
        return data;
    }

    private JsonObject driverJson(Driver d, double lat, double lng, String base) {
        double m = Math.round(distance(lat, lng, d.lat, d.lng));
        JsonObject o = new JsonObject();
        o.addProperty("driverId", d.id);
        o.addProperty("driverName", d.name);
        o.addProperty("driverUserName", d.userName);
        o.addProperty("driverHead", img(base, d.photo));
        o.addProperty("driverJialing", d.jialing);
        o.addProperty("driverStar", d.star);
        o.addProperty("driverTimes", d.times);
        o.addProperty("driverLat", d.lat);
        o.addProperty("driverLng", d.lng);
        o.addProperty("driverStatus", d.status);
        o.addProperty("driverMeter", m);
        o.addProperty("driverDistance", m < 1000 ? (long) m + "米" : String.format("%.1f公里", m / 1000));
        return o;
    }

    private JsonArray driversJson(List<Driver> drivers, double lat, double lng, String base) {
        List<Driver> l = new ArrayList<>(drivers);
        l.sort(Comparator.comparingDouble(d -> distance(lat, lng, d.lat, d.lng)));
        JsonArray a = new JsonArray();
        for (Driver d : l) a.add(driverJson(d, lat, lng, base));
        return a;
    }

    private JsonArray nearDrivers(double lat, double lng, String base) {
        List<Driver> near = new ArrayList<>();
        for (Driver d : db.drivers) if (distance(lat, lng, d.lat, d.lng) <= 10000) near.add(d);
        return driversJson(near, lat, lng, base);
    }

    private JsonArray usualDrivers(Member m, double lat, double lng, String base) {
        List<Driver> l = new ArrayList<>();
        for (Long id : m.usualDrivers) if (driver(id) != null) l.add(driver(id));
        return driversJson(l, lat, lng, base);
    }

    private JsonElement deleteUsual(Member m, long driverId) {
        if (!m.usualDrivers.remove(Long.valueOf(driverId))) throw new Refuse("该司机不在常用司机中");
        return JsonNull.INSTANCE;
    }

    private JsonObject memberJson(Member m, String base) {
        double coupons = 0;
        for (Coupon c : db.coupons) if (m.phone.equals(c.owner) && couponStatus(c) == 1) coupons += c.money;
        JsonObject o = new JsonObject();
        o.addProperty("memberId", m.id);
        o.addProperty("memberAccount", m.phone);
        o.addProperty("memberHead", img(base, m.photo));
        o.addProperty("memberName", m.name);
        o.addProperty("memberBalance", money(m.balance));
        o.addProperty("memberType", m.type);
        o.addProperty("memberCarId", m.carId);
        o.addProperty("memberEcn", m.ecn);
        o.addProperty("memberEcp", m.ecp);
        o.addProperty("memberCoupon", money(coupons));
        o.addProperty("memberGender", m.gender);
        o.addProperty("memberUsual", m.usual);
        o.addProperty("memberCanSign", m.canSign);
        o.addProperty("memberCompanyId", m.companyId);
        return o;
    }

    private JsonObject login(String phone, String base) {
        phone = phone == null ? "" : phone.trim();
        for (Member m : db.members) if (m.phone.equals(phone)) return memberJson(m, base);
        if (!phone.matches("1\\d{10}")) throw new Refuse("请输入正确的11位手机号码");
        Member m = new Member();
        for (Member o : db.members) m.id = Math.max(m.id, o.id);
        m.id++;
        m.phone = phone;
        m.type = "个人用户";
        db.members.add(m);
        return memberJson(m, base);
    }

    private JsonElement updateName(Member m, String name, String gender) {
        if (name == null || name.trim().isEmpty()) throw new Refuse("请输入您的称谓");
        m.name = name.trim();
        m.gender = gender;
        return JsonNull.INSTANCE;
    }

    private JsonElement bindDevice(Member m, String cid) {
        m.cid = cid;
        return JsonNull.INSTANCE;
    }

    /** One order with every key the order screens read (CurrentOrder, Order, orderInfo). */
    private JsonObject orderJson(Order o, String base) {
        Driver d = driver(o.driver);
        Member m = null;
        for (Member x : db.members) if (x.phone.equals(o.phone)) m = x;
        JsonObject j = new JsonObject();
        j.addProperty("orderId", o.id);
        j.addProperty("orderNumber", o.number);
        j.addProperty("status", o.status);
        j.addProperty("orderStatus", o.status);
        j.addProperty("clientId", m == null ? null : m.id);
        j.addProperty("clientPhone", o.phone);
        j.addProperty("clientName", m == null ? null : m.name);
        j.addProperty("orderBookAddress", o.bookAddress);
        j.addProperty("orderBookLat", o.bookLat);
        j.addProperty("orderBookLng", o.bookLng);
        j.addProperty("orderBookTime", o.booked);
        j.addProperty("orderTargetAddress", o.target);
        j.addProperty("orderTotalCost", o.cost);
        j.addProperty("orderIsRate", o.rated);
        j.addProperty("orderDriverAccept", o.accepted);
        j.addProperty("orderDriverArrived", o.arrived);
        j.addProperty("orderDriverId", o.driver);
        j.addProperty("orderDriverName", d == null ? null : d.name);
        j.addProperty("orderDriverAccount", d == null ? null : d.userName);
        j.addProperty("orderDriverHead", d == null ? null : img(base, d.photo));
        j.addProperty("orderDriverPhone", d == null ? null : d.phone);
        j.addProperty("driverPhone", d == null ? null : d.phone);
        j.addProperty("orderDriverStar", d == null ? null : d.star);
        j.addProperty("orderDriverTimes", d == null ? null : d.times);
        j.addProperty("orderDriverJialing", d == null ? null : d.jialing);
        j.addProperty("orderDriverLat", d == null ? null : d.lat);
        j.addProperty("orderDriverLng", d == null ? null : d.lng);
        return j;
    }

    private List<Order> ordersOf(Member m) {
        List<Order> l = new ArrayList<>();
        for (Order o : db.orders) if (o.phone.equals(m.phone)) l.add(o);
        l.sort((a, b) -> Long.compare(b.booked, a.booked));
        return l;
    }

    private JsonArray todayOrders(Member m, String base) {
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        JsonArray a = new JsonArray();
        for (Order o : ordersOf(m)) if (o.booked >= midnight) a.add(orderJson(o, base));
        return a;
    }

    private JsonObject historyOrders(Member m, Map<String, String> p, String base) {
        List<JsonElement> l = new ArrayList<>();
        for (Order o : ordersOf(m)) if (o.status == 3 || o.status == 5) l.add(orderJson(o, base));
        return page(l, p);
    }

    /** Page of a list: page 0-based, limit its size. */
    private static JsonObject page(List<JsonElement> all, Map<String, String> p) {
        int page = integer(p, "page", 0), limit = integer(p, "limit", 10);
        if (page < 0 || limit <= 0) throw new Refuse("分页参数错误");
        int total = all.size(), pages = (total + limit - 1) / limit;
        JsonArray content = new JsonArray();
        for (int i = page * limit; i < Math.min(total, (page + 1) * limit); i++) content.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("totalPages", pages);
        o.addProperty("totalElements", total);
        o.addProperty("number", page);
        o.addProperty("first", page == 0);
        o.addProperty("last", page >= pages - 1);
        o.add("content", content);
        return o;
    }

    private JsonElement cancel(Order o, String reason) {
        if (o.status > 2) throw new Refuse("订单当前状态不能取消");
        o.status = 5;
        o.reason = reason;
        o.cost = 0.0;
        Driver d = driver(o.driver);
        if (d != null) d.status = 0;
        return JsonNull.INSTANCE;
    }

    private JsonObject appoint(Member m, Map<String, String> p) {
        Driver d = driver(Long.parseLong(p.get("driverId")));
        if (d == null) throw new Refuse("司机不存在");
        if (d.status != 0) throw new Refuse("该司机正忙，请选择其他司机");
        Order o = new Order();
        for (Order x : db.orders) o.id = Math.max(o.id, x.id);
        o.id++;
        o.booked = System.currentTimeMillis();
        o.number = "DJ" + new SimpleDateFormat("yyyyMMdd").format(new Date(o.booked)) + o.id;
        o.phone = m.phone;
        o.driver = d.id;
        o.status = 1;
        o.bookLat = num(p, "latitude");
        o.bookLng = num(p, "longitude");
        o.bookAddress = p.get("address");
        db.orders.add(o);
        d.status = 1;
        JsonObject r = new JsonObject();
        r.addProperty("orderId", o.id);
        return r;
    }

    private JsonElement evaluate(Member m, Order o, Map<String, String> p) {
        if (!o.phone.equals(m.phone)) throw new Refuse("不是您的订单");
        if (o.status != 3) throw new Refuse("订单未完成，不能评价");
        if (o.rated) throw new Refuse("该订单已评价");
        double star = num(p, "starLevel");
        if (star <= 0 || star > 5) throw new Refuse("请选择评价星级");
        o.rate = star;
        o.rateContent = p.get("content");
        o.rated = true;
        Driver d = driver(o.driver);
        if (d != null) {
            double sum = 0;
            int n = 0;
            for (Order x : db.orders) if (Long.valueOf(d.id).equals(x.driver) && x.rate != null) { sum += x.rate; n++; }
            d.star = Math.round(sum / n * 10) / 10.0;
        }
        return JsonNull.INSTANCE;
    }

    private JsonObject payments(Member m, Map<String, String> p) {
        List<Record> l = new ArrayList<>();
        for (Record r : db.records) if (r.phone.equals(m.phone)) l.add(r);
        l.sort(Comparator.comparingLong(r -> r.hoursAgo));
        List<JsonElement> out = new ArrayList<>();
        double balance = m.balance;
        for (Record r : l) {
            JsonObject o = new JsonObject();
            o.addProperty("recordId", r.id);
            o.addProperty("recordType", r.type);
            o.addProperty("recordMoney", r.money);
            o.addProperty("recordFollowNo", r.followNo);
            o.addProperty("recordMemo", r.memo);
            o.addProperty("recirdOrderNo", r.orderNo);
            o.addProperty("recordBalance", money(balance));
            o.addProperty("recordCreated", t0 - r.hoursAgo * HOUR);
            o.addProperty("recordPayType", r.payType);
            out.add(o);
            balance -= r.money;
        }
        return page(out, p);
    }

    private int couponStatus(Coupon c) {
        return c.used ? 2 : t0 + c.endDays * DAY < System.currentTimeMillis() ? 3 : 1;
    }

    private JsonObject coupons(Member m, Map<String, String> p) {
        List<JsonElement> l = new ArrayList<>();
        for (Coupon c : db.coupons) {
            if (!m.phone.equals(c.owner)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("couponTitle", c.title);
            o.addProperty("couponMoney", money(c.money));
            o.addProperty("couponCode", c.code);
            o.addProperty("couponStatus", couponStatus(c));
            o.addProperty("startTime", t0 + c.startDays * DAY);
            o.addProperty("endTime", t0 + c.endDays * DAY);
            l.add(o);
        }
        return page(l, p);
    }

    private JsonElement bindCoupon(Member m, String code, String key) {
        for (Coupon c : db.coupons) {
            if (!c.code.equals(code) || !c.key.equals(key)) continue;
            if (c.owner != null) throw new Refuse("该优惠券已被绑定");
            c.owner = m.phone;
            return JsonNull.INSTANCE;
        }
        throw new Refuse("优惠券账号或密码错误");
    }

    private JsonArray notices() {
        List<Notice> l = new ArrayList<>(db.notices);
        l.sort(Comparator.comparingLong(n -> n.daysAgo));
        JsonArray a = new JsonArray();
        for (Notice n : l) {
            JsonObject o = new JsonObject();
            o.addProperty("id", n.id);
            o.addProperty("content", n.content);
            o.addProperty("publisher", n.publisher);
            o.addProperty("updated", t0 - n.daysAgo * DAY);
            o.addProperty("created", t0 - n.daysAgo * DAY);
            a.add(o);
        }
        return a;
    }

    private JsonArray activities(String base) {
        JsonArray a = new JsonArray();
        for (Promo pr : db.promotions) {
            JsonObject o = new JsonObject();
            o.addProperty("activityId", pr.id);
            o.addProperty("activityPicture", img(base, pr.picture));
            o.addProperty("activityTitle", pr.title);
            o.addProperty("activityContent", pr.content);
            o.addProperty("publisher", pr.publisher);
            o.addProperty("activityStatus", pr.status);
            o.addProperty("startTime", t0 + pr.startDays * DAY);
            o.addProperty("endTime", t0 + pr.endDays * DAY);
            a.add(o);
        }
        return a;
    }

    /** Stores a submitted form; the named fields must not be blank. */
    private JsonElement store(List<Map<String, String>> into, Map<String, String> p, String... required) {
        for (String k : required) if (p.get(k) == null || p.get(k).trim().isEmpty()) throw new Refuse("请填写完整信息");
        Map<String, String> r = new HashMap<>(p);
        r.remove("token");
        r.put("created", String.valueOf(System.currentTimeMillis()));
        into.add(r);
        return JsonNull.INSTANCE;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String text(String s) {
        StringBuilder b = new StringBuilder();
        for (String line : s.split("\n")) b.append("<p>").append(esc(line)).append("</p>");
        return b.toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><p><a href=\"javascript:window.android.back()\">返回</a></p><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private String listAreas(Map<String, String> p) {
        double lat = num(p, "latitude"), lng = num(p, "longitude");
        Area area = Collections.min(db.areas, Comparator.comparingDouble(a -> distance(lat, lng, a.lat, a.lng)));
        StringBuilder b = new StringBuilder("<h4>" + esc(area.name) + "</h4><table border=\"1\"><tr><th>时段</th><th>起步价</th></tr>");
        for (List<String> row : area.rows) b.append("<tr><td>").append(esc(row.get(0))).append("</td><td>").append(esc(row.get(1))).append("</td></tr>");
        return page("价格表", b.append("</table><p>").append(esc(area.note)).append("</p>").toString());
    }

    private String recharge(Map<String, String> p) {
        String phone = p.get("phone");
        Member m = null;
        for (Member x : db.members) if (x.phone.equals(phone)) m = x;
        if (m == null) return page("账户充值", "<p>用户不存在</p>");
        if (p.get("pay") != null) return page("账户充值", "<p>支付未完成</p><p>充值金额：" + esc(p.get("amount")) + "元</p><p><a href=\"recharge?phone=" + esc(phone) + "\">重新选择</a></p>");
        StringBuilder b = new StringBuilder("<p>账户：" + esc(phone) + "　余额：" + money(m.balance) + "元</p><form action=\"recharge\" method=\"get\"><input type=\"hidden\" name=\"phone\" value=\"" + esc(phone) + "\">");
        for (int i = 0; i < db.rechargeAmounts.size(); i++) {
            int a = db.rechargeAmounts.get(i);
            b.append("<p><label><input type=\"radio\" name=\"amount\" value=\"").append(a).append(i == 0 ? "\" checked>" : "\">").append(a).append("元</label></p>");
        }
        return page("账户充值", b.append("<button type=\"submit\" name=\"pay\" value=\"1\">立即支付</button></form>").toString());
    }
}
