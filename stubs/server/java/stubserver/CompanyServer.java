// Stand-in for the company's verification and productivity server, written for this project: the
// real server cannot be had. It speaks the protocol the app's callers use, starting from
// stubs/server/data.json and keeping everything it receives in memory.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Function;
import java.util.regex.*;
import java.util.stream.*;

/**
 * The company server stand-in. Every answer of a known endpoint is HTTP 200 with a JSON body
 * {"StatusCode":..,"Message":..,"Data":..}: the app decides success by the StatusCode in the body,
 * and Volley would hand any other HTTP status to its error listener, losing the Message. Only an
 * unknown path (or a known one with the wrong method) gets HTTP 404, with the same JSON body.
 */
public final class CompanyServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern PARAM = Pattern.compile("(?i);\\s*(name|filename)\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))");
    /** The file part names the app sends, with the attachment Type that ReportDetailsActivity reads. */
    private static final String[][] ATTACHMENTS = {
            {"enggCommentImg", "EnggComment"}, {"concernAreaImg", "Concern"}, {"remarkImge", "Remark"}};

    private final JsonObject data;
    private final byte[] logo;
    private final ExecutorService pool;
    private final HttpServer http;
    private final RawFront front;
    private final Map<String, Function<Req, JsonObject>> endpoints = new HashMap<>(); // "GET /api/..." (lower case) -> handler
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean verbose;

    /** A refusal, answered as {"StatusCode":code,"Message":message,"Data":null} with the given HTTP status. */
    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final int http;

        ApiError(int code, String message) { this(code, message, 200); }

        ApiError(int code, String message, int http) { super(message); this.code = code; this.http = http; }
    }

    /** One request: method, normalised path, query and form parameters, body, signed-in user. */
    private static final class Req {
        String method, path, contentType, token;
        byte[] body;
        int userId;
        final Map<String, String> params = new HashMap<>();

        String param(String name) { return params.containsKey(name) ? params.get(name).trim() : ""; }

        String required(String name) {
            if (param(name).isEmpty()) throw new ApiError(400, name + " is required");
            return param(name);
        }

        int number(String name) {
            if (!required(name).matches("-?\\d{1,9}")) throw new ApiError(400, name + " must be a number");
            return Integer.parseInt(param(name));
        }
    }

    private CompanyServer(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        String lists = "company users projects workFlags engineers employees equipment equipmentTypes equipmentCompanies";
        for (String key : (lists + " designations manpowerCompanies").split(" ")) {
            if (!data.has(key)) throw new IOException(dataFile + " has no \"" + key + "\"");
        }
        Path logoFile = dataFile.toAbsolutePath().resolveSibling("logo.png");
        logo = Files.exists(logoFile) ? Files.readAllBytes(logoFile) : null;
        pool = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "company-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        try {
            front = new RawFront(port, http.getAddress().getPort(), pool);
        } catch (IOException e) {
            http.stop(0);
            pool.shutdownNow();
            throw e;
        }
        on("GET", "api/Company/VerifyCompany", false, this::verifyCompany);
        on("POST", "api/Account/Login", false, this::login);
        on("GET", "api/Project/UserProjects", true, this::userProjects);
        on("GET", "api/Report/Dashboard", true, this::dashboard);
        on("GET", "api/Report/SubmitReportForm", true, this::submitReportForm);
        on("GET", "api/Activity/GetActivityByType", true, this::activities);
        on("POST", "api/Report/AddReportV2", true, this::addReport);
        on("GET", "api/Report/ReportInfo", true, this::reportInfo);
        on("GET", "api/Equipment/Equipmenttypes", true, this::equipmentTypes);
        on("POST", "api/Equipment/AddEquipment", true, this::addEquipment);
        on("GET", "api/Manpower/Designations", true, this::designations);
        on("POST", "api/Manpower/AddEmployee", true, this::addEmployee);
    }

    // ------------------------------------------------------------------ public API

    /** Starts on the port (0 = any free one) with the data file named by stubserver.data, by default stubs/server/data.json. */
    public static CompanyServer start(int port) throws IOException {
        return start(port, System.getProperty("stubserver.data", "stubs/server/data.json"));
    }

    /** Starts on the port (0 = any free one) with the given data file; logo.png is read from its folder. */
    public static CompanyServer start(int port, String dataFile) throws IOException {
        return new CompanyServer(port, Paths.get(dataFile));
    }

    public int port() { return front.port(); }

    /** "http://127.0.0.1:PORT/": the verification address, and the ProductivityURL handed out. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        front.close();
        http.stop(0);
        pool.shutdownNow();
    }

    /** Copies of the stored reports: ReportId, UserId, Date (yyyy-MM-dd), jsonData (parsed) and Files. */
    public synchronized List<JsonObject> reports() {
        return reports.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    /** The requests received, oldest first, e.g. "GET /api/Report/Dashboard?id=1&type=today". */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    public static void main(String[] args) throws Exception {
        CompanyServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        server.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Company server stand-in on " + server.baseUrl() + " (company code "
                + str(server.company(), "CUID") + "); stop it with Ctrl-C");
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void on(String method, String path, boolean needsToken, Function<Req, JsonObject> api) {
        endpoints.put(method + " /" + path.toLowerCase(Locale.ROOT), needsToken ? r -> {
            Integer user = r.token == null ? null : tokens.get(r.token.trim());
            if (user == null) throw new ApiError(401, "Unauthorized");
            r.userId = user;
            return api.apply(r);
        } : api);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject answer;
        try {
            Req r = new Req();
            URI uri = ex.getRequestURI();
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            r.path = ("/" + uri.getPath()).replaceAll("/{2,}", "/"); // RawFront has already collapsed a leading "//"
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.token = ex.getRequestHeaders().getFirst("token");
            r.body = readAll(ex.getRequestBody());
            parseForm(uri.getRawQuery(), r.params);
            if (r.contentType != null && r.contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
            }
            String line = r.method + " " + r.path + (uri.getQuery() == null ? "" : "?" + uri.getQuery());
            if (verbose) System.out.println(LocalTime.now().withNano(0) + " " + line);
            byte[] file;
            synchronized (this) {
                requests.add(line);
                file = file(r.path);
            }
            if (file != null && r.method.equals("GET")) {
                send(ex, 200, imageType(file, r.path.toLowerCase(Locale.ROOT)), file);
                return;
            }
            answer = route(r);
        } catch (ApiError e) {
            status = e.http;
            answer = envelope(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            status = 500;
            answer = envelope(500, "Server error: " + e, null);
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject route(Req r) {
        String path = r.path.toLowerCase(Locale.ROOT).replaceAll("(.)/$", "$1");
        Function<Req, JsonObject> api = endpoints.get(r.method + " " + path);
        if (api == null) {
            boolean fileLike = path.startsWith("/uploads/") || path.matches(".*\\.(png|jpe?g)$");
            throw new ApiError(404, (fileLike ? "No such file: " : "No such endpoint: ") + r.method + " " + r.path, 404);
        }
        synchronized (this) {
            return api.apply(r);
        }
    }

    /** The bytes served at a path: the company logo or an uploaded report picture; else null. */
    private byte[] file(String path) {
        if (path.equalsIgnoreCase("/" + str(company(), "CompanyLogoPath").replaceAll("^/+", ""))) return logo;
        return path.startsWith("/uploads/") ? uploads.get(path.substring(1)) : null;
    }

    /** By the picture's first bytes, else by the name the file is served at. */
    private static String imageType(byte[] b, String path) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        return b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 || !path.endsWith(".png") ? "image/jpeg" : "image/png";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[16384];
        for (int n; (n = in.read(chunk)) >= 0; ) out.write(chunk, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String encoded, Map<String, String> into) throws UnsupportedEncodingException {
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!key.isEmpty()) into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static JsonObject envelope(int code, String message, JsonElement data) {
        return obj("StatusCode", code, "Message", message, "Data", data);
    }

    /** A JSON object from key, value pairs. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** One part of a multipart/form-data body: field name, file name (null for a plain field), bytes. */
    private static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    /** Splits a multipart/form-data body (RFC 7578), binary-safe; IllegalArgumentException when malformed. */
    private static List<Part> multipart(byte[] body, String contentType) {
        Matcher b = BOUNDARY.matcher(contentType);
        if (!b.find()) throw new IllegalArgumentException("no boundary in the Content-Type");
        byte[] delimiter = ("\r\n--" + (b.group(1) != null ? b.group(1) : b.group(2))).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf = {'\r', '\n'};
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) + delimiter.length - 2;
        if (pos < delimiter.length - 2) throw new IllegalArgumentException("the boundary is missing from the body");
        while (pos + 1 >= body.length || body[pos] != '-' || body[pos + 1] != '-') { // "--" after a delimiter ends the body
            int start = indexOf(body, crlf, pos) + 2; // the rest of the delimiter line is ignored
            int headEnd = indexOf(body, crlf, start) == start ? start : indexOf(body, new byte[]{'\r', '\n', '\r', '\n'}, start) + 2;
            int end = indexOf(body, delimiter, headEnd + 2);
            if (start < 2 || headEnd < start || end < 0) throw new IllegalArgumentException("a part is cut short");
            Part part = new Part();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                for (Matcher m = PARAM.matcher(line); m.find(); ) {
                    String value = m.group(2) != null ? m.group(2) : m.group(3).trim();
                    if (m.group(1).equalsIgnoreCase("name")) part.name = value;
                    else part.filename = value;
                }
            }
            part.data = Arrays.copyOfRange(body, headEnd + 2, end);
            parts.add(part);
            pos = end + delimiter.length;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        search:
        for (int i = Math.max(from, 0); i + needle.length <= hay.length; i++) {
            for (int k = 0; k < needle.length; k++) {
                if (hay[i + k] != needle[k]) continue search;
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ endpoints

    /** GET api/Company/VerifyCompany?CUID=code */
    private JsonObject verifyCompany(Req r) {
        String code = r.param("CUID");
        JsonObject c = company();
        if (code.isEmpty() || !code.equalsIgnoreCase(str(c, "CUID"))) {
            throw new ApiError(code.isEmpty() ? 400 : 404, "Invalid company code");
        }
        JsonObject d = pick(c, "CompanyID", "Region", "CompanyLogoPath", "CUID", "CompanyName", "URL", "IsHrsRestrictionAllow");
        d.addProperty("ProductivityURL", baseUrl());
        return envelope(200, "Company verified", d);
    }

    /** POST api/Account/Login, form UserName and Password. */
    private JsonObject login(Req r) {
        String name = r.param("UserName");
        String password = r.params.containsKey("Password") ? r.params.get("Password") : "";
        if (name.isEmpty() || password.isEmpty()) throw new ApiError(400, "User name and password are required");
        for (JsonElement u : table("users")) {
            JsonObject user = u.getAsJsonObject();
            if (str(user, "UserName").equalsIgnoreCase(name) && str(user, "Password").equals(password)) {
                String token = new BigInteger(160, random).toString(36);
                tokens.put(token, user.get("UserId").getAsInt());
                return obj("StatusCode", 200, "Message", "Login successful", "Token", token,
                        "Data", employee(user, LocalDate.now(), LocalDate.now()));
            }
        }
        throw new ApiError(401, "Invalid user name or password");
    }

    /** GET api/Project/UserProjects?userId= : the user's projects as {title, value}. */
    private JsonObject userProjects(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject p : projectsOf(user(r.number("userId")))) list.add(pick(p, "title", "value"));
        return envelope(200, list.size() + " project(s)", list);
    }

    /** GET api/Report/Dashboard?id=userId&type=today|yesterday|lastweek|lastmonth|date|from|to */
    private JsonObject dashboard(Req r) {
        JsonObject user = user(r.number("id"));
        LocalDate[] range = range(r.required("type"));
        return envelope(200, "Reports from " + range[0] + " to " + range[1], employee(user, range[0], range[1]));
    }

    /** GET api/Report/SubmitReportForm?id=userId : the lists the report form offers that user. */
    private JsonObject submitReportForm(Req r) {
        List<JsonObject> projects = projectsOf(user(r.number("id")));
        JsonArray subs = new JsonArray();
        for (JsonObject p : projects) {
            for (JsonElement a : p.getAsJsonArray("Act")) {
                JsonObject sub = a.getAsJsonObject();
                subs.add(obj("activityName", str(sub, "SubActivityName"), "activityId", str(sub, "SubActivityID")));
            }
        }
        JsonArray staff = new JsonArray(); // everyone not tied to a project, and those of the user's projects
        for (JsonElement e : table("employees")) {
            String project = str(e.getAsJsonObject(), "ProjectId");
            if (project.isEmpty() || projects.contains(project(project))) staff.add(pick(e.getAsJsonObject(), "Id", "Name"));
        }
        return envelope(200, "Report form", obj("SubActivityLst", subs,
                "EngineerList", pick(table("engineers"), "Id", "Name"),
                "WorkFlag", pick(table("workFlags"), "Id", "Name"),
                "EmployeeList", staff,
                "EquipmentList", pick(table("equipment"), "EquipAutoID", "EquipDetails")));
    }

    /** GET api/Activity/GetActivityByType?proId=&type=Atr|Act, for a project of the signed-in user. */
    private JsonObject activities(Req r) {
        JsonObject project = project(r.required("proId"));
        if (project == null) throw new ApiError(404, "Project " + r.param("proId") + " not found");
        if (!projectsOf(user(r.userId)).contains(project)) {
            throw new ApiError(403, "Project " + str(project, "title") + " is not assigned to you");
        }
        String type = r.required("type");
        if (!type.equals("Atr") && !type.equals("Act")) throw new ApiError(400, "type must be Atr or Act");
        return envelope(200, type.equals("Atr") ? "Activities" : "Sub-activities", project.getAsJsonArray(type).deepCopy());
    }

    /** GET api/Equipment/Equipmenttypes */
    private JsonObject equipmentTypes(Req r) {
        JsonArray types = new JsonArray();
        for (JsonElement t : table("equipmentTypes")) {
            if (!t.getAsJsonObject().has("IsDeleted") || !t.getAsJsonObject().get("IsDeleted").getAsBoolean()) {
                types.add(pick(t.getAsJsonObject(), "EquipTypeID", "EquipmentType", "IsDeleted"));
            }
        }
        return envelope(200, "Equipment types", obj("equipmenttype", types,
                "Company", pick(table("equipmentCompanies"), "CompID", "CompanyName", "CompanyCategory")));
    }

    /** POST api/Equipment/AddEquipment, form EquipCompID, EquipDetails, EquipTypeID, CompID, EquipModelYear, EquipMake. */
    private JsonObject addEquipment(Req r) {
        String code = r.required("EquipCompID");
        String details = r.required("EquipDetails");
        int typeId = r.number("EquipTypeID");
        int companyId = r.number("CompID");
        String year = r.required("EquipModelYear");
        String make = r.required("EquipMake");
        if (find(table("equipmentTypes"), "EquipTypeID", typeId) == null) throw new ApiError(400, "Unknown equipment type " + typeId);
        if (find(table("equipmentCompanies"), "CompID", companyId) == null) throw new ApiError(400, "Unknown company " + companyId);
        if (!year.matches("(19|20)\\d\\d") || Integer.parseInt(year) > LocalDate.now().getYear() + 1) {
            throw new ApiError(400, "Invalid model year " + year);
        }
        JsonArray all = table("equipment");
        for (JsonElement e : all) {
            if (str(e.getAsJsonObject(), "EquipDetails").equalsIgnoreCase(details)) {
                throw new ApiError(409, "Equipment \"" + details + "\" already exists");
            }
        }
        JsonObject added = obj("EquipAutoID", nextId(all, "EquipAutoID"), "EquipDetails", details, "EquipTypeID", typeId,
                "CompID", companyId, "EquipCompID", code, "EquipMake", make, "EquipModelYear", year);
        all.add(added);
        return envelope(200, "Equipment added successfully", pick(added, "EquipAutoID", "EquipDetails"));
    }

    /** GET api/Manpower/Designations */
    private JsonObject designations(Req r) {
        return envelope(200, "Designations", obj(
                "designation", pick(table("designations"), "DesigID", "Designation", "Category"),
                "Company", pick(table("manpowerCompanies"), "CompID", "CompanyName", "CompanyCategory")));
    }

    /** POST api/Manpower/AddEmployee, form EmpName, DesigID, CompID, UserId, ProjectId. */
    private JsonObject addEmployee(Req r) {
        String name = r.param("EmpName");
        if (name.isEmpty()) throw new ApiError(400, "Employee name is required");
        int desigId = r.number("DesigID");
        int companyId = r.number("CompID");
        String projectId = r.param("ProjectId");
        if (find(table("designations"), "DesigID", desigId) == null) throw new ApiError(400, "Unknown designation " + desigId);
        if (find(table("manpowerCompanies"), "CompID", companyId) == null) throw new ApiError(400, "Unknown company " + companyId);
        if (!projectId.isEmpty() && project(projectId) == null) throw new ApiError(400, "Unknown project " + projectId);
        JsonArray all = table("employees");
        JsonObject added = obj("Id", nextId(all, "Id"), "Name", name, "DesigID", desigId, "CompID", companyId,
                "ProjectId", projectId, "AddedBy", r.param("UserId").isEmpty() ? String.valueOf(r.userId) : r.param("UserId"));
        all.add(added);
        return envelope(200, "Employee added successfully", pick(added, "Id", "Name"));
    }

    /** POST api/Report/AddReportV2, multipart: text part "jsonData" and enggCommentImg, concernAreaImg, remarkImge files. */
    private JsonObject addReport(Req r) {
        String json = r.params.get("jsonData"); // also taken from a urlencoded form, which is handy with curl
        List<Part> files = new ArrayList<>();
        if (r.contentType != null && r.contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            List<Part> parts;
            try {
                parts = multipart(r.body, r.contentType);
            } catch (IllegalArgumentException e) {
                throw new ApiError(400, "Malformed multipart body: " + e.getMessage());
            }
            for (Part p : parts) {
                if (p.filename == null && "jsonData".equals(p.name)) json = new String(p.data, StandardCharsets.UTF_8);
                else if (p.filename != null && attachmentType(p.name) != null) files.add(p);
                else throw new ApiError(400, "Unexpected part \"" + p.name + "\"");
            }
        }
        if (json == null || json.trim().isEmpty()) throw new ApiError(400, "jsonData is required");
        JsonObject report;
        try {
            report = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "jsonData is not a JSON object");
        }
        LocalDate date = date(str(report, "DataDate"));
        if (date == null) throw new ApiError(400, "DataDate must be a date like 2024-3-5, not \"" + str(report, "DataDate") + "\"");
        int id = reports.isEmpty() ? 1 : reports.get(reports.size() - 1).get("ReportId").getAsInt() + 1;
        JsonArray saved = new JsonArray();
        for (Part p : files) {
            String name = p.filename.toLowerCase(Locale.ROOT);
            String ext = name.matches(".*\\.(png|jpe?g)") ? name.substring(name.lastIndexOf('.')) : ".jpg";
            String path = "uploads/" + id + "_" + (saved.size() + 1) + ext;
            uploads.put(path, p.data);
            saved.add(obj("Part", p.name, "Type", attachmentType(p.name), "OriginalName", p.filename, "FileName", path,
                    "Size", p.data.length));
        }
        reports.add(obj("ReportId", id, "UserId", r.userId, // the signed-in user, whatever CreatedBy says
                "Date", date.toString(), "jsonData", report, "Files", saved));
        return envelope(200, "Report added successfully", null);
    }

    /** GET api/Report/ReportInfo?id=reportId */
    private JsonObject reportInfo(Req r) {
        int id = r.number("id");
        JsonObject stored = null;
        for (JsonObject s : reports) stored = s.get("ReportId").getAsInt() == id ? s : stored;
        if (stored == null) throw new ApiError(404, "Report " + id + " not found");
        JsonObject j = stored.getAsJsonObject("jsonData");
        float[] hours = new float[4]; // manpower normal, manpower OT, equipment normal, equipment OT
        JsonArray manpower = new JsonArray();
        for (JsonObject m : rows(j, "ManPowerUsage")) {
            int emp = (int) num(m, "ManpowerEmpId");
            manpower.add(obj("EmpAutoID", emp, "MusageId", id * 1000 + manpower.size() + 1,
                    "EmpName", nameOf("employees", "Id", emp, "Name"), "Remark", str(m, "ManpwerUsageRemark"),
                    "NormalHrs", num(m, "ManpowerNormalHrs"), "OTHrs", num(m, "ManpowerOTHrs")));
            hours[0] += num(m, "ManpowerNormalHrs");
            hours[1] += num(m, "ManpowerOTHrs");
        }
        JsonArray equipment = new JsonArray();
        for (JsonObject e : rows(j, "EquipUsage")) {
            int fleet = (int) num(e, "FleetId");
            JsonObject known = find(table("equipment"), "EquipAutoID", fleet);
            equipment.add(obj("EQUsageId", id * 1000 + equipment.size() + 1, "EquipAutoID", fleet,
                    "Equipment", known != null ? str(known, "EquipDetails") : str(e, "FleetName"),
                    "EquipRemark", str(e, "EquipmentUsageRemark"),
                    "EquipNormalHrs", num(e, "EquipmentUsageNormalHrs"), "EquipOTHrs", num(e, "EquipmentUsageOTHrs")));
            hours[2] += num(e, "EquipmentUsageNormalHrs");
            hours[3] += num(e, "EquipmentUsageOTHrs");
        }
        JsonObject totals = obj("TotalManpowerWH", hours[0], "TotalEquipmentWH", hours[2], "TotalManpower", manpower.size(),
                "TotalEquip", equipment.size(), "TotalManpowerOT", hours[1], "TotalEquipmentOT", hours[3]);
        JsonArray attachments = new JsonArray();
        for (String[] kind : ATTACHMENTS) {
            JsonArray sites = new JsonArray();
            for (JsonElement f : stored.getAsJsonArray("Files")) {
                if (str(f.getAsJsonObject(), "Type").equals(kind[1])) {
                    sites.add(obj("AttachType", kind[1], "FileName", str(f.getAsJsonObject(), "FileName")));
                }
            }
            totals.addProperty(kind[1], sites.size());
            if (sites.size() > 0) { // the app shows Sites.get(0) of every group it gets
                attachments.add(obj("Type", kind[1], "Sites", sites));
            }
        }
        String project = str(j, "ProjectId");
        int supervisorId = (int) num(j, "SupervisorID");
        JsonObject supervisor = find(table("users"), "EmpAutoId", supervisorId);
        supervisor = supervisor != null ? supervisor : findUser(stored.get("UserId").getAsInt());
        JsonObject sub = subActivity(j);
        return envelope(200, "Report " + id, obj("projID", project.matches("\\d+") ? Integer.parseInt(project) : 0,
                "ReportID", id, "EnggId", (int) num(j, "EnggID"), "QtyExecuted", quantity(j), "SuperSupervisorID", supervisorId,
                "WorkFlagId", flagId(j), "Type", type(j), "Supervisor", supervisor == null ? "NA" : str(supervisor, "EmpName"),
                "ReportDate", LocalDate.parse(str(stored, "Date")).format(SHOWN),
                "StartTime", time(str(j, "StartTime"), true), "FinishTime", time(str(j, "FinishTime"), true),
                "QtyUnit", str(j, "QtyUnit"), "EUnit", sub != null ? str(sub, "Unit") : str(j, "QtyUnit"),
                "workFlag", nameOf("workFlags", "Id", flagId(j), "Name"), "SubActivity", sub != null ? str(sub, "SubActivityName") : "",
                "AreaOfConcern", str(j, "AreaOfConcern"), "Remark", str(j, "DailyRemark"),
                "Engg", nameOf("engineers", "Id", (int) num(j, "EnggID"), "Name"), "EnggComment", str(j, "EnggComment"),
                "SubActivityId", subActivityId(j), "ManPOwerUse", manpower, "EquipmentUse", equipment,
                "Attachments", attachments, "AttributeList", attributes(j, id), "ReportdashBoard", totals));
    }

    // ------------------------------------------------------------------ views and look-ups

    /** The Employee object of Login and Dashboard: the user, projects, and totals and list of reports dated from..to. */
    private JsonObject employee(JsonObject user, LocalDate from, LocalDate to) {
        int userId = user.get("UserId").getAsInt();
        JsonArray projects = new JsonArray();
        for (JsonObject p : projectsOf(user)) {
            String value = str(p, "value");
            projects.add(obj("id", value.matches("\\d+") ? Integer.parseInt(value) : 0, "title", str(p, "title"), "value", value));
        }
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject s : reports) {
            LocalDate day = LocalDate.parse(str(s, "Date"));
            if (s.get("UserId").getAsInt() == userId && !day.isBefore(from) && !day.isAfter(to)) chosen.add(s);
        }
        chosen.sort(Comparator.comparing((JsonObject s) -> str(s, "Date")).thenComparing(s -> s.get("ReportId").getAsInt()).reversed());
        int manpower = 0;
        int equipment = 0;
        float quantity = 0;
        JsonArray list = new JsonArray();
        for (JsonObject s : chosen) {
            JsonObject j = s.getAsJsonObject("jsonData");
            int id = s.get("ReportId").getAsInt();
            manpower += rows(j, "ManPowerUsage").size();
            equipment += rows(j, "EquipUsage").size();
            quantity += executed(j);
            String start = time(str(j, "StartTime"), false);
            String finish = time(str(j, "FinishTime"), false);
            JsonObject sub = subActivity(j);
            list.add(obj("ReportId", id, "QtyExecuted", quantity(j), "Type", type(j),
                    "TimeString", start.isEmpty() || finish.isEmpty() ? start + finish : start + " - " + finish,
                    "DateString", LocalDate.parse(str(s, "Date")).format(SHOWN), "QtyUnit", str(j, "QtyUnit"),
                    "SubActivity", sub != null ? str(sub, "SubActivityName") : "",
                    "WorkFlagName", nameOf("workFlags", "Id", flagId(j), "Name"),
                    "SubActivityId", subActivityId(j), "AttributeList", attributes(j, id)));
        }
        return obj("UserId", userId, "CompanyId", company().get("CompanyID").getAsInt(), "EmpAutoId", user.get("EmpAutoId").getAsInt(),
                "EmpName", str(user, "EmpName"), "UserProjects", projects,
                "Dashboard", obj("TotalReports", chosen.size(), "Manpower", manpower, "Equipment", equipment, "TotalQuantity", quantity),
                "ReportList", list);
    }

    /** The attribute ids picked for a report, as {ProdAValueID, ReportID, Name (item), Parent (activity)}. */
    private JsonArray attributes(JsonObject report, int reportId) {
        JsonArray out = new JsonArray();
        JsonElement ids = report.get("AttributeList");
        for (JsonElement picked : ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray()) {
            JsonObject o = obj("ProdAValueID", reportId * 1000 + out.size() + 1, "ReportID", reportId, "Name", "NA", "Parent", "NA");
            String itemId = picked.isJsonPrimitive() ? picked.getAsString() : "";
            for (JsonElement p : table("projects")) {
                for (JsonElement a : p.getAsJsonObject().getAsJsonArray("Atr")) {
                    JsonObject item = find(a.getAsJsonObject().getAsJsonArray("items"), "id", itemId);
                    if (item != null) {
                        o.addProperty("Name", str(item, "text"));
                        o.addProperty("Parent", str(a.getAsJsonObject(), "text"));
                    }
                }
            }
            out.add(o);
        }
        return out;
    }

    /** today, yesterday, lastweek (Monday to Sunday), lastmonth, one date, or from|to. */
    private static LocalDate[] range(String type) {
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        String t = type.toLowerCase(Locale.ROOT);
        if (t.equals("today")) return new LocalDate[]{today, today};
        if (t.equals("yesterday")) return new LocalDate[]{today.minusDays(1), today.minusDays(1)};
        if (t.equals("lastweek")) return new LocalDate[]{monday.minusWeeks(1), monday.minusDays(1)};
        if (t.equals("lastmonth")) return new LocalDate[]{today.withDayOfMonth(1).minusMonths(1), today.withDayOfMonth(1).minusDays(1)};
        String[] ends = type.split("\\|", -1);
        LocalDate from = ends.length <= 2 ? date(ends[0]) : null;
        LocalDate to = ends.length == 2 ? date(ends[1]) : from;
        if (from == null || to == null) throw new ApiError(400, "Invalid type \"" + type + "\"");
        if (from.isAfter(to)) throw new ApiError(400, "The from date " + from + " is after the to date " + to);
        return new LocalDate[]{from, to};
    }

    /** "2024-3-5" or "2024-03-05" (the app sends both), else null. */
    private static LocalDate date(String s) {
        String[] f = s.trim().split("-");
        try {
            return f.length == 3 ? LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2])) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "9:5:3", as the app sends times, to "09:05:03" or "09:05"; other text unchanged. */
    private static String time(String s, boolean seconds) {
        String[] f = s.trim().split(":");
        if (f.length < 2 || f.length > 3 || !s.trim().matches("[0-9:]+")) return s.trim();
        String hm = String.format("%02d:%02d", Integer.parseInt(f[0]), Integer.parseInt(f[1]));
        return seconds ? hm + String.format(":%02d", f.length > 2 ? Integer.parseInt(f[2]) : 0) : hm;
    }

    private static String type(JsonObject report) {
        String t = str(report, "Type");
        return !t.isEmpty() ? t : subActivityId(report).equals("0") ? "Atr" : "Act";
    }

    private static String subActivityId(JsonObject report) {
        String id = str(report, "SubActivityID");
        return id.isEmpty() ? "0" : id;
    }

    private static int flagId(JsonObject report) { // the app writes "WorkFalgId"
        return (int) num(report, report.has("WorkFalgId") ? "WorkFalgId" : "WorkFlagId");
    }

    private static int quantity(JsonObject report) { return Math.round(executed(report)); }

    private static float executed(JsonObject report) { // the app sends the executed quantity as "QtyExpected"
        return num(report, report.has("QtyExpected") ? "QtyExpected" : "QtyExecuted");
    }

    private static List<JsonObject> rows(JsonObject report, String key) {
        JsonElement e = report.get(key);
        return stream(e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray())
                .filter(JsonElement::isJsonObject).map(JsonElement::getAsJsonObject).collect(Collectors.toList());
    }

    private static String attachmentType(String part) {
        for (String[] kind : ATTACHMENTS) if (kind[0].equals(part)) return kind[1];
        return null;
    }

    private JsonObject company() { return data.getAsJsonObject("company"); }

    /** One of the lists of the data file (users, projects, employees, ...), which the Add endpoints extend. */
    private JsonArray table(String name) { return data.getAsJsonArray(name); }

    private JsonObject findUser(int userId) { return find(table("users"), "UserId", userId); }

    private JsonObject user(int userId) {
        JsonObject u = findUser(userId);
        if (u == null) throw new ApiError(404, "User " + userId + " not found");
        return u;
    }

    private JsonObject project(String value) { return find(table("projects"), "value", value.trim()); }

    private List<JsonObject> projectsOf(JsonObject user) {
        return stream(user.getAsJsonArray("Projects")).map(v -> project(v.getAsString())).filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /** The sub-activity of an "Act" report, from any project; null for an "Atr" report or an unknown id. */
    private JsonObject subActivity(JsonObject report) {
        for (JsonElement p : type(report).equals("Act") ? table("projects") : new JsonArray()) {
            JsonObject s = find(p.getAsJsonObject().getAsJsonArray("Act"), "SubActivityID", subActivityId(report));
            if (s != null) return s;
        }
        return null;
    }

    /** A field of the entry of a data list whose key is id; "NA" (the app's word for none) when there is none. */
    private String nameOf(String list, String key, int id, String field) {
        JsonObject o = find(table(list), key, id);
        return o == null ? "NA" : str(o, field);
    }

    private static JsonObject find(JsonArray list, String key, Object value) {
        for (JsonElement e : list) {
            if (e.isJsonObject() && str(e.getAsJsonObject(), key).equals(String.valueOf(value))) return e.getAsJsonObject();
        }
        return null;
    }

    private static Stream<JsonElement> stream(JsonArray array) { return StreamSupport.stream(array.spliterator(), false); }

    private static int nextId(JsonArray list, String key) {
        return stream(list).mapToInt(e -> (int) num(e.getAsJsonObject(), key)).max().orElse(0) + 1;
    }

    /** Only the named fields, so that data-file extras (passwords, links) never reach an answer. */
    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) o.add(k, from.get(k).deepCopy());
        }
        return o;
    }

    private static JsonArray pick(JsonArray from, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonElement e : from) out.add(pick(e.getAsJsonObject(), keys));
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static float num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e instanceof JsonPrimitive ? Float.parseFloat(e.getAsString().trim()) : 0;
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }
}
