/*
 * Stand-in for the game SDK's HTTP server: a small working replacement that keeps everything in
 * memory (users, verification codes, orders). It runs in-process on the JDK's built-in HTTP server,
 * bound to 127.0.0.1 on a free port, for tests and example runs.
 *
 * Every request is an HTTP POST with an application/x-www-form-urlencoded body (UTF-8); every
 * answer is HTTP 200 with a JSON object. Unknown paths answer 404, other methods than POST 405.
 *
 * Paths (user calls answer errorCode/errorMessage and the User fields, 0 = success; pay calls
 * answer code/msg, 101 = success):
 *   /user/init             appid, appkey, ...              -> errorCode 0, initBean
 *   /user/register         username, password (plain)      -> new account (user_type 1)
 *   /user/login            username, password (hashed)     -> the account, fresh token
 *   /user/guest_login      userid, username (may be empty) -> a new or returning guest (user_type 0)
 *   /user/third_login      channel_type, channel_userid, channel_username, ... -> Facebook user (2)
 *   /user/bind             userid, username1, password     -> the guest becomes an account
 *   /user/send_code        phone_num, country_code, codetype -> a 6-digit code (see lastCode)
 *   /user/confirm_code     phone_num, code, country_code   -> the user with that phone number
 *   /user/bind_phone       userid, phone_num, code, country_code -> the user with the phone set
 *   /user/reset_password   userid, password (plain)
 *   /user/revise_password  userid, oldpassword (hashed), newpassword (plain)
 *   /user/logout           userid
 *   /pay/channels          user_id, ... (no sign)          -> channels
 *   /pay/register_order    user_id, product_id, cp_order_id, pay_channel, ... -> plat_order_id, token, amount, currency
 *   /pay/confirm_order     order_id, receipt, ...          -> price, currency
 *   /pay/records           user_id, ... (no sign)          -> successList, failureList
 *
 * Signature (as the SDK makes it): the signed params sorted by key, "k1=v1&...&kn=vn&key=SECRET",
 * MD5 of the UTF-8 bytes in lower-case hex. User calls are signed with the app key, register_order
 * and confirm_order with the pay secret. A stored password is md5(md5(plain) + appKey).
 */
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class SdkServer {

    private static final Set<String> PATHS = Set.of(
            "/user/init", "/user/register", "/user/login", "/user/guest_login", "/user/third_login",
            "/user/bind", "/user/send_code", "/user/confirm_code", "/user/bind_phone",
            "/user/reset_password", "/user/revise_password", "/user/logout",
            "/pay/channels", "/pay/register_order", "/pay/confirm_order", "/pay/records");

    private static final int USER_TYPE_GUEST = 0;
    private static final int USER_TYPE_ACCOUNT = 1;
    private static final int USER_TYPE_FACEBOOK = 2;

    private static final String ORDER_CREATED = "1000";
    private static final String ORDER_PAID = "1001";

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One user, as kept in memory. */
    private static final class UserRecord {
        String userid;
        String username;
        String passwordHash;
        int userType;
        String token;
        String phoneNumber;
        String channelType;
        String channelUid;
        String channelUsername;
    }

    /** One order, as kept in memory. */
    private static final class Order {
        String platOrderId;
        String token;
        String userId;
        String productId;
        String cpOrderId;
        String payChannel;
        String amount;
        String currency;
        String time;
        String status;
    }

    /** Ends a call early with an error answer. */
    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final JsonObject answer;

        Fail(JsonObject answer) {
            super(null, null, false, false);
            this.answer = answer;
        }
    }

    private final String appKey;
    private final String paySecret;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private JsonObject initParams;
    private String channels = "10001";
    private final Map<String, String[]> prices = new HashMap<>();

    private final Map<String, UserRecord> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextUserId = 1000;
    private int nextOrderId = 500001;

    private HttpServer server;
    private ExecutorService executor;

    public SdkServer(String appKey, String paySecret, String initParamsJson) {
        this.appKey = appKey;
        this.paySecret = paySecret;
        setInitParams(initParamsJson);
    }

    /** Starts the server on a free loopback port and returns its base URL, e.g. "http://127.0.0.1:PORT". */
    public synchronized String start() {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the SDK server stand-in", e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** The JSON object that /user/init answers as initBean. */
    public synchronized void setInitParams(String json) {
        JsonElement parsed = JsonParser.parseString(json == null ? "" : json);
        if (!parsed.isJsonObject()) {
            throw new IllegalArgumentException("init params must be a JSON object: " + json);
        }
        initParams = parsed.getAsJsonObject();
    }

    /** The comma-separated pay channels that /pay/channels answers; "10001" by default. */
    public synchronized void setChannels(String channels) {
        this.channels = channels;
    }

    /** The price of one product; any other product costs "0.99" "USD". */
    public synchronized void setPrice(String productId, String amount, String currency) {
        prices.put(productId, new String[] {amount, currency});
    }

    /** The last verification code sent to that number, or null: this is how a run reads the "SMS". */
    public synchronized String lastCode(String countryCode, String phone) {
        return codes.get(codeKey(countryCode, phone));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (!PATHS.contains(path)) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not Found");
                return;
            }
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                send(exchange, 405, "text/plain; charset=utf-8", "Method Not Allowed");
                return;
            }
            Map<String, String> params;
            try {
                params = parseForm(new String(body, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                send(exchange, 400, "text/plain; charset=utf-8", "Bad form body");
                return;
            }
            JsonObject answer = dispatch(path, params);
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", "Server error: " + e);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Decodes "a=1&b=x+y%21" (UTF-8, '+' and %XX); a key without '=' gets "". */
    static Map<String, String> parseForm(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) {
            return params;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private synchronized JsonObject dispatch(String path, Map<String, String> p) {
        try {
            switch (path) {
                case "/user/init": return init(p);
                case "/user/register": return register(p);
                case "/user/login": return login(p);
                case "/user/guest_login": return guestLogin(p);
                case "/user/third_login": return thirdLogin(p);
                case "/user/bind": return bind(p);
                case "/user/send_code": return sendCode(p);
                case "/user/confirm_code": return confirmCode(p);
                case "/user/bind_phone": return bindPhone(p);
                case "/user/reset_password": return resetPassword(p);
                case "/user/revise_password": return revisePassword(p);
                case "/user/logout": return logout(p);
                case "/pay/channels": return payChannels(p);
                case "/pay/register_order": return registerOrder(p);
                case "/pay/confirm_order": return confirmOrder(p);
                case "/pay/records": return records(p);
                default: throw new IllegalStateException("no handler for " + path);
            }
        } catch (Fail fail) {
            return fail.answer;
        }
    }

    // ---------------------------------------------------------------- user calls

    private JsonObject init(Map<String, String> p) throws Fail {
        userCall(p, "appid");
        JsonObject answer = userResult(0, "success");
        answer.add("initBean", initParams.deepCopy());
        return answer;
    }

    private JsonObject register(Map<String, String> p) throws Fail {
        userCall(p, "username", "password");
        String username = p.get("username");
        if (findByUsername(username) != null) {
            return userResult(-4, "account already exists");
        }
        UserRecord u = newUser(USER_TYPE_ACCOUNT);
        u.username = username;
        u.passwordHash = passwordHash(p.get("password"));
        u.token = randomHex(16);
        return userAnswer(u);
    }

    private JsonObject login(Map<String, String> p) throws Fail {
        userCall(p, "username", "password");
        UserRecord u = findByUsername(p.get("username"));
        if (u == null) {
            return userResult(-5, "account does not exist");
        }
        if (u.passwordHash == null || !u.passwordHash.equalsIgnoreCase(p.get("password"))) {
            return userResult(-6, "wrong password");
        }
        u.token = randomHex(16);
        return userAnswer(u);
    }

    private JsonObject guestLogin(Map<String, String> p) throws Fail {
        userCall(p);
        String userid = p.get("userid");
        if (isEmpty(userid)) {
            UserRecord u = newUser(USER_TYPE_GUEST);
            u.username = "guest" + u.userid;
            u.token = randomHex(16);
            return userAnswer(u);
        }
        UserRecord u = users.get(userid);
        if (u == null) {
            return userResult(-5, "account does not exist");
        }
        if (u.userType != USER_TYPE_GUEST || !u.username.equals(p.get("username"))) {
            return userResult(-13, "invalid user");
        }
        u.token = randomHex(16);
        return userAnswer(u);
    }

    private JsonObject thirdLogin(Map<String, String> p) throws Fail {
        userCall(p, "channel_type", "channel_userid");
        String channelType = p.get("channel_type");
        String channelUserid = p.get("channel_userid");
        UserRecord u = find(c -> c.userType == USER_TYPE_FACEBOOK && channelType.equals(c.channelType)
                && channelUserid.equals(c.channelUid));
        if (u == null) {
            u = newUser(USER_TYPE_FACEBOOK);
            u.username = "fb_" + channelUserid;
            u.channelType = channelType;
            u.channelUid = channelUserid;
        }
        u.channelUsername = nz(p.get("channel_username"));
        u.token = randomHex(16);
        return userAnswer(u);
    }

    private JsonObject bind(Map<String, String> p) throws Fail {
        userCall(p, "userid", "username1", "password");
        UserRecord u = users.get(p.get("userid"));
        if (u == null) {
            return userResult(-5, "account does not exist");
        }
        String newName = p.get("username1");
        UserRecord owner = findByUsername(newName);
        if (owner != null && owner != u) {
            return userResult(-4, "account already exists");
        }
        u.username = newName;
        u.passwordHash = passwordHash(p.get("password"));
        u.userType = USER_TYPE_ACCOUNT;
        return userAnswer(u);
    }

    private JsonObject sendCode(Map<String, String> p) throws Fail {
        userCall(p, "phone_num");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(codeKey(p.get("country_code"), p.get("phone_num")), code);
        return userResult(0, "code sent");
    }

    private JsonObject confirmCode(Map<String, String> p) throws Fail {
        userCall(p, "phone_num", "code");
        checkCode(p);
        UserRecord u = findByPhone(nz(p.get("country_code")) + p.get("phone_num"));
        if (u == null) {
            return userResult(-9, "no account is bound to this phone number");
        }
        return userAnswer(u);
    }

    private JsonObject bindPhone(Map<String, String> p) throws Fail {
        userCall(p, "userid", "phone_num", "code");
        UserRecord u = users.get(p.get("userid"));
        if (u == null) {
            return userResult(-5, "account does not exist");
        }
        checkCode(p);
        String phone = nz(p.get("country_code")) + p.get("phone_num");
        UserRecord owner = findByPhone(phone);
        if (owner != null && owner != u) {
            return userResult(-8, "phone number already bound");
        }
        u.phoneNumber = phone;
        return userAnswer(u);
    }

    private JsonObject resetPassword(Map<String, String> p) throws Fail {
        userCall(p, "userid", "password");
        UserRecord u = users.get(p.get("userid"));
        if (u == null) {
            return userResult(-5, "account does not exist");
        }
        u.passwordHash = passwordHash(p.get("password"));
        return userResult(0, "password reset");
    }

    private JsonObject revisePassword(Map<String, String> p) throws Fail {
        userCall(p, "userid", "oldpassword", "newpassword");
        UserRecord u = users.get(p.get("userid"));
        if (u == null) {
            return userResult(-5, "account does not exist");
        }
        if (u.passwordHash == null || !u.passwordHash.equalsIgnoreCase(p.get("oldpassword"))) {
            return userResult(-6, "wrong password");
        }
        u.passwordHash = passwordHash(p.get("newpassword"));
        return userResult(0, "password changed");
    }

    private JsonObject logout(Map<String, String> p) throws Fail {
        userCall(p, "userid");
        UserRecord u = users.get(p.get("userid"));
        if (u == null) {
            return userResult(-5, "account does not exist");
        }
        if (u.userType == USER_TYPE_GUEST) {
            return userResult(-55, "guest must upgrade the account before logging out");
        }
        u.token = null;
        return userResult(0, "logged out");
    }

    /** Checks the required params (-1) and the app key sign (-2) of a user call. */
    private void userCall(Map<String, String> p, String... required) throws Fail {
        for (String key : required) {
            if (isEmpty(p.get(key))) {
                throw new Fail(userResult(-1, "parameter error: " + key));
            }
        }
        if (!signOk(p, appKey)) {
            throw new Fail(userResult(-2, "sign error"));
        }
    }

    private void checkCode(Map<String, String> p) throws Fail {
        String expected = codes.get(codeKey(p.get("country_code"), p.get("phone_num")));
        if (expected == null || !expected.equals(p.get("code"))) {
            throw new Fail(userResult(-7, "wrong verification code"));
        }
    }

    private UserRecord newUser(int userType) {
        UserRecord u = new UserRecord();
        u.userid = String.valueOf(nextUserId++);
        u.userType = userType;
        users.put(u.userid, u);
        return u;
    }

    private UserRecord find(Predicate<UserRecord> test) {
        return users.values().stream().filter(test).findFirst().orElse(null);
    }

    private UserRecord findByUsername(String username) {
        return find(u -> username.equals(u.username));
    }

    private UserRecord findByPhone(String phone) {
        return find(u -> phone.equals(u.phoneNumber));
    }

    private static JsonObject userResult(int errorCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", errorCode);
        o.addProperty("errorMessage", message);
        return o;
    }

    /** A successful user answer; never carries the password hash. */
    private static JsonObject userAnswer(UserRecord u) {
        JsonObject o = userResult(0, "success");
        o.addProperty("userid", u.userid);
        o.addProperty("username", u.username);
        o.addProperty("user_type", u.userType);
        o.addProperty("token", u.token);
        if (u.phoneNumber != null) {
            o.addProperty("phone_number", u.phoneNumber);
        }
        o.addProperty("channel_uid", nz(u.channelUid));
        o.addProperty("channel_username", nz(u.channelUsername));
        return o;
    }

    // ---------------------------------------------------------------- pay calls

    private JsonObject payChannels(Map<String, String> p) throws Fail {
        require(p, "user_id");
        JsonObject answer = payResult(101, "success");
        answer.addProperty("channels", channels);
        return answer;
    }

    private JsonObject registerOrder(Map<String, String> p) throws Fail {
        require(p, "user_id", "product_id");
        if (!signOk(p, paySecret, "pay_data", "server_id", "role_id")) {
            return payResult(102, "sign error");
        }
        if (!users.containsKey(p.get("user_id"))) {
            return payResult(107, "user does not exist");
        }
        String[] price = prices.getOrDefault(p.get("product_id"), new String[] {"0.99", "USD"});
        Order o = new Order();
        o.platOrderId = String.valueOf(nextOrderId++);
        o.token = randomHex(16);
        o.userId = p.get("user_id");
        o.productId = p.get("product_id");
        o.cpOrderId = p.get("cp_order_id");
        o.payChannel = p.get("pay_channel");
        o.amount = price[0];
        o.currency = price[1];
        o.time = LocalDateTime.now().format(TIME_FORMAT);
        o.status = ORDER_CREATED;
        orders.put(o.platOrderId, o);

        JsonObject answer = payResult(101, "success");
        answer.addProperty("plat_order_id", o.platOrderId);
        answer.addProperty("token", o.token);
        answer.addProperty("amount", o.amount);
        answer.addProperty("currency", o.currency);
        return answer;
    }

    private JsonObject confirmOrder(Map<String, String> p) throws Fail {
        require(p, "order_id", "receipt");
        if (!signOk(p, paySecret, "server_id", "role_id")) {
            return payResult(102, "sign error");
        }
        Order o = orders.get(p.get("order_id"));
        if (o == null) {
            return payResult(103, "order does not exist");
        }
        if (ORDER_PAID.equals(o.status)) {
            return payResult(106, "order already confirmed");
        }
        String receiptProduct = null;
        try {
            JsonElement receipt = JsonParser.parseString(p.get("receipt"));
            if (receipt.isJsonObject() && receipt.getAsJsonObject().has("productId")
                    && receipt.getAsJsonObject().get("productId").isJsonPrimitive()) {
                receiptProduct = receipt.getAsJsonObject().get("productId").getAsString();
            }
        } catch (JsonSyntaxException e) {
            receiptProduct = null;
        }
        if (receiptProduct == null || !receiptProduct.equals(o.productId)) {
            return payResult(105, "invalid receipt");
        }
        o.status = ORDER_PAID;
        JsonObject answer = payResult(101, "success");
        answer.addProperty("plat_order_id", o.platOrderId);
        answer.addProperty("price", o.amount);
        answer.addProperty("amount", o.amount);
        answer.addProperty("currency", o.currency);
        return answer;
    }

    private JsonObject records(Map<String, String> p) throws Fail {
        require(p, "user_id");
        JsonArray success = new JsonArray();
        JsonArray failure = new JsonArray();
        for (Order o : orders.values()) {
            if (!o.userId.equals(p.get("user_id"))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("pay_channel", (int) toNumber(o.payChannel));
            item.addProperty("currency", o.currency);
            item.addProperty("amount", toNumber(o.amount));
            item.addProperty("time", o.time);
            item.addProperty("status", o.status);
            (ORDER_PAID.equals(o.status) ? success : failure).add(item);
        }
        JsonObject answer = payResult(101, "success");
        answer.add("successList", success);
        answer.add("failureList", failure);
        return answer;
    }

    /** Checks the required params of a pay call (108). */
    private static void require(Map<String, String> p, String... required) throws Fail {
        for (String key : required) {
            if (isEmpty(p.get(key))) {
                throw new Fail(payResult(108, "parameter error: " + key));
            }
        }
    }

    private static JsonObject payResult(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    // ---------------------------------------------------------------- helpers

    /** Whether the received sign matches the one made over all params but sign and the unsigned ones. */
    private static boolean signOk(Map<String, String> p, String secret, String... unsigned) {
        String received = p.get("sign");
        if (isEmpty(received)) {
            return false;
        }
        Map<String, String> signed = new TreeMap<>(p);
        signed.remove("sign");
        for (String key : unsigned) {
            signed.remove(key);
        }
        return sign(signed, secret).equalsIgnoreCase(received);
    }

    /** The SDK's sign: "k1=v1&...&kn=vn&key=SECRET" over the params sorted by key, MD5 lower-case hex. */
    public static String sign(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() != null) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        text.append("key=").append(secret);
        return md5(text.toString());
    }

    /** MD5 of the UTF-8 bytes as 32 lower-case hex digits. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the server stores for a plain password, and what login sends: md5(md5(plain) + appKey). */
    private String passwordHash(String plain) {
        return md5(md5(plain) + appKey);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String codeKey(String countryCode, String phone) {
        return nz(countryCode) + "|" + nz(phone);
    }

    /** The number in s, or 0 when s is null or not a number. */
    private static double toNumber(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
