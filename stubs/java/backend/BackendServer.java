// Stand-in for the app's PHP back end (see the class comment).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's PHP back end: the host the app stores as SECURED_HOST and NEW_DOMAIN
 * ("http://127.0.0.1:&lt;port&gt;/"). Serves every *.php call the app makes, the QR payment page
 * (Content "newqrpage" = qr.php) and the files under apk/ and assets/ (from the "served" folder
 * beside the data file). Users, balances, bids, transactions and referrals live in memory; games,
 * results, banners, festivals, notifications, winners, UPI ids and Content are first read from
 * backend.json (System property backend.data, default stubs/data/backend.json):
 * games [{gameid, GameName, PlayStartTime, PlayEndTime, resultTime, jodiRate, harupRate}],
 * results {days ago: {gameid: result}} ("XX" = not out), banners, festivals and winners as the app
 * reads them, notifications [{title, message, daysAgo, add_time}], upiIds {upiid: sum},
 * fcmKey, referralBonus (points a referrer gets at a signup), content {page_title: page_content}
 * ("${backend.port}" in a value becomes the bound port).
 * It also takes the app's push sends as FCM's HTTP v1 send does (Content "fcm_url" points the app at
 * /v1/projects/&lt;id&gt;/messages:send here): a POST whose JSON body {message: {token or topic,
 * notification: {title, body}}} is read by Content-Length, refused (401) unless it carries
 * "Authorization: Bearer &lt;fcmKey&gt;" (the key Splash.php hands out as FCM_KEY), and otherwise kept
 * in {@link #pushes} ({to, title, body}) and answered with the message's name.
 * Requests are read from a plain ServerSocket rather than com.sun.net.httpserver: the JVM's
 * HttpURLConnection (Volley) sends unencoded spaces in the request line, which that server cuts
 * off at the first space. Query values are percent-decoded only, so a '+' stays a '+'.
 */
public class BackendServer {

    static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    static ServerSocket server;
    static File servedDir;
    static Data data;
    static Map<String, Long> upiSums;
    static final Map<String, User> users = new LinkedHashMap<>();
    static final List<Bid> bids = new ArrayList<>();
    static final List<Txn> txns = new ArrayList<>();
    static int nextBid;
    /** The push messages accepted since the data was loaded, in order: {to, title, body}. */
    public static final List<Map<String, String>> pushes = Collections.synchronizedList(new ArrayList<>());

    static class Data {
        List<Game> games;
        Map<String, Map<String, String>> results;
        List<Map<String, String>> banners, festivals, winners;
        List<Notice> notifications;
        Map<String, Long> upiIds;
        String fcmKey;
        long referralBonus;
        Map<String, String> content;
    }

    static class Game {
        String gameid, GameName, PlayStartTime, PlayEndTime, resultTime, jodiRate, harupRate;
    }

    static class Notice {
        String title, message, add_time;
        int daysAgo;
    }

    static class User {
        String phone, name, password, device, joined, refcode = "", fcm = "";
        long balance, commission;
        Map<String, String> bank = new LinkedHashMap<>();
    }

    static class Bid {
        String id, gameid, type, subtype, number, amount, date, time;
        transient String phone;
    }

    static class Txn {
        String date, time, amount, gameid = "", bidid = "", result = "", number = "", type = "", subtype = "",
                information, upiid = "", upiapp = "", status;
        transient String phone;
    }

    public static synchronized int start(int port) {
        if (server != null) return server.getLocalPort();
        try {
            load();
            server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("backend.port", "" + server.getLocalPort());
        ServerSocket s = server;
        Thread t = new Thread(() -> accept(s), "backend");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public static synchronized void stop() {
        if (server == null) return;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        server = null;
    }

    public static void main(String[] args) throws InterruptedException {
        start(Integer.parseInt(System.getProperty("backend.port", "8089")));
        Thread.currentThread().join();
    }

    static void load() throws IOException {
        File file = new File(System.getProperty("backend.data", "stubs/data/backend.json")).getAbsoluteFile();
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            data = gson.fromJson(r, Data.class);
        }
        servedDir = new File(file.getParentFile(), "served");
        upiSums = new LinkedHashMap<>(data.upiIds);
        users.clear();
        bids.clear();
        txns.clear();
        nextBid = 1;
        pushes.clear();
    }

    // ---- HTTP ----

    static void accept(ServerSocket s) {
        while (!s.isClosed()) {
            try {
                Socket c = s.accept();
                Thread t = new Thread(() -> serve(c));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    static void serve(Socket socket) {
        try (Socket c = socket) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String line = readLine(in);
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in))
                if (h.indexOf(':') > 0) headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
            byte[] posted = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String target = line.substring(line.indexOf(' ') + 1);
            if (target.matches(".* HTTP/\\d(\\.\\d)?")) target = target.substring(0, target.lastIndexOf(' '));
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = params(q < 0 ? "" : target.substring(q + 1));
            int code = 200;
            String type = "application/json; charset=UTF-8";
            byte[] body;
            File file = new File(servedDir, name);
            if (!name.endsWith(".php") && !name.isEmpty() && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                type = name.endsWith(".json") ? "application/json" : "application/vnd.android.package-archive";
            } else if (name.equals("messages:send")) {
                // Access is granted only when the header equals "Bearer " plus the fixed fcmKey
                // from the data file. FCM's HTTP v1 send instead takes a short-lived OAuth 2.0
                // access token and rejects anything else, such as a fixed key.
                boolean allowed = ("Bearer " + data.fcmKey).equals(headers.get("authorization"));
                code = allowed ? 200 : 401;
                // The 401 body here holds only code and status. FCM's error object also carries a
                // message field.
                body = gson.toJson(allowed ? push(new String(posted, StandardCharsets.UTF_8))
                        : obj("error", obj("code", 401, "status", "UNAUTHENTICATED"))).getBytes(StandardCharsets.UTF_8);
            } else {
                Object reply;
                try {
                    reply = handle(name, p);
                } catch (RuntimeException e) {
                    reply = status("Invalid request");
                }
                if (reply == null) {
                    code = 404;
                    reply = status("Not found");
                }
                if (reply instanceof String) type = "text/html; charset=UTF-8";
                else reply = gson.toJson(reply);
                if (name.equals("PlayGame.php")) reply = ((String) reply).replaceAll("]$", " ]");
                body = ((String) reply).getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : code == 401 ? " Unauthorized" : " Not Found") + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException | RuntimeException ignored) {
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch = in.read(); ch != -1 && ch != '\n'; ch = in.read()) {
            if (ch != '\r') b.write(ch);
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.putIfAbsent(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return p;
    }

    static String decode(String s) {
        byte[] raw = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length; i++) {
            if (raw[i] == '%' && i + 2 < raw.length && Character.digit(raw[i + 1], 16) >= 0 && Character.digit(raw[i + 2], 16) >= 0) {
                b.write(Character.digit(raw[i + 1], 16) * 16 + Character.digit(raw[i + 2], 16));
                i += 2;
            } else {
                b.write(raw[i]);
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    // ---- calls ----

    static synchronized Object handle(String name, Map<String, String> p) {
        User u = users.get(v(p, "a"));
        switch (name) {
            case "Signup.php": return signup(p);
            case "Signin.php": return signin(u, p);
            case "RecoverPassword.php": return recover(p);
            case "UpdatePassword.php": return updatePassword(u, p);
            case "Splash.php": return splash(u, p);
            case "Home.php": return home(u);
            case "PlayGame.php": return playGame();
            case "findBalance.php": return obj("balance", "" + (u == null ? 0 : u.balance));
            case "findBids.php": return findBids(p);
            case "placeBid.php": return placeBid(u, p);
            case "deleteBid.php": return deleteBid(u, p);
            case "PlayChart.php": return bidsOn(v(p, "a"), v(p, "b"));
            case "Chart.php": return chart(v(p, "b"), v(p, "c"));
            case "Passbook.php": return passbook(v(p, "a"));
            case "Referrals.php": return referrals(v(p, "a"));
            case "ReferralWinners.php": return referralWinners();
            case "bankDetails.php": return u == null ? List.of() : List.of(u.bank);
            case "bankDetailsUpdate.php": return bankUpdate(u, p);
            case "Deposit.php": return depositUpi(u, p);
            case "qr.php": return qrPage(p);
            case "addPoints.php": return addPoints(u, p);
            case "findFriend.php": return u == null ? obj("status", "User not found", "name", "") : obj("status", "true", "name", u.name);
            case "sharePoints.php": return sharePoints(u, p);
            case "Withdraw.php": return withdraw(u, p);
            default: return null;
        }
    }

    static Object signup(Map<String, String> p) {
        String phone = v(p, "b");
        if (users.containsKey(phone)) return status("This phone number is already registered");
        User u = new User();
        u.phone = phone;
        u.name = v(p, "a");
        u.password = v(p, "c");
        u.device = v(p, "e");
        u.joined = today();
        for (String k : new String[]{"acc_number", "acc_holder", "acc_bank", "acc_ifsc", "acc_city", "acc_pin", "paytm", "gpay", "phonepe", "acc_phone"})
            u.bank.put(k, "");
        User referrer = users.get(v(p, "d"));
        if (referrer != null) {
            u.refcode = referrer.phone;
            if (data.referralBonus > 0) {
                referrer.balance += data.referralBonus;
                u.commission += data.referralBonus;
                txn(referrer, "Referral", data.referralBonus, "Y").upiid = u.name;
            }
        }
        users.put(phone, u);
        return status("true");
    }

    static Object signin(User u, Map<String, String> p) {
        if (u == null || !u.password.equals(v(p, "b"))) return List.of();
        u.fcm = v(p, "c");
        return List.of(obj("phone", u.phone, "name", u.name, "password", u.password, "refcode", u.refcode));
    }

    static Object recover(Map<String, String> p) {
        User u = users.get(v(p, "b"));
        if (u == null || !u.name.equals(v(p, "a"))) return obj("status", "No account found with this username and phone number", "password", "");
        return obj("status", "true", "password", u.password);
    }

    static Object updatePassword(User u, Map<String, String> p) {
        if (u == null || !u.password.equals(v(p, "b"))) return status("Current password is incorrect");
        if (v(p, "c").isEmpty()) return status("Enter a new password");
        u.password = v(p, "c");
        return status("true");
    }

    static Object splash(User u, Map<String, String> p) {
        String status = "false";
        if (u != null && u.password.equals(v(p, "b"))) {
            if (u.fcm.isEmpty()) u.fcm = v(p, "c");
            status = u.fcm.equals(v(p, "c")) ? "true" : "another";
        }
        List<Object> games = new ArrayList<>(), upis = new ArrayList<>(), content = new ArrayList<>();
        for (Game g : data.games)
            games.add(obj("gameid", g.gameid, "GameName", g.GameName, "jodiRate", g.jodiRate, "harupRate", g.harupRate));
        upiSums.forEach((id, sum) -> upis.add(obj("upiid", id, "sum", sum)));
        data.content.forEach((k, val) -> content.add(obj("page_title", k, "page_content", val.replace("${backend.port}", "" + server.getLocalPort()))));
        return obj("status", status, "Slider", data.banners, "Games", games, "UPIIDs", upis, "FCM_KEY", data.fcmKey, "Content", content);
    }

    static Object home(User u) {
        long referral = 0, withdrawals = 0;
        for (Txn t : txns) {
            if (u == null || !t.phone.equals(u.phone)) continue;
            if (t.information.equals("Referral") || t.information.equals("Reward")) referral += Long.parseLong(t.amount);
            if (t.information.equals("Withdrawal") && t.date.equals(today())) withdrawals++;
        }
        List<Object> notices = new ArrayList<>(), results = new ArrayList<>();
        for (Notice n : data.notifications)
            notices.add(obj("title", n.title, "message", n.message, "add_date", LocalDate.now().minusDays(n.daysAgo).toString(), "add_time", n.add_time));
        for (Game g : data.games)
            results.add(obj("Gamename", g.GameName, "resultt", result(g.gameid, today(), "XX"),
                    "resulty", result(g.gameid, LocalDate.now().minusDays(1).toString(), "XX"), "resulttime", g.resultTime));
        return obj("Balance", "" + (u == null ? 0 : u.balance), "Referral", "" + referral, "Withdraw_Req", "" + withdrawals,
                "Notifications", notices, "Winners", data.winners, "Festivals", data.festivals, "Results", results);
    }

    static Object playGame() {
        List<Object> games = new ArrayList<>();
        for (Game g : data.games)
            games.add(obj("gameid", g.gameid, "PlayStartTime", g.PlayStartTime, "PlayEndTime", g.PlayEndTime, "resultTime", g.resultTime,
                    "GameName", g.GameName, "active", open(g) ? "1" : "0", "Online", "1"));
        return games;
    }

    static Object findBids(Map<String, String> p) {
        String kind = v(p, "c");
        return bidsOn(v(p, "a"), today()).stream().filter(b -> b.gameid.equals(v(p, "b"))
                && (kind.equals("1") ? b.type.equals("jodi") && b.subtype.isEmpty()
                : kind.equals("2") ? b.subtype.equals("cross") || b.type.equals("harup")
                : b.subtype.equals("nton"))).collect(Collectors.toList());
    }

    static Object placeBid(User u, Map<String, String> p) {
        Game g = data.games.stream().filter(x -> x.gameid.equals(v(p, "b"))).findFirst().orElse(null);
        if (u == null || g == null) return status("Invalid request");
        if (!open(g)) return status("Game is closed");
        String[] numbers = v(p, "e").trim().split(" +"), amounts = v(p, "f").trim().split(" +");
        long total = 0;
        try {
            for (String a : amounts) {
                if (Long.parseLong(a) < 1) return status("Invalid bid");
                total += Long.parseLong(a);
            }
        } catch (NumberFormatException e) {
            return status("Invalid bid");
        }
        if (numbers.length != amounts.length || numbers[0].isEmpty()) return status("Invalid bid");
        if (total > u.balance) return status("Insufficient Balance");
        for (int i = 0; i < numbers.length; i++) {
            Bid b = new Bid();
            b.id = "" + nextBid++;
            b.phone = u.phone;
            b.gameid = g.gameid;
            b.type = v(p, "c");
            b.subtype = v(p, "d");
            b.number = numbers[i];
            b.amount = amounts[i];
            b.date = today();
            b.time = LocalTime.now().format(HMS);
            bids.add(b);
            u.balance -= Long.parseLong(amounts[i]);
            Txn t = txn(u, "Bid", -Long.parseLong(amounts[i]), "Y");
            t.gameid = b.gameid;
            t.bidid = b.id;
            t.number = b.number;
            t.type = b.type;
            t.subtype = b.subtype;
        }
        return status("true");
    }

    static Object deleteBid(User u, Map<String, String> p) {
        if (u == null) return status("Invalid request");
        List<String> ids = Arrays.asList(v(p, "b").trim().split(" +"));
        int removed = 0;
        for (Bid b : new ArrayList<>(bids)) {
            if (!b.phone.equals(u.phone) || !ids.contains(b.id)) continue;
            bids.remove(b);
            txns.removeIf(t -> t.information.equals("Bid") && t.bidid.equals(b.id));
            u.balance += Long.parseLong(b.amount);
            removed++;
        }
        return obj("status", removed > 0 ? "true" : "Bid not found", "balance", "" + u.balance);
    }

    static List<Bid> bidsOn(String phone, String date) {
        return bids.stream().filter(b -> b.phone.equals(phone) && b.date.equals(date)).collect(Collectors.toList());
    }

    static Object chart(String from, String to) {
        LocalDate end = to.isEmpty() ? LocalDate.now() : LocalDate.parse(to);
        LocalDate day = from.isEmpty() ? end.minusDays(30) : LocalDate.parse(from);
        List<Object> rows = new ArrayList<>();
        for (; !day.isAfter(end); day = day.plusDays(1)) {
            List<String> ids = new ArrayList<>(), names = new ArrayList<>(), results = new ArrayList<>();
            for (Game g : data.games) {
                String r = result(g.gameid, day.toString(), null);
                if (r == null) continue;
                ids.add(g.gameid);
                names.add(g.GameName);
                results.add(r);
            }
            if (!ids.isEmpty())
                rows.add(obj("date", day.toString(), "gamenames", String.join(";", names), "gameids", String.join(";", ids), "results", String.join(";", results)));
        }
        return rows;
    }

    static Object passbook(String phone) {
        List<Txn> list = txns.stream().filter(t -> t.phone.equals(phone)).collect(Collectors.toList());
        for (Txn t : list)
            if (t.information.equals("Bid")) t.result = result(t.gameid, t.date, "XX");
        return list;
    }

    static Object referrals(String phone) {
        List<Object> list = new ArrayList<>();
        for (User r : users.values())
            if (r.refcode.equals(phone)) list.add(obj("date", r.joined, "name", r.name, "commission", "" + r.commission));
        return list;
    }

    static Object referralWinners() {
        Map<String, long[]> stats = new LinkedHashMap<>();
        Map<String, String> last = new HashMap<>();
        for (User r : users.values()) {
            if (r.refcode.isEmpty()) continue;
            long[] s = stats.computeIfAbsent(r.refcode, k -> new long[2]);
            s[0]++;
            s[1] += r.commission;
            last.merge(r.refcode, r.joined, (x, y) -> x.compareTo(y) > 0 ? x : y);
        }
        List<String> order = new ArrayList<>(stats.keySet());
        order.sort((x, y) -> stats.get(y)[1] != stats.get(x)[1] ? Long.compare(stats.get(y)[1], stats.get(x)[1]) : Long.compare(stats.get(y)[0], stats.get(x)[0]));
        List<Object> list = new ArrayList<>();
        for (String phone : order)
            list.add(obj("phone", phone, "date", last.get(phone), "name", users.get(phone).name, "referral", "" + stats.get(phone)[0], "commission", "" + stats.get(phone)[1]));
        return list;
    }

    static Object bankUpdate(User u, Map<String, String> p) {
        if (u == null) return status("Invalid request");
        String[] keys = {"acc_number", "acc_holder", "acc_bank", "acc_ifsc", "paytm", "gpay", "phonepe", "acc_phone", "acc_city", "acc_pin"};
        for (int i = 0; i < keys.length; i++) u.bank.put(keys[i], v(p, "" + (char) ('b' + i)));
        return status("true");
    }

    static Object depositUpi(User u, Map<String, String> p) {
        if (u == null) return status("Invalid request");
        long amount = (long) parse(v(p, "c"));
        if (amount < 1) return status("Invalid amount");
        deposit(u, amount, v(p, "b"), v(p, "d"));
        upiSums.computeIfPresent(v(p, "d"), (k, sum) -> sum + amount);
        return obj("status", "true", "balance", "" + u.balance);
    }

    static void deposit(User u, long amount, String app, String upiid) {
        u.balance += amount;
        Txn t = txn(u, "Deposit", amount, "Y");
        t.upiapp = app;
        t.upiid = upiid;
        User referrer = users.get(u.refcode);
        long reward = (long) (amount * parse(data.content.get("referral")) / 100);
        if (referrer != null && reward > 0) {
            referrer.balance += reward;
            u.commission += reward;
            txn(referrer, "Reward", reward, "Y").upiid = u.name;
        }
    }

    static String qrPage(Map<String, String> p) {
        String link = "addPoints.php?a=" + URLEncoder.encode(v(p, "a"), StandardCharsets.UTF_8) + "&c=" + URLEncoder.encode(v(p, "c"), StandardCharsets.UTF_8);
        return "<html><body style='text-align:center;font-family:sans-serif'><h3>Pay &#8377;" + html(v(p, "c")) + "</h3>"
                + "<div style='width:160px;height:160px;margin:auto;background:#000'></div><p>" + html(data.content.get("CopyUPI")) + "</p>"
                + "<a id='paid' href='" + link + "'>I have paid</a></body></html>";
    }

    static String addPoints(User u, Map<String, String> p) {
        long amount = (long) parse(v(p, "c"));
        if (u == null || amount < 1) return "<html><body>Payment not recognised</body></html>";
        deposit(u, amount, "QR", "QR");
        long bonus = (long) (amount * parse(data.content.get("qr_commission")) / 100);
        if (bonus > 0) {
            u.balance += bonus;
            txn(u, "Bonus", bonus, "Y");
        }
        return "<html><body style='text-align:center;font-family:sans-serif'><h3>&#8377;" + (amount + bonus) + " points added</h3><p>Balance &#8377;" + u.balance + "</p></body></html>";
    }

    static Object sharePoints(User u, Map<String, String> p) {
        User to = users.get(v(p, "d"));
        if (u == null) return status("Invalid request");
        long points = (long) parse(v(p, "c"));
        String error = to == null || to == u ? "User not found" : points < 1 ? "Please enter valid points" : points > u.balance ? "Insufficient Balance" : null;
        if (error != null) return obj("status", error, "balance", "" + u.balance);
        u.balance -= points;
        to.balance += points;
        txn(u, "Share", -points, "Y").upiid = to.name;
        txn(to, "Share", points, "Y").upiid = u.name;
        return obj("status", "true", "balance", "" + u.balance);
    }

    static Object withdraw(User u, Map<String, String> p) {
        if (u == null) return status("Invalid request");
        long total = (long) Math.ceil(parse(v(p, "b")));
        long today = txns.stream().filter(t -> t.phone.equals(u.phone) && t.information.equals("Withdrawal") && t.date.equals(today())).count();
        String error = today >= parse(data.content.get("withdraw_limit")) ? "Daily Request Limit Reached"
                : total < parse(data.content.get("withdrawl")) ? "Minimum withdraw is " + data.content.get("withdrawl")
                : total > u.balance ? "Insufficient Balance"
                : u.balance - total < parse(data.content.get("minstay")) ? "You should leave " + data.content.get("minstay") + " in wallet after withdrawal" : null;
        if (error != null) return obj("status", error, "balance", "" + u.balance);
        u.balance -= total;
        txn(u, "Withdrawal", -total, "R").upiid = v(p, "c");
        return obj("status", "true", "balance", "" + u.balance);
    }

    static Object push(String json) {
        // The body must be a JSON object with a "message" object. Malformed JSON or a missing
        // "message" throws, and serve then closes the socket without writing any response. FCM
        // answers such a request with a 400 INVALID_ARGUMENT error.
        JsonObject message = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("message");
        // FCM lets the notification block be left out, as in data-only messages, and lets title
        // and body be left out too. Here a message missing notification, title or body throws, and
        // the client gets no response at all.
        JsonObject note = message.getAsJsonObject("notification");
        // Topic wins if both topic and token are present, and the condition target is not read. A
        // message with neither throws, and the connection closes with no reply. FCM requires
        // exactly one of token, topic or condition and rejects the rest with 400 INVALID_ARGUMENT.
        String to = message.has("topic") ? "/topics/" + message.get("topic").getAsString() : message.get("token").getAsString();
        // Any token string is accepted and recorded as is. FCM would answer an unknown or expired
        // token with an error such as UNREGISTERED, and nothing is ever delivered from here.
        // Map.of throws on a null value, which the checks above already rule out.
        pushes.add(Map.of("to", to, "title", note.get("title").getAsString(), "body", note.get("body").getAsString()));
        return obj("name", "projects/stand-in/messages/" + pushes.size());
    }

    // ---- helpers ----

    static Txn txn(User u, String information, long amount, String status) {
        Txn t = new Txn();
        t.phone = u.phone;
        t.information = information;
        t.amount = "" + amount;
        t.status = status;
        t.date = today();
        t.time = LocalTime.now().format(HMS);
        txns.add(t);
        return t;
    }

    static String result(String gameid, String date, String none) {
        Map<String, String> day = data.results.get("" + ChronoUnit.DAYS.between(LocalDate.parse(date), LocalDate.now()));
        return day == null ? none : day.getOrDefault(gameid, none);
    }

    static boolean open(Game g) {
        LocalTime now = LocalTime.now().withNano(0);
        return LocalTime.parse(g.PlayStartTime).isBefore(now) && LocalTime.parse(g.PlayEndTime).isAfter(now);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String v(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    static Map<String, Object> status(String status) {
        return obj("status", status);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
