// Stand-in for the app's backend server (restfulservices login and api_v2), which can't be had: answers
// every command the app posts from stubs/backend/seed.json, over HTTPS, and keeps what it is sent.
package backend;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    static final ObjectMapper M = new ObjectMapper().enable(JsonParser.Feature.ALLOW_COMMENTS);
    static final Object[] ITEM_DEFAULTS = {"productBarcode", "", "productTaxRate", 0, "productDiscountPercent", 0,
            "productQuantityBreakup", "0", "controlled", "0", "serialised", "0", "salescategoryName", "", "productUnits", ""};
    private final HttpsServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ObjectNode data;
    private final List<ObjectNode> requests = new ArrayList<>();
    private final String apiKey;
    private int customerNo;

    public static Backend start(int port) throws Exception {
        return new Backend(port);
    }

    private Backend(int port) throws Exception {
        data = (ObjectNode) M.readTree(new File(System.getProperty("backend.seed", "stubs/backend/seed.json")));
        data.putArray("positions");
        apiKey = data.get("api").asText();
        customerNo = data.get("customers").size();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(pool);
        server.createContext("/", this::exchange);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Every request received, oldest first: form fields, the JSON body, or the upload's parts (file as bytes), plus _path and _type. */
    public synchronized List<ObjectNode> requests() {
        return new ArrayList<>(requests);
    }

    /** The live server data: the seed as changed by the requests, plus "positions" from updatelocation. */
    public synchronized ObjectNode data() {
        return data;
    }

    public static void main(String[] a) throws Exception {
        Backend b = start(a.length > 0 ? Integer.parseInt(a[0]) : Integer.getInteger("backend.port", 443));
        System.out.println("Backend stand-in listening on https://localhost:" + b.port());
    }

    private void exchange(HttpExchange ex) throws java.io.IOException {
        String reply;
        try {
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            ObjectNode q = parse(type, ex.getRequestBody().readAllBytes());
            q.put("_path", ex.getRequestURI().getPath());
            synchronized (this) {
                requests.add(q);
                reply = ex.getRequestMethod().equals("POST") ? handle(q) : error("Use POST");
            }
        } catch (Exception e) {
            reply = error("Bad request: " + e);
        }
        byte[] out = reply.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", (reply.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static ObjectNode parse(String type, byte[] body) throws Exception {
        ObjectNode q = M.createObjectNode();
        if (type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9);
            for (String part : new String(body, ISO_8859_1).split("--" + Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), name = attr(head, "name"), file = attr(head, "filename");
                byte[] content = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1);
                if (file != null) q.put("filename", file).put(name, content);
                else q.put(name, new String(content, UTF_8));
            }
            return q.put("_type", "multipart");
        }
        String s = new String(body, UTF_8);
        if (type.contains("json")) return ((ObjectNode) M.readTree(s)).put("_type", "json");
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return q.put("_type", "form");
    }

    static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private String handle(ObjectNode q) {
        String cmd = q.path("command").asText();
        if (cmd.equals("authenticate")) {
            JsonNode u = find("users", "username", q.path("username").asText());
            if (u.isMissingNode() || !u.get("password").asText().equals(q.path("password").asText()))
                return obj("status", "Error", "message", "Invalid username or password").toString();
            return obj("status", "approved", "message", "Login successful", "username", u.get("username"), "api", apiKey,
                    "useremail", u.get("email"), "companyemail", data.at("/company/email")).toString();
        }
        boolean keyOk = apiKey.equals(q.path("api").asText());
        if (cmd.equals("uploaddiagnostics"))
            return !keyOk ? "ERROR:Invalid api key" : q.has("filename") ? "DONE:SUCESS" : "ERROR:No file";
        if (!keyOk) return error("Invalid api key");
        if (q.path("_type").asText().equals("json")) {
            if (cmd.isEmpty()) return error("No command");
            int n = requests.size();
            return obj("Status", "Success", "message", "Received " + cmd + " #" + n,
                    "data", obj("Status", "Success", "status", "success", "id", n)).toString();
        }
        String user = q.path("username").asText();
        switch (cmd) {
            case "checkposStatus":
                return obj("message", "success").toString();
            case "listitemsbylimit": {
                ObjectNode d = page("products", q);
                d.setAll((ObjectNode) data.get("company"));
                d.set("Category", data.get("categories"));
                d.set("Customers", data.get("customers"));
                ArrayNode users = d.putArray("users"), sales = d.putArray("salescategory");
                for (JsonNode u : data.get("users")) users.add(obj("username", u.get("username"), "Blocked", u.get("Blocked")));
                for (JsonNode s : data.get("salescategory")) sales.add(obj("s" + sales.size(), s));
                return obj("data", d).toString();
            }
            case "listitemswithingredients":
                return obj("data", page("ingredients", q)).toString();
            case "featuredcategories": {
                List<String> codes = new ArrayList<>();
                for (JsonNode c : data.get("featured")) codes.add(c.asText());
                return obj("datas", obj("category", M.createArrayNode().add(String.join(",", codes)))).toString();
            }
            case "getDebtorsListbyMobile": {
                ArrayNode list = M.createArrayNode();
                for (JsonNode c : data.get("customers"))
                    if (c.path("customerPhone").asText().contains(q.path("phone").asText())) list.add(c);
                return obj("data", obj("status", "success", "data", list)).toString();
            }
            case "countrieslist": {
                ObjectNode map = M.createObjectNode();
                for (JsonNode c : data.get("countries")) map.set(String.valueOf(map.size()), c);
                return obj("data", obj("Status", "Success", "data", map)).toString();
            }
            case "paypaldetails":
                return obj("Status", "Success", "data", obj("access_token", data.get("paypal"))).toString();
            case "supplierlist":
            case "locationlist":
            case "taxauthoritylist":
            case "taxprovinceslist":
            case "glaccountgroup":
            case "currencieslist": {
                String key = cmd.equals("glaccountgroup") ? "glaccountgroups" : cmd.equals("currencieslist") ? "currencylist" : cmd;
                return obj("Status", "Success", "message", data.get(key).size() + " records", "data", obj(key, data.get(key))).toString();
            }
            case "addcustomer": {
                String name = q.path("customerName").asText().trim(), code;
                if (name.isEmpty()) return error("Customer name is required");
                do code = String.format("C%03d", ++customerNo); while (!find("customers", "customerCode", code).isMissingNode());
                ObjectNode c = obj("customerCode", code, "customerName", name);
                for (String k : new String[]{"customerEmail", "customerPhone", "customerStreet1", "customerStreet2",
                        "customerCity", "customerState", "customerZipcode", "customerCountry", "user"})
                    c.put(k, q.path(k).asText(""));
                ((ArrayNode) data.get("customers")).add(c);
                return obj("data", obj("Status", "Success", "data", obj("customerCode", code, "customerName", name),
                        "message", "Customer " + name + " added with code " + code)).toString();
            }
            case "orderlistdetails": {
                ArrayNode list = M.createArrayNode();
                for (JsonNode o : data.get("orders"))
                    if (o.get("username").asText().equals(user) && !o.get("status").asText().equals("denied"))
                        list.add(((ObjectNode) o.deepCopy()).put("apikey", apiKey));
                return obj("Status", "Success", "message", list.size() + " orders", "data", list).toString();
            }
            case "driverorderstatus": {
                JsonNode o = find("orders", "filename", q.path("filename").asText());
                String status = q.path("status").asText();
                if (o.isMissingNode() || !o.get("username").asText().equals(user)) return error("No such order for " + user);
                if (!status.equals("accepted") && !status.equals("denied")) return error("Unknown status " + status);
                ((ObjectNode) o).put("status", status);
                return obj("data", obj("status", "success", "message", "Order " + o.get("filename").asText() + " " + status)).toString();
            }
            case "listserialnumber": {
                JsonNode p = find("products", "productCode", q.path("stockid").asText());
                if (p.isMissingNode()) return error("Unknown stockid");
                ArrayNode list = M.createArrayNode();
                p.path("serials").fields().forEachRemaining(e -> list.add(obj(e.getKey(), e.getValue())));
                return obj("data", obj("status", "success", "serialnumberlist", list)).toString();
            }
            case "updatelocation":
                ((ArrayNode) data.get("positions")).add(obj("username", user,
                        "latitude", Double.parseDouble(q.path("latitude").asText()),
                        "longitude", Double.parseDouble(q.path("longitude").asText())));
                return obj("data", obj("status", "success")).toString();
            default:
                return error("Unknown command " + cmd);
        }
    }

    /** One page [offset, offset+limit) of a product list, each item with every optional key. */
    private ObjectNode page(String key, ObjectNode q) {
        JsonNode all = data.get(key);
        int off = Math.max(0, Integer.parseInt(q.path("offset").asText("0")));
        int end = Math.min(all.size(), off + Math.max(0, Integer.parseInt(q.path("limit").asText("" + all.size()))));
        ArrayNode items = M.createArrayNode();
        for (int i = off; i < end; i++) {
            ObjectNode it = all.get(i).deepCopy();
            JsonNode serials = it.remove("serials"), cat = find("categories", "categoryCode", it.path("productCategory").asText());
            for (int k = 0; k < ITEM_DEFAULTS.length; k += 2)
                if (!it.has((String) ITEM_DEFAULTS[k])) it.set((String) ITEM_DEFAULTS[k], M.valueToTree(ITEM_DEFAULTS[k + 1]));
            if (!it.has("productLocationCode")) it.set("productLocationCode", data.at("/locationlist/0/locatCode"));
            it.put("productCategorybgColorCode", cat.path("categorybgColorCode").asText("ffffff"));
            it.put("productCategorytextColorCode", cat.path("categorytextColorCode").asText("000000"));
            it.put("serialnumberscount", String.valueOf(serials == null ? 0 : serials.size()));
            items.add(it);
        }
        return obj("numberofproducts", String.valueOf(all.size()), "items", items);
    }

    private JsonNode find(String list, String field, String value) {
        for (JsonNode n : data.get(list)) if (n.path(field).asText().equals(value)) return n;
        return M.missingNode();
    }

    static ObjectNode obj(Object... kv) {
        ObjectNode n = M.createObjectNode();
        for (int i = 0; i < kv.length; i += 2)
            n.set((String) kv[i], kv[i + 1] instanceof JsonNode ? (JsonNode) kv[i + 1] : M.valueToTree(kv[i + 1]));
        return n;
    }

    /** The error shape every caller handles: top-level Status/message and data.Status/status/message. */
    static String error(String message) {
        return obj("Status", "error", "message", message,
                "data", obj("Status", "error", "status", "error", "message", message)).toString();
    }
}
