// Stand-in for the HTTP API at MainActivity.url, which can't be had here. It answers the requests
// of shared/PROTOCOL.md with JSON from the regions and banks in stubs/api.txt, and keeps the
// registrations, deposit tickets and push tokens it is sent in memory. It listens on 127.0.0.1 only.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads every line of the data file as a pipe-split record, then serves all paths from one handler
 * on a loopback port the system picks, which getUrl reports. handle is synchronized, so requests
 * reach the records and the in-memory lists one at a time. It reads the query string's code
 * parameter and an optional JSON body, answers 404 for an unknown code, and answers 400 with the
 * exception message when anything throws. regions keeps the records of one level, under a parent
 * code when one is given, and takes each record's last two fields as code and name.
 */
public class ApiStub {
    private final HttpServer server;
    private final List<String[]> records = new ArrayList<>();
    private final List<JSONObject> registrations = new ArrayList<>();
    private final List<JSONObject> tickets = new ArrayList<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>(); // LOKETID -> push token

    public ApiStub(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            records.add(line.split("\\|"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        int status = 200;
        JSONObject reply = new JSONObject();
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject form = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            switch (String.valueOf(query.get("code"))) {
                case "propinsi":
                    reply.put("code", "GETPROPINSI").put("PROPINSI", regions("PROPINSI", null).toString());
                    break;
                case "kota":
                    reply.put("code", "GETKOTA").put("KOTA", regions("KOTA", query.get("propinsi")));
                    break;
                case "kecamatan":
                    reply.put("code", "GETKECAMATAN").put("KECAMATAN", regions("KECAMATAN", query.get("kota")));
                    break;
                case "kelurahan":
                    reply.put("code", "GETKELURAHAN").put("KELURAHAN", regions("KELURAHAN", query.get("kecamatan")));
                    break;
                case "daftar":
                    String missing = "";
                    for (String key : new String[]{"namapp", "pemilik", "alamat", "tlp"}) {
                        if (form.optString(key).trim().isEmpty()) missing += (missing.isEmpty() ? "" : ", ") + key;
                    }
                    if (missing.isEmpty()) {
                        registrations.add(form);
                        missing = null;
                    }
                    reply.put("code", "DAFTAR").put("response", missing == null
                            ? "Pendaftaran " + form.getString("namapp") + " diterima, nomor registrasi REG" + String.format("%04d", registrations.size())
                            : "Data belum lengkap: " + missing);
                    break;
                case "bank":
                    JSONArray banks = new JSONArray();
                    for (String[] r : records) {
                        if (r[0].equals("BANK")) banks.put(new JSONObject().put(String.valueOf(banks.length()), r[1]));
                    }
                    reply.put("code", "GETBANK").put("bank", banks);
                    break;
                case "tiket_setor":
                    tickets.add(form);
                    String ticket = String.format("TKT%05d", tickets.size());
                    reply.put("code", "TIKET_SETOR").put("response", "Tiket setor " + ticket + " dibuat")
                            .put("cetak", "TIKET SETOR " + ticket + "\nLOKET : " + form.optString("loketid") + "\nBANK : "
                                    + form.optString("bank") + "\nNOMINAL : Rp " + form.optString("nominal"));
                    break;
                case "token":
                    tokens.put(form.optString("loketid"), form.optString("token"));
                    reply.put("code", "TOKEN").put("response", "OK");
                    break;
                default:
                    status = 404;
                    reply.put("code", "ERROR").put("response", "unknown code " + query.get("code"));
            }
        } catch (Exception e) {
            status = 400;
            reply = new JSONObject(Map.of("code", "ERROR", "response", String.valueOf(e.getMessage())));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The regions of one level under the parent code, as [{KDlevel, NMlevel}, ...]. */
    private JSONArray regions(String level, String parent) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] r : records) {
            if (r[0].equals(level) && (parent == null || r[1].equals(parent))) {
                list.put(new JSONObject().put("KD" + level, r[r.length - 2]).put("NM" + level, r[r.length - 1]));
            }
        }
        return list;
    }
}
