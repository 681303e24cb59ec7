// Stand-in for the app's account server, which can't be had here: a small HTTP server on loopback that
// answers from a data file (stubs/accounts.properties). A request without authstring gets the start-up
// data; a connect gets a Java-serialized VpnProfile computed from the PIN.
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.blinkt.openvpn.VpnProfile;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ralnorex.freezoneplus.Strings;

public class AccountServer implements HttpHandler {
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final Properties data = new Properties();
    private final HttpServer server;

    public AccountServer(int port, String dataFile) throws IOException {
        try (FileReader in = new FileReader(dataFile)) {
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) params.put(URLDecoder.decode(field[0], "UTF-8"), URLDecoder.decode(field[1], "UTF-8"));
        }
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + params;
        System.out.println("AccountServer: " + line);
        received.add(line);

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        if (params.containsKey("authstring")) {
            ObjectOutputStream out = new ObjectOutputStream(reply);
            out.writeObject(profile(params.get("authstring")));
            out.close();
        } else {
            Strings startup = new Strings();
            startup.put(data.getProperty("version"));
            startup.put(list("networks"));
            startup.put(list("encryptions"));
            reply.write(startup.toString().getBytes("UTF-8"));
        }
        exchange.sendResponseHeaders(200, reply.size());
        reply.writeTo(exchange.getResponseBody());
        exchange.close();
    }

    // pin.<PIN>=openconnect,<reseller>,<expiry date>,<host>,<port>,<username>,<password>,<allowed apps>
    // pin.<PIN>=openvpn,<profile name>,<server>
    private VpnProfile profile(String pin) {
        VpnProfile profile = new VpnProfile();
        String account = data.getProperty("pin." + pin);
        if (pin.isEmpty() || account == null) {
            profile.error = "Invalid PIN: " + pin;
        } else if (account.startsWith("openvpn,")) {
            profile.mName = account.split(",")[1];
            profile.mServerName = account.split(",")[2];
        } else {
            String[] fields = account.split(",", 8);
            Strings strings = new Strings();
            for (int i = 1; i < fields.length; i++) strings.put(fields[i]);
            profile.mServerName = strings.toString();
        }
        return profile;
    }

    private String list(String key) {
        Strings strings = new Strings();
        for (String item : data.getProperty(key).split(",")) strings.put(item.trim());
        return strings.toString();
    }
}
