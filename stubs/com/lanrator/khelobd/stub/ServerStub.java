package com.lanrator.khelobd.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's PHP server (auth.php, users.php, match.php, join.php, ... at the address of the
 * app's API setting), which can't be had. It does the server's work on its own data: settings, sliders and
 * matches from a seed file (stubs/seed.json); accounts, joins, deposits and withdrawals made through the app.
 * Every request and answer is the app's envelope ({@link Envelope}); every value in an answer is a string.
 * It also serves the slider pictures, plain one-colour PNGs in stubs/img/, at /img/NAME.
 * The mail that carries the one-time code ({@link MailStub}) and the payment check ({@link PaymentStub})
 * are plain stand-ins inside it.
 */
public class ServerStub {
    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_SEED = "stubs/seed.json";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> MODES = List.of("Battle Royale", "Clash Squad", "Lone Wolf", "CS 2 VS 2", "BR Survival", "Free");
    private static final String[] MATCH_FIELDS = {"id", "title", "time", "timer", "total_prize", "entry_type", "entry_fee",
            "per_kill", "map", "version", "total_player", "room_id", "room_password", "registration", "prize_details"};
    private static final String YEK = "YOUR_ENCRYPTION_KEY";
    /** endpoint -> {request key, answer key} pairs, tried in order; an empty request key: the app sends no body. */
    private static final Map<String, String[][]> KEYS = Map.ofEntries(
            keys("auth.php", "ZSS", "ZSS", "KEY_PLACEHOLDER", "KEY_PLACEHOLDER"),
            keys("forgot.php", YEK, YEK, "YOUR_REQUEST_KEY", YEK),
            keys("users.php", "YOUR_USER_DATA_KEY", "YOUR_USER_DATA_KEY", YEK, YEK),
            keys("match_count.php", "", "ZMC"),
            keys("sliders.php", "", "ZS"),
            keys("match.php", "ZM", "ZM"),
            keys("result.php", "ZR", "ZR"),
            keys("my_matches.php", "ZMM", "ZMM"),
            keys("my_addmoney.php", "ZMA", "ZMA"),
            keys("my_withdraw.php", "ZMW", "ZMW"),
            keys("join.php", YEK, YEK),
            keys("joiners.php", YEK, YEK, "YOUR_AES_KEY", "YOUR_AES_KEY"),
            keys("addmoney.php", YEK, YEK),
            keys("withdraw.php", YEK, YEK),
            keys("top_players.php", YEK, YEK));

    private static final class Match {
        final Map<String, String> f = new LinkedHashMap<>();
        final List<String> players = new ArrayList<>();   // participant names, one per player
        final Set<String> joinedBy = new HashSet<>();      // usernames that joined
        JsonArray booyah = new JsonArray(), all = new JsonArray();

        boolean finished() { return "finished".equals(f.get("state")); }
    }

    private final HttpServer http;
    private final Path pictures;
    private final MailStub mail = new MailStub();
    private final PaymentStub payments = new PaymentStub();
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final List<Map<String, String>> sliders = new ArrayList<>();
    private final Map<String, Match> matches = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> myMatches = new HashMap<>();
    private final Map<String, List<Map<String, String>>> deposits = new HashMap<>();
    private final Map<String, List<Map<String, String>>> withdrawals = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();   // email (lower case) -> one-time code

    private ServerStub(int port, String seedPath) throws IOException {
        loadSeed(Path.of(seedPath));
        pictures = Path.of(seedPath).toAbsolutePath().getParent().resolve("img");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---- test-facing API ----

    /** Starts a server on 127.0.0.1:port with fresh data from stubs/seed.json (relative to the working directory). */
    public static ServerStub start(int port) {
        return start(port, DEFAULT_SEED);
    }

    public static ServerStub start(int port, String seedPath) {
        try {
            return new ServerStub(port, seedPath);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() { http.stop(0); }

    public int port() { return http.getAddress().getPort(); }

    public MailStub mail() { return mail; }

    public PaymentStub payments() { return payments; }

    /** Credits a user's winning_balance and total_win, as the organiser does when posting results. */
    public synchronized void creditWinnings(String username, String amount) {
        Map<String, String> u = users.get(username);
        if (u == null) throw new IllegalArgumentException("no user " + username);
        add(u, "winning_balance", dec(amount));
        add(u, "total_win", dec(amount));
    }

    /** A copy of the account's current fields, or null. */
    public synchronized Map<String, String> user(String username) {
        Map<String, String> u = users.get(username);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    public static String seal(String key, String plain) { return Envelope.seal(key, plain); }

    public static String open(String key, String data) { return Envelope.open(key, data); }

    /** Usage: ServerStub [port] [seed file]; run from the project folder (default seed stubs/seed.json). */
    public static void main(String[] args) {
        ServerStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT, args.length > 1 ? args[1] : DEFAULT_SEED);
        System.out.println("Khelo BD server stand-in listening on http://127.0.0.1:" + s.port() + "/");
    }

    // ---- HTTP and envelope ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            String[][] pairs = KEYS.get(endpoint);
            if (pairs == null) {
                Path picture = pictures.resolve(endpoint);
                if (path.equals("/img/" + endpoint) && Files.isRegularFile(picture)) {
                    byte[] png = Files.readAllBytes(picture);
                    ex.getResponseHeaders().set("Content-Type", "image/png");
                    ex.sendResponseHeaders(200, png.length);
                    ex.getResponseBody().write(png);
                } else {
                    ex.sendResponseHeaders(404, -1);
                }
                return;
            }
            String data = formField(new String(ex.getRequestBody().readAllBytes(), UTF_8), "data");
            String answerKey = pairs[0][1];
            Map<String, String> params = null;
            if (pairs[0][0].isEmpty()) {
                params = Map.of();
            } else if (data != null) {
                for (String[] pair : pairs) {
                    String plain = Envelope.tryOpen(pair[0], data);
                    if (plain != null) {
                        params = parse(plain);
                        answerKey = pair[1];
                        break;
                    }
                }
            }
            Object answer;
            try {
                answer = params == null ? status("error", "Invalid request") : route(endpoint, params);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = status("error", "Server error");
            }
            String text = answer instanceof String s ? s : GSON.toJson(answer);
            byte[] body = Envelope.seal(answerKey, text).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    /** A field of an application/x-www-form-urlencoded body ('+' kept: Base64 has no spaces). */
    private static String formField(String body, String name) {
        for (String part : body.split("&")) {
            int i = part.indexOf('=');
            if (i > 0 && URLDecoder.decode(part.substring(0, i), UTF_8).equals(name)) {
                return URLDecoder.decode(part.substring(i + 1).replace("+", "%2B"), UTF_8);
            }
        }
        return null;
    }

    /** The app's plaintext: k=v&k=v with URL-encoded values. */
    private static Map<String, String> parse(String plain) {
        Map<String, String> p = new HashMap<>();
        for (String part : plain.split("&")) {
            int i = part.indexOf('=');
            if (i < 0) p.put(part, "");
            else p.put(part.substring(0, i), URLDecoder.decode(part.substring(i + 1), UTF_8));
        }
        return p;
    }

    private synchronized Object route(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "auth.php": return auth(p);
            case "forgot.php": return forgot(p);
            case "match_count.php": return matchCount();
            case "sliders.php": return sliders;
            default: break;
        }
        Map<String, String> u = users.get(p.getOrDefault("username", ""));
        if (u == null || !u.get("password").equals(p.get("password")) || !u.get("device_id").equals(p.get("device_id"))) {
            return status("error", "Session expired, please sign in again");
        }
        return switch (endpoint) {
            case "users.php" -> users(u, p);
            case "match.php" -> matchList(u, p.get("match_type"), false);
            case "result.php" -> matchList(u, p.get("match_type"), true);
            case "my_matches.php" -> rows(myMatches, u);
            case "my_addmoney.php" -> rows(deposits, u);
            case "my_withdraw.php" -> rows(withdrawals, u);
            case "join.php" -> join(u, p);
            case "joiners.php" -> joiners(p);
            case "addmoney.php" -> addMoney(u, p);
            case "withdraw.php" -> withdraw(u, p);
            default -> topPlayers();
        };
    }

    // ---- accounts ----

    private Object auth(Map<String, String> p) {
        String type = p.getOrDefault("type", ""), name = p.getOrDefault("username", ""), pass = p.getOrDefault("password", "");
        if (type.equals("sign_in")) {
            Map<String, String> u = users.get(name);
            if (u == null || !u.get("password").equals(pass)) return status("error", "Invalid username or password");
            u.put("device_id", p.getOrDefault("device_id", ""));
            u.put("fcm_token", p.getOrDefault("fcm_token", ""));
            return signedIn(u, "Signed in successfully");
        }
        if (!type.equals("sign_up")) return status("error", "Invalid request");
        String email = p.getOrDefault("email", "").trim(), number = p.getOrDefault("number", "");
        if (name.isEmpty() || email.isEmpty() || number.isEmpty() || pass.isEmpty()) return status("error", "All fields are required");
        if (!number.matches("01\\d{9}")) return status("error", "Enter a valid mobile number starting with 01 and must be 11 digits");
        if (users.containsKey(name)) return status("error", "Username already taken");
        if (byEmail(email) != null) return status("error", "Email already registered");
        Map<String, String> u = new LinkedHashMap<>();
        u.put("username", name);
        u.put("email", email);
        u.put("number", number);
        u.put("password", pass);
        u.put("device_id", p.getOrDefault("device_id", ""));
        u.put("fcm_token", p.getOrDefault("fcm_token", ""));
        for (String k : List.of("deposit_balance", "winning_balance", "total_play", "total_win")) u.put(k, "0");
        u.put("created_at", now());
        users.put(name, u);
        return signedIn(u, "Account created successfully");
    }

    private static Map<String, String> signedIn(Map<String, String> u, String message) {
        Map<String, String> a = status("success", message);
        for (String k : List.of("username", "password", "device_id")) a.put(k, u.get(k));
        return a;
    }

    private Map<String, String> byEmail(String email) {
        for (Map<String, String> u : users.values()) if (u.get("email").equalsIgnoreCase(email)) return u;
        return null;
    }

    private Object forgot(Map<String, String> p) {
        String type = p.getOrDefault("type", ""), email = p.getOrDefault("email", "").trim();
        Map<String, String> u = byEmail(email);
        String code = codes.get(email.toLowerCase());
        boolean codeOk = u != null && code != null && code.equals(p.get("otp"));
        switch (type) {
            case "send_otp": {
                if (u == null) return status("false", "No account found with this email");
                String fresh = String.format("%04d", RANDOM.nextInt(10000));
                codes.put(email.toLowerCase(), fresh);
                mail.send(u.get("email"), "Khelo BD password reset code",
                        "Your Khelo BD password reset code is " + fresh + ". Enter it in the app to set a new password.");
                return status("true", "A verification code has been sent to your email");
            }
            case "verify_otp": {
                if (!codeOk) return status("false", "Invalid verification code");
                Map<String, String> a = status("true", "Code verified");
                a.put("username", u.get("username"));
                return a;
            }
            case "new_password": {
                String pass = p.getOrDefault("new_password", "");
                if (!codeOk) return status("false", "Invalid verification code");
                if (pass.isEmpty()) return status("false", "Enter a new password");
                u.put("password", pass);
                codes.remove(email.toLowerCase());
                return status("true", "Password changed successfully");
            }
            default:
                return status("false", "Invalid request");
        }
    }

    private Object users(Map<String, String> u, Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        if (type.equals("me")) {
            Map<String, String> a = new LinkedHashMap<>();
            for (String k : List.of("username", "email", "number", "password", "deposit_balance", "winning_balance", "total_play", "total_win")) {
                a.put(k, u.get(k));
            }
            a.putAll(settings);
            return a;
        }
        if (!type.equals("password")) return status("error", "Invalid request");
        String old = p.getOrDefault("old_password", ""), fresh = p.getOrDefault("new_password", ""), confirm = p.getOrDefault("confirm_password", "");
        if (old.isEmpty() || fresh.isEmpty() || confirm.isEmpty()) return status("error", "Please fill all fields");
        if (!old.equals(u.get("password"))) return status("error", "Old password is incorrect");
        if (!fresh.equals(confirm)) return status("error", "New password and confirm password do not match");
        u.put("password", fresh);
        return status("success", "Password changed successfully");
    }

    private Object topPlayers() {
        List<Map<String, String>> list = new ArrayList<>(users.values());
        list.sort((a, b) -> dec(b.get("total_win")).compareTo(dec(a.get("total_win"))));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> u : list) rows.add(row("username", u.get("username"), "winnings", u.get("total_win")));
        return rows.isEmpty() ? "0" : rows;
    }

    // ---- matches ----

    private Object matchCount() {
        Map<String, String> a = new LinkedHashMap<>();
        for (String mode : MODES) {
            int n = 0;
            for (Match m : matches.values()) if (mode.equals(m.f.get("match_type")) && !m.finished()) n++;
            a.put(mode, String.valueOf(n));
        }
        return a;
    }

    private Object matchList(Map<String, String> u, String type, boolean finished) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Match m : matches.values()) {
            if (!m.f.get("match_type").equals(type) || m.finished() != finished) continue;
            Map<String, String> r = new LinkedHashMap<>();
            for (String k : MATCH_FIELDS) r.put(k, m.f.getOrDefault(k, ""));
            r.put("total_joiner", String.valueOf(m.players.size()));
            r.put("join_status", String.valueOf(m.joinedBy.contains(u.get("username"))));
            if (finished) r.put("match_type", type);
            rows.add(r);
        }
        return rows.isEmpty() ? "0" : rows;
    }

    private Object join(Map<String, String> u, Map<String, String> p) {
        String action = p.getOrDefault("action", "");
        if (action.equals("join_match_details")) {
            Match m = matches.get(p.getOrDefault("id", ""));
            if (m == null) return status("error", "Match not found");
            return pick(m.f, "title", "time", "total_prize", "entry_fee", "entry_type");
        }
        if (!action.equals("join")) return status("error", "Invalid request");
        Match m = matches.get(p.getOrDefault("match_id", ""));
        if (m == null || m.finished()) return status("error", "Match not found");
        String entry = switch (p.getOrDefault("type", "")) {
            case "solo" -> "Solo";
            case "duo" -> "Duo";
            case "squad" -> "Squad";
            default -> "";
        };
        if (entry.isEmpty()) return status("error", "Select an entry type");
        int n = players(entry);
        if (m.joinedBy.contains(u.get("username"))) return status("error", "You have already joined this match");
        if ("Closed".equalsIgnoreCase(m.f.get("registration"))) return status("error", "Registration is closed for this match");
        if (n > players(m.f.get("entry_type"))) return status("error", "This match allows " + m.f.get("entry_type") + " entry only");
        int spots = Integer.parseInt(m.f.get("total_player")) - m.players.size();
        if (n > spots) return status("error", "Match is full, only " + Math.max(spots, 0) + " spots are left");
        List<String> names = new ArrayList<>();
        for (String k : List.of("name", "name2", "name3", "name4").subList(0, n)) {
            String name = p.getOrDefault(k, "").trim();
            if (name.isEmpty()) return status("error", "Please enter all player names");
            names.add(name);
        }
        BigDecimal fee = dec(m.f.get("entry_fee")).multiply(BigDecimal.valueOf(n));
        BigDecimal deposit = dec(u.get("deposit_balance")), winning = dec(u.get("winning_balance"));
        if (deposit.add(winning).compareTo(fee) < 0) return status("error", "Insufficient balance, please add money");
        BigDecimal fromDeposit = fee.min(deposit);
        u.put("deposit_balance", num(deposit.subtract(fromDeposit)));
        u.put("winning_balance", num(winning.subtract(fee.subtract(fromDeposit))));
        add(u, "total_play", BigDecimal.ONE);
        m.players.addAll(names);
        m.joinedBy.add(u.get("username"));
        myMatches.computeIfAbsent(u.get("username"), k -> new ArrayList<>()).add(row("match_id", m.f.get("id"),
                "title", m.f.get("title"), "joined_at", now(), "paid", num(fee), "winnings", "0", "status", "debited"));
        Map<String, String> a = status("success", "You have joined the match successfully");
        a.putAll(pick(m.f, "title", "time", "total_prize"));
        a.put("paid", num(fee));
        a.put("entry_type", entry);
        for (int i = 0; i < 4; i++) a.put("name" + (i + 1), i < n ? names.get(i) : "");
        return a;
    }

    private static int players(String entryType) {
        return "Squad".equalsIgnoreCase(entryType) ? 4 : "Duo".equalsIgnoreCase(entryType) ? 2 : 1;
    }

    private Object joiners(Map<String, String> p) {
        Match m = matches.get(p.getOrDefault("id", ""));
        if ("result".equals(p.get("type"))) {
            if (m == null || !m.finished() || m.all.isEmpty()) return "0";
            return row("booyah", GSON.toJson(m.booyah), "all", GSON.toJson(m.all));
        }
        if (m == null) return status("error", "Match not found");
        Map<String, String> a = pick(m.f, "title", "rules", "entry_type", "version", "map", "entry_fee", "total_prize", "per_kill", "time");
        List<Map<String, String>> names = new ArrayList<>();
        for (String name : m.players) names.add(row("name", name));
        a.put("players", names.isEmpty() ? "0" : GSON.toJson(names));
        return a;
    }

    // ---- money ----

    private Object addMoney(Map<String, String> u, Map<String, String> p) {
        String method = p.getOrDefault("method", ""), trxid = p.getOrDefault("trxid", "").trim();
        if (!"addmoney".equals(p.get("type")) || method.isEmpty() || trxid.isEmpty()) return status("error", "Fill All The Details");
        if (payments.isUsed(trxid)) return status("error", "This transaction ID has already been used");
        String amount = payments.unusedAmount(trxid);
        if (amount == null) return status("error", "Payment not found or not verified for this transaction ID");
        add(u, "deposit_balance", dec(amount));
        payments.markUsed(trxid);
        deposits.computeIfAbsent(u.get("username"), k -> new ArrayList<>())
                .add(row("method", method, "amount", num(dec(amount)), "trxid", trxid, "request_at", now()));
        return status("success", num(dec(amount)) + " TK added to your deposit balance");
    }

    private Object withdraw(Map<String, String> u, Map<String, String> p) {
        String method = p.getOrDefault("method", ""), number = p.getOrDefault("number", "").trim();
        if (!"request".equals(p.get("type")) || method.isEmpty() || number.isEmpty()) return status("error", "Please fill all fields");
        BigDecimal amount;
        try {
            amount = dec(p.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            return status("error", "Enter a valid amount");
        }
        BigDecimal min = dec(settings.getOrDefault("minimum_withdraw", "0"));
        if (amount.signum() <= 0) return status("error", "Enter a valid amount");
        if (amount.compareTo(min) < 0) return status("error", "Minimum withdraw amount is " + num(min) + " TK");
        BigDecimal winning = dec(u.get("winning_balance"));
        if (amount.compareTo(winning) > 0) return status("error", "Insufficient winning balance");
        u.put("winning_balance", num(winning.subtract(amount)));
        withdrawals.computeIfAbsent(u.get("username"), k -> new ArrayList<>()).add(row("method", method,
                "amount", num(amount), "number", number, "status", "pending", "request_at", now()));
        return status("success", "Withdraw request submitted successfully");
    }

    /** The user's records, newest first, or "0". */
    private static Object rows(Map<String, List<Map<String, String>>> store, Map<String, String> u) {
        List<Map<String, String>> list = new ArrayList<>(store.getOrDefault(u.get("username"), List.of()));
        Collections.reverse(list);
        return list.isEmpty() ? "0" : list;
    }

    // ---- seed and helpers ----

    private void loadSeed(Path path) throws IOException {
        JsonObject seed;
        try (Reader r = Files.newBufferedReader(path, UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        seed.getAsJsonObject("settings").entrySet().forEach(e -> settings.put(e.getKey(), e.getValue().getAsString()));
        for (JsonElement s : seed.getAsJsonArray("sliders")) {
            Map<String, String> slide = new LinkedHashMap<>();
            s.getAsJsonObject().entrySet().forEach(e -> slide.put(e.getKey(), e.getValue().getAsString()));
            sliders.add(slide);
        }
        for (JsonElement el : seed.getAsJsonArray("matches")) {
            Match m = new Match();
            for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                switch (e.getKey()) {
                    case "players" -> e.getValue().getAsJsonArray().forEach(n -> m.players.add(n.getAsString()));
                    case "booyah" -> m.booyah = e.getValue().getAsJsonArray();
                    case "all" -> m.all = e.getValue().getAsJsonArray();
                    default -> m.f.put(e.getKey(), e.getValue().getAsString());
                }
            }
            matches.put(m.f.get("id"), m);
        }
    }

    private static Map.Entry<String, String[][]> keys(String endpoint, String... inOut) {
        String[][] pairs = new String[inOut.length / 2][];
        for (int i = 0; i < pairs.length; i++) pairs[i] = new String[]{inOut[2 * i], inOut[2 * i + 1]};
        return Map.entry(endpoint, pairs);
    }

    private static Map<String, String> status(String status, String message) {
        return row("status", status, "message", message);
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    private static Map<String, String> pick(Map<String, String> from, String... names) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : names) r.put(k, from.getOrDefault(k, ""));
        return r;
    }

    private static void add(Map<String, String> u, String field, BigDecimal amount) {
        u.put(field, num(dec(u.get(field)).add(amount)));
    }

    private static BigDecimal dec(String s) {
        return new BigDecimal(s.trim());
    }

    private static String num(BigDecimal b) {
        return b.stripTrailingZeros().toPlainString();
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }
}
