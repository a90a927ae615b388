/*
 * Stand-in for the dive-log server (divelog.example:9506), which can't be had here. Start it with
 * `java stubs/DiveLogServer.java`; point divelog.example at this machine with
 * -Djdk.net.hosts.file=stubs/hosts. It takes the two forms the app posts, appends each "data" to
 * divelog.txt, and answers from what it parsed.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiveLogServer {
    static final Pattern ENTRY = Pattern.compile("\\{[^}]*\\}");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(9506), 0);
        // DepthLogUtil: lines of start,end,maximum depth.
        server.createContext("/divinglog/textlog.php", exchange -> {
            String data = log(exchange);
            long dives = data.lines().filter(line -> !line.isBlank()).count();
            answer(exchange, dives + " dives logged");
        });
        // DepthLogUtil2: a JSON array of {depth, depthValue, ndl, time}.
        server.createContext("/divinglog/divinglog2.php", exchange -> {
            StringBuilder html = new StringBuilder("<table><tr><th>time</th><th>depth</th><th>ndl</th></tr>");
            Matcher entry = ENTRY.matcher(log(exchange));
            while (entry.find()) {
                String e = entry.group();
                html.append("<tr><td>").append(field(e, "time")).append("</td><td>").append(field(e, "depth"))
                        .append("</td><td>").append(field(e, "ndl")).append("</td></tr>");
            }
            answer(exchange, html.append("</table>").toString());
        });
        server.start();
        System.out.println("dive-log stand-in on port 9506");
    }

    /** The posted form's "data" field, appended to divelog.txt. */
    static String log(HttpExchange exchange) throws IOException {
        String data = "";
        try (InputStream in = exchange.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                if (pair.startsWith("data=")) {
                    data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                }
            }
        }
        try (FileWriter out = new FileWriter("divelog.txt", true)) {
            out.write(exchange.getRequestURI().getPath() + " " + data + "\n");
        }
        return data;
    }

    static String field(String entry, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(entry);
        return m.find() ? m.group(1) : "";
    }

    static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
