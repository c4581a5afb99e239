/*
 * Stand-in for the ticker web service (Preferences.SERVICE_ENDPOINT and SERVICE_ENDPOINT_DEV), which
 * can't be had here. A small working replacement, run as its own process: HTTPS on 127.0.0.1:443 for both
 * host names (the hosts file beside it points them here), with the keystore that stubs/keystore.sh makes.
 *
 *   java stubs/TickerServiceStub.java <keystore.p12> <users file> [<log file>]
 *
 * Requests carry uname and pwd (form body, or query of a GET), checked against the users file: wrong or
 * missing ones give 401. action=login gives 200; action=subscribe stores the token for the user and
 * action=unsubscribe removes it (200); any other request gives 200 and a small HTML page naming the user
 * (the ticker), or the user's settings with action=settings. The one exception is an action=unsubscribe
 * without uname, which the app sends on a start with nobody logged in (BaseRequest leaves empty
 * credentials out): it removes that token from whichever user holds it and gives 200. One line per request
 * (host, action, uname, status) goes to standard output and, when given, to the log file, which each start
 * empties.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TickerServiceStub {

    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Set<String>> tokens = new HashMap<>();
    private final Path log;

    TickerServiceStub(Path users, Path log) throws IOException {
        for (String line : Files.readAllLines(users)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 2 && !line.startsWith("#"))
                passwords.put(fields[0], fields[1]);
        }
        this.log = log;
        if (log != null)
            Files.writeString(log, "");
    }

    public static void main(String[] args) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        TickerServiceStub stub = new TickerServiceStub(Path.of(args[1]), args.length > 2 ? Path.of(args[2]) : null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("Ticker service stand-in listening on https://127.0.0.1:443");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parseForm("POST".equals(exchange.getRequestMethod()) ? body : query);

        String user = form.get("uname");
        String action = form.getOrDefault("action", "");
        int status = 200;
        String page = "";
        synchronized (this) {
            if (user == null && action.equals("unsubscribe")) {
                tokens.values().forEach(userTokens -> userTokens.remove(form.get("token")));
            } else if (user == null || !passwords.containsKey(user) || !passwords.get(user).equals(form.get("pwd"))) {
                status = 401;
            } else if (action.equals("subscribe") || action.equals("unsubscribe")) {
                Set<String> userTokens = tokens.computeIfAbsent(user, u -> new HashSet<>());
                if (action.equals("subscribe"))
                    userTokens.add(form.get("token"));
                else
                    userTokens.remove(form.get("token"));
            } else if (!action.equals("login")) {
                String title = action.equals("settings") ? "Settings of " + user : "Ticker of " + user;
                page = "<html><body><h1>" + title + "</h1><p>Devices subscribed: "
                        + tokens.getOrDefault(user, Set.of()).size() + "</p></body></html>";
            }
        }

        String line = String.join(" ", String.valueOf(exchange.getRequestHeaders().getFirst("Host")),
                action.isEmpty() ? "-" : action, user == null ? "-" : user, String.valueOf(status));
        System.out.println(line);
        if (log != null)
            Files.writeString(log, line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);

        byte[] response = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, response.length == 0 ? -1 : response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> form = new HashMap<>();
        if (encoded == null)
            return form;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }
}
