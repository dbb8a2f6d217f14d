/*
 * Stand-in for the game's web server (www.gamestudio.example), which is not in the tree: a plain
 * server on the JDK's com.sun.net.httpserver that answers the calls the app makes, on the app's
 * paths. Plain HTTP (port 80) and HTTPS (port 9793) under /capsracing/rest, each call on the
 * scheme the app uses for it:
 *   league (League): POST/PUT useracess, POST playerraceresult, GET playerraceresult/{idUser} (HTTPS);
 *     GET capsleaguepresentation/{year}/{idUser}, overallrating|besttimegeneral|bestlaunchdistancegeneral
 *     /{year}/{ref}/{pageSize}/{dir}, userpicture/{idUser} (HTTP);
 *   POST shareinfo (HTTPS);
 *   from the data folder beside this file (HTTP): config/{capTextList|circuitFilesList}/{locale},
 *     img/{name}[/{density}], file/{caps|packs}/{fileName}[/default/{date}], doc/{n}.
 * State is in memory. The HTTPS certificate is made by the build (keytool, see pom.xml).
 * Settings (system properties): stub.server.httpPort (80), stub.server.httpsPort (9793),
 * stub.server.data, stub.server.keystore, stub.server.keystorePassword.
 */
package com.garbenia.stub.server;

import com.fasterxml.jackson.jr.ob.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameWebServer {

    public static final String REST_PATH = "/capsracing/rest";
    static final String HOST = "www.gamestudio.example";
    static final String DATA_DIR = "stubs/com/garbenia/stub/server/data";

    private static final String OK = "INFO0000001";
    /** Client maps INFO0000002..9 to "access denied". */
    private static final String DENIED = "INFO0000002";
    /** Client maps INFO0000010 to a general error. */
    private static final String BAD_REQUEST = "INFO0000010";

    private final League league = new League();
    private final Map<String, Integer> shares = new HashMap<>();
    private final File data;
    private final HttpServer http;
    private final HttpsServer https;

    private GameWebServer(int httpPort, int httpsPort, File data, File keyStore, char[] password) throws Exception {
        this.data = data;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext(REST_PATH + "/", ex -> handle(ex, false));
        https.createContext(REST_PATH + "/", ex -> handle(ex, true));
        http.start();
        https.start();
    }

    /** Starts it on the ports, data folder and key store given by the system properties (defaults: the app's ports). */
    public static GameWebServer start() throws Exception {
        return start(Integer.getInteger("stub.server.httpPort", 80), Integer.getInteger("stub.server.httpsPort", 9793));
    }

    /** Starts it on these ports (0: any free port) on 127.0.0.1. */
    public static GameWebServer start(int httpPort, int httpsPort) throws Exception {
        return new GameWebServer(httpPort, httpsPort,
                new File(System.getProperty("stub.server.data", DATA_DIR)),
                new File(System.getProperty("stub.server.keystore", "target/stub-server/server.p12")),
                System.getProperty("stub.server.keystorePassword", "changeit").toCharArray());
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getHttpsPort() {
        return https.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        GameWebServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Web server stand-in: http://127.0.0.1:" + server.getHttpPort() + REST_PATH
                + " and https://127.0.0.1:" + server.getHttpsPort() + REST_PATH + " (data: " + server.data + ")");
    }

    private void handle(HttpExchange ex, boolean secure) throws IOException {
        try {
            String[] p = ex.getRequestURI().getRawPath().substring(REST_PATH.length() + 1).split("/");
            String call = ex.getRequestMethod() + " " + p[0] + " " + p.length;
            boolean done = secure ? secureCall(ex, call, p) : plainCall(ex, call, p);
            if (!done) {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (NumberFormatException e) {
            send(ex, 400, "text/plain; charset=utf-8", "Bad request".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The calls the app makes on URL_HTTPS_REST. */
    private boolean secureCall(HttpExchange ex, String call, String[] p) throws IOException {
        switch (call) {
            case "POST useracess 1": {
                Object token = body(ex).get("idTokenParam");
                if (!(token instanceof String)) {
                    return reply(ex, DENIED, null);
                }
                League.Account a = league.access((String) token);
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("idUser", a.idUser);
                user.put("userName", a.name);
                user.put("userPictureUri", picture(ex, a.idUser));
                user.put("passportId", a.passport);
                return reply(ex, OK, user);
            }
            case "POST playerraceresult 1": {
                Map<String, Object> in = body(ex);
                Object result = in.get("data");
                if (!(result instanceof Map) || !(((Map<?, ?>) result).get("raceId") instanceof String)) {
                    return reply(ex, BAD_REQUEST, null);
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> race = (Map<String, Object>) result;
                League.Account a = authorize(in, League.number(race.get("idUser"), -1));
                if (a == null) {
                    return reply(ex, DENIED, null);
                }
                return reply(ex, OK, Map.of("passportId", league.submit(a, (String) race.get("raceId"), race)));
            }
            case "GET playerraceresult 2": {
                Boolean counted = league.resultsCounted(Long.parseLong(p[1]));
                return counted == null ? reply(ex, DENIED, null) : reply(ex, OK, counted);
            }
            case "PUT useracess 1": {
                Map<String, Object> in = body(ex);
                League.Account a = authorize(in, League.number(in.get("data"), -1));
                if (a == null) {
                    return reply(ex, DENIED, null);
                }
                league.leave(a);
                return reply(ex, OK, Map.of("passportId", ""));
            }
            case "POST shareinfo 1": {
                Object locale = body(ex).get("locale");
                if (!(locale instanceof String)) {
                    return reply(ex, BAD_REQUEST, null);
                }
                int count;
                synchronized (shares) {
                    count = shares.merge((String) locale, 1, Integer::sum);
                }
                return reply(ex, OK, Map.of("locale", locale, "shares", count));
            }
            default:
                return false;
        }
    }

    /** The calls the app makes on URL_REST. */
    private boolean plainCall(HttpExchange ex, String call, String[] p) throws IOException {
        switch (call) {
            case "GET capsleaguepresentation 3": {
                int year = Integer.parseInt(p[1]);
                long idUser = Long.parseLong(p[2]);
                if (!league.isUser(idUser)) {
                    return false;
                }
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("overallUserPerformance", league.performance(year, idUser));
                out.put("overallRating", league.overallRating(year, idUser, 3, -2, id -> picture(ex, id)));
                out.put("bestTimeGeneral", league.bestTime(year, idUser, 3, -2, id -> picture(ex, id)));
                out.put("bestLaunchDistanceGeneral", league.bestLaunch(year, idUser, 3, -2, id -> picture(ex, id)));
                return json(ex, out);
            }
            case "GET overallrating 5":
                return json(ex, league.overallRating(Integer.parseInt(p[1]), Long.parseLong(p[2]),
                        pageSize(p[3]), Integer.parseInt(p[4]), id -> picture(ex, id)));
            case "GET besttimegeneral 5":
                return json(ex, league.bestTime(Integer.parseInt(p[1]), Long.parseLong(p[2]),
                        pageSize(p[3]), Integer.parseInt(p[4]), id -> picture(ex, id)));
            case "GET bestlaunchdistancegeneral 5":
                return json(ex, league.bestLaunch(Integer.parseInt(p[1]), Long.parseLong(p[2]),
                        pageSize(p[3]), Integer.parseInt(p[4]), id -> picture(ex, id)));
            case "GET userpicture 2": // the pictures useracess, capsleaguepresentation and the rankings name
                return league.isUser(Long.parseLong(p[1])) && file(ex, new File(data, "img/user_picture.png"), "image/png");
            case "GET config 2": // no locale (the dead CRLFA:705 sends none)
            case "GET config 3":
                return configList(ex, p[1], p.length > 2 ? p[2] : "");
            case "GET img 2":
            case "GET img 3": {
                File dense = new File(data, "img/" + (p.length > 2 ? p[2] : "") + "/" + p[1]);
                return file(ex, dense.isFile() ? dense : new File(data, "img/" + p[1]), "image/png");
            }
            case "GET file 3":
                return packFile(ex, p[1], p[2], null);
            case "GET file 5":
                return p[3].equals("default") && packFile(ex, p[1], p[2], Long.parseLong(p[4]));
            case "GET doc 2":
                return file(ex, new File(data, "doc/" + p[1] + ".html"), "text/html; charset=utf-8");
            default:
                return false;
        }
    }

    private League.Account authorize(Map<String, Object> in, long idUser) {
        Object passport = in.get("userPassport");
        if (!(passport instanceof Map)) {
            return null;
        }
        Object token = ((Map<?, ?>) passport).get("idTokenParam");
        Object id = ((Map<?, ?>) passport).get("passportId");
        return league.authorize(token instanceof String ? (String) token : null, id instanceof String ? (String) id : null, idUser);
    }

    /** The list for the locale: name_ll_CC.json, then name_ll.json, then name.json. */
    private boolean configList(HttpExchange ex, String name, String locale) throws IOException {
        if (!name.equals("capTextList") && !name.equals("circuitFilesList")) {
            return false;
        }
        for (String s = locale; ; s = s.contains("_") ? s.substring(0, s.lastIndexOf('_')) : "") {
            File f = new File(data, "config/" + name + (s.isEmpty() ? "" : "_" + s) + ".json");
            if (f.isFile()) {
                return file(ex, f, "application/json; charset=utf-8");
            }
            if (s.isEmpty()) {
                return false;
            }
        }
    }

    /**
     * A zip holding the texture or level pack the file name stands for, plus CRC.txt with that
     * entry's CRC32 in bare hex, as PackFileHandler checks it. The entry name is derived as the
     * app derives it. A client whose copy (date in ms) is not older gets an empty reply.
     */
    private boolean packFile(HttpExchange ex, String dir, String fileName, Long clientDate) throws IOException {
        String entry;
        if (dir.equals("caps")) {
            entry = fileName.replaceFirst("crc_", "").replaceFirst("zip", "png");
        } else if (dir.equals("packs")) {
            entry = fileName.replaceFirst("crc_", "");
        } else {
            return false;
        }
        File source = new File(data, dir + "/" + entry);
        if (!source.isFile()) {
            return false;
        }
        long modified = source.lastModified() / 1000 * 1000;
        ex.getResponseHeaders().set("Last-Modified",
                DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(modified).atOffset(ZoneOffset.UTC)));
        if (clientDate != null && clientDate >= modified) {
            return send(ex, 200, "application/zip", new byte[0]);
        }
        byte[] content = Files.readAllBytes(source.toPath());
        CRC32 crc = new CRC32();
        crc.update(content);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            ZipEntry e = new ZipEntry(entry);
            e.setTime(modified);
            out.putNextEntry(e);
            out.write(content);
            e = new ZipEntry("CRC.txt");
            e.setTime(modified);
            out.putNextEntry(e);
            out.write(Long.toHexString(crc.getValue()).getBytes(StandardCharsets.US_ASCII));
        }
        return send(ex, 200, "application/zip", zip.toByteArray());
    }

    /** Where the app fetches a user's picture: this server's plain HTTP port, under the name the request came in by. */
    private String picture(HttpExchange ex, long idUser) {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? HOST : URI.create("http://" + host).getHost();
        int port = getHttpPort();
        return "http://" + host + (port == 80 ? "" : ":" + port) + REST_PATH + "/userpicture/" + idUser;
    }

    private static int pageSize(String s) {
        return Math.max(1, Integer.parseInt(s));
    }

    private static Map<String, Object> body(HttpExchange ex) throws IOException {
        try {
            Map<String, Object> in = JSON.std.mapFrom(ex.getRequestBody().readAllBytes());
            return in == null ? Map.of() : in;
        } catch (IOException e) {
            return Map.of();
        }
    }

    /** The league's envelope: {"msgCode": code, "data": data}. */
    private static boolean reply(HttpExchange ex, String msgCode, Object data) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("msgCode", msgCode);
        out.put("data", data);
        return json(ex, out);
    }

    private static boolean json(HttpExchange ex, Object body) throws IOException {
        return send(ex, 200, "application/json; charset=utf-8", JSON.std.asString(body).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean file(HttpExchange ex, File f, String type) throws IOException {
        return f.isFile() && send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static boolean send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return true;
    }
}
