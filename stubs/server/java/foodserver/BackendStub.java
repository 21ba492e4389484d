/*
 * Stand-in for the app's REST backend (the "App/V3/<Endpoint>" server, its picture folder
 * "Images/<name>", the invitation page "singup/<Link>" and the bank gateway page of the credit
 * top-up). It runs in-process on 127.0.0.1 for the tests and the run command. Every answer is
 * computed from the request and the in-memory data, seeded from foodserver/seed.json.
 * The gateway is a billing stand-in: it answers "unpaid", and no top-up is ever confirmed.
 */
package foodserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendStub {

    static final int PAGE_SIZE = 3;
    static final int DELIVERED = 5;
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject seed;
    private final JsonArray cities, restaurants, users, orders;
    private final JsonObject market;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, JsonObject> topUps = new HashMap<>();
    private String flagMessage, marketMessage;
    private int nextId = 1000;

    private BackendStub(int port) throws IOException {
        try (InputStream in = BackendStub.class.getResourceAsStream("/foodserver/seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        cities = seed.getAsJsonArray("cities");
        restaurants = seed.getAsJsonArray("restaurants");
        users = seed.getAsJsonArray("users");
        orders = seed.getAsJsonArray("orders");
        market = seed.getAsJsonObject("market");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "foodserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last code sent by SMS to that mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** A server message in Home's FlagApp (the app then stops with it); null resets. */
    public synchronized void setMessage(String flagApp) {
        flagMessage = flagApp;
    }

    /** A message in GetCAtegory's Flag_Market (the market is closed with it); null resets. */
    public synchronized void setMarketMessage(String message) {
        marketMessage = message;
    }

    /** The app version that Home announces (the seed says "19", the app's own version). */
    public synchronized void setVersion(String versionCode) {
        seed.getAsJsonObject("version").addProperty("VersionCode", versionCode);
    }

    /** The credit of the user with that mobile, or -1. */
    public synchronized int credit(String mobile) {
        JsonObject u = userBy("mobile", mobile);
        return u == null ? -1 : u.get("credit").getAsInt();
    }

    /** The ids of the orders of the user with that mobile, newest first. */
    public synchronized List<Integer> orderIds(String mobile) {
        List<Integer> ids = new ArrayList<>();
        JsonObject u = userBy("mobile", mobile);
        if (u != null) for (JsonObject o : ordersOf(u)) ids.add(o.get("id").getAsInt());
        return ids;
    }

    /** Moves an order along, as the restaurant would (5 = delivered). */
    public synchronized void setOrderStatus(int orderId, int status) {
        JsonObject o = byId(orders, orderId);
        if (o != null) o.addProperty("status", status);
    }


    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = parseForm(ex);
            if (path.startsWith("/App/V3/")) {
                String endpoint = path.substring("/App/V3/".length());
                String reply;
                synchronized (this) {
                    reply = api(endpoint, form);
                }
                System.out.println("[foodserver] " + endpoint + " " + form.keySet());
                if (reply == null) send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/Images/")) {
                String name = path.substring("/Images/".length());
                if (name.endsWith(".mp4")) send(ex, 200, "video/mp4", new byte[64]);
                else send(ex, 200, "image/png", png(name));
            } else if (path.startsWith("/singup/")) {
                String link = path.substring("/singup/".length());
                JsonObject u;
                synchronized (this) {
                    u = userBy("link", link);
                }
                send(ex, u == null ? 404 : 200, "text/html; charset=utf-8", page(u == null ? "لینک دعوت معتبر نیست"
                        : "دعوت " + str(u, "name") + " " + str(u, "family") + " به زیتون. برای ثبت نام برنامه را نصب کنید.")
                        .getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/Gateway/")) {
                String text;
                synchronized (this) {
                    text = gateway(path.substring("/Gateway/".length()));
                }
                send(ex, 200, "text/html; charset=utf-8", page(text).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String page(String text) {
        return "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>زیتون</title></head><body><p>"
                + text + "</p></body></html>";
    }

    /** Form fields of a multipart/form-data or url-encoded body, plus the query string. */
    static Map<String, String> parseForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) urlEncoded(query, form);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) return form;
        if (type.startsWith("multipart/")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
            // ISO-8859-1 keeps every byte, so the UTF-8 values are rebuilt exactly below.
            String body = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) continue;
                Matcher m = PART_NAME.matcher(part.substring(0, headEnd));
                if (!m.find()) continue;
                String value = part.substring(headEnd + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                form.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            urlEncoded(new String(buf.toByteArray(), StandardCharsets.UTF_8), form);
        }
        return form;
    }

    private static void urlEncoded(String text, Map<String, String> form) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** A 16x16 PNG in one light colour picked from the name. */
    static byte[] png(String name) throws IOException {
        int h = name.hashCode();
        int r = 160 + (h & 0x5f), g = 160 + ((h >> 8) & 0x5f), b = 160 + ((h >> 16) & 0x5f);
        int size = 16;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, p = 0; y < size; y++) {
            raw[p++] = 0;
            for (int x = 0; x < size; x++) {
                raw[p++] = (byte) r;
                raw[p++] = (byte) g;
                raw[p++] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        while (!deflater.finished()) z.write(chunk, 0, deflater.deflate(chunk));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        pngChunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        pngChunk(out, "IDAT", z.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ---------------------------------------------------------------- endpoints

    private String api(String endpoint, Map<String, String> f) {
        switch (endpoint) {
            case "Home": return home();
            case "getPicCity": return picCity(f);
            case "SearchRest": return searchRest(f);
            case "User/Link": return userLink(f);
            case "GetRestaurant": return getRestaurant(f);
            case "OrdersRate": return ordersRate(f);
            case "GetMenuRestaurantUrl": return menuRestaurant(f);
            case "GetCAtegory": return category(f);
            case "SearcMenuMarket": return searchMarket(f);
            case "GetMenuMarket": return menuMarket(f);
            case "GetPriceMenuMarket": return priceMarket(f);
            case "ConfrimMobile": return confirmMobile(f);
            case "CheckPinCode": return checkPinCode(f);
            case "SignUp": return signUp(f);
            case "Login": return login(f);
            case "ResetPassword": return resetPassword(f);
            case "ResetPass": return resetPass(f);
            case "ChangePassword": return changePassword(f);
            case "GetInfoUser": return infoUser(f);
            case "EditInfoUser": return editInfoUser(f);
            case "MyOrders": return myOrders(f);
            case "GetOrderDetails": return orderDetails(f);
            case "GetUserCredit": return userCredit(f);
            case "ChargeCredit": return chargeCredit(f);
            case "ConfrimCredit": return confirmCredit(f);
            case "SaveOrder": return saveOrder(f);
            default: return null;
        }
    }

    private static final String ERROR_LOGIN = "{\"status\":\"ErrorLogin\"}";

    private String home() {
        JsonObject o = new JsonObject();
        JsonArray city = new JsonArray(), location = new JsonArray();
        for (JsonObject c : list(cities)) {
            city.add(obj("id", c.get("id"), "name", c.get("name")));
            for (JsonObject a : list(c.getAsJsonArray("areas")))
                location.add(obj("id_city", c.get("id"), "id_location", a.get("id"), "name_location", a.get("name")));
        }
        o.add("City", city);
        o.add("Location", location);
        o.add("FlagApp", flag(flagMessage));
        o.add("VersionApp", seed.get("version"));
        o.add("HomeApp", seed.get("home"));
        return gson.toJson(o);
    }

    private JsonObject flag(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Flag_App", message == null ? "1" : "0");
        o.addProperty("Message_App", message == null ? "" : message);
        return o;
    }

    private String picCity(Map<String, String> f) {
        JsonObject c = byId(cities, num(f.get("ID_City")));
        JsonObject o = new JsonObject();
        o.addProperty("pic", c == null ? str(seed.getAsJsonObject("home"), "NewPic") : str(c, "pic"));
        return gson.toJson(o);
    }

    private String searchRest(Map<String, String> f) {
        JsonArray a = new JsonArray();
        for (JsonObject r : list(restaurants))
            if (inPlace(r, f.get("ID_City"), f.get("ID_Location"))) a.add(obj("id", r.get("id"), "name_rest", r.get("name_rest")));
        return gson.toJson(a);
    }

    private String userLink(Map<String, String> f) {
        JsonObject u = auth(f);
        return u == null ? ERROR_LOGIN : gson.toJson(obj("Link", u.get("link")));
    }

    private String getRestaurant(Map<String, String> f) {
        String type = f.getOrDefault("Type_Rest", "0"), food = f.getOrDefault("Food", "").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : list(restaurants)) {
            if (!inPlace(r, f.getOrDefault("City_Id", "1"), f.get("Id_Location"))) continue;
            if (!type.isEmpty() && !type.equals("0") && !type.equals(str(r, "type"))) continue;
            if (!food.isEmpty() && !servesFood(r, food)) continue;
            found.add(r);
        }
        int page = Math.max(1, num(f.get("Page")));
        int from = (page - 1) * PAGE_SIZE;
        if (from >= found.size()) return "{\"GetAllRests\":[]}";
        JsonObject o = new JsonObject();
        JsonObject user = auth(f);
        JsonObject rate = user == null || page != 1 ? null : rateFor(user, false);
        if (rate != null) o.add("Rate", rate);
        JsonArray rows = new JsonArray();
        for (JsonObject r : found.subList(from, Math.min(found.size(), from + PAGE_SIZE))) rows.add(restaurantJson(r));
        o.add("GetAllRests", rows);
        return gson.toJson(o);
    }

    private boolean servesFood(JsonObject r, String food) {
        if (str(r, "name_rest").contains(food)) return true;
        for (JsonObject g : list(r.getAsJsonArray("menu")))
            for (JsonObject i : list(g.getAsJsonArray("items")))
                if (str(i, "name_food").contains(food)) return true;
        return false;
    }

    private boolean inPlace(JsonObject r, String city, String area) {
        if (city != null && !city.isEmpty() && !city.equals("0") && !city.equals(str(r, "city"))) return false;
        if (area == null || area.isEmpty() || area.equals("0") || area.equals("-1")) return true;
        for (JsonElement a : r.getAsJsonArray("areas")) if (a.getAsString().equals(area)) return true;
        return false;
    }

    /** The user's last delivered order (of a restaurant, or of the market), when it is not rated yet. */
    private JsonObject rateFor(JsonObject user, boolean marketOrder) {
        for (JsonObject o : ordersOf(user)) {
            if (o.get("status").getAsInt() != DELIVERED) continue;
            if ((o.get("rest").getAsInt() == market.get("id").getAsInt()) != marketOrder) continue;
            if (o.get("rated").getAsBoolean()) return null;
            JsonObject r = restaurantOf(o);
            JsonObject rate = obj("logo", r.get("logo"), "id", o.get("id"), "name", user.get("name"), "family", user.get("family"));
            rate.addProperty("name_food", itemNames(o));
            rate.add("name_rest", r.get("name_rest"));
            rate.add("children", new JsonArray());
            return rate;
        }
        return null;
    }

    private String ordersRate(Map<String, String> f) {
        JsonObject user = auth(f), o = byId(orders, num(f.get("order_id")));
        int status = 0;
        if (user != null && o != null && o.get("user").getAsInt() == user.get("id").getAsInt() && !o.get("rated").getAsBoolean()) {
            o.addProperty("rated", true);
            float star = 0;
            try {
                star = Float.parseFloat(f.getOrDefault("star", "0"));
            } catch (NumberFormatException ignored) {
            }
            JsonObject c = obj("id", new JsonPrimitive(nextId++), "name", user.get("name"), "family", user.get("family"));
            c.addProperty("text_comment", f.getOrDefault("comment", ""));
            c.addProperty("name_food", itemNames(o));
            c.addProperty("date_rate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            c.addProperty("rated", Math.round(star));
            c.add("children", new JsonArray());
            JsonArray comments = restaurantOf(o).getAsJsonArray("comments");
            if (comments == null) restaurantOf(o).add("comments", comments = new JsonArray());
            comments.add(c);
            status = 1;
        }
        JsonObject s = new JsonObject();
        s.addProperty("status", status);
        return gson.toJson(obj("Status", s));
    }

    private String menuRestaurant(Map<String, String> f) {
        String key = f.getOrDefault("URL_Rest", "");
        JsonObject r = null;
        for (JsonObject x : list(restaurants)) if (str(x, "id").equals(key) || str(x, "url").equals(key)) r = x;
        if (r == null) return "{\"Resto\":[],\"Menu\":[]}";
        JsonObject o = new JsonObject();
        o.add("Resto", one(restaurantJson(r)));
        JsonArray menu = new JsonArray(), discounts = new JsonArray();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (JsonObject g : list(r.getAsJsonArray("menu")))
            for (JsonObject i : list(g.getAsJsonArray("items"))) {
                JsonObject item = itemJson(r, g.get("id_category"), g.get("name"), i);
                menu.add(item);
                if (!i.get("darsad_takhfif").isJsonNull() && i.get("darsad_takhfif").getAsInt() > 0
                        && str(i, "start_date").compareTo(today) <= 0 && str(i, "end_date").compareTo(today) >= 0)
                    discounts.add(item);
            }
        o.add("Menu", menu);
        o.add("Takhfif", discounts);
        o.add("Comment", r.get("comments"));
        o.add("WorkPlan", r.get("workplan"));
        JsonObject rated = new JsonObject();
        int[] counts = new int[6];
        for (JsonObject c : list(r.getAsJsonArray("comments"))) counts[Math.max(1, Math.min(5, c.get("rated").getAsInt()))]++;
        for (int k = 1; k <= 5; k++) rated.addProperty("rate" + k, counts[k]);
        o.add("rated", rated);
        return gson.toJson(o);
    }

    private String category(Map<String, String> f) {
        JsonObject o = new JsonObject();
        o.add("Flag_Market", flag(marketMessage));
        JsonObject user = auth(f);
        JsonObject rate = user == null ? null : rateFor(user, true);
        if (rate != null) o.add("Rate", rate);
        JsonArray a = new JsonArray();
        for (JsonObject c : list(market.getAsJsonArray("categories"))) a.add(obj("id", c.get("id"), "name", c.get("name"), "pic", c.get("pic")));
        o.add("Category", a);
        return gson.toJson(o);
    }

    private String searchMarket(Map<String, String> f) {
        String q = f.getOrDefault("Search", "").trim();
        JsonArray a = new JsonArray();
        if (!q.isEmpty())
            for (JsonObject c : list(market.getAsJsonArray("categories")))
                for (JsonObject s : list(c.getAsJsonArray("subs")))
                    for (JsonObject p : list(s.getAsJsonArray("products")))
                        if (str(p, "name_food").contains(q)) a.add(itemJson(market, s.get("id"), s.get("name"), p));
        return gson.toJson(obj("Menu", a));
    }

    private String menuMarket(Map<String, String> f) {
        JsonObject c = byId(market.getAsJsonArray("categories"), num(f.get("Parent_Id")));
        JsonArray a = new JsonArray();
        if (c != null)
            for (JsonObject s : list(c.getAsJsonArray("subs")))
                for (JsonObject p : list(s.getAsJsonArray("products"))) a.add(itemJson(market, s.get("id"), s.get("name"), p));
        return gson.toJson(obj("Resto", one(restaurantJson(market)), "Menu", a));
    }

    /** Current prices of the cart's items (market products or one restaurant's foods), grouped as the app groups a menu. */
    private String priceMarket(Map<String, String> f) {
        List<String> ids = Arrays.asList(f.getOrDefault("Menu_Id", "").replace(" ", "").split(","));
        JsonObject owner = market;
        for (String id : ids) {
            JsonObject item = findItem(num(id));
            if (item != null) {
                owner = item.get("id_rest").getAsInt() == market.get("id").getAsInt() ? market : byId(restaurants, item.get("id_rest").getAsInt());
                break;
            }
        }
        JsonArray a = new JsonArray();
        if (owner == market) {
            for (JsonObject c : list(market.getAsJsonArray("categories")))
                for (JsonObject s : list(c.getAsJsonArray("subs")))
                    for (JsonObject p : list(s.getAsJsonArray("products")))
                        if (ids.contains(str(p, "id"))) a.add(itemJson(market, s.get("id"), s.get("name"), p));
        } else {
            for (JsonObject g : list(owner.getAsJsonArray("menu")))
                for (JsonObject i : list(g.getAsJsonArray("items")))
                    if (ids.contains(str(i, "id"))) a.add(itemJson(owner, g.get("id_category"), g.get("name"), i));
        }
        return gson.toJson(obj("Resto", one(restaurantJson(owner)), "Menu", a));
    }

    private String confirmMobile(Map<String, String> f) {
        String mobile = f.getOrDefault("mobile", "");
        int status = 0;
        if (userBy("mobile", mobile) == null) {
            sendSms(mobile);
            status = 1;
        }
        return "{\"status\":" + status + "}";
    }

    private String checkPinCode(Map<String, String> f) {
        String code = smsCodes.get(f.getOrDefault("mobile", ""));
        return "{\"Status\":" + (code != null && code.equals(f.get("codeactive")) ? 1 : 0) + "}";
    }

    private String signUp(Map<String, String> f) {
        String email = f.getOrDefault("email", "").trim(), mobile = f.getOrDefault("mobile", "").trim();
        JsonObject s = new JsonObject();
        if (!email.isEmpty() && userBy("email", email) != null) s.addProperty("StatusRegister", "ReRegister");
        else if (mobile.isEmpty() || userBy("mobile", mobile) != null) s.addProperty("StatusRegister", "ReMobile");
        else {
            JsonObject u = new JsonObject();
            int id = nextId++;
            u.addProperty("id", id);
            for (String k : new String[]{"name", "family", "email", "mobile", "password", "tel"}) u.addProperty(k, f.getOrDefault(k, ""));
            u.addProperty("city", num(f.get("city")));
            u.addProperty("credit", 0);
            u.addProperty("link", "u" + id + Integer.toHexString(random.nextInt(0xffff)));
            JsonArray contacts = new JsonArray();
            if (!f.getOrDefault("address", "").isEmpty()) {
                JsonObject c = new JsonObject();
                c.addProperty("id", nextId++);
                c.addProperty("id_city", num(f.get("city")));
                c.addProperty("id_location", num(f.get("id_location")));
                c.addProperty("tel", f.getOrDefault("tel", ""));
                c.addProperty("address", f.get("address"));
                contacts.add(c);
            }
            u.add("contacts", contacts);
            users.add(u);
            s.addProperty("StatusRegister", "saved");
            s.addProperty("UserId", id);
        }
        return gson.toJson(obj("StatusRegister", s));
    }

    private String login(Map<String, String> f) {
        JsonObject u = byLogin(f.get("Email"), f.get("Password"));
        JsonObject s = new JsonObject();
        s.addProperty("StatusLogin", u == null ? 0 : u.get("id").getAsInt());
        return gson.toJson(obj("StatusLogin", s));
    }

    private String resetPassword(Map<String, String> f) {
        String mobile = f.getOrDefault("Mobile", "");
        if (userBy("mobile", mobile) == null) return "{\"ResetPass\":\"Error_Mobile\"}";
        sendSms(mobile);
        return "{\"ResetPass\":\"SendSms\"}";
    }

    private String resetPass(Map<String, String> f) {
        String mobile = f.getOrDefault("Mobile", ""), code = smsCodes.get(mobile);
        JsonObject u = userBy("mobile", mobile);
        if (u == null || code == null || !code.equals(f.get("pincode")) || f.getOrDefault("pass", "").isEmpty())
            return "{\"status\":\"error\"}";
        u.addProperty("password", f.get("pass"));
        smsCodes.remove(mobile);
        return "{\"status\":\"ok\"}";
    }

    private String changePassword(Map<String, String> f) {
        JsonObject u = auth(f);
        if (u == null || !str(u, "password").equals(f.get("OldPassword")) || f.getOrDefault("NewPassword", "").isEmpty())
            return "{\"Status\":\"Error\"}";
        u.addProperty("password", f.get("NewPassword"));
        return "{\"Status\":\"ok\"}";
    }

    private String infoUser(Map<String, String> f) {
        JsonObject u = auth(f);
        if (u == null) return ERROR_LOGIN;
        JsonArray info = one(obj("name", u.get("name"), "family", u.get("family"), "mobile", u.get("mobile"), "email", u.get("email")));
        JsonArray contacts = new JsonArray();
        for (JsonObject c : list(u.getAsJsonArray("contacts"))) {
            JsonObject x = c.deepCopy();
            x.addProperty("id_user", str(u, "id"));
            x.addProperty("id_city", str(c, "id_city"));
            x.addProperty("id_location", str(c, "id_location"));
            contacts.add(x);
        }
        return gson.toJson(obj("UserInfo", obj("UserInfo", info, "Contact", contacts)));
    }

    private String editInfoUser(Map<String, String> f) {
        JsonObject u = auth(f);
        if (u == null) return ERROR_LOGIN;
        String email = f.getOrDefault("New_Email", "").trim(), mobile = f.getOrDefault("Mobile", "").trim();
        JsonObject other = email.isEmpty() ? null : userBy("email", email);
        if (other != null && other != u) return "{\"StatusRegister\":\"ReRegister\"}";
        other = mobile.isEmpty() ? null : userBy("mobile", mobile);
        if (other != null && other != u) return "{\"StatusRegister\":\"ReMobile\"}";
        if (f.containsKey("Name")) u.addProperty("name", f.get("Name"));
        if (f.containsKey("Family")) u.addProperty("family", f.get("Family"));
        if (!mobile.isEmpty()) u.addProperty("mobile", mobile);
        if (f.containsKey("New_Email")) u.addProperty("email", email);
        String all = f.getOrDefault("All_Address", "").trim();
        if (all.startsWith("[")) {
            JsonArray contacts = u.getAsJsonArray("contacts");
            for (JsonObject a : list(new JsonParser().parse(all).getAsJsonArray())) {
                JsonObject c = byId(contacts, num(any(a, "id", "Id")));
                if (c == null) {
                    c = new JsonObject();
                    c.addProperty("id", nextId++);
                    contacts.add(c);
                }
                c.addProperty("id_city", num(any(a, "id_city", "cityId", "city_id")));
                c.addProperty("id_location", num(any(a, "id_location", "locationId", "location_id")));
                c.addProperty("tel", any(a, "tel", "Tel"));
                c.addProperty("address", any(a, "address", "Address"));
            }
        }
        return "{\"StatusRegister\":\"saved\"}";
    }

    private String myOrders(Map<String, String> f) {
        JsonObject u = auth(f);
        JsonArray a = new JsonArray();
        if (u != null)
            for (JsonObject o : ordersOf(u)) {
                JsonObject r = restaurantOf(o);
                a.add(obj("id", o.get("id"), "name_rest", r.get("name_rest"), "date_order", o.get("date"),
                        "seen_status", o.get("seen"), "logo", r.get("logo")));
            }
        return gson.toJson(a);
    }

    /** The JSON that the app's OrderDetail reads through Gson: {"info":{...},"items":[...]}. */
    private String orderDetails(Map<String, String> f) {
        JsonObject u = auth(f), o = byId(orders, num(f.get("Order_ID")));
        if (u == null || o == null || o.get("user").getAsInt() != u.get("id").getAsInt()) return "null";
        JsonObject r = restaurantOf(o);
        JsonArray items = new JsonArray();
        int count = 0, subtotal = 0, discount = 0;
        for (JsonObject line : list(o.getAsJsonArray("items"))) {
            JsonObject i = findItem(line.get("id").getAsInt());
            int n = line.get("count").getAsInt(), price = i == null ? 0 : i.get("price_food").getAsInt();
            int percent = i == null || i.get("darsad_takhfif").isJsonNull() ? 0 : i.get("darsad_takhfif").getAsInt();
            count += n;
            subtotal += n * price;
            discount += n * price * percent / 100;
            JsonObject x = new JsonObject();
            x.add("id", line.get("id"));
            x.addProperty("name", i == null ? "" : str(i, "name_food"));
            x.addProperty("count", n);
            x.addProperty("price", price);
            items.add(x);
        }
        int delivery = r.get("price_delivery").getAsInt();
        JsonObject info = new JsonObject();
        info.add("id", o.get("id"));
        info.add("restaurantId", r.get("id"));
        info.add("restaurantName", r.get("name_rest"));
        info.add("imagePath", r.get("logo"));
        info.add("latitude", r.get("latitude"));
        info.add("longitude", r.get("longitude"));
        info.addProperty("itemCount", count);
        info.add("status", o.get("status"));
        info.add("paymentType", o.get("paymentType"));
        info.add("date", o.get("date"));
        info.addProperty("customerName", str(u, "name") + " " + str(u, "family"));
        info.add("address", o.get("address"));
        info.addProperty("subtotal", subtotal + delivery);
        info.addProperty("extraCost", 0);
        info.addProperty("discount", discount);
        info.addProperty("tax", 0);
        info.addProperty("deliveryFee", delivery);
        return gson.toJson(obj("info", info, "items", items));
    }

    private String userCredit(Map<String, String> f) {
        JsonObject u = auth(f);
        return u == null ? ERROR_LOGIN : gson.toJson(obj("MyCredit", u.get("credit")));
    }

    /** The app drops the reply's first character before parsing it: the reply starts with a line break. */
    private String chargeCredit(Map<String, String> f) {
        JsonObject u = auth(f);
        int price = num(f.get("Price"));
        if (u == null || price <= 0) return "\n{\"status\":\"Error\"}";
        JsonObject t = new JsonObject();
        String token = token();
        t.addProperty("order_id", nextId++);
        t.addProperty("token", token);
        t.add("user", u.get("id"));
        t.addProperty("price", price);
        topUps.put(token, t);
        return "\n" + gson.toJson(obj("url", new JsonPrimitive(url() + "Gateway/" + token),
                "token", t.get("token"), "order_id", t.get("order_id")));
    }

    /** The bank's page: a billing stand-in, it never takes the payment. */
    private String gateway(String token) {
        JsonObject t = topUps.get(token);
        if (t == null) return "تراکنش یافت نشد";
        return "پرداخت انجام نشد. مبلغی از حساب شما کسر نشد.";
    }

    /** The gateway never takes a payment, so no top-up is confirmed. */
    private String confirmCredit(Map<String, String> f) {
        return "{\"status\":0}";
    }

    /**
     * A new order: credentials as the other calls send them, Rest_Id, Items (JSON [{"id":..,"count":..}]),
     * Total, Type_Reserv, Clock_Reserv, Address, Type_Pay ("0" on delivery, "1" online).
     */
    private String saveOrder(Map<String, String> f) {
        JsonObject u = auth(f);
        JsonArray items = new JsonArray();
        String text = f.getOrDefault("Items", "").trim();
        if (text.startsWith("["))
            for (JsonObject a : list(new JsonParser().parse(text).getAsJsonArray())) {
                int id = num(any(a, "id", "Id", "product_id")), n = num(any(a, "count", "Count", "number"));
                if (findItem(id) != null && n > 0) items.add(obj("id", new JsonPrimitive(id), "count", new JsonPrimitive(n)));
            }
        if (u == null || items.size() == 0) return "{\"Status\":\"Error\"}";
        int rest = num(f.get("Rest_Id"));
        if (rest != market.get("id").getAsInt() && byId(restaurants, rest) == null)
            rest = findItem(items.get(0).getAsJsonObject().get("id").getAsInt()).get("id_rest").getAsInt();
        boolean online = "1".equals(f.get("Type_Pay"));
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId++);
        o.add("user", u.get("id"));
        o.addProperty("rest", rest);
        o.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        o.addProperty("status", online ? 0 : 6);
        o.addProperty("paymentType", online ? 1 : 0);
        o.addProperty("seen", "0");
        o.addProperty("rated", false);
        o.addProperty("address", f.getOrDefault("Address", ""));
        o.addProperty("type_reserv", f.getOrDefault("Type_Reserv", "0"));
        o.addProperty("clock_reserv", f.getOrDefault("Clock_Reserv", ""));
        o.addProperty("total", num(f.get("Total")));
        o.addProperty("token", token());
        o.add("items", items);
        orders.add(o);
        return gson.toJson(obj("Status", new JsonPrimitive("ok"), "OrderID", o.get("id"), "Token", o.get("token")));
    }

    // ---------------------------------------------------------------- data helpers

    private void sendSms(String mobile) {
        String code = String.format(Locale.US, "%05d", random.nextInt(100000));
        smsCodes.put(mobile, code);
        System.out.println("[foodserver] SMS to " + mobile + ": " + code);
    }

    private String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private JsonObject auth(Map<String, String> f) {
        return auth(f, "Id_User", "Email", "Password");
    }

    /** The user whose id (or else mobile/email) and password the request carries, or null. */
    private JsonObject auth(Map<String, String> f, String idKey, String loginKey, String passKey) {
        String password = f.get(passKey);
        int id = num(f.get(idKey));
        JsonObject u = id > 0 ? byId(users, id) : null;
        if (u != null) return str(u, "password").equals(password) ? u : null;
        return id > 0 ? null : byLogin(f.get(loginKey), password);
    }

    private JsonObject byLogin(String login, String password) {
        if (login == null || login.trim().isEmpty() || password == null) return null;
        for (JsonObject u : list(users))
            if ((str(u, "mobile").equals(login.trim()) || str(u, "email").equalsIgnoreCase(login.trim())) && str(u, "password").equals(password))
                return u;
        return null;
    }

    private JsonObject userBy(String key, String value) {
        for (JsonObject u : list(users)) if (value != null && str(u, key).equalsIgnoreCase(value.trim())) return u;
        return null;
    }

    private List<JsonObject> ordersOf(JsonObject user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : list(orders)) if (o.get("user").getAsInt() == user.get("id").getAsInt()) mine.add(0, o);
        mine.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        return mine;
    }

    private JsonObject restaurantOf(JsonObject order) {
        int id = order.get("rest").getAsInt();
        return id == market.get("id").getAsInt() ? market : byId(restaurants, id);
    }

    private String itemNames(JsonObject order) {
        StringBuilder b = new StringBuilder();
        for (JsonObject line : list(order.getAsJsonArray("items"))) {
            JsonObject i = findItem(line.get("id").getAsInt());
            if (i != null) b.append(b.length() > 0 ? "، " : "").append(str(i, "name_food"));
        }
        return b.toString();
    }

    /** A menu item or market product by id, as the menu replies carry it (with id_rest). */
    private JsonObject findItem(int id) {
        for (JsonObject r : list(restaurants))
            for (JsonObject g : list(r.getAsJsonArray("menu")))
                for (JsonObject i : list(g.getAsJsonArray("items")))
                    if (i.get("id").getAsInt() == id) return itemJson(r, g.get("id_category"), g.get("name"), i);
        for (JsonObject c : list(market.getAsJsonArray("categories")))
            for (JsonObject s : list(c.getAsJsonArray("subs")))
                for (JsonObject p : list(s.getAsJsonArray("products")))
                    if (p.get("id").getAsInt() == id) return itemJson(market, s.get("id"), s.get("name"), p);
        return null;
    }

    private JsonObject itemJson(JsonObject r, JsonElement category, JsonElement groupName, JsonObject item) {
        JsonObject o = item.deepCopy();
        o.add("id_category", category);
        o.add("name", groupName);
        o.add("id_rest", r.get("id"));
        o.addProperty("url", str(r, "url"));
        for (String k : new String[]{"clock_start_am", "clock_end_am", "clock_start_pm", "clock_end_pm"}) o.add(k, r.get(k));
        return o;
    }

    private static final String[] REST_KEYS = {"id", "name_rest", "address_rest", "clock_start_am", "clock_end_am",
            "clock_start_pm", "clock_end_pm", "active", "latitude", "longitude", "price_delivery", "price_delivery_max",
            "time_delivery_lunch", "time_delivery_dinner", "min_buy", "logo", "image_type_app", "darsad", "start_date",
            "end_date", "name_type_rest"};

    /** A restaurant as the lists and menus carry it; its rating comes from its comments. */
    private JsonObject restaurantJson(JsonObject r) {
        JsonObject o = new JsonObject();
        for (String k : REST_KEYS) o.add(k, r.get(k));
        float sum = 0;
        int n = 0;
        JsonArray comments = r.getAsJsonArray("comments");
        if (comments != null) for (JsonObject c : list(comments)) {
            sum += c.get("rated").getAsFloat();
            n++;
        }
        o.addProperty("value_analyz", n == 0 ? 0f : Math.round(sum / n * 10) / 10f);
        o.addProperty("count_rate", n);
        return o;
    }

    private static JsonObject byId(JsonArray a, int id) {
        if (a != null) for (JsonObject o : list(a)) if (o.get("id").getAsInt() == id) return o;
        return null;
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonArray one(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : JsonNull.INSTANCE);
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String any(JsonObject o, String... keys) {
        for (String k : keys) if (o.has(k) && !o.get(k).isJsonNull()) return o.get(k).getAsString();
        return "";
    }

    private static int num(String s) {
        try {
            return s == null ? 0 : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
