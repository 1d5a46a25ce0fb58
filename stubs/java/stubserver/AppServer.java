/*
 * Stand-in for the app's own servers (the maker's servers, which cannot be had here): one small
 * server that does their work for real, in memory, for every URL the app calls. It answers http on
 * 127.0.0.1:80 and https on 127.0.0.1:443 (key store: javax.net.ssl.trustStore and
 * javax.net.ssl.trustStorePassword); stubs/hosts points the app's host names at this machine.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer {

    static final String IMAGES_URL = "http://www.app-server.example/Images/";
    static final int PAGE_SIZE = 10;

    static class Customer {
        String id, firstName, emailId, password, gender, dob, mobilePrefix, mobileNo;
        String applicationId, deviceSerialNo, deviceType;
        String photoPath = "", statusLine = "", statusLastUpdatedOn = "", verifyCode;
        List<String> images = new ArrayList<String>();
        double latitude, longitude;
        int age;
        boolean emailVerified, mobileVerified, signedIn, online = true, fcm, deleted;
    }

    static class Chat {
        int id;
        String by, to, content, imagePath, created, randomId;
        boolean read, deletedBy, deletedTo;
    }

    static final Object lock = new Object();
    static final Map<String, Customer> customers = new LinkedHashMap<String, Customer>();
    static final Set<String> blocks = new LinkedHashSet<String>(); // "byId toId"
    static final List<String[]> abuseReports = new ArrayList<String[]>();
    static final List<Chat> chats = new ArrayList<Chat>();
    static final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    static final Random random = new Random();
    static boolean started;

    /** Starts the http and https servers once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started)
            return;
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{plain, secure}) {
            server.createContext("/", AppServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        started = true;
    }

    /** The verification code sent to the owner of this email address or mobile number. */
    public static String verifyCode(String emailOrMobileNo) {
        synchronized (lock) {
            for (Customer c : customers.values()) {
                if (!c.deleted && (!c.emailId.isEmpty() && c.emailId.equalsIgnoreCase(emailOrMobileNo) || !c.mobileNo.isEmpty()
                        && (c.mobileNo.equals(emailOrMobileNo) || (c.mobilePrefix + c.mobileNo).equals(emailOrMobileNo))))
                    return c.verifyCode;
            }
            return null;
        }
    }

    // The https side uses the JDK's own TLS, whatever other providers the JVM has installed.
    static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        // The JDK sets its TLS up once a JVM, with the first provider of EC parameters; Robolectric
        // puts Conscrypt first, which lacks some of them, so that is done now without it.
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        ssl.createSSLEngine();
        if (conscrypt != null)
            Security.insertProviderAt(conscrypt, 1);
        return ssl;
    }

    static void handle(HttpExchange ex) throws IOException {
        // the URI as sent: a path like "//Customer/GetBlockList" would otherwise parse as a host
        String path = ex.getRequestURI().toString().replaceFirst("\\?.*", "").replaceAll("/+", "/").toLowerCase(Locale.ROOT);
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Map<String, String> p = params(ex);
            synchronized (lock) {
                if (path.startsWith("/images/")) {
                    out = pictures.get(path.substring(8));
                    type = "image/jpeg";
                } else {
                    Object answer = answer(path, p);
                    out = answer == null ? null : json(answer).getBytes(StandardCharsets.UTF_8);
                }
            }
            if (out == null) {
                code = 404;
                type = "application/json; charset=utf-8";
                out = json(fail("Not found.")).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = json(fail(e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // query and form body together; a name without "=" has the value ""
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (part.isEmpty())
                continue;
            int eq = part.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    static Object answer(String path, Map<String, String> p) {
        switch (path) {
            case "/customer/savecustomer_v1":
                return signUp(p);
            case "/customer/validateusercustomer_v1":
                return signIn(p);
            case "/user/forgotpassword_v1":
                return forgotPassword(p);
            case "/customer/getcustomernearby":
                return nearBy(p);
            case "/chat/savechat":
                return saveChat(p);
            case "/chat/getchatlistv1":
                return conversation(s(p, "CustomerIdBy"), s(p, "CustomerIdTo"), Integer.parseInt(s(p, "PageNumber")));
            case "/chat/getchatlistunread":
                return unread(s(p, "CustomerIdTo"), s(p, "CustomerIdBy"));
            case "/chat/getchatlist":
                return conversations(s(p, "CustomerId"));
            case "/chat/clearchat":
                return clearChat(s(p, "CustomerId"), Integer.parseInt(s(p, "ChatId")));
        }
        // the rest act on the account in CustomerId (CustomerIdBy for block and report)
        Customer c = live(p.containsKey("CustomerId") ? s(p, "CustomerId") : s(p, "CustomerIdBy"));
        if (c == null)
            return path.matches("/(customer|chat|user)/.*") ? fail("Customer not found.") : null;
        switch (path) {
            case "/customer/validatemobilecode":
            case "/customer/validateemailcode":
                if (!c.verifyCode.equals(s(p, "VerifyCode").trim()))
                    return fail("Invalid verification code.");
                if (path.contains("mobile"))
                    c.mobileVerified = true;
                else
                    c.emailVerified = true;
                return ok(path.contains("mobile") ? "Mobile number verified successfully." : "Email Id verified successfully.");
            case "/customer/getcustomerbyid":
                return ok(profile(c, null));
            case "/customer/updateapplicationid":
                c.applicationId = s(p, "ApplicationId");
                return ok("Application Id updated.");
            case "/customer/updatetype":
                c.fcm = "true".equalsIgnoreCase(s(p, "IsFCM"));
                return ok("Type updated.");
            case "/customer/updatelocation":
                c.latitude = number(s(p, "Latitude"), c.latitude);
                c.longitude = number(s(p, "Longitude"), c.longitude);
                return ok("Location updated.");
            case "/customer/updateonlinestatus":
                c.online = "true".equalsIgnoreCase(s(p, "IsOnline"));
                return ok(c.online ? "You are online." : "You are offline.");
            case "/customer/logout":
                c.signedIn = false;
                return ok("Logged out successfully.");
            case "/customer/deletecustomer":
                c.deleted = true;
                return ok("Account deleted successfully.");
            case "/customer/updateprofile":
                return updateProfile(c, p);
            case "/customer/uploadcustomerphotos":
                String url = storePicture(s(p, "ImageList"));
                c.images.add(url);
                return ok(list(url));
            case "/customer/deleteimage":
                return c.images.remove(s(p, "ImageUrl").trim()) ? ok("Image deleted successfully.") : fail("Image not found.");
            case "/customer/getblocklist":
                List<Object> blocked = new ArrayList<Object>();
                for (String block : blocks) {
                    Customer to = customers.get(block.split(" ")[1]);
                    if (block.startsWith(c.id + " "))
                        blocked.add(map("CustomerNameTo", to.firstName, "CustomerIdTo", to.id, "PhotoPathTo", to.photoPath));
                }
                return ok(blocked);
        }
        Customer to = live(s(p, "CustomerIdTo"));
        if (to == null)
            return path.matches("/customer/(blockunblock|reportabuse)") ? fail("Customer not found.") : null;
        switch (path) {
            case "/customer/blockunblock":
                if (s(p, "IsBlock").equals("1")) {
                    blocks.add(c.id + " " + to.id);
                    return ok("User blocked successfully.");
                }
                blocks.remove(c.id + " " + to.id);
                return ok("User unblocked successfully.");
            case "/customer/reportabuse":
                abuseReports.add(new String[]{c.id, to.id, now()});
                return ok("Reported successfully.");
        }
        return null;
    }

    static Object signUp(Map<String, String> p) {
        boolean byMobile = s(p, "UserNameType").equals("mobileno");
        String email = byMobile ? "" : s(p, "EmailId").trim();
        if (byMobile ? byMobile(s(p, "MobilePrefix"), s(p, "MobileNo")) != null : byEmail(email) != null)
            return fail(byMobile ? "Mobile number already exists." : "Email Id already exists.");
        Customer c = new Customer();
        c.id = String.valueOf(customers.size() + 1);
        c.firstName = s(p, "FirstName");
        c.emailId = email;
        c.password = s(p, "Password");
        c.gender = s(p, "Gender");
        c.dob = s(p, "DOB");
        c.age = Period.between(LocalDate.parse(c.dob, DateTimeFormatter.ofPattern("MM/dd/yyyy")), LocalDate.now(ZoneOffset.UTC)).getYears();
        c.mobilePrefix = s(p, "MobilePrefix");
        c.mobileNo = byMobile ? s(p, "MobileNo").trim() : "";
        // The code is kept on the account and sent nowhere. A mobile sign-up gets it back in
        // MobileVerifyCode; an email sign-up can learn it only through verifyCode.
        c.verifyCode = String.valueOf(1000 + random.nextInt(9000));
        signedInFrom(c, p);
        customers.put(c.id, c);
        Map<String, Object> m = account(c);
        m.put("MobileVerifyCode", byMobile ? c.verifyCode : "");
        m.put("DOB", c.dob);
        m.put("User", byMobile ? c.mobilePrefix + c.mobileNo : c.emailId);
        return ok(m);
    }

    static Object signIn(Map<String, String> p) {
        Customer c = s(p, "UserNameType").equals("mobileno") ? byMobile(s(p, "MobilePrefix"), s(p, "MobileNo")) : byEmail(s(p, "EmailId").trim());
        if (c == null)
            return fail("Email Id not found.");
        // a Facebook sign-in has no password: Facebook vouched for the email
        if (!s(p, "Flag").equalsIgnoreCase("facebook") && !c.password.equals(s(p, "Password")))
            return fail("Invalid Email Id or Password.");
        if (c.signedIn && !c.deviceSerialNo.equals(s(p, "DeviceSerialNo")))
            return fail("You are already login from some other device.");
        signedInFrom(c, p);
        return ok(account(c));
    }

    static void signedInFrom(Customer c, Map<String, String> p) {
        c.signedIn = true;
        c.deviceSerialNo = s(p, "DeviceSerialNo");
        c.deviceType = s(p, "DeviceType");
        c.applicationId = s(p, "ApplicationId");
        c.latitude = number(s(p, "Latitude"), c.latitude);
        c.longitude = number(s(p, "Longitude"), c.longitude);
    }

    /**
     * Nothing is sent here: the reply only says whether a live account has that email or mobile
     * number.
     */
    static Object forgotPassword(Map<String, String> p) {
        String email = s(p, "UserEmailAddress").trim();
        Customer c = email.isEmpty() ? byMobile(s(p, "MobilePrefix"), s(p, "MobileNo")) : byEmail(email);
        if (c == null)
            return fail(email.isEmpty() ? "Mobile number not found." : "Email Id not found.");
        return ok("Password sent successfully to your " + (email.isEmpty() ? "Mobile number." : "Email Id."));
    }

    static Object updateProfile(Customer c, Map<String, String> p) {
        // an empty field leaves its value unchanged
        if (!s(p, "Image").isEmpty())
            c.photoPath = storePicture(s(p, "Image"));
        if (!s(p, "FirstName").isEmpty())
            c.firstName = s(p, "FirstName");
        if (!s(p, "StatusLine").isEmpty() && !s(p, "StatusLine").equals(c.statusLine)) {
            c.statusLine = s(p, "StatusLine");
            c.statusLastUpdatedOn = now();
        }
        return ok(map("PhotoPath", c.photoPath));
    }

    static Object nearBy(Map<String, String> p) {
        String asker = s(p, "CustomerId");
        double lat = Double.parseDouble(s(p, "Latitude")), lng = Double.parseDouble(s(p, "Longitude"));
        double unit = s(p, "DistanceType").equalsIgnoreCase("miles") ? 1.609344 : 1;
        final Map<Customer, Double> found = new LinkedHashMap<Customer, Double>();
        for (Customer c : customers.values()) {
            double away = distanceKm(lat, lng, c.latitude, c.longitude) / unit;
            if (!c.id.equals(asker) && !c.deleted && c.online && c.gender.equalsIgnoreCase(s(p, "Gender"))
                    && c.age <= Integer.parseInt(s(p, "MaxAge")) && !blocked(asker, c.id) && away <= Double.parseDouble(s(p, "DistanceLimit")))
                found.put(c, away);
        }
        List<Customer> nearest = new ArrayList<Customer>(found.keySet());
        nearest.sort((a, b) -> Double.compare(found.get(a), found.get(b)));
        List<Object> out = new ArrayList<Object>();
        for (Customer c : nearest)
            out.add(profile(c, found.get(c)));
        return ok(out);
    }

    static Object saveChat(Map<String, String> p) {
        Customer by = live(s(p, "CustomerIdBy")), to = live(s(p, "CustomerIdTo"));
        if (by == null || to == null)
            return fail("Customer not found.");
        if (blocked(by.id, to.id))
            return fail("You can not send messages to this user.");
        Chat m = new Chat();
        m.id = chats.size() + 1;
        m.by = by.id;
        m.to = to.id;
        m.imagePath = s(p, "ImagePath").isEmpty() ? "" : storePicture(s(p, "ImagePath"));
        m.content = m.imagePath.isEmpty() ? s(p, "ChatContent") : null;
        m.created = now();
        m.randomId = UUID.randomUUID().toString();
        chats.add(m);
        return ok("Message sent.");
    }

    // page 0 is the newest PAGE_SIZE messages, page 1 those before them, ...; each page oldest first
    static Object conversation(String asker, String other, int page) {
        List<Chat> all = new ArrayList<Chat>();
        for (Chat m : chats) {
            if ((m.by.equals(asker) && m.to.equals(other) || m.by.equals(other) && m.to.equals(asker)) && visible(m, asker)) {
                if (m.to.equals(asker))
                    m.read = true;
                all.add(m);
            }
        }
        int end = Math.max(all.size() - page * PAGE_SIZE, 0);
        List<Object> out = new ArrayList<Object>();
        for (Chat m : all.subList(Math.max(end - PAGE_SIZE, 0), end))
            out.add(item(m, all.size(), page));
        return ok(out);
    }

    // the messages from other that reader has not read yet, now marked read
    static Object unread(String reader, String other) {
        List<Chat> news = new ArrayList<Chat>();
        for (Chat m : chats) {
            if (m.by.equals(other) && m.to.equals(reader) && !m.read && !m.deletedTo) {
                m.read = true;
                news.add(m);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Chat m : news)
            out.add(item(m, news.size(), 0));
        return ok(out);
    }

    // one row per person the asker talks with: the last message and the unread count, newest first
    static Object conversations(String asker) {
        final Map<String, Chat> last = new HashMap<String, Chat>();
        Map<String, Integer> unread = new HashMap<String, Integer>();
        for (Chat m : chats) {
            if (visible(m, asker)) {
                String other = m.by.equals(asker) ? m.to : m.by;
                last.put(other, m);
                if (m.to.equals(asker) && !m.read)
                    unread.merge(other, 1, Integer::sum);
            }
        }
        List<String> others = new ArrayList<String>(last.keySet());
        others.sort((a, b) -> last.get(b).id - last.get(a).id);
        List<Object> out = new ArrayList<Object>();
        for (String id : others) {
            Customer o = live(id);
            Chat m = last.get(id);
            if (o != null)
                out.add(map("CustomerIdTo", o.id, "CustomerName", o.firstName, "PhotoPath", o.photoPath, "ChatContent", m.content,
                        "ImagePath", m.imagePath, "DateTimeCreated", m.created, "IsRead", m.read,
                        "UnreadCountMessage", unread.containsKey(id) ? unread.get(id) : 0));
        }
        return ok(out);
    }

    // deletes the message for the asker only
    static Object clearChat(String asker, int chatId) {
        if (chatId < 1 || chatId > chats.size() || !visible(chats.get(chatId - 1), asker))
            return fail("Message not found.");
        Chat m = chats.get(chatId - 1);
        if (m.by.equals(asker))
            m.deletedBy = true;
        if (m.to.equals(asker))
            m.deletedTo = true;
        return ok("Message deleted successfully.");
    }

    static boolean visible(Chat m, String asker) {
        return m.by.equals(asker) && !m.deletedBy || m.to.equals(asker) && !m.deletedTo;
    }

    static Map<String, Object> item(Chat m, int count, int page) {
        return map("ChatId", m.id, "CustomerIdBy", m.by, "CustomerIdTo", m.to, "ChatContent", m.content,
                "DateTimeCreated", m.created, "ImagePath", m.imagePath, "IsRead", m.read, "IsDeletedCustomerBy", m.deletedBy,
                "IsDeletedCustomerTo", m.deletedTo, "CountMessage", count, "PageNumber", page, "RandomChatId", m.randomId);
    }

    static Map<String, Object> account(Customer c) {
        return map("CustomerId", c.id, "UserId", c.id, "FirstName", c.firstName, "LastName", "", "EmailId", c.emailId,
                "MobileNo", c.mobileNo, "Gender", c.gender, "Age", c.age, "PhotoPath", c.photoPath, "StatusLine", c.statusLine,
                "ApplicationId", c.applicationId, "DeviceSerialNo", c.deviceSerialNo, "IsEmailVerified", c.emailVerified,
                "IsMobileVerified", c.mobileVerified, "ImageList", c.images);
    }

    // KmAway is "" when no point to measure from was sent
    static Map<String, Object> profile(Customer c, Double away) {
        return map("CustomerId", c.id, "FirstName", c.firstName, "PhotoPath", c.photoPath, "Latitude", c.latitude,
                "Longitude", c.longitude, "Age", c.age, "KmAway", away == null ? "" : away, "StatusLine", c.statusLine,
                "StatusLastUpdatedOn", c.statusLastUpdatedOn, "ImageList", c.images);
    }

    static Customer live(String id) {
        Customer c = customers.get(id);
        return c == null || c.deleted ? null : c;
    }

    static Customer byEmail(String email) {
        for (Customer c : customers.values())
            if (!c.deleted && !email.isEmpty() && c.emailId.equalsIgnoreCase(email))
                return c;
        return null;
    }

    static Customer byMobile(String prefix, String number) {
        for (Customer c : customers.values())
            if (!c.deleted && !c.mobileNo.isEmpty() && (c.mobilePrefix + c.mobileNo).equals(prefix + number.trim()))
                return c;
        return null;
    }

    static boolean blocked(String a, String b) {
        return blocks.contains(a + " " + b) || blocks.contains(b + " " + a);
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    /**
     * Pictures are kept only in this process's memory and served back under /images/ by the name
     * made here, so they are gone once the process ends.
     */
    static String storePicture(String base64) {
        String name = (pictures.size() + 1) + ".jpg";
        pictures.put(name, Base64.getMimeDecoder().decode(base64));
        return IMAGES_URL + name;
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static double number(String value, double old) {
        return value.trim().isEmpty() ? old : Double.parseDouble(value);
    }

    static String s(Map<String, String> p, String name) {
        return p.containsKey(name) ? p.get(name) : "";
    }

    static Map<String, Object> ok(Object message) {
        return map("Status", "success", "Message", message);
    }

    static Map<String, Object> fail(String message) {
        return map("Status", "failure", "Message", message);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static List<Object> list(Object... values) {
        List<Object> l = new ArrayList<Object>();
        for (Object v : values)
            l.add(v);
        return l;
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object v : (List<?>) o)
                b.append(b.length() == 0 ? "[" : ",").append(json(v));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (o == null || o instanceof Number || o instanceof Boolean)
            return String.valueOf(o);
        b.append('"');
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\')
                b.append('\\').append(ch);
            else if (ch < 0x20)
                b.append(String.format("\\u%04x", (int) ch));
            else
                b.append(ch);
        }
        return b.append('"').toString();
    }
}
