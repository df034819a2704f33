/*
 * Stand-in for the pocket roaming Wi-Fi device that Home and AddDevice talk to at
 * AppManager.getDeviceHost(), port 8088. It holds the device's state: its SN (one the server
 * stand-in knows as active), battery, both SIMs with their signal in dBm, connected clients and
 * its Wi-Fi name and password. GET /info answers that state as the JSON that
 * AppManager.ManagerGetNewDeviceDataList reads; POST /setWifiAp?ssid=...&&password=... changes the
 * Wi-Fi name and password and answers the same way. With one SIM, /info has no sim2. Its UDP
 * ports (55551, 55552) are held, as the device's own, but not answered: the app, on the same
 * machine here, can't echo its own packets.
 * Switched off, it takes connections but answers nothing, as an unreachable device.
 * Tests and the start command run it in-process; the README says how to run it on its own.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStandIn {

    public static final int PORT = 8088;

    public volatile String sn;
    public volatile int pow;
    public volatile int charge;
    public volatile int sim1Signal;
    public volatile int sim2Signal;
    public volatile int hotAmount;
    public volatile String ssid;
    public volatile String password;
    public volatile boolean off;
    public volatile boolean oneSim;
    private String host;
    private HttpServer http;
    private DatagramSocket[] udp;

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        new DeviceStandIn().start(host);
        System.out.println("RoamBox stand-in on http://" + host + ":" + PORT + "/info");
    }

    public DeviceStandIn() {
        reset();
    }

    public synchronized void reset() {
        sn = "RB1000001";
        pow = 76;
        charge = 1;
        sim1Signal = -85;
        sim2Signal = -104;
        hotAmount = 2;
        ssid = "RoamBox0001";
        password = "roambox88";
        off = false;
        oneSim = false;
    }

    public DeviceStandIn start(String host) throws IOException {
        this.host = host;
        http = HttpServer.create(new InetSocketAddress(host, PORT), 0);
        http.createContext("/info", exchange -> answer(exchange));
        http.createContext("/setWifiAp", exchange -> {
            if (off) {
                exchange.close();
                return;
            }
            synchronized (this) {
                Map<String, String> query = ServerStandIn.parseForm(exchange.getRequestURI().getRawQuery());
                ssid = query.get("ssid");
                password = query.get("password");
            }
            answer(exchange);
        });
        http.start();
        udp = new DatagramSocket[] {new DatagramSocket(new InetSocketAddress(host, 55551)),
                new DatagramSocket(new InetSocketAddress(host, 55552))};
        return this;
    }

    public void stop() {
        http.stop(0);
        for (DatagramSocket socket : udp) {
            socket.close();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (off) {
            exchange.close();
            return;
        }
        try {
            ServerStandIn.send(exchange, 200, "application/json", info().toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            ServerStandIn.send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    synchronized JSONObject info() throws JSONException {
        return new JSONObject().put("deviceSN", sn).put("deviceId", "RBX-" + sn.substring(2))
                .put("unixTime", System.currentTimeMillis() / 1000).put("ip", host)
                .put("mac", "02:1A:11:F0:00:01").put("sim1", sim("454000000000001", "45400", sim1Signal))
                .put("sim2", oneSim ? null : sim("460010000000002", "46001", sim2Signal)).put("pow", pow).put("charge", charge)
                .put("netStatus", 1).put("hotPoint", 1).put("adb", 0).put("hotAmount", hotAmount).put("netBrock", 0);
    }

    private static JSONObject sim(String imsi, String plmn, int signal) throws JSONException {
        return new JSONObject().put("imsi", imsi).put("plmn", plmn).put("signal", signal).put("lac", 4101)
                .put("ci", 20231).put("psc", 312).put("netMode", 4);
    }
}
