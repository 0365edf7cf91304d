/*
 * StubServer: a small working stand-in for the app's REST server, which can't be had here.
 * It serves every call the app makes (POST to ApplicationSingleton.API_URL_NEW + <call>) on 127.0.0.1,
 * from in-memory data seeded at each start from the class-path resource /stubserver/data.json and from
 * what earlier calls stored. Bodies are form-urlencoded or JSON; replies are JSON objects that always
 * carry "isSaved" ("true"/"false") and "message". Used in-process by the tests and the start command,
 * and runnable on its own: java stubserver.StubServer [port].
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {

    private final Object lock = new Object();
    private final HttpServer http;
    private final JsonObject data;                                        // the seed, read-only
    private final Map<String, String> tokens = new HashMap<>();           // userid -> issued token
    private final Map<String, String> deviceTokens = new HashMap<>();     // userid -> FCM device token
    private final Map<String, JsonObject> entries = new HashMap<>();      // refno -> stored entry
    private final Map<String, JsonObject> lastByKind = new HashMap<>();   // call name -> last stored entry
    private final List<JsonObject> notifications = new ArrayList<>();     // oldest first: {id,userid,transfertype,date,description,subtype}
    private int seq = 1000;                                               // last refno number given

    /** The calls that send userid and token; each checks the token issued to that user. */
    private static final List<String> TOKEN_CALLS = Arrays.asList("fcmdevicetoken", "logout", "notificationlist",
            "getlocation", "searchstockitems", "stocktransfer", "Batchingplantitem", "searchinventoryitems",
            "employeenamelist", "batchingplantmix", "projectworkitem", "projectworkinventoryitem", "projectwork",
            "notificationlistdetails", "notificationapproval", "Quotationnotificationlist", "notificationaccept");

    private StubServer(int port) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json");
        if (in == null) throw new IOException("class-path resource /stubserver/data.json not found");
        try {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
        for (JsonElement q : data.getAsJsonArray("quotations")) {
            JsonObject o = q.getAsJsonObject();
            notify(s(o, "refno"), s(o, "userid"), "Quotation Approval", s(o, "date"), s(o, "description"));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start: " + e, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    // ---- read accessors for tests ----

    /** The FCM device token last sent by fcmdevicetoken for that user, or null. */
    public String deviceTokenOf(String userid) { synchronized (lock) { return deviceTokens.get(userid); } }

    /** The session token issued to that user by login (null when none or logged out). */
    public String tokenOf(String userid) { synchronized (lock) { return tokens.get(userid); } }

    /** A copy of the last entry stored by that call ("stocktransfer", "batchingplantmix", "projectwork",
     *  "notificationaccept"), with refno and status added; null if none. */
    public JsonObject lastStored(String kind) {
        synchronized (lock) { JsonObject o = lastByKind.get(kind); return o == null ? null : o.deepCopy(); }
    }

    /** A copy of that user's notifications, newest first: {id,date,description,subtype,transfertype,userid}. */
    public JsonArray notificationsOf(String userid) { synchronized (lock) { return listFor(userid); } }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject reply;
        try {
            String path = ex.getRequestURI().getPath();
            String call = path.substring(path.lastIndexOf('/') + 1);
            JsonObject req = parseBody(ex);
            synchronized (lock) {
                reply = "POST".equals(ex.getRequestMethod()) ? dispatch(call, req) : null;
            }
            if (reply == null) {
                code = 404;
                reply = answer(false, "unknown call: " + ex.getRequestMethod() + " " + path);
            }
        } catch (RuntimeException e) {
            code = 400;
            reply = answer(false, "bad request: " + e);
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static JsonObject parseBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject req = new JsonObject();
        if (body.trim().isEmpty()) return req;
        if (type != null && type.toLowerCase().contains("json")) return JsonParser.parseString(body).getAsJsonObject();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            req.addProperty(k, v);
        }
        return req;
    }

    // ---- calls ----

    private JsonObject dispatch(String call, JsonObject req) {
        if (call.equals("login")) return login(req);
        if (call.equals("notificationcount")) return notificationCount(req);
        if (!TOKEN_CALLS.contains(call)) return null;
        String userid = s(req, "userid");
        String issued = tokens.get(userid);
        if (issued == null || !issued.equals(s(req, "token"))) return answer(false, "authentication failed");
        JsonObject user = user(userid);
        switch (call) {
            case "fcmdevicetoken":
                deviceTokens.put(userid, s(req, "devicetoken"));
                return answer(true, "Device token saved");
            case "logout":
                tokens.remove(userid);
                return answer(true, "Logged out successfully");
            case "notificationlist": {
                JsonObject r = answer(true, "Notifications");
                r.add("notificationlist", listFor(userid));
                return r;
            }
            case "getlocation": {
                JsonObject r = answer(true, "Locations");
                r.addProperty("previousday", s(data, "previousday"));
                r.add("eList", copy("locations"));
                JsonArray notify = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("notifylist")) {
                    if (!s(e.getAsJsonObject(), "notifyname").equals(userid)) notify.add(e.deepCopy());
                }
                r.add("notifylist", notify);
                return r;
            }
            case "searchstockitems": {
                JsonObject r = answer(true, "Stock items");
                r.add("stocklist", search("stockitems", "description", s(req, "searchitem")));
                r.add("nonstocklist", search("nonstockitems", "description", s(req, "searchitem")));
                return r;
            }
            case "stocktransfer": {
                String to = s(req, "tonotify");
                if (user(to) == null) return answer(false, "Unknown user to notify: " + to);
                JsonObject e = store(call, "ST", req, to);
                notify(s(e, "refno"), to, "Stock Transfer", s(req, "stockdate"), "Stock transfer " + s(e, "refno")
                        + " from " + s(req, "fromlocation") + " to " + s(req, "tolocation") + ", vehicle "
                        + s(req, "vehicleno") + ", sent by " + userid);
                return answer(true, "Stock transfer " + s(e, "refno") + " saved and sent to " + to);
            }
            case "Batchingplantitem": {
                JsonObject r = answer(true, "Batching plants");
                r.addProperty("previousday", s(data, "previousday"));
                r.add("batchplantlist", copy("batchingplants"));
                r.add("projectlist", projects("projectname"));
                r.add("plantitem", copy("plantitems"));
                return r;
            }
            case "searchinventoryitems": {
                JsonObject r = answer(true, "Inventory items");
                r.add("inventorylist", copy("inventoryitems"));
                return r;
            }
            case "employeenamelist": {
                JsonObject r = answer(true, "Employees");
                r.add("employeelist", copy("employees"));
                return r;
            }
            case "batchingplantmix": {
                String to = s(user, "approver");
                JsonObject e = store(call, "BP", req, to);
                notify(s(e, "refno"), to, "Batching Plant", s(req, "plantdate"), "Batching plant mix " + s(e, "refno")
                        + " at " + s(req, "batchingplantitem") + " for " + s(req, "projectname") + ": "
                        + s(req, "quantity") + " " + s(req, "uom") + " " + s(req, "plantitem") + ", by " + userid);
                return answer(true, "Batching plant mix " + s(e, "refno") + " saved");
            }
            case "projectworkitem": {
                JsonObject r = answer(true, "Projects");
                r.add("structurelist", copy("structures"));
                r.add("projectlist", projects("projectnames"));
                r.addProperty("previousday", s(data, "previousday"));
                return r;
            }
            case "projectworkinventoryitem": {
                JsonObject r = answer(true, "Project inventory");
                JsonArray list = new JsonArray();
                for (JsonElement p : data.getAsJsonArray("projects")) {
                    if (s(p.getAsJsonObject(), "projectid").equals(s(req, "projectid"))) {
                        list = p.getAsJsonObject().getAsJsonArray("inventory").deepCopy();
                    }
                }
                r.add("inventorylist", list);
                return r;
            }
            case "projectwork": {
                String to = s(user, "approver");
                JsonObject e = store(call, "PW", req, to);
                notify(s(e, "refno"), to, "Project Work", s(req, "projectdate"), "Project work " + s(e, "refno")
                        + " on " + s(req, "projectnames") + ", by " + userid);
                return answer(true, "Project work " + s(e, "refno") + " saved");
            }
            case "notificationlistdetails":
                return details(s(req, "refno"), s(req, "transfertype"));
            case "notificationapproval": {
                JsonObject e = entries.get(s(req, "transferno"));
                if (e == null) return answer(false, "No transfer " + s(req, "transferno"));
                e.addProperty("status", s(req, "status"));
                setSubtype(s(e, "refno"), s(req, "status"));
                return answer(true, "Transfer " + s(e, "refno") + " " + s(req, "status"));
            }
            case "Quotationnotificationlist": {
                JsonObject q = quotation(s(req, "refno"));
                if (q == null) return answer(false, "No quotation " + s(req, "refno"));
                JsonObject r = answer(true, "Quotation details");
                r.add("quotationdetails", q.getAsJsonArray("details").deepCopy());
                return r;
            }
            case "notificationaccept": {
                String refno = s(req, "refno");
                if (quotation(refno) == null) return answer(false, "No quotation " + refno);
                String decision = s(req, "isapprovestatus").equalsIgnoreCase("rejected") ? "Rejected" : "Approved";
                JsonObject e = req.deepCopy();
                e.remove("token");
                e.addProperty("status", decision);
                lastByKind.put(call, e);
                setSubtype(refno, decision);
                return answer(true, "Quotation " + s(req, "quotationno") + " " + decision);
            }
            default:
                return null;
        }
    }

    private JsonObject login(JsonObject req) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject o = u.getAsJsonObject();
            if (s(o, "username").equals(s(req, "username")) && s(o, "password").equals(s(req, "password"))
                    && s(o, "companyid").equals(s(req, "companyid"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(s(o, "userid"), token);
                JsonObject r = answer(true, "Login successful");
                for (String k : new String[]{"userid", "inventoryname", "inventorydetailsname"}) r.addProperty(k, s(o, k));
                r.addProperty("token", token);
                JsonArray menu = new JsonArray();
                for (JsonElement m : o.getAsJsonArray("loginmenu")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("menunames", m.getAsString());
                    menu.add(item);
                }
                r.add("loginmenu", menu);
                return r;
            }
        }
        return answer(false, "Invalid user name, password or company id");
    }

    private JsonObject notificationCount(JsonObject req) {
        int n = 0;
        for (JsonObject o : notifications) {
            if (s(o, "userid").equals(s(req, "userid")) && s(o, "subtype").equals("Pending")) n++;
        }
        JsonObject r = answer(true, n + " pending notifications");
        r.addProperty("count", String.valueOf(n));
        return r;
    }

    private JsonObject details(String refno, String type) {
        if (type.equals("Quotation Approval")) {
            JsonObject q = quotation(refno);
            if (q == null) return answer(false, "No quotation " + refno);
            JsonObject head = new JsonObject();
            for (String k : new String[]{"projectid", "projectname", "quotationid", "quotationno", "quotationtitle",
                    "quotationdate", "customername", "createuserid", "version", "source"}) head.addProperty(k, s(q, k));
            JsonArray arr = new JsonArray();
            arr.add(head);
            JsonObject r = answer(true, "Quotation");
            r.add("quotation", arr);
            return r;
        }
        JsonObject e = entries.get(refno);
        String kind = type.equals("Stock Transfer") ? "stocktransfer" : type.equals("Batching Plant") ? "batchingplantmix"
                : type.equals("Project Work") ? "projectwork" : "";
        if (e == null || !s(e, "kind").equals(kind)) return answer(false, "No " + type + " " + refno);
        JsonObject r = answer(true, type + " " + refno);
        if (kind.equals("stocktransfer")) {
            r.addProperty("Date", s(e, "stockdate"));
            r.addProperty("Fromlocation", s(e, "fromlocation"));
            r.addProperty("Tolocation", s(e, "tolocation"));
            r.addProperty("ToNotify", s(e, "tonotify"));
            r.addProperty("vehicleno", s(e, "vehicleno"));
            r.addProperty("status", s(e, "status"));
            String[] line = {"inventorytitle", "description", "quantity", "quantity", "uom", "uom"};
            r.add("stockdetails", renamed(arr(e, "stocklist"), line));
            r.add("nonstockdetails", renamed(arr(e, "nonstocklist"), line));
        } else if (kind.equals("batchingplantmix")) {
            r.addProperty("BatchingPlant", s(e, "batchingplantitem"));
            r.addProperty("ProjectName", s(e, "projectname"));
            r.addProperty("BatchingPlantItem", s(e, "plantitem"));
            r.addProperty("Quantity", s(e, "quantity"));
            r.addProperty("UOM", s(e, "uom"));
            r.addProperty("status", s(e, "status"));
            r.add("batchinglist", renamed(arr(e, "inventorylist"), "designer", "designer", "inventoryitem", "inventorydescription",
                    "quantity", "quantity", "supplier", "supplier", "totalquantity", "totquantity", "uom", "uom"));
            r.add("empbatchinglist", timeSheet(e));
        } else {
            r.addProperty("proejctname", s(e, "projectnames"));
            r.addProperty("status", s(e, "status"));
            r.add("projectlist", renamed(arr(e, "inventorylist"), "inventoryname", "description", "quantity", "quantity",
                    "structure", "structurename", "uom", "uom"));
            r.add("proejctemplist", timeSheet(e));
        }
        return r;
    }

    // ---- helpers ----

    private static JsonObject answer(boolean saved, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("isSaved", saved ? "true" : "false");
        r.addProperty("message", message);
        return r;
    }

    /** The member as a string ("" when absent or null; numbers and booleans as their text). */
    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private JsonObject user(String userid) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (s(u.getAsJsonObject(), "userid").equals(userid)) return u.getAsJsonObject();
        }
        return null;
    }

    private JsonObject quotation(String refno) {
        for (JsonElement q : data.getAsJsonArray("quotations")) {
            if (s(q.getAsJsonObject(), "refno").equals(refno)) return q.getAsJsonObject();
        }
        return null;
    }

    private JsonArray copy(String key) { return data.getAsJsonArray(key).deepCopy(); }

    private JsonArray search(String key, String field, String text) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(key)) {
            if (s(e.getAsJsonObject(), field).toLowerCase().contains(text.trim().toLowerCase())) out.add(e.deepCopy());
        }
        return out;
    }

    /** The projects as {projectid, <nameKey>}: "projectname" for Batchingplantitem, "projectnames" for projectworkitem. */
    private JsonArray projects(String nameKey) {
        return renamed(data.getAsJsonArray("projects"), "projectid", "projectid", nameKey, "projectname");
    }

    private JsonObject store(String kind, String prefix, JsonObject req, String notifyUser) {
        JsonObject e = req.deepCopy();
        e.remove("token");
        e.addProperty("kind", kind);
        e.addProperty("refno", prefix + "-" + (++seq));
        e.addProperty("status", "Pending");
        e.addProperty("notifyuserid", notifyUser);
        entries.put(s(e, "refno"), e);
        lastByKind.put(kind, e);
        return e;
    }

    private void notify(String id, String userid, String type, String date, String description) {
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("userid", userid);
        n.addProperty("transfertype", type);
        n.addProperty("date", date.isEmpty() ? new SimpleDateFormat("dd/MM/yyyy").format(new Date()) : date);
        n.addProperty("description", description);
        n.addProperty("subtype", "Pending");
        notifications.add(n);
    }

    private void setSubtype(String id, String subtype) {
        for (JsonObject n : notifications) if (s(n, "id").equals(id)) n.addProperty("subtype", subtype);
    }

    private JsonArray listFor(String userid) {
        JsonArray out = new JsonArray();
        for (int i = notifications.size() - 1; i >= 0; i--) {
            JsonObject n = notifications.get(i);
            if (s(n, "userid").equals(userid)) out.add(n.deepCopy());
        }
        return out;
    }

    /** Each item as a new object; pairs give (reply key, item key). */
    private static JsonArray renamed(JsonArray items, String... pairs) {
        JsonArray out = new JsonArray();
        for (JsonElement i : items) {
            JsonObject x = new JsonObject();
            for (int k = 0; k < pairs.length; k += 2) x.addProperty(pairs[k], s(i.getAsJsonObject(), pairs[k + 1]));
            out.add(x);
        }
        return out;
    }

    /** One time-sheet row per employee picked, all with the entry's shared time-sheet fields. */
    private static JsonArray timeSheet(JsonObject e) {
        JsonArray out = new JsonArray();
        for (JsonElement i : arr(e, "employeelist")) {
            JsonObject x = new JsonObject();
            x.addProperty("date", s(e, "date"));
            x.addProperty("employeename", s(i.getAsJsonObject(), "employeename"));
            x.addProperty("endtime", s(e, "endtime"));
            x.addProperty("remarks", s(e, "remarks"));
            x.addProperty("restminutes", s(e, "restmin"));
            x.addProperty("starttime", s(e, "starttime"));
            out.add(x);
        }
        return out;
    }
}
