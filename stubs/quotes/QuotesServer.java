/*
 * Only the c4 and l1 field tags get data here, and every other tag is answered N/A, whereas the
 * quotes service this answers for offered many more fields.
 */
package quotes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Yahoo Finance quotes CSV service (http://finance.yahoo.com/d/quotes.csv), which
 * the currency rate fetch tasks call and which no longer exists. It listens on loopback only and
 * answers GET /d/quotes.csv?s=XXXYYY=X,...&amp;f=c4l1 with one line per requested pair, in order:
 * for f=c4l1 the quoted currency and the rate, e.g. "EUR",0.92. Each rate is computed from the
 * table in rates.csv (units of each currency for one unit of the table's base currency), so a pair
 * XY is rate(Y) / rate(X) and its reverse YX is the inverse. A pair with a currency missing from
 * the table is answered N/A. The table is read again on every request.
 *
 * Start: after a build, java -cp target/classes quotes.QuotesServer [port] [rates file]
 * (defaults 8080 and stubs/quotes/rates.csv); then set the quotes address to the printed address.
 */
public class QuotesServer {

    private final HttpServer server;
    private final File ratesFile;

    public QuotesServer(File ratesFile, int port) throws IOException {
        this.ratesFile = ratesFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/d/quotes.csv", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public QuotesServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to put in the quotes address setting, e.g. http://127.0.0.1:8080 */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private Map<String, BigDecimal> readRates() throws IOException {
        Map<String, BigDecimal> rates = new HashMap<>();
        for (String line : Files.readAllLines(ratesFile.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split(",");
            rates.put(cells[0].trim().toUpperCase(), new BigDecimal(cells[1].trim()));
        }
        return rates;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String part : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                // Only the first '=' separates name and value: the symbols themselves end in "=X".
                params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Rate of one unit of from in units of to, or null when either is not in the table. */
    private static BigDecimal rate(Map<String, BigDecimal> rates, String from, String to) {
        BigDecimal fromRate = rates.get(from);
        BigDecimal toRate = rates.get(to);
        if (fromRate == null || toRate == null) {
            return null;
        }
        return toRate.divide(fromRate, MathContext.DECIMAL64);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        String symbols = params.get("s");
        String fields = params.get("f");
        if (!"GET".equals(exchange.getRequestMethod()) || symbols == null || fields == null) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        Map<String, BigDecimal> rates = readRates();
        StringBuilder body = new StringBuilder();
        for (String symbol : symbols.split(",")) {
            String pair = symbol.trim().toUpperCase();
            if (pair.endsWith("=X")) {
                pair = pair.substring(0, pair.length() - 2);
            }
            String from = pair.length() == 6 ? pair.substring(0, 3) : "";
            String to = pair.length() == 6 ? pair.substring(3) : "";
            BigDecimal value = rate(rates, from, to);
            StringBuilder line = new StringBuilder();
            // f is a run of two-character field tags; c4 is the currency, l1 the last rate.
            for (int i = 0; i + 1 < fields.length(); i += 2) {
                String tag = fields.substring(i, i + 2);
                if (line.length() > 0) {
                    line.append(',');
                }
                if (tag.equals("c4")) {
                    line.append('"').append(value == null ? "N/A" : to).append('"');
                } else if (tag.equals("l1")) {
                    line.append(value == null ? "N/A" : value.stripTrailingZeros().toPlainString());
                } else {
                    line.append("N/A");
                }
            }
            body.append(line).append("\r\n");
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/csv");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File rates = new File(args.length > 1 ? args[1] : "stubs/quotes/rates.csv");
        QuotesServer quotes = new QuotesServer(rates, port).start();
        System.out.println("Quotes stand-in on " + quotes.getAddress() + ", rates from " + rates);
    }
}
