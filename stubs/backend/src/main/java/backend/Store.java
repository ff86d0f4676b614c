// Stand-in for the app's REST backend and the MyFatoorah payment host, for running and testing the
// app on this machine. Store: the catalogue read from /backend/data.json plus all the mutable state of
// one server instance (users, carts, favourites, ratings, orders, codes, uploads, invoices), and the
// JSON views of it in the shapes the app parses.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final int PER_PAGE = 10;

    /** An error answered as {"status":false,"message":...} with the given HTTP status. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    /** Who asks and how to render: absolute URL base, language ("ar"/"en"), owner key. */
    static final class Ctx {
        final String base, lang, owner;
        final User user;
        Ctx(String base, String lang, User user, String deviceId) {
            this.base = base;
            this.lang = lang;
            this.user = user;
            this.owner = user != null ? "user:" + user.id : "device:" + (deviceId == null || deviceId.isEmpty() ? "anonymous" : deviceId);
        }
        String t(String en, String ar) { return "ar".equals(lang) ? ar : en; }
    }

    static final class User {
        int id;
        String firstName, lastName, email, salt, passwordHash, apiToken;
        String addressFirstName, addressLastName, addressEmail, addressPhone, street;
        Integer cityId;
    }

    static final class CartLine {
        int id, type, quantity;
        String productId;
        double unitPrice;
        Integer colorId, sizeId;
        String frontUpload, backUpload, logoFront, logoBack;   // upload names (design lines)
        String textFront, textBack, fontFront, fontBack;
        boolean hasBack;                                       // design with content on the back
    }

    static final class Order {
        int id, status, payment;
        String owner, date, firstName, lastName, email, phone, street, code;
        int cityId;
        double productsPrice, cityPrice, discount, finalPrice;
        List<CartLine> lines;
    }

    // ---- catalogue ----
    final JsonObject data;
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final Map<Integer, JsonObject> colors = new LinkedHashMap<>(), sizes = new LinkedHashMap<>();
    final Map<Integer, JsonObject> categories = new LinkedHashMap<>(), departments = new LinkedHashMap<>();
    final Map<Integer, JsonObject> countries = new LinkedHashMap<>(), cities = new LinkedHashMap<>();
    final Map<Integer, Integer> cityCountry = new HashMap<>();
    final Map<String, JsonObject> coupons = new HashMap<>();
    final double designPrice, doublePrice;

    // ---- state ----
    final List<User> users = new ArrayList<>();
    final Map<String, List<CartLine>> carts = new HashMap<>();
    final Map<String, Set<String>> favorites = new HashMap<>();
    final Map<String, Map<String, Double>> ratings = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, String> deviceTokens = new HashMap<>();   // device id -> push token
    final Map<String, String> resetCodes = new HashMap<>();     // email -> code from forget-password
    final Map<String, String> verifyCodes = new HashMap<>();    // owner -> "phone:code"
    final List<JsonObject> complaints = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<Integer, JsonObject> invoices = new HashMap<>();
    int nextUser = 1, nextLine = 1, nextOrder = 1, nextInvoice = 1001;
    final SecureRandom random = new SecureRandom();

    Store() {
        InputStream in = Store.class.getResourceAsStream("/backend/data.json");
        if (in == null) throw new IllegalStateException("/backend/data.json not on the classpath");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        designPrice = data.get("design_price").getAsDouble();
        doublePrice = data.get("double_price").getAsDouble();
        index(data.getAsJsonArray("colors"), colors);
        index(data.getAsJsonArray("sizes"), sizes);
        index(data.getAsJsonArray("categories"), categories);
        index(data.getAsJsonArray("departments"), departments);
        index(data.getAsJsonArray("countries"), countries);
        for (JsonObject country : countries.values())
            for (JsonElement c : country.getAsJsonArray("cities")) {
                int id = c.getAsJsonObject().get("id").getAsInt();
                cities.put(id, c.getAsJsonObject());
                cityCountry.put(id, country.get("id").getAsInt());
            }
        for (JsonElement p : data.getAsJsonArray("products"))
            products.put(p.getAsJsonObject().get("id").getAsString(), p.getAsJsonObject());
        for (JsonElement c : data.getAsJsonArray("coupons"))
            coupons.put(c.getAsJsonObject().get("code").getAsString().toUpperCase(), c.getAsJsonObject());
    }

    private static void index(JsonArray array, Map<Integer, JsonObject> into) {
        for (JsonElement e : array) into.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
    }

    // ---- small helpers ----
    static String tr(JsonElement e, String lang) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) return e.getAsString();
        JsonObject o = e.getAsJsonObject();
        return o.has(lang) ? o.get(lang).getAsString() : o.get("en").getAsString();
    }

    static double round2(double v) { return Math.round(v * 100.0) / 100.0; }

    static JsonElement img(Ctx c, JsonElement name) {
        return name == null || name.isJsonNull() ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(c.base + "/images/" + name.getAsString() + ".png");
    }

    static JsonElement upload(Ctx c, String name) {
        return name == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(c.base + "/uploads/" + name + ".png");
    }

    String code4() { return String.format("%04d", random.nextInt(10000)); }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String today() { return new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new Date()); }

    static JsonObject paginate(List<JsonElement> items, int page) {
        int lastPage = Math.max(1, (items.size() + PER_PAGE - 1) / PER_PAGE);
        if (page < 1) page = 1;
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(items.size(), page * PER_PAGE); i++) slice.add(items.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("current_page", page);
        o.addProperty("last_page", lastPage);
        o.addProperty("per_page", PER_PAGE);
        o.addProperty("total", items.size());
        o.add("data", slice);
        return o;
    }

    // ---- users ----
    User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users) if (token.equals(u.apiToken)) return u;
        return null;
    }

    User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    void setPassword(User u, String password) {
        u.salt = hex(8);
        u.passwordHash = hash(u.salt, password);
    }

    boolean checkPassword(User u, String password) {
        return password != null && hash(u.salt, password).equals(u.passwordHash);
    }

    User register(String first, String last, String email, String password) {
        User u = new User();
        u.id = nextUser++;
        u.firstName = first;
        u.lastName = last;
        u.email = email.trim().toLowerCase();
        setPassword(u, password);
        u.apiToken = hex(20);
        users.add(u);
        return u;
    }

    // ---- catalogue views ----
    JsonObject colorJson(int id, String lang) {
        JsonObject c = colors.get(id), o = new JsonObject(), rgb = new JsonObject();
        JsonArray a = c.getAsJsonArray("rgb");
        o.addProperty("id", id);
        o.addProperty("name", tr(c.get("name"), lang));
        rgb.addProperty("r", a.get(0).getAsInt());
        rgb.addProperty("g", a.get(1).getAsInt());
        rgb.addProperty("b", a.get(2).getAsInt());
        o.add("color", rgb);
        return o;
    }

    JsonObject sizeJson(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", sizes.get(id).get("name").getAsString());
        return o;
    }

    JsonObject named(JsonObject src, String lang) {
        JsonObject o = new JsonObject();
        o.add("id", src.get("id"));
        o.addProperty("name", tr(src.get("name"), lang));
        return o;
    }

    JsonObject countryJson(int id, String lang) {
        JsonObject o = named(countries.get(id), lang);
        o.add("code", countries.get(id).get("code"));
        return o;
    }

    JsonObject cityJson(int id, String lang) {
        JsonObject o = named(cities.get(id), lang);
        o.addProperty("price", cities.get(id).get("price").getAsDouble());
        return o;
    }

    JsonObject departmentJson(JsonObject d, String lang) {
        JsonObject o = named(d, lang);
        o.add("type", d.get("type"));
        return o;
    }

    double rating(String owner, String productId) {
        Map<String, Double> m = ratings.get(owner);
        Double r = m == null ? null : m.get(productId);
        return r == null ? 0 : r;
    }

    boolean inCart(String owner, String productId) {
        for (CartLine l : cart(owner)) if (l.productId.equals(productId)) return true;
        return false;
    }

    Set<String> favs(String owner) {
        Set<String> s = favorites.get(owner);
        if (s == null) favorites.put(owner, s = new LinkedHashSet<>());
        return s;
    }

    JsonObject productJson(JsonObject p, Ctx c) {
        String id = p.get("id").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", tr(p.get("name"), c.lang));
        o.addProperty("details", tr(p.get("details"), c.lang));
        o.addProperty("price", p.get("price").getAsDouble());
        o.add("type", p.get("type"));
        o.add("category_id", p.has("category") ? p.get("category") : JsonNull.INSTANCE);
        o.add("image", img(c, p.get("image")));
        o.add("front_image", img(c, p.has("front_image") ? p.get("front_image") : p.get("image")));
        o.add("back_image", img(c, p.get("back_image")));
        JsonArray images = new JsonArray();
        if (p.has("images")) {
            for (JsonElement e : p.getAsJsonArray("images")) images.add(img(c, e));
        } else {
            images.add(o.get("front_image"));
            if (!o.get("back_image").isJsonNull()) images.add(o.get("back_image"));
        }
        o.add("images", images);
        JsonArray cs = new JsonArray(), ss = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("colors")) cs.add(colorJson(e.getAsInt(), c.lang));
        for (JsonElement e : p.getAsJsonArray("sizes")) ss.add(sizeJson(e.getAsInt()));
        o.add("colors", cs);
        o.add("sizes", ss);
        o.addProperty("is_like", favs(c.owner).contains(id));
        o.addProperty("has_cart", inCart(c.owner, id));
        o.addProperty("rate", rating(c.owner, id));
        return o;
    }

    List<JsonElement> productList(Iterable<JsonObject> ps, Ctx c) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject p : ps) out.add(productJson(p, c));
        return out;
    }

    JsonObject product(String id, Ctx c) {
        JsonObject p = id == null ? null : products.get(id);
        if (p == null) throw new ApiError(404, c.t("Product not found", "المنتج غير موجود"));
        return p;
    }

    // ---- cart ----
    List<CartLine> cart(String owner) {
        List<CartLine> l = carts.get(owner);
        if (l == null) carts.put(owner, l = new ArrayList<>());
        return l;
    }

    static double lineExtra(CartLine l, double doublePrice) { return l.type != 1 && l.hasBack ? doublePrice * l.quantity : 0; }

    double cartTotal(List<CartLine> lines) {
        double t = 0;
        for (CartLine l : lines) t += l.unitPrice * l.quantity;
        return round2(t);
    }

    double cartExtra(List<CartLine> lines) {
        double t = 0;
        for (CartLine l : lines) t += lineExtra(l, doublePrice);
        return round2(t);
    }

    JsonObject lineJson(CartLine l, Ctx c, boolean withProductId) {
        JsonObject p = products.get(l.productId), o = new JsonObject();
        if (withProductId) o.addProperty("id", l.productId);   // order lines: the product's id
        else o.addProperty("id", l.id);                        // cart lines: the line id (carts/{id})
        o.addProperty("cart_id", l.id);
        o.addProperty("product_id", l.productId);
        o.addProperty("type", l.type);
        o.addProperty("name", tr(p.get("name"), c.lang));
        o.addProperty("price", l.unitPrice);
        o.addProperty("quantity", l.quantity);
        o.add("image", l.type == 1 ? img(c, p.get("image")) : JsonNull.INSTANCE);
        o.add("image_front", upload(c, l.frontUpload));
        o.add("image_back", upload(c, l.backUpload));
        o.add("size", l.sizeId == null ? JsonNull.INSTANCE : sizeJson(l.sizeId));
        o.add("color", l.colorId == null ? JsonNull.INSTANCE : colorJson(l.colorId, c.lang));
        o.addProperty("extra_price", lineExtra(l, doublePrice));
        if (l.type != 1) {
            o.add("text_front", l.textFront == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(l.textFront));
            o.add("text_back", l.textBack == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(l.textBack));
            o.add("design_front", upload(c, l.logoFront));
            o.add("design_back", upload(c, l.logoBack));
            o.add("font_front", l.fontFront == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(l.fontFront));
            o.add("font_back", l.fontBack == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(l.fontBack));
        }
        return o;
    }

    JsonObject cartJson(Ctx c) {
        List<CartLine> lines = cart(c.owner);
        int qty = 0;
        JsonArray arr = new JsonArray();
        for (CartLine l : lines) {
            qty += l.quantity;
            arr.add(lineJson(l, c, false));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_quantity", qty);
        o.addProperty("total_price", cartTotal(lines));
        o.addProperty("doublePrice", cartExtra(lines));
        o.add("cart", arr);
        return o;
    }

    CartLine line(String id, Ctx c) {
        for (CartLine l : cart(c.owner)) if (String.valueOf(l.id).equals(id)) return l;
        throw new ApiError(404, c.t("Cart item not found", "العنصر غير موجود في السلة"));
    }

    // ---- coupons and orders ----
    JsonObject coupon(String code, Ctx c) {
        JsonObject cp = code == null ? null : coupons.get(code.trim().toUpperCase());
        if (cp == null) throw new ApiError(404, c.t("Invalid coupon code", "كود الخصم غير صحيح"));
        return cp;
    }

    static double discountFor(JsonObject coupon, double amount) {
        double percent = coupon.get("percent").getAsDouble();
        double d = percent > 0 ? amount * percent / 100.0 : coupon.get("value").getAsDouble();
        return round2(Math.min(d, amount));
    }

    Order order(String id, Ctx c) {
        for (Order o : orders) if (o.owner.equals(c.owner) && String.valueOf(o.id).equals(id)) return o;
        throw new ApiError(404, c.t("Order not found", "الطلب غير موجود"));
    }

    JsonArray orderProducts(Order o, Ctx c) {
        JsonArray a = new JsonArray();
        for (CartLine l : o.lines) a.add(lineJson(l, c, true));
        return a;
    }

    JsonObject orderSummaryJson(Order o, Ctx c) {
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("final_price", o.finalPrice);
        j.addProperty("status", o.status);
        j.addProperty("date", o.date);
        j.add("products", orderProducts(o, c));
        return j;
    }

    JsonObject orderDetailsJson(Order o, Ctx c) {
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("date", o.date);
        j.addProperty("status", o.status);
        j.addProperty("payment", o.payment);
        j.addProperty("first_name", o.firstName);
        j.addProperty("last_name", o.lastName);
        j.addProperty("phone", o.phone);
        j.addProperty("email", o.email);
        j.addProperty("street", o.street);
        j.add("country", countryJson(cityCountry.get(o.cityId), c.lang));
        j.add("city", cityJson(o.cityId, c.lang));
        j.add("code", o.code == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(o.code));
        j.addProperty("discount", o.discount);
        j.addProperty("products_price", o.productsPrice);
        j.addProperty("city_price", o.cityPrice);
        j.addProperty("final_price", o.finalPrice);
        j.add("products", orderProducts(o, c));
        return j;
    }

    List<Order> ordersOf(String owner) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders) if (o.owner.equals(owner)) out.add(o);
        Collections.reverse(out);   // newest first
        return out;
    }

    JsonObject userJson(User u, String lang) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("email", u.email);
        o.addProperty("api_token", u.apiToken);
        o.addProperty("address_first_name", u.addressFirstName);
        o.addProperty("address_last_name", u.addressLastName);
        o.addProperty("address_email", u.addressEmail);
        o.addProperty("address_phone", u.addressPhone);
        o.addProperty("street", u.street);
        o.add("country", u.cityId == null ? JsonNull.INSTANCE : countryJson(cityCountry.get(u.cityId), lang));
        o.add("city", u.cityId == null ? JsonNull.INSTANCE : cityJson(u.cityId, lang));
        return o;
    }
}
