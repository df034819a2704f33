/*
 * Stand-in for the SmileKonnect server behind AppManager.serverLink, which can't be had here.
 * It speaks the app's protocol: every call is a POST of the form fields php (the script name)
 * and vars (the URL-encoded values), both encrypted with the app's own com.draneno.api.AES; the
 * answer is JSON encrypted the same way, "result": 0 on success, a code below 1000 with a
 * display_message on an error. Its state lives in memory, seeded from stubs/server-data.json.
 * It also serves /news_image/<name>, /api/conf/<name> and /terms/<url>.
 * Tests and the start command run it in-process; the README says how to run it on its own.
 */
package stubs;

import com.draneno.api.AES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its state is read by tests on their own thread while HttpServer handles requests on another. For
 * that reason, `reset`, the dispatch in `api` and the device fields it shares are guarded by
 * `this`, and the call logs are concurrent collections.
 */
public class ServerStandIn {

    /**
     * A relative path, resolved against the working directory, so the process must run from the
     * project root or the constructor throws.
     */
    public static final String DATA_FILE = "stubs/server-data.json";
    static final String NEWS_IMAGE = "stubs/news_image.png";
    /**
     * Compared as a string: a package whose cost is exactly "9999.99" is sold as free, with a
     * quantity of 1, an amount of "0.00" and is_skip_paypal "yes".
     */
    static final String FREE_COST = "9999.99";

    private final AES aes = new AES();
    private HttpServer http;
    /**
     * One counter numbers uuids, tokens, invoices and subscriptions alike, so they interleave. For
     * example, a first login that creates tok-1 and uuid-2 makes the next invoice id 3. `reset()`
     * leaves the counter as it is.
     */
    private int counter = 0;

    /** The server's state: the seed file, changed by the calls. */
    public JSONObject data;
    /** The user logged in from this client (the app sends no session with most calls), or null. */
    public JSONObject session;
    /** The scripts called so far, in order, and the values of the last call of each. */
    public final List<String> calls = new CopyOnWriteArrayList<String>();
    /**
     * Keyed by script name, so a later call of the same script replaces the values kept for the
     * earlier one.
     */
    public final Map<String, Map<String, String>> lastVars = new ConcurrentHashMap<String, Map<String, String>>();
    /** The paths of the pictures, config files and terms pages served so far. */
    public final List<String> files = new CopyOnWriteArrayList<String>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new ServerStandIn().start(port);
        System.out.println("SmileKonnect server stand-in on http://127.0.0.1:" + port + "/portal");
    }

    /**
     * The seed file is read here, so constructing the server fails when the file is missing or is
     * not valid JSON.
     */
    public ServerStandIn() throws Exception {
        reset();
    }

    public synchronized void reset() throws Exception {
        // Rereading the file replaces every change made by earlier calls, including invoices,
        // which exist only in memory.
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), "UTF-8"));
        session = null;
        calls.clear();
        lastVars.clear();
        files.clear();
    }

    public ServerStandIn start(int port) throws IOException {
        // Bound to loopback only, so only clients on the same machine can reach it.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        // A delay of 0 closes the server at once, without waiting for exchanges still in progress.
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            // API calls are matched on the path suffix and are not added to `files`. Every other
            // request is logged there, even when it ends in a 404.
            if (path.endsWith("/api/interface.php")) {
                send(exchange, 200, "text/plain", api(new String(readAll(exchange.getRequestBody()), "UTF-8")));
                return;
            }
            files.add(path);
            // The config entry is looked up by the last path segment for every non-API request,
            // but it is used only for paths under /api/conf/. An unknown name there falls through
            // to the 404.
            JSONObject conf = find(data.getJSONArray("config_files"), "filename", name(path));
            if (path.contains("/news_image/")) {
                // Every image name gets the same PNG.
                send(exchange, 200, "image/png", Files.readAllBytes(Paths.get(NEWS_IMAGE)));
            } else if (path.contains("/api/conf/") && conf != null) {
                send(exchange, 200, "text/plain", conf.getString("content").getBytes("UTF-8"));
            } else if (path.contains("/terms/")) {
                // The last path segment becomes the heading, so /terms/basic answers a page titled
                // "basic".
                String page = "<html><body><h1>" + name(path) + "</h1><p>The terms of this package.</p></body></html>";
                send(exchange, 200, "text/html", page.getBytes("UTF-8"));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (Exception e) {
            // Any exception from the routing or from an API handler, such as a null field or
            // unparseable JSON, becomes a 500 carrying the exception's text.
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private byte[] api(String body) throws Exception {
        Map<String, String> form = parseForm(body);
        String script = aes.decrypt(form.get("php"));
        // The whole decrypted vars string is URL-decoded before it is split, and `parseForm`
        // decodes each value again. A value encoded once as "name=A%26B" therefore becomes
        // "name=A&B", which yields name=A and drops the "B"; only a doubly encoded & or =
        // survives.
        Map<String, String> vars = parseForm(URLDecoder.decode(aes.decrypt(form.get("vars")), "UTF-8"));
        JSONObject answer;
        synchronized (this) {
            answer = call(script, vars);
            // `lastVars` is filled before the script is added to `calls`, so a test that sees a
            // script in `calls` also finds its values. If `call` throws, neither log is updated.
            lastVars.put(script, vars);
            calls.add(script);
        }
        // The encrypted answer comes back as a String, which is sent as its UTF-8 bytes.
        return aes.encrypt(answer.toString().getBytes("UTF-8")).getBytes("UTF-8");
    }

    /**
     * Fields the client left out arrive as null. The answer keeps the app's convention: result 0
     * on success, or one of the codes from 101 upward with a display_message; unknown scripts get
     * 900.
     */
    JSONObject call(String script, Map<String, String> v) throws Exception {
        switch (script) {
            case "appChecking.php":
                return appChecking();
            case "doLoginByToken.php":
                return loginByToken(v.get("uuid"), v.get("username"), v.get("token"));
            case "doLogin.php":
                return login(v.get("username"), v.get("password"));
            case "memberRegistration.php":
                return register(v);
            case "updateUserInfo.php":
                return updateUserInfo(v);
            case "changePassword.php":
                return changePassword(v.get("password"), v.get("newpassword"));
            case "doForgotPassword.php":
                // Only checks that some user has this email; nothing is sent and nothing changes.
                return find(users(), "email", v.get("email")) == null
                        ? error(104, "No account uses this email address") : ok();
            case "doForgotEmail.php":
                return forgotEmail(v.get("mobile"));
            case "getNewsList.php":
                return ok().put("news_list", newsList(v.get("username")));
            case "doRecordReadNews.php":
                return recordReadNews(v.get("username"), v.get("news_id"));
            case "doResponseNewsAnswer.php":
                return responseNewsAnswer(v.get("username"), v.get("news_id"), v.get("response_answer"));
            case "doGetDeviceList.php":
                return ok().put("device_list", deviceList(v.get("username")));
            case "doLinkupDevice.php":
                return linkupDevice(v.get("username"), v.get("device_sn"), v.get("device_name"));
            case "doUnlinkDevice.php":
                return unlinkDevice(v.get("username"), v.get("device_sn"));
            case "doUpdateDeviceInfo.php":
                return updateDeviceInfo(v.get("device_sn"), v.get("device_name"));
            case "doCheckDeviceSN.php":
                return checkDeviceSN(v.get("device_sn"));
            case "doGetUserPackageDetail.php":
                // An unknown SN still answers result 0, with empty activated and used package
                // lists.
                return packageDetail(ok(), device(v.get("device_sn")));
            case "doCheckDataUsage.php":
                return checkDataUsage(v.get("device_sn"));
            case "getSubscriptionList.php":
                return ok().put("subscription_list", subscriptionList());
            case "doGetAvailablePackageForDevice.php":
                return availablePackages(v.get("device_sn"));
            case "prepareForPaymentV2.php":
                return prepareForPayment(v.get("package_id"), v.get("qty"), v.get("device_sn"));
            case "completePaymentForRetailCustomer.php":
                return completeFreePayment(v.get("invoice_no"), v.get("device_sn"));
            case "completePaymentV2.php":
                return completePayPalPayment(v.get("paypal_return"), v.get("device_sn"));
            case "activateInvoicePackageToDevice.php":
                return activateInvoice(v.get("invoice_no"), v.get("device_sn"));
            case "assignPackageToDevice.php":
                return assignPackage(v.get("roaming_plan_subscribe_record_id"), v.get("device_sn"), v.get("begin_date"));
            default:
                return error(900, "Unknown script " + script);
        }
    }

    // ---- account ----

    private JSONObject appChecking() throws Exception {
        JSONArray files = new JSONArray();
        // The listing is rebuilt on each call: the size is counted in UTF-8 bytes, the MD5 is
        // upper-case hex, the mtime is the current time (so it changes on every call), and
        // fileversion defaults to "1".
        for (JSONObject file : each(data.getJSONArray("config_files"))) {
            byte[] content = file.getString("content").getBytes("UTF-8");
            files.put(new JSONObject().put("filename", file.getString("filename"))
                    .put("filesize", String.valueOf(content.length))
                    .put("filemtime", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("filemd5", md5(content)).put("filepath", "/api/conf/" + file.getString("filename"))
                    .put("filechmod", "644").put("fileversion", file.optString("fileversion", "1")));
        }
        // The seed's startupMessage object is sent as it stands, so a test that edits it in
        // `data`, as StartTest sets must_update, changes the next answer.
        return ok().put("startupMessage", data.getJSONObject("startupMessage")).put("config_files", files)
                .put("home_country_desc", data.getString("home_country_desc"))
                .put("server_dt", format("yyyy-MM-dd HH:mm:ss", new Date()));
    }

    private JSONObject loginByToken(String uuid, String username, String token) throws Exception {
        // A client that sends no uuid gets a fresh one from the shared counter.
        if (uuid == null || uuid.equals("")) {
            uuid = "uuid-" + (++counter);
        }
        JSONObject user = token == null || token.equals("") ? null : find(users(), "token", token);
        // Both the token and the email must match the same user. On any mismatch the session is
        // cleared, but the answer is still result 0, with an empty token and an empty user_info_id
        // rather than an error code.
        if (user == null || !user.getString("email").equals(username)) {
            session = null;
            return ok().put("app_user_info", new JSONObject().put("token", "").put("uuid", uuid))
                    .put("user_info", new JSONObject().put("user_info_id", ""));
        }
        session = user;
        return sessionAnswer().put("app_user_info", new JSONObject().put("token", token).put("uuid", uuid));
    }

    private JSONObject login(String username, String password) throws Exception {
        JSONObject user = find(users(), "email", username);
        // The same error 101 is returned for an unknown email and a wrong password; passwords are
        // compared as stored in the seed.
        if (user == null || !user.getString("password").equals(password)) {
            return error(101, "Incorrect email or password");
        }
        return startSession(user);
    }

    private JSONObject startSession(JSONObject user) throws Exception {
        // A token and a uuid are created only when the user lacks them, so later logins reuse
        // them. With the counter at 0, a user without either gets tok-1 and uuid-2.
        if (user.optString("token").equals("")) {
            user.put("token", "tok-" + (++counter));
        }
        if (user.optString("uuid").equals("")) {
            user.put("uuid", "uuid-" + (++counter));
        }
        session = user;
        return sessionAnswer().put("app_user_info",
                new JSONObject().put("token", user.getString("token")).put("uuid", user.getString("uuid")));
    }

    private JSONObject register(Map<String, String> v) throws Exception {
        if (find(users(), "email", v.get("email")) != null) {
            return error(102, "This email address is already registered");
        }
        // The id is the user count plus one, as a string. The user is stored before `profile`
        // fills in its details; it is the same object, so those details persist.
        JSONObject user = new JSONObject().put("user_info_id", String.valueOf(users().length() + 1))
                .put("email", v.get("email")).put("password", v.get("password"));
        users().put(user);
        return startSession(profile(user, v));
    }

    private JSONObject profile(JSONObject user, Map<String, String> v) throws JSONException {
        // org.json's `put` with a null value removes the key, so any profile field the client
        // leaves out is dropped. `userInfo` then reports it as "".
        return user.put("name", v.get("name")).put("country_code", v.get("countryCode")).put("mobile", v.get("mobile"))
                .put("region", v.get("region")).put("home_country", v.get("home_country"));
    }

    private JSONObject updateUserInfo(Map<String, String> v) throws Exception {
        // The request must name the session user's email and carry that user's current password
        // before all five profile fields are overwritten.
        if (session == null || !session.getString("email").equals(v.get("email"))) {
            return error(103, "Please login first");
        }
        if (!session.getString("password").equals(v.get("password"))) {
            return error(105, "Incorrect password");
        }
        profile(session, v);
        return ok().put("user_info", userInfo(session));
    }

    private JSONObject changePassword(String password, String newPassword) throws Exception {
        if (session == null) {
            return error(103, "Please login first");
        }
        if (!session.getString("password").equals(password)) {
            return error(105, "Incorrect current password");
        }
        // The new password is stored as sent and takes effect for the next `doLogin`.
        session.put("password", newPassword);
        return ok();
    }

    private JSONObject forgotEmail(String mobile) throws Exception {
        for (JSONObject user : each(users())) {
            String number = user.optString("mobile");
            String code = user.optString("country_code");
            // A user with mobile 91234567 and country code 852 matches "91234567", "85291234567"
            // and "+85291234567". Users without a mobile are skipped, and the first match wins.
            if (!number.equals("") && (mobile.equals(number) || mobile.equals(code + number)
                    || mobile.equals("+" + code + number))) {
                return ok().put("receiver_email", user.getString("email"));
            }
        }
        return error(106, "No account uses this mobile number");
    }

    private JSONObject sessionAnswer() throws Exception {
        // Needs a non-null session. With a session, `purchaseRecord(null)` filters by the session
        // user and ignores the SN.
        return ok().put("user_info", userInfo(session)).put("device_list", deviceList(session.getString("email")))
                .put("subscription_list", subscriptionList()).put("purchase_record", purchaseRecord(null))
                .put("news_list", newsList(session.getString("email")));
    }

    private JSONObject userInfo(JSONObject user) throws JSONException {
        // `getString` throws when the user has no token. Callers pass only users who have one:
        // session users after `startSession` or a matched token.
        return new JSONObject().put("token", user.getString("token")).put("user_info_id", user.getString("user_info_id"))
                .put("display_name", user.optString("name")).put("email", user.getString("email"))
                .put("mobile", user.optString("mobile")).put("lang", "eng").put("region", user.optString("region"))
                .put("home_country", user.optString("home_country")).put("country_code", user.optString("country_code"))
                .put("mcc", "").put("full_proxy_mcc", "");
    }

    // ---- news ----

    private JSONArray newsList(String username) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject news : each(data.getJSONArray("news"))) {
            // The copy, made through a JSON text round trip, lets the server-only keys be removed
            // without touching the stored news item. Each item then gets this user's answer, or ""
            // when the user has none or no username was sent.
            JSONObject item = new JSONObject(news.toString());
            item.remove("responses");
            item.remove("read_by");
            JSONObject responses = news.optJSONObject("responses");
            item.put("response_answer", responses == null || username == null ? "" : responses.optString(username, ""));
            list.put(item);
        }
        return list;
    }

    private JSONObject recordReadNews(String username, String newsId) throws Exception {
        JSONObject news = find(data.getJSONArray("news"), "news_id", newsId);
        if (news == null) {
            return error(110, "News not found");
        }
        JSONArray readBy = news.optJSONArray("read_by");
        if (readBy == null) {
            news.put("read_by", readBy = new JSONArray());
        }
        // Each call appends the username again, so repeat reads are kept as duplicates.
        readBy.put(username);
        return ok();
    }

    private JSONObject responseNewsAnswer(String username, String newsId, String answer) throws Exception {
        JSONObject news = find(data.getJSONArray("news"), "news_id", newsId);
        // An answer is taken only for news whose user_response is "yes" and that has a non-empty
        // "<answer>_eng" text; answer "a", for example, needs an "a_eng" field. A later answer
        // from the same user replaces the earlier one.
        if (news == null || !news.optString("user_response").equals("yes")
                || news.optString(answer + "_eng").equals("")) {
            return error(111, "This news takes no such answer");
        }
        JSONObject responses = news.optJSONObject("responses");
        if (responses == null) {
            news.put("responses", responses = new JSONObject());
        }
        responses.put(username, answer);
        return ok().put("news_list", newsList(username));
    }

    // ---- devices ----

    private JSONArray deviceList(String username) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray devices = data.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            // A null or empty username yields an empty list. user_device_id is the device's
            // 1-based position in the seed's devices array, not a stored id.
            if (username != null && !username.equals("") && device.optString("owner").equals(username)) {
                list.put(new JSONObject().put("user_device_id", String.valueOf(i + 1))
                        .put("device_sn", device.getString("sn")).put("device_name", device.optString("name"))
                        .put("create_dt", device.optString("create_dt")));
            }
        }
        return list;
    }

    /**
     * Public lookups for tests; each returns the stored object itself, or null when nothing
     * matches.
     */
    public JSONObject user(String email) throws JSONException {
        return find(users(), "email", email);
    }

    public JSONObject device(String sn) throws JSONException {
        return find(data.getJSONArray("devices"), "sn", sn);
    }

    private JSONObject checkDeviceSN(String sn) throws JSONException {
        JSONObject device = device(sn);
        // An unknown SN is not an error: it answers is_active "no" and is_linkup "no". A known SN
        // reports its stored active string.
        return ok().put("device_sn", sn)
                .put("is_active", device == null ? "no" : device.getString("active"))
                .put("is_linkup", device == null || device.optString("owner").equals("") ? "no" : "yes");
    }

    private JSONObject linkupDevice(String username, String sn, String name) throws Exception {
        JSONObject device = device(sn);
        if (device == null || !device.getString("active").equals("yes")) {
            return error(120, "Incorrect SN");
        }
        // "Please login first" here only means the username is not a known email; the session is
        // not consulted.
        if (find(users(), "email", username) == null) {
            return error(103, "Please login first");
        }
        String owner = device.optString("owner");
        // Linking again by the same owner succeeds, renaming the device and resetting its
        // create_dt.
        if (!owner.equals("") && !owner.equals(username)) {
            return error(121, "This device is linked to another account");
        }
        device.put("owner", username).put("name", name).put("create_dt", format("yyyy-MM-dd HH:mm:ss", new Date()));
        return ok().put("device_list", deviceList(username));
    }

    private JSONObject unlinkDevice(String username, String sn) throws Exception {
        JSONObject device = device(sn);
        if (device == null || username == null || username.equals("") || !device.optString("owner").equals(username)) {
            return error(122, "This device is not linked to your account");
        }
        // The owner is set to "" rather than removed; `checkDeviceSN` and `deviceList` both read
        // "" as unlinked.
        device.put("owner", "");
        return ok().put("device_list", deviceList(username));
    }

    private JSONObject updateDeviceInfo(String sn, String name) throws Exception {
        JSONObject device = device(sn);
        // Unlike link and unlink, which trust the username sent, this checks ownership against the
        // session user.
        if (device == null || session == null || !device.optString("owner").equals(session.getString("email"))) {
            return error(122, "This device is not linked to your account");
        }
        device.put("name", name);
        return ok().put("device_list", deviceList(session.getString("email")));
    }

    private JSONObject packageDetail(JSONObject answer, JSONObject device) throws JSONException {
        // A null device gives empty arrays; a known device must have both arrays, or
        // `getJSONArray` throws and the client gets a 500.
        return answer.put("activated_package", device == null ? new JSONArray() : device.getJSONArray("activated_package"))
                .put("used_package", device == null ? new JSONArray() : device.getJSONArray("used_package"));
    }

    private JSONObject checkDataUsage(String sn) throws Exception {
        JSONObject device = device(sn);
        if (device == null) {
            return error(120, "Incorrect SN");
        }
        StringBuilder detail = new StringBuilder();
        for (JSONObject pkg : each(device.getJSONArray("activated_package"))) {
            // Each package adds a line such as "Asia 5GB: 0 KB used", with used data defaulting to
            // "0". The device-wide used_data and total_data must be present as strings.
            detail.append(pkg.getString("package_name")).append(": ").append(pkg.optString("used_data", "0"))
                    .append(" KB used\n");
        }
        return ok().put("used_data", device.getString("used_data")).put("total_data", device.getString("total_data"))
                .put("data_detail", detail.toString());
    }

    // ---- packages and payments ----

    private JSONObject availablePackages(String sn) throws Exception {
        JSONObject device = device(sn);
        if (device == null || !device.getString("active").equals("yes")) {
            return error(120, "Incorrect SN");
        }
        // A device with its own packages list is offered only those ids; without one, every
        // package is offered.
        JSONArray only = device.optJSONArray("packages");
        JSONArray list = new JSONArray();
        for (JSONObject pkg : each(data.getJSONArray("packages"))) {
            if (only == null || contains(only, pkg.getString("package_id"))) {
                JSONObject item = new JSONObject(pkg.toString());
                // The remark array is replaced by its JSON text, so ["a","b"] reaches the client
                // as the string ["a","b"]. Working on the copy leaves the stored remark an array.
                item.put("remark", pkg.getJSONArray("remark").toString());
                list.put(item);
            }
        }
        return ok().put("product_list", list).put("device_sn", sn);
    }

    private JSONObject prepareForPayment(String packageId, String qty, String sn) throws Exception {
        JSONObject pkg = find(data.getJSONArray("packages"), "package_id", packageId);
        JSONObject device = device(sn);
        if (pkg == null || device == null || !device.getString("active").equals("yes")) {
            return error(130, "This package can't be bought for this device");
        }
        boolean free = pkg.getString("cost").equals(FREE_COST);
        // Free packages ignore qty. Otherwise qty must parse as an integer, or `parseInt` throws
        // and the client gets a 500.
        int quantity = free ? 1 : Integer.parseInt(qty);
        // Decimal arithmetic keeps the cost's scale, so a cost of "12.50" with qty "3" gives
        // "37.50".
        String amount = free ? "0.00" : new BigDecimal(pkg.getString("cost")).multiply(new BigDecimal(quantity)).toPlainString();
        // Invoice numbers follow the shared counter, so id 7 becomes INV100007. The owner is the
        // session user's email, or "" with no session.
        int id = ++counter;
        JSONObject invoice = new JSONObject().put("invoice_id", String.valueOf(id))
                .put("invoice_no", "INV" + (100000 + id)).put("package_id", packageId).put("qty", quantity)
                .put("device_sn", sn).put("owner", session == null ? "" : session.getString("email"))
                .put("currency", pkg.getString("currency")).put("amount", amount)
                .put("is_skip_paypal", free ? "yes" : "no").put("payment_status", "unpaid")
                .put("create_dt", format("yyyy-MM-dd HH:mm:ss", new Date()));
        invoices().put(invoice);
        return ok().put("invoice_detail", invoice).put("is_skip_paypal", invoice.getString("is_skip_paypal"));
    }

    private JSONObject completeFreePayment(String invoiceNo, String sn) throws Exception {
        JSONObject invoice = find(invoices(), "invoice_no", invoiceNo);
        if (invoice == null || !invoice.getString("device_sn").equals(sn)) {
            return error(131, "Invoice not found");
        }
        // A priced invoice can't be settled through the free path; it must come through
        // completePaymentV2 with an approved PayPal answer.
        if (!invoice.getString("is_skip_paypal").equals("yes")) {
            return error(132, "This invoice must be paid with PayPal");
        }
        return pay(invoice, "retail");
    }

    private JSONObject completePayPalPayment(String paypalReturn, String sn) throws Exception {
        // Reads the shape that PaymentConfirmation.toJSONObject builds: response.state must be
        // "approved", and the invoice is found by payment.invoice_number. Text that is not JSON
        // throws here and becomes a 500.
        JSONObject confirmation = new JSONObject(paypalReturn);
        JSONObject response = confirmation.optJSONObject("response");
        JSONObject payment = confirmation.optJSONObject("payment");
        if (response == null || payment == null || !response.optString("state").equals("approved")) {
            return error(133, "The payment is not approved");
        }
        JSONObject invoice = find(invoices(), "invoice_no", payment.optString("invoice_number"));
        if (invoice == null || !invoice.getString("device_sn").equals(sn)
                || new BigDecimal(invoice.getString("amount")).compareTo(new BigDecimal(payment.optString("amount", "0"))) != 0) {
            return error(131, "Invoice not found");
        }
        return pay(invoice, response.optString("id"));
    }

    private JSONObject activateInvoice(String invoiceNo, String sn) throws Exception {
        JSONObject invoice = find(invoices(), "invoice_no", invoiceNo);
        if (invoice == null || !invoice.getString("device_sn").equals(sn)) {
            return error(131, "Invoice not found");
        }
        // Changes nothing: it only repeats the purchase answer for an invoice that is already
        // paid.
        if (!invoice.getString("payment_status").equals("paid")) {
            return error(134, "The invoice is not paid");
        }
        return purchaseAnswer(invoice);
    }

    private JSONObject pay(JSONObject invoice, String reference) throws Exception {
        // Paying twice is refused, so the subscriptions below are created once per invoice.
        if (invoice.getString("payment_status").equals("paid")) {
            return error(135, "The invoice is paid already");
        }
        invoice.put("payment_status", "paid").put("payment_gateway_ref_no", reference);
        JSONObject pkg = find(data.getJSONArray("packages"), "package_id", invoice.getString("package_id"));
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 180);
        // Each unit bought adds one pending subscription and one purchase record. Both end 180
        // days from now and share an id of S plus 2000 plus the counter, so qty 2 with the counter
        // at 7 gives S2008 and S2009.
        for (int i = 0; i < invoice.getInt("qty"); i++) {
            String id = "S" + (2000 + (++counter));
            data.getJSONArray("subscriptions").put(new JSONObject().put("roaming_plan_subscribe_record_id", id)
                    .put("roaming_plan_id", pkg.getString("package_id")).put("owner", invoice.getString("owner"))
                    .put("device_sn", invoice.getString("device_sn")).put("invoice_id", invoice.getString("invoice_id"))
                    .put("effective_end_dt", format("yyyy-MM-dd", end.getTime()))
                    .put("plan_name_eng", pkg.getString("package_name")).put("plan_name_cht", pkg.getString("package_name"))
                    .put("status", "pending"));
            data.getJSONArray("purchase_records").put(new JSONObject().put("owner", invoice.getString("owner"))
                    .put("device_sn", invoice.getString("device_sn")).put("roaming_plan_subscribe_record_id", id)
                    .put("plan_name_eng", pkg.getString("package_name"))
                    .put("start_date", format("yyyy-MM-dd", new Date()))
                    .put("end_date", format("yyyy-MM-dd", end.getTime())));
        }
        return purchaseAnswer(invoice);
    }

    private JSONObject purchaseAnswer(JSONObject invoice) throws Exception {
        // With a session, the records are the session user's; without one, they are those of the
        // invoice's device.
        return ok().put("subscription_list", subscriptionList())
                .put("purchase_record", purchaseRecord(invoice.getString("device_sn")));
    }

    private JSONArray subscriptionList() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject subscription : each(data.getJSONArray("subscriptions"))) {
            // Lists only pending subscriptions of the session user, and is empty without a
            // session. Assigned subscriptions drop out of it.
            if (session != null && subscription.getString("owner").equals(session.getString("email"))
                    && subscription.getString("status").equals("pending")) {
                list.put(subscription);
            }
        }
        return list;
    }

    /** The session user's purchases, or without a session those for the device. */
    private JSONArray purchaseRecord(String sn) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject record : each(data.getJSONArray("purchase_records"))) {
            // With a session, the sn argument is ignored.
            if (session != null ? record.getString("owner").equals(session.getString("email"))
                    : record.getString("device_sn").equals(sn)) {
                list.put(record);
            }
        }
        return list;
    }

    private JSONObject assignPackage(String recordId, String sn, String beginDate) throws Exception {
        JSONObject subscription = find(data.getJSONArray("subscriptions"), "roaming_plan_subscribe_record_id", recordId);
        // Only a pending subscription owned by the session user can be assigned, so assigning the
        // same subscription twice fails the second time.
        if (session == null || subscription == null || !subscription.getString("owner").equals(session.getString("email"))
                || !subscription.getString("status").equals("pending")) {
            return error(140, "This package can't be assigned");
        }
        JSONObject device = device(sn);
        if (device == null || !device.getString("active").equals("yes")) {
            return error(120, "Incorrect SN");
        }
        Calendar begin = Calendar.getInstance();
        try {
            // A date that can't be parsed as yyyy-MM-dd gives error 141.
            begin.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(beginDate));
        } catch (ParseException e) {
            return error(141, "Incorrect date");
        }
        JSONObject pkg = find(data.getJSONArray("packages"), "package_id", subscription.getString("roaming_plan_id"));
        Calendar end = (Calendar) begin.clone();
        // The end is counted inclusively: a cycle_time of "7" puts end_date six days after
        // begin_date, covering seven calendar days.
        end.add(Calendar.DAY_OF_MONTH, Integer.parseInt(pkg.getString("cycle_time")) - 1);
        device.getJSONArray("activated_package").put(new JSONObject()
                .put("begin_date", format("yyyyMMdd", begin.getTime())).put("end_date", format("yyyyMMdd", end.getTime()))
                .put("order_time", format("yyyy-MM-dd HH:mm:ss", new Date())).put("package_name", pkg.getString("package_name"))
                .put("used_data", "0").put("plan_name_eng", subscription.getString("plan_name_eng")));
        // Marking the subscription assigned removes it from subscriptionList and ties it to this
        // device.
        subscription.put("status", "assigned").put("device_sn", sn);
        return packageDetail(ok().put("subscription_list", subscriptionList()), device);
    }

    // ---- helpers ----

    private JSONArray users() throws JSONException {
        return data.getJSONArray("users");
    }

    private JSONArray invoices() throws JSONException {
        // Created on first use, because the seed need not have an invoices array.
        if (!data.has("invoices")) {
            data.put("invoices", new JSONArray());
        }
        return data.getJSONArray("invoices");
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", 0);
    }

    static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("result", code).put("display_message", message);
    }

    static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (JSONObject item : each(array)) {
            // `optString` gives "" for a missing key, so searching for "" matches the first item
            // without that key. A null value never matches, and the first match is returned.
            if (item.optString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    static List<JSONObject> each(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        // Each element must be an object, or `getJSONObject` throws. The list holds the stored
        // objects themselves, so changes made through them persist in `data`.
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    static String format(String pattern, Date date) {
        // A new formatter is made on each call, because SimpleDateFormat is not thread-safe; it
        // uses the JVM's default time zone and locale.
        return new SimpleDateFormat(pattern).format(date);
    }

    static String md5(byte[] bytes) throws Exception {
        // BigInteger drops leading zeros, so the loop pads the result back to 32 hex digits.
        String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5.toUpperCase();
    }

    static String name(String path) {
        // Gives the text after the last slash: "" for a path ending in a slash, and the whole
        // string when there is no slash.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        // Values are split at the first '=' and decoded, but keys are not. Pairs with no '=' or an
        // empty key are skipped, and a repeated key keeps its last value, so "a=1&b&=2&a=3" gives
        // {a=3}.
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until end of stream, so the whole request body is buffered in memory.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // HttpServer treats a length of 0 as a chunked body of any length, so an empty body is
        // sent chunked. Closing the stream below ends the exchange; DeviceStandIn answers through
        // this method too.
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
