// Stand-in for the app's REST backend and the MyFatoorah payment host, for running and testing the
// app on this machine. Backend: the HTTP server (JDK HttpServer), request parsing, routing and the
// endpoint handlers. App API under /api/ (and /api/v2/), payment host under /myfatoorah/,
// placeholder images under /images/{name}.png, uploaded design images under /uploads/{name}.png.
package backend;

import backend.Store.ApiError;
import backend.Store.CartLine;
import backend.Store.Ctx;
import backend.Store.Order;
import backend.Store.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private HttpServer server;
    private ExecutorService pool;
    private Store store;
    private final Map<String, byte[]> placeholders = new ConcurrentHashMap<>();

    /** Binds 127.0.0.1:port (0 = any free port) with fresh state from data.json. */
    public Backend start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        System.setProperty("java.awt.headless", "true");
        store = new Store();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(8);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() { return server.getAddress().getPort(); }

    /** The push token stored for a device id, or null. */
    public String deviceToken(String deviceId) {
        synchronized (store) { return store.deviceTokens.get(deviceId); }
    }

    /** Moves an order on, as the shop does: 1 preparing, 2 on delivery, 3 done. */
    public void setOrderStatus(String id, int status) {
        synchronized (store) { for (Store.Order o : store.orders) if (String.valueOf(o.id).equals(id)) o.status = status; }
    }

    /** The amount the payment host was asked to charge for an invoice. */
    public double invoiceValue(int invoiceId) {
        synchronized (store) { return store.invoices.get(invoiceId).get("value").getAsDouble(); }
    }

    public void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    public static void main(String[] args) throws IOException {
        Backend b = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Backend stand-in on http://127.0.0.1:" + b.getPort() + "/api/");
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** One parsed request: method, path segments below /api/, params (query + body) and the caller. */
    private static final class Req {
        String method, route, id;
        Map<String, List<String>> params = new LinkedHashMap<>();
        Ctx c;

        String get(String k) {
            List<String> v = params.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String str(String k) { String v = get(k); return v == null ? "" : v.trim(); }

        String required(String k, String en, String ar) {
            String v = str(k);
            if (v.isEmpty()) throw new ApiError(422, c.t(en, ar));
            return v;
        }

        int integer(String k, int dflt) {
            String v = str(k);
            if (v.isEmpty()) return dflt;
            try { return (int) Double.parseDouble(v); } catch (NumberFormatException e) { throw new ApiError(422, c.t("Invalid value for ", "قيمة غير صالحة لـ ") + k); }
        }

        /** List params: k[0]=..&k[1]=.., k[]=.., repeated k=.., or a JSON array. */
        List<String> list(String k) {
            TreeMap<Integer, String> indexed = new TreeMap<>();
            List<String> out = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                String key = e.getKey();
                if (key.equals(k) || key.equals(k + "[]")) out.addAll(e.getValue());
                else if (key.startsWith(k + "[") && key.endsWith("]")) {
                    try { indexed.put(Integer.parseInt(key.substring(k.length() + 1, key.length() - 1)), e.getValue().get(0)); }
                    catch (NumberFormatException ignored) { out.addAll(e.getValue()); }
                }
            }
            List<String> all = new ArrayList<>(indexed.values());
            all.addAll(out);
            return all;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/images/")) servePlaceholder(ex, path.substring(8));
            else if (path.startsWith("/uploads/")) serveUpload(ex, path.substring(9));
            else if (path.startsWith("/myfatoorah/")) myFatoorah(ex, path.substring(12));
            else if (path.startsWith("/api/")) api(ex, path.substring(5));
            else sendJson(ex, 404, error("Not found"));
        } catch (ApiError e) {
            sendJson(ex, e.code, error(e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, error("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok(String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // No kept-alive connections outlive a stop: the next start begins with none.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); }
        catch (UnsupportedEncodingException | IllegalArgumentException e) { throw new ApiError(400, "Malformed request encoding"); }
    }

    private static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            add(into, k, v);
        }
    }

    private static void add(Map<String, List<String>> into, String k, String v) {
        List<String> l = into.get(k);
        if (l == null) into.put(k, l = new ArrayList<>());
        l.add(v);
    }

    /** Query plus the body (urlencoded form or JSON object). */
    private static Map<String, List<String>> params(HttpExchange ex) throws IOException {
        Map<String, List<String>> p = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        parseForm(q, p);
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return p;
        String text = new String(body, StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().contains("json")) {
            JsonElement json;
            try { json = new JsonParser().parse(text); } catch (RuntimeException e) { throw new ApiError(400, "Malformed JSON body"); }
            if (!json.isJsonObject()) throw new ApiError(400, "JSON body must be an object");
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonNull()) continue;
                if (v.isJsonArray()) { for (JsonElement x : v.getAsJsonArray()) add(p, e.getKey() + "[]", x.isJsonPrimitive() ? x.getAsString() : x.toString()); }
                else add(p, e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else {
            parseForm(text, p);
        }
        return p;
    }

    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host);
    }

    private static byte[] base64(String s, Ctx c) {
        try { return Base64.getMimeDecoder().decode(s); }
        catch (IllegalArgumentException e) { throw new ApiError(422, c.t("Invalid image data", "بيانات الصورة غير صالحة")); }
    }

    // ------------------------------------------------------------------ images

    private void servePlaceholder(HttpExchange ex, String file) throws IOException {
        String name = decode(file);
        if (!name.endsWith(".png") || name.contains("/") || name.length() < 5) throw new ApiError(404, "Image not found");
        byte[] png = placeholders.get(name);
        if (png == null) {
            int h = name.hashCode();
            Color color = Color.getHSBColor((h & 0xffff) / 65536f, 0.45f + ((h >>> 16) & 0xff) / 1000f, 0.85f);
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            placeholders.put(name, png = out.toByteArray());
        }
        send(ex, 200, "image/png", png);
    }

    private void serveUpload(HttpExchange ex, String file) throws IOException {
        String name = decode(file);
        byte[] bytes;
        synchronized (store) { bytes = name.endsWith(".png") ? store.uploads.get(name.substring(0, name.length() - 4)) : null; }
        if (bytes == null) throw new ApiError(404, "Image not found");
        boolean jpeg = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        send(ex, 200, jpeg ? "image/jpeg" : "image/png", bytes);
    }

    // ------------------------------------------------------------------ MyFatoorah stand-in

    private void myFatoorah(HttpExchange ex, String path) throws IOException {
        Map<String, List<String>> p = params(ex);
        synchronized (store) {
            if (path.equals("v2/ExecutePayment") && ex.getRequestMethod().equals("POST")) {
                JsonArray errors = new JsonArray();
                double value = 0;
                try { value = Double.parseDouble(first(p, "InvoiceValue")); } catch (RuntimeException e) { /* reported below */ }
                if (value <= 0) errors.add(fieldError("InvoiceValue", "Invoice value must be a positive number"));
                for (String k : new String[]{"PaymentMethodId", "CallBackUrl", "ErrorUrl"})
                    if (first(p, k).isEmpty()) errors.add(fieldError(k, k + " is required"));
                JsonObject r = new JsonObject();
                if (errors.size() > 0) {
                    r.addProperty("IsSuccess", false);
                    r.addProperty("Message", "Invalid data");
                    r.add("ValidationErrors", errors);
                    r.add("Data", null);
                    sendJson(ex, 400, r);
                    return;
                }
                int id = store.nextInvoice++;
                JsonObject inv = new JsonObject();
                inv.addProperty("value", value);
                inv.addProperty("method", first(p, "PaymentMethodId"));
                inv.addProperty("currency", first(p, "DisplayCurrencyIso"));
                inv.addProperty("callback", first(p, "CallBackUrl"));
                inv.addProperty("error", first(p, "ErrorUrl"));
                store.invoices.put(id, inv);
                // Data holds only InvoiceId and PaymentURL. MyFatoorah's ExecutePayment result
                // also carries fields such as IsDirectPayment and CustomerReference.
                JsonObject d = new JsonObject();
                d.addProperty("InvoiceId", id);
                d.addProperty("PaymentURL", base(ex) + "/myfatoorah/pay/" + id);
                r.addProperty("IsSuccess", true);
                r.addProperty("Message", "Invoice Created Successfully!");
                r.add("ValidationErrors", null);
                r.add("Data", d);
                sendJson(ex, 200, r);
            } else if (path.startsWith("pay/") && ex.getRequestMethod().equals("GET")) {
                JsonObject inv = null;
                String n = path.substring(4);
                if (n.matches("\\d{1,9}")) inv = store.invoices.get(Integer.parseInt(n));
                if (inv == null) throw new ApiError(404, "Invoice not found");
                // The stand-in never pays: the payment page always ends on the ErrorUrl.
                String err = inv.get("error").getAsString();
                // MyFatoorah appends paymentId the same way, but it sends a successful payment to
                // CallBackUrl. Here CallBackUrl is stored on the invoice yet never used for a
                // redirect.
                ex.getResponseHeaders().set("Location", err + (err.contains("?") ? "&" : "?") + "paymentId=" + n);
                send(ex, 302, "text/html; charset=utf-8", "<html><body>Payment declined</body></html>".getBytes(StandardCharsets.UTF_8));
            } else {
                // Only ExecutePayment and the payment page are served. Other MyFatoorah calls,
                // such as InitiatePayment or GetPaymentStatus, end here with a 404.
                throw new ApiError(404, "Not found");
            }
        }
    }

    private static String first(Map<String, List<String>> p, String k) {
        List<String> v = p.get(k);
        return v == null || v.isEmpty() ? "" : v.get(0).trim();
    }

    private static JsonObject fieldError(String name, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("Name", name);
        o.addProperty("Error", error);
        return o;
    }

    // ------------------------------------------------------------------ app API

    private void api(HttpExchange ex, String rawPath) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.params = params(ex);
        String path = rawPath.startsWith("v2/") ? rawPath.substring(3) : rawPath;
        List<String> segs = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) segs.add(decode(s));
        StringBuilder route = new StringBuilder();
        for (int i = 0; i < segs.size(); i++) {
            boolean literal = i == 0 || (i == 1 && segs.get(0).equals("category"));
            route.append(i == 0 ? "" : "/").append(literal ? segs.get(i) : "{}");
            if (!literal) r.id = segs.get(i);
        }
        r.route = r.method + " " + route;
        String lang = ex.getRequestHeaders().getFirst("Accept-Language");
        lang = lang != null && lang.trim().toLowerCase().startsWith("ar") ? "ar" : "en";
        JsonObject body;
        synchronized (store) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
            r.c = new Ctx(base(ex), lang, store.userByToken(token), ex.getRequestHeaders().getFirst("X-Device-Id"));
            body = route(r);
        }
        sendJson(ex, 200, body);
    }

    private JsonObject route(Req r) {
        Ctx c = r.c;
        Store s = store;
        switch (r.route) {
            case "GET general-data": {
                JsonObject d = new JsonObject();
                JsonArray colors = new JsonArray(), sizes = new JsonArray();
                for (int id : s.colors.keySet()) colors.add(s.colorJson(id, c.lang));
                for (int id : s.sizes.keySet()) sizes.add(s.sizeJson(id));
                d.add("colors", colors);
                d.add("sizes", sizes);
                return ok(c.t("Success", "تم بنجاح"), d);
            }
            case "POST device-token": {
                String token = r.required("token", "The token is required", "الرمز مطلوب");
                String device = r.str("device_id");
                s.deviceTokens.put(device.isEmpty() ? c.owner : device, token);
                return ok(c.t("Device token saved", "تم حفظ رمز الجهاز"), null);
            }
            case "GET carts":
                return ok(c.t("Success", "تم بنجاح"), s.cartJson(c));
            case "PUT carts/{}": {
                CartLine l = s.line(r.id, c);
                int status = r.integer("status", 0);
                if (status == 1) l.quantity++;
                else if (status == 2 && l.quantity > 1) l.quantity--;
                else if (status == 2) throw new ApiError(422, c.t("The quantity cannot be less than 1", "لا يمكن أن تقل الكمية عن 1"));
                else throw new ApiError(422, c.t("status must be 1 (+1) or 2 (-1)", "الحالة يجب أن تكون 1 أو 2"));
                return ok(c.t("Quantity updated", "تم تحديث الكمية"), s.cartJson(c));
            }
            case "DELETE carts/{}":
                s.cart(c.owner).remove(s.line(r.id, c));
                return ok(c.t("Removed from the cart", "تم الحذف من السلة"), s.cartJson(c));
            case "POST coupon": {
                JsonObject cp = s.coupon(r.required("code", "The coupon code is required", "كود الخصم مطلوب"), c);
                JsonObject d = new JsonObject();
                d.add("code", cp.get("code"));
                d.addProperty("percent", cp.get("percent").getAsDouble());
                d.addProperty("value", cp.get("value").getAsDouble());
                return ok(c.t("Coupon applied", "تم تطبيق كود الخصم"), d);
            }
            case "GET departments": {
                int type = r.integer("type", 0);
                JsonArray a = new JsonArray();
                for (JsonObject d : s.departments.values())
                    if (type == 0 || d.get("type").getAsInt() == type) a.add(s.departmentJson(d, c.lang));
                return ok(c.t("Success", "تم بنجاح"), a);
            }
            case "POST departments": {
                List<Integer> ids = new ArrayList<>();
                for (String v : r.list("department_id")) {
                    try { ids.add(Integer.parseInt(v.trim())); } catch (NumberFormatException ignored) { }
                }
                if (ids.isEmpty()) throw new ApiError(422, c.t("Choose at least one department", "اختر قسما واحدا على الأقل"));
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject p : s.products.values())
                    for (JsonElement d : p.getAsJsonArray("departments"))
                        if (ids.contains(d.getAsInt())) { found.add(p); break; }
                return ok(c.t("Success", "تم بنجاح"), Store.paginate(s.productList(found, c), r.integer("page", 1)));
            }
            case "GET category/products/{}": {
                JsonObject cat = null;
                try { cat = s.categories.get(Integer.parseInt(r.id)); } catch (NumberFormatException ignored) { }
                if (cat == null) throw new ApiError(404, c.t("Category not found", "القسم غير موجود"));
                int type = r.integer("type", 1);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject p : s.products.values())
                    if (p.has("category") && p.get("category").getAsString().equals(r.id) && p.get("type").getAsInt() == type) found.add(p);
                return ok(c.t("Success", "تم بنجاح"), Store.paginate(s.productList(found, c), r.integer("page", 1)));
            }
            case "GET products": {
                int type = r.integer("type", 0);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject p : s.products.values()) if (type == 0 || p.get("type").getAsInt() == type) found.add(p);
                return ok(c.t("Success", "تم بنجاح"), Store.paginate(s.productList(found, c), r.integer("page", 1)));
            }
            case "GET products/{}":
                return ok(c.t("Success", "تم بنجاح"), s.productJson(s.product(r.id, c), c));
            case "PUT products/{}":
                return addToCart(r, s.product(r.id, c));
            case "POST products": {
                JsonObject p = s.product(r.required("product_id", "The product is required", "المنتج مطلوب"), c);
                double rate;
                try { rate = Double.parseDouble(r.str("rate")); } catch (NumberFormatException e) { rate = 0; }
                if (rate < 1 || rate > 5) throw new ApiError(422, c.t("The rating must be from 1 to 5", "التقييم يجب أن يكون من 1 إلى 5"));
                Map<String, Double> m = s.ratings.get(c.owner);
                if (m == null) s.ratings.put(c.owner, m = new java.util.HashMap<>());
                m.put(p.get("id").getAsString(), rate);
                JsonObject d = new JsonObject();
                d.add("product_id", p.get("id"));
                d.addProperty("rate", rate);
                return ok(c.t("Thank you for your rating", "شكرا لتقييمك"), d);
            }
            case "POST products-search": {
                int type = r.integer("type", 1);
                String text = r.str("text").toLowerCase();
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject p : s.products.values()) {
                    if (p.get("type").getAsInt() != type) continue;
                    String names = Store.tr(p.get("name"), "en") + "\n" + Store.tr(p.get("name"), "ar");
                    if (names.toLowerCase().contains(text)) found.add(p);
                }
                return ok(c.t("Success", "تم بنجاح"), Store.paginate(s.productList(found, c), r.integer("page", 1)));
            }
            case "PUT favorites/{}": {
                String id = s.product(r.id, c).get("id").getAsString();
                boolean liked = !s.favs(c.owner).remove(id);
                if (liked) s.favs(c.owner).add(id);
                JsonObject d = new JsonObject();
                d.addProperty("is_like", liked);
                return ok(liked ? c.t("Added to favourites", "تمت الإضافة إلى المفضلة") : c.t("Removed from favourites", "تم الحذف من المفضلة"), d);
            }
            case "GET favorites": {
                List<JsonObject> found = new ArrayList<>();
                for (String id : s.favs(c.owner)) found.add(s.products.get(id));
                Collections.reverse(found);   // most recently liked first
                return ok(c.t("Success", "تم بنجاح"), Store.paginate(s.productList(found, c), r.integer("page", 1)));
            }
            case "GET countries": {
                JsonArray a = new JsonArray();
                for (int id : s.countries.keySet()) a.add(s.countryJson(id, c.lang));
                return ok(c.t("Success", "تم بنجاح"), a);
            }
            case "GET cities/{}": {
                JsonObject country = null;
                try { country = s.countries.get(Integer.parseInt(r.id)); } catch (NumberFormatException ignored) { }
                if (country == null) throw new ApiError(404, c.t("Country not found", "الدولة غير موجودة"));
                JsonArray a = new JsonArray();
                for (JsonElement city : country.getAsJsonArray("cities")) a.add(s.cityJson(city.getAsJsonObject().get("id").getAsInt(), c.lang));
                return ok(c.t("Success", "تم بنجاح"), a);
            }
            case "POST profile-update":
                return profileUpdate(r);
            case "POST login": {
                User u = s.userByEmail(r.str("email"));
                if (u == null || !s.checkPassword(u, r.str("password")))
                    throw new ApiError(422, c.t("Wrong email or password", "البريد الإلكتروني أو كلمة المرور غير صحيحة"));
                return ok(c.t("Logged in successfully", "تم تسجيل الدخول بنجاح"), s.userJson(u, c.lang));
            }
            case "POST register": {
                String first = r.required("first_name", "The first name is required", "الاسم الأول مطلوب");
                String last = r.required("last_name", "The last name is required", "الاسم الأخير مطلوب");
                String email = validEmail(r, r.required("email", "The email is required", "البريد الإلكتروني مطلوب"));
                String password = validPassword(r, r.str("password"));
                if (s.userByEmail(email) != null) throw new ApiError(422, c.t("This email is already registered", "البريد الإلكتروني مسجل من قبل"));
                return ok(c.t("Registered successfully", "تم التسجيل بنجاح"), s.userJson(s.register(first, last, email, password), c.lang));
            }
            case "POST forget-password": {
                User u = s.userByEmail(r.required("email", "The email is required", "البريد الإلكتروني مطلوب"));
                if (u == null) throw new ApiError(404, c.t("No account with this email", "لا يوجد حساب بهذا البريد الإلكتروني"));
                String code = s.code4();
                s.resetCodes.put(u.email, code);
                return ok(c.t("A reset code was sent to your email", "تم إرسال كود الاستعادة إلى بريدك"), new JsonPrimitive(code));
            }
            case "POST reset-password": {
                User u = s.userByEmail(r.required("email", "The email is required", "البريد الإلكتروني مطلوب"));
                if (u == null) throw new ApiError(404, c.t("No account with this email", "لا يوجد حساب بهذا البريد الإلكتروني"));
                String password = validPassword(r, r.str("password"));
                if (s.resetCodes.remove(u.email) == null)
                    throw new ApiError(422, c.t("Request a reset code first", "اطلب كود الاستعادة أولا"));
                s.setPassword(u, password);
                return ok(c.t("Your password was changed", "تم تغيير كلمة المرور"), null);
            }
            case "GET designs": {
                JsonArray a = new JsonArray();
                a.add(c.base + "/images/gallery.png");   // index 0 is the app's "pick from gallery" tile
                for (JsonElement logo : s.data.getAsJsonArray("logos")) a.add(Store.img(c, logo));
                return ok(c.t("Success", "تم بنجاح"), a);
            }
            case "GET orders": {
                List<JsonElement> items = new ArrayList<>();
                for (Order o : s.ordersOf(c.owner)) items.add(s.orderSummaryJson(o, c));
                return ok(c.t("Success", "تم بنجاح"), Store.paginate(items, r.integer("page", 1)));
            }
            case "GET orders/{}":
                return ok(c.t("Success", "تم بنجاح"), s.orderDetailsJson(s.order(r.id, c), c));
            case "POST orders":
                return placeOrder(r);
            case "POST verify": {
                String phone = r.required("phone", "The phone is required", "رقم الجوال مطلوب");
                String code = s.code4();
                s.verifyCodes.put(c.owner, phone + ":" + code);
                return ok(c.t("A verification code was sent", "تم إرسال كود التحقق"), new JsonPrimitive(code));
            }
            case "POST complaint": {
                JsonObject m = new JsonObject();
                m.addProperty("name", r.required("name", "The name is required", "الاسم مطلوب"));
                m.addProperty("email", validEmail(r, r.required("email", "The email is required", "البريد الإلكتروني مطلوب")));
                m.addProperty("msg", r.required("msg", "The message is required", "الرسالة مطلوبة"));
                int type = r.integer("type", 0);
                if (type != 1 && type != 2) throw new ApiError(422, c.t("type must be 1 (suggestion) or 2 (complaint)", "النوع غير صالح"));
                m.addProperty("type", type);
                m.addProperty("owner", c.owner);
                s.complaints.add(m);
                return ok(c.t("Your message was sent", "تم إرسال رسالتك"), null);
            }
            case "GET price": {
                JsonObject d = new JsonObject();
                d.addProperty("price", s.designPrice);
                d.addProperty("double_price", s.doublePrice);
                return ok(c.t("Success", "تم بنجاح"), d);
            }
            case "GET home": {
                JsonArray a = new JsonArray();
                for (JsonObject cat : s.categories.values()) {
                    JsonObject o = s.named(cat, c.lang);
                    o.add("image", Store.img(c, cat.get("image")));
                    JsonArray ps = new JsonArray();
                    for (JsonObject p : s.products.values())
                        if (p.has("category") && p.get("category").equals(cat.get("id")) && ps.size() < Store.PER_PAGE) ps.add(s.productJson(p, c));
                    o.add("products", ps);
                    a.add(o);
                }
                return ok(c.t("Success", "تم بنجاح"), a);
            }
            case "GET settings": {
                JsonObject d = new JsonObject(), st = s.data.getAsJsonObject("settings");
                d.addProperty("about", Store.tr(st.get("about"), c.lang));
                d.addProperty("policy", Store.tr(st.get("policy"), c.lang));
                return ok(c.t("Success", "تم بنجاح"), d);
            }
            case "GET contacts":
                return ok(c.t("Success", "تم بنجاح"), s.data.getAsJsonObject("contacts").deepCopy());
            default:
                throw new ApiError(404, "Not found: " + r.route);
        }
    }

    private static String validEmail(Req r, String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(422, r.c.t("The email is not valid", "البريد الإلكتروني غير صالح"));
        return email;
    }

    private static String validPassword(Req r, String password) {
        if (password.length() < 6) throw new ApiError(422, r.c.t("The password must be at least 6 characters", "كلمة المرور يجب ألا تقل عن 6 أحرف"));
        return password;
    }

    /** PUT products/{id}: a catalogue product (color_id, size_id, quantity) or a custom design (front_image ...). */
    private JsonObject addToCart(Req r, JsonObject p) {
        Ctx c = r.c;
        Store s = store;
        Integer colorId = r.integer("color_id", 0), sizeId = r.integer("size_id", 0);
        if (!s.colors.containsKey(colorId)) colorId = null;
        if (!s.sizes.containsKey(sizeId)) sizeId = null;
        int quantity = Math.max(1, r.integer("quantity", 1));
        String productId = p.get("id").getAsString();
        List<CartLine> cart = s.cart(c.owner);
        boolean design = !r.str("front_image").isEmpty();
        if (!design)
            for (CartLine old : cart)
                if (old.type == 1 && old.productId.equals(productId) && eq(old.colorId, colorId) && eq(old.sizeId, sizeId)) {
                    old.quantity += quantity;
                    return ok(c.t("Added to the cart", "تمت الإضافة إلى السلة"), s.cartJson(c));
                }
        CartLine l = new CartLine();
        l.id = s.nextLine++;
        l.type = design ? 2 : 1;
        l.unitPrice = Store.round2(p.get("price").getAsDouble() + (design ? s.designPrice : 0));
        if (design) {
            l.frontUpload = keepUpload(r, "design-" + l.id + "-front", "front_image");
            l.backUpload = keepUpload(r, "design-" + l.id + "-back", "back_image");
            l.logoFront = keepUpload(r, "design-" + l.id + "-logo-front", "design_front");
            l.logoBack = keepUpload(r, "design-" + l.id + "-logo-back", "design_back");
            l.textFront = r.get("text_front");
            l.textBack = r.get("text_back");
            l.fontFront = r.get("font_front");
            l.fontBack = r.get("font_back");
            l.hasBack = l.logoBack != null || !r.str("text_back").isEmpty();
        }
        l.productId = productId;
        l.colorId = colorId;
        l.sizeId = sizeId;
        l.quantity = quantity;
        cart.add(l);
        return ok(c.t("Added to the cart", "تمت الإضافة إلى السلة"), s.cartJson(c));
    }

    private static boolean eq(Integer a, Integer b) { return a == null ? b == null : a.equals(b); }

    /** Decodes a base64 image param and keeps its bytes as an upload; null if the param is absent. */
    private String keepUpload(Req r, String name, String param) {
        String v = r.str(param);
        if (v.isEmpty()) return null;
        byte[] bytes = base64(v, r.c);
        if (bytes.length == 0) throw new ApiError(422, r.c.t("Invalid image data", "بيانات الصورة غير صالحة"));
        store.uploads.put(name, bytes);
        return name;
    }

    private JsonObject profileUpdate(Req r) {
        Ctx c = r.c;
        User u = c.user;
        if (u == null) throw new ApiError(401, c.t("Please log in first", "يرجى تسجيل الدخول أولا"));
        boolean address = false;
        for (String k : new String[]{"address_email", "address_phone", "address_first_name", "address_last_name", "street", "city_id"})
            address |= r.params.containsKey(k);
        if (address) {
            int cityId = r.integer("city_id", 0);
            if (!store.cities.containsKey(cityId)) throw new ApiError(422, c.t("Choose a valid city", "اختر مدينة صحيحة"));
            String email = r.str("address_email");
            if (!email.isEmpty()) validEmail(r, email);
            u.addressEmail = email;
            u.addressPhone = r.str("address_phone");
            u.addressFirstName = r.str("address_first_name");
            u.addressLastName = r.str("address_last_name");
            u.street = r.str("street");
            u.cityId = cityId;
            return ok(c.t("Your address was saved", "تم حفظ العنوان"), store.userJson(u, c.lang));
        }
        String first = r.get("first_name"), last = r.get("last_name"), email = r.get("email"), newPassword = r.get("new_password");
        if (first != null && first.trim().isEmpty() || last != null && last.trim().isEmpty())
            throw new ApiError(422, c.t("The name is required", "الاسم مطلوب"));
        if (email != null && !email.trim().equalsIgnoreCase(u.email)) {
            validEmail(r, email.trim());
            if (store.userByEmail(email) != null) throw new ApiError(422, c.t("This email is already registered", "البريد الإلكتروني مسجل من قبل"));
        }
        if (newPassword != null && !newPassword.isEmpty()) {
            if (!store.checkPassword(u, r.str("password"))) throw new ApiError(422, c.t("The current password is wrong", "كلمة المرور الحالية غير صحيحة"));
            validPassword(r, newPassword);
        }
        if (first != null) u.firstName = first.trim();
        if (last != null) u.lastName = last.trim();
        if (email != null) u.email = email.trim().toLowerCase();
        if (newPassword != null && !newPassword.isEmpty()) store.setPassword(u, newPassword);
        return ok(c.t("Your profile was updated", "تم تحديث الملف الشخصي"), store.userJson(u, c.lang));
    }

    /** POST orders: builds the order from the caller's cart, then empties the cart. */
    private JsonObject placeOrder(Req r) {
        Ctx c = r.c;
        Store s = store;
        List<CartLine> cart = s.cart(c.owner);
        if (cart.isEmpty()) throw new ApiError(422, c.t("Your cart is empty", "السلة فارغة"));
        int payment = r.integer("payment", 0);
        if (payment < 1 || payment > 3) throw new ApiError(422, c.t("Choose a payment method", "اختر طريقة الدفع"));
        User u = c.user;
        int cityId = r.integer("city_id", u != null && u.cityId != null ? u.cityId : 0);
        if (!s.cities.containsKey(cityId)) throw new ApiError(422, c.t("Choose a valid city", "اختر مدينة صحيحة"));
        Order o = new Order();
        o.firstName = orDefault(r.str("first_name"), u == null ? null : u.addressFirstName);
        o.lastName = orDefault(r.str("last_name"), u == null ? null : u.addressLastName);
        o.email = orDefault(r.str("email"), u == null ? null : u.addressEmail);
        o.phone = orDefault(r.str("phone"), u == null ? null : u.addressPhone);
        o.street = orDefault(r.str("street"), u == null ? null : u.street);
        if (o.firstName.isEmpty() || o.phone.isEmpty())
            throw new ApiError(422, c.t("The name and the phone are required", "الاسم ورقم الجوال مطلوبان"));
        o.productsPrice = Store.round2(s.cartTotal(cart) + s.cartExtra(cart));
        String code = r.str("code");
        if (!code.isEmpty()) {
            JsonObject coupon = s.coupon(code, c);
            o.code = coupon.get("code").getAsString();
            o.discount = Store.discountFor(coupon, o.productsPrice);
        }
        o.cityId = cityId;
        o.cityPrice = s.cities.get(cityId).get("price").getAsDouble();
        o.finalPrice = Store.round2(o.productsPrice + o.cityPrice - o.discount);
        o.id = s.nextOrder++;
        o.owner = c.owner;
        o.status = 1;
        o.payment = payment;
        o.date = Store.today();
        o.lines = new ArrayList<>(cart);
        s.orders.add(o);
        cart.clear();
        return ok(c.t("Your order was placed", "تم إرسال طلبك"), new JsonPrimitive(o.id));
    }

    private static String orDefault(String v, String dflt) {
        return !v.isEmpty() ? v : dflt == null ? "" : dflt;
    }
}
