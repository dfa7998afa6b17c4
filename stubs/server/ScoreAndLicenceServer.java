/*
 * Stand-in for the game's two servers, which can't be had: the score server
 * (http://scores.example/cep/servlet/ScoreMaster2) and the licence server (http://lock.example/u2.aspx).
 * The emulator reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>),
 * so each request line carries the whole URL and its host tells the two servers apart.
 * Scores live in memory. The licence part always refuses.
 * Run: java stubs/server/ScoreAndLicenceServer.java <port>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class ScoreAndLicenceServer {

    /** A registered player: the gsm number the answers carry, and the best score sent. */
    record Player(String gsm, int score) {}

    private final Map<String, Player> players = new LinkedHashMap<>();
    private int nextNumber = 1;

    public static void main(String[] args) throws IOException {
        ScoreAndLicenceServer servers = new ScoreAndLicenceServer();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        http.createContext("/", servers::handle);
        http.start();
        System.out.println("servers listening on port " + http.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String answer;
        int status = 200;
        if ("lock.example".equals(host) && uri.getPath().equals("/u2.aspx")) {
            answer = "false";
        } else if ("scores.example".equals(host) && uri.getPath().equals("/cep/servlet/ScoreMaster2")) {
            answer = score(query(uri.getRawQuery()));
        } else {
            status = 404;
            answer = "not found";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private synchronized String score(Map<String, String> p) {
        String command = p.getOrDefault("command", "");
        String nickname = p.getOrDefault("nickname", "");
        String gsm = p.getOrDefault("gsm", "");
        switch (command) {
            case "top10":
                return players.entrySet().stream()
                        .sorted((a, b) -> b.getValue().score() - a.getValue().score())
                        .limit(10)
                        .map(e -> e.getKey() + ":" + e.getValue().score())
                        .collect(Collectors.joining(";"));
            case "login":
                if (players.containsKey(nickname)) {
                    return "ERROR";
                }
                return record(nickname, gsm, parse(p.get("score")));
            case "update": {
                Player known = players.get(nickname);
                int best = Math.max(parse(p.get("score")), known == null ? 0 : known.score());
                return record(nickname, gsm.isEmpty() && known != null ? known.gsm() : gsm, best);
            }
            case "bonus":
                System.out.println("SMS to " + gsm + ": " + p.getOrDefault("password", ""));
                return "OK;" + gsm;
            default:
                return "ERROR";
        }
    }

    /** Keeps the player's score, giving a number to a player who has none yet. */
    private String record(String nickname, String gsm, int score) {
        if (gsm.isEmpty()) {
            gsm = String.format("0555%07d", nextNumber++);
        }
        players.put(nickname, new Player(gsm, score));
        return "OK;" + gsm;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
