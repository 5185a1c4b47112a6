/*
 * Stand-in for the weather service and the update server the launcher asks over HTTP: a small
 * server on this machine that the JVM's http.proxyHost and http.proxyPort settings point the
 * code's own URLs at. The weather part answers from a table of cities it is given: a city's id,
 * the id's current weather and the week's days. The update part answers with the latest version
 * code it is given.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherServer implements HttpHandler {
    /** A city's weather: its id, zip, day, temperatures and condition word. */
    public static class City {
        final String name;
        final String zip;
        final String day;
        final int temp;
        final int low;
        final int high;
        final String condition;

        public City(String name, String zip, String day, int temp, int low, int high,
                String condition) {
            this.name = name;
            this.zip = zip;
            this.day = day;
            this.temp = temp;
            this.low = low;
            this.high = high;
            this.condition = condition;
        }
    }

    private final List<City> mCities = new ArrayList<City>();
    private int mLatestVersion;
    private HttpServer mServer;

    public void addCity(City city) {
        mCities.add(city);
    }

    public void setLatestVersion(int version) {
        mLatestVersion = version;
    }

    /** Starts on a free port of this machine and points the JVM's HTTP proxy at it. */
    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this);
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServer.stop(0);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private City find(String key, String value) {
        for (int i = 0; i < mCities.size(); i++) {
            City c = mCities.get(i);
            String field = "name".equals(key) ? c.name : "id".equals(key) ? String.valueOf(i + 1)
                    : c.zip;
            if (field.equalsIgnoreCase(value)) {
                return c;
            }
        }
        return null;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>");
        if (path.endsWith("/location")) {
            City c = find("name", q.get("q"));
            xml.append(c == null ? "<location/>"
                    : "<location woeid=\"" + (mCities.indexOf(c) + 1) + "\"/>");
        } else if (path.endsWith("/weather")) {
            City c = find("id", q.get("w"));
            xml.append(c == null ? "<weather/>" : "<weather city=\"" + c.name + "\" zip=\"" + c.zip
                    + "\" day=\"" + c.day + "\" temp=\"" + c.temp + "\" low=\"" + c.low
                    + "\" high=\"" + c.high + "\" condition=\"" + c.condition + "\"/>");
        } else if (path.endsWith("/forecast")) {
            City c = find("zip", q.get("zip"));
            xml.append("<forecast>");
            for (int d = 0; c != null && d < 5; d++) {
                xml.append("<day day=\"" + d + "\" low=\"" + (c.low - d) + "\" high=\""
                        + (c.high + d) + "\" condition=\"" + c.condition + "\"/>");
            }
            xml.append("</forecast>");
        } else {
            xml.append("<result><body>" + mLatestVersion + "</body></result>");
        }
        byte[] body = xml.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
