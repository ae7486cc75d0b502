// Stand-in for the PHP server of Kartu Digital (not in this repository): a small working
// replacement. A JDK HTTP server on 127.0.0.1 with an H2 database in memory, made from
// standin/schema.sql and standin/seed.sql. It answers every ApiInterface endpoint (form-encoded
// POST, JSON reply) under the path LoginActivity builds, with real queries on its tables. The same
// server answers the two outside hosts the app names, pointed here by the system properties
// timeapi.url and fcm.url: the current time of a zone (/api/Time/current/zone) and FCM's legacy
// send (/fcm/send, which it records), and it serves under /files/ the update file that lihatUpdateAPK names and
// the accounts' profile photos (.png).
// Run it as a program: java standin.server.PhpServer [port]
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class PhpServer {
    public static final String BASE_PATH = "/AndroidStudio/devProjects/2023/kartu_digital/android/java/";
    private static final Gson GSON = new Gson();
    private static final String PERSON = "p.alamat_komplek, p.alamat_jalan, p.alamat_no_rumah, p.alamat_rt";

    private final HttpServer http;
    private final Connection db;
    private final List<String> fcmMessages = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong messageId = new AtomicLong(1000);
    private final AtomicLong requests = new AtomicLong();

    public PhpServer(int port) throws IOException, SQLException {
        db = DriverManager.getConnection("jdbc:h2:mem:" + UUID.randomUUID() + ";MODE=MySQL;DATABASE_TO_LOWER=TRUE");
        runScript("/standin/schema.sql");
        runScript("/standin/seed.sql");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        PhpServer server = new PhpServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Server stand-in at " + server.address());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        try {
            db.close();
        } catch (SQLException ignored) {
        }
    }

    /** The address the Firebase "Server" node carries, e.g. http://127.0.0.1:8080/ */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** For the host: how many requests this server has answered. */
    public long requestCount() {
        return requests.get();
    }

    /** For the host: the FCM messages sent so far, as JSON. */
    public List<String> fcmMessages() {
        return new ArrayList<>(fcmMessages);
    }

    /** For the host: a parameterised statement on the tables (set-up of a run). */
    public synchronized int execute(String sql, Object... params) throws SQLException {
        return update(sql, params);
    }

    private void runScript(String resource) throws IOException, SQLException {
        try (InputStream in = PhpServer.class.getResourceAsStream(resource); Statement statement = db.createStatement()) {
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            for (String sql : script.split(";")) {
                if (!sql.isBlank()) statement.execute(sql);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        try {
            if (path.startsWith(BASE_PATH) && path.endsWith(".php")) {
                Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Object reply;
                synchronized (this) {
                    reply = endpoint(path.substring(BASE_PATH.length(), path.length() - 4), form);
                }
                body = GSON.toJson(reply);
            } else if (path.equals("/api/Time/current/zone")) {
                body = time(parse(exchange.getRequestURI().getRawQuery()).getOrDefault("timeZone", "UTC"));
            } else if (path.equals("/fcm/send")) {
                String message = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // Only the presence of "to" is checked; a missing one fails with a 500. Unlike
                // FCM's legacy send, no Authorization server key is required. The reply is always
                // a bare message_id, which FCM returns for a topic, whereas for a device token it
                // answers with multicast_id and a results list.
                GSON.fromJson(message, JsonObject.class).get("to").getAsString();
                fcmMessages.add(message);
                body = "{\"message_id\":" + messageId.incrementAndGet() + "}";
            } else if (path.startsWith("/files/")) {
                byte[] apk = path.endsWith(".png") ? photoBytes() : apkBytes(path);
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, apk.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(apk);
                }
                return;
            } else {
                status = 404;
                body = "{\"error\":\"not found\"}";
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"error\":" + GSON.toJson(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object endpoint(String name, Map<String, String> f) throws SQLException {
        String group = f.get("kode_group"), kartu = f.get("kode_kartu");
        switch (name) {
            case "lihatEmail":
                return first(query("SELECT * FROM pengguna WHERE email = ?", f.get("email")));
            case "updateEmail":
                update("UPDATE pengguna SET profile_url = ? WHERE email = ?", f.get("profile_url"), f.get("email"));
                return first(query("SELECT * FROM pengguna WHERE email = ?", f.get("email")));
            case "lihatUpdateAPK": {
                Map<String, Object> row = first(query("SELECT * FROM update_apk WHERE versi_kode = ? ORDER BY versi_kode DESC",
                        Integer.parseInt(f.get("version_code"))));
                if (row == null) row = first(query("SELECT * FROM update_apk ORDER BY versi_kode DESC"));
                if (row != null && !String.valueOf(row.get("app_url")).contains("://")) row.put("app_url", address() + row.get("app_url"));
                return row;
            }
            case "lihatDataBendahara":
                return first(query("SELECT * FROM pengguna WHERE kode_group = ? AND kode_kartu = ? AND level = '2'", group, kartu));
            case "lihatJumlahKartu":
                return Collections.singletonMap("JumlahKartu", count("SELECT COUNT(*) FROM kartu WHERE kode_group = ? AND kode_kartu = ?", group, kartu));
            case "lihatJumlahKartuPerorangan":
                return Collections.singletonMap("JumlahKartu", count("SELECT COUNT(*) FROM kartu WHERE kode_group = ? AND kode_kartu = ? AND kode_rumah = ?", group, kartu, f.get("kode_rumah")));
            case "lihatKartu":
            case "lihatKartuPerorangan": {
                boolean house = name.endsWith("Perorangan");
                String sql = "SELECT k.tahun, k.nama_user, k.email, p.alamat_komplek, p.alamat_jalan, k.alamat_no_rumah, p.alamat_rt, k.kode_rumah, p.profile_url, k.kode, k.kode_bayar"
                        + " FROM kartu k LEFT JOIN pengguna p ON p.email = k.email WHERE k.kode_group = ? AND k.kode_kartu = ?"
                        + (house ? " AND k.kode_rumah = ?" : "") + " ORDER BY k.tahun DESC, k.kode_rumah LIMIT ? OFFSET ?";
                List<Object> params = new ArrayList<>(List.of(group, kartu));
                if (house) params.add(f.get("kode_rumah"));
                params.add(Integer.parseInt(f.get("limit_end")));
                params.add(Integer.parseInt(f.get("limit_start")));
                return Collections.singletonMap("result", query(sql, params.toArray()));
            }
            case "tambahKartu": {
                if (count("SELECT COUNT(*) FROM kartu WHERE kode_group = ? AND kode_kartu = ? AND kode_rumah = ? AND tahun = ?", group, kartu, f.get("kode_rumah"), f.get("tahun")) > 0) {
                    return Collections.singletonMap("resultTambahKartu", "Sudah Ada");
                }
                update("INSERT INTO kartu (kode_user, kode_group, kode_kartu, kode_rumah, tahun, alamat_no_rumah, email, nama_user, tanggal_terima, jam_terima) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        f.get("kode_user"), group, kartu, f.get("kode_rumah"), f.get("tahun"), f.get("alamat_no_rumah"), f.get("email"), f.get("nama_user"), f.get("tanggal_terima"), f.get("jam_terima"));
                return Collections.singletonMap("resultTambahKartu", "Berhasil");
            }
            case "updateEmailUser":
                return result(update("UPDATE kartu SET tanggal_terima = ?, jam_terima = ? WHERE kode_group = ? AND kode_kartu = ? AND tahun = ? AND alamat_no_rumah = ?",
                        f.get("tanggal_terima"), f.get("jam_terima"), group, kartu, f.get("tahun"), f.get("no_rumah")));
            case "updateEmailUserTransaction":
                return result(update("UPDATE kartu SET kode = ?, kode_bayar = ? WHERE kode_group = ? AND kode_kartu = ? AND tahun = ? AND alamat_no_rumah = ?",
                        f.get("kode"), f.get("kode_bayar"), group, kartu, f.get("tahun"), f.get("no_rumah")));
            case "lihatJumlahTransaksiKartu": {
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("JumlahPembayaran", count("SELECT COALESCE(SUM(bulan_akhir - bulan_awal + 1), 0) FROM permintaan_bayar WHERE kode_group = ? AND kode_kartu = ? AND kode_rumah = ? AND tahun = ? AND keterangan = ?",
                        group, kartu, f.get("kode_rumah"), f.get("tahun"), f.get("keterangan")));
                reply.put("TarifPembayaran", count("SELECT COALESCE(MAX(tarif), 0) FROM grup WHERE kode_group = ? AND kode_kartu = ?", group, kartu));
                return reply;
            }
            case "lihatTransaksiKartu": {
                List<Map<String, Object>> live = query("SELECT * FROM permintaan_bayar WHERE kode_group = ? AND kode_kartu = ? AND kode_rumah = ? AND tahun = ? AND keterangan IN ('Proses', 'Lunas')",
                        group, kartu, f.get("kode_rumah"), f.get("tahun"));
                List<Map<String, Object>> months = new ArrayList<>();
                for (int month = 1; month <= 12; month++) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("kode_bulan", String.valueOf(month));
                    for (Map<String, Object> request : live) {
                        if ((Integer) request.get("bulan_awal") <= month && month <= (Integer) request.get("bulan_akhir")) {
                            for (String key : new String[]{"tanggal_terima", "jam_terima", "keterangan", "cara_bayar"}) row.put(key, request.get(key));
                            row.put("tarif", String.valueOf(request.get("tarif")));
                        }
                    }
                    months.add(row);
                }
                return Collections.singletonMap("result", months);
            }
            case "lihatPermintaanBayarValidasi":
                return first(query("SELECT * FROM permintaan_bayar WHERE kode_group = ? AND kode_kartu = ? AND kode_rumah = ? AND tahun = ? AND keterangan = 'Proses' AND bulan_awal <= ? AND bulan_akhir >= ?",
                        group, kartu, f.get("kode_rumah"), f.get("tahun"), Integer.parseInt(f.get("bulan_awal")), Integer.parseInt(f.get("bulan_awal"))));
            case "tambahPermintaanBayar": {
                int start = Integer.parseInt(f.get("bulan_awal")), end = Integer.parseInt(f.get("bulan_akhir"));
                if (count("SELECT COUNT(*) FROM permintaan_bayar WHERE kode_bayar = ? OR (kode_group = ? AND kode_kartu = ? AND kode_rumah = ? AND tahun = ? AND keterangan IN ('Proses', 'Lunas') AND bulan_awal <= ? AND bulan_akhir >= ?)",
                        f.get("kode_bayar"), group, kartu, f.get("kode_rumah"), f.get("tahun"), end, start) > 0) {
                    return Collections.singletonMap("result", "Gagal");
                }
                update("INSERT INTO permintaan_bayar VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        f.get("kode_bayar"), f.get("kode"), f.get("jenis_transaksi"), f.get("uraian"), group, kartu, f.get("kode_rumah"), f.get("tanggal_bayar"), f.get("jam_bayar"),
                        f.get("tahun"), f.get("email"), f.get("nama_user"), f.get("nama_perangkat"), f.get("id_perangkat"), start, end, f.get("tanggal_terima"), f.get("jam_terima"),
                        f.get("cara_bayar"), Integer.parseInt(f.get("tarif")), Integer.parseInt(f.get("total")), f.get("keterangan"), f.get("profile_url"));
                return Collections.singletonMap("result", "Berhasil");
            }
            case "lihatPermintaanBayar":
                return first(query("SELECT t.*, " + PERSON + " FROM permintaan_bayar t LEFT JOIN pengguna p ON p.email = t.email WHERE t.kode_bayar = ?", f.get("kode_bayar")));
            case "updatePersetujuanBayar":
                return result(update("UPDATE permintaan_bayar SET keterangan = ?, tanggal_terima = ?, jam_terima = ?, total = ? WHERE kode_bayar = ? AND keterangan = ?",
                        f.get("keterangan_selesai"), f.get("tanggal_terima"), f.get("jam_terima"), Integer.parseInt(f.get("total")), f.get("kode_bayar"), f.get("keterangan_proses")));
            case "updatePermintaanBayar":
                return result(update("UPDATE permintaan_bayar SET nama_perangkat = ?, id_perangkat = ?, keterangan = ? WHERE kode_bayar = ?",
                        f.get("nama_perangkat"), f.get("id_perangkat"), f.get("keterangan"), f.get("kode_bayar")));
            case "hapusPermintaanBayar":
                return Collections.singletonMap("result_hapus", update("DELETE FROM permintaan_bayar WHERE kode_bayar = ? AND keterangan = ?", f.get("kode_bayar"), f.get("keterangan")) > 0 ? "Berhasil" : "Gagal");
            case "tambahKode":
                update("MERGE INTO kode_qr (kode_bayar, nama_perangkat, status_perangkat) KEY (kode_bayar) VALUES (?, ?, 'Aktif')", f.get("kode_bayar"), f.get("nama_perangkat"));
                return Collections.singletonMap("resultTambahKode", "Berhasil");
            case "lihatKode":
                return first(query("SELECT * FROM kode_qr WHERE kode_bayar = ?", f.get("kode_bayar")));
            case "hapusKode":
                return Collections.singletonMap("result_hapus", update("DELETE FROM kode_qr WHERE kode_bayar = ?", f.get("kode_bayar")) > 0 ? "Berhasil" : "Gagal");
            case "lihatTransaksiProses":
            case "lihatTransaksiProsesPerorangan": {
                boolean house = name.endsWith("Perorangan");
                return Collections.singletonMap("resultTransaksiProses", query("SELECT t.*, " + PERSON + " FROM permintaan_bayar t LEFT JOIN pengguna p ON p.email = t.email"
                                + " WHERE t.kode_group = ? AND t.kode_kartu = ? AND " + (house ? "t.kode_rumah" : "t.cara_bayar") + " = ? AND t.keterangan = ? ORDER BY t.tanggal_bayar DESC, t.jam_bayar DESC",
                        group, kartu, house ? f.get("kode_rumah") : f.get("cara_bayar"), f.get("keterangan")));
            }
            case "lihatTransaksiSukses":
            case "lihatTransaksiSuksesPerorangan": {
                boolean house = name.endsWith("Perorangan");
                // An empty date or time filters nothing
                String date = f.get("tanggal_terima"), time = f.get("jam_terima");
                List<Object> params = new ArrayList<>(List.of(group, kartu, f.get("keterangan")));
                if (house) params.add(f.get("kode_rumah"));
                if (!date.isEmpty()) params.add(date);
                if (!time.isEmpty()) params.add(time);
                return Collections.singletonMap("resultTransaksiSukses", query("SELECT t.*, " + PERSON + " FROM permintaan_bayar t LEFT JOIN pengguna p ON p.email = t.email"
                                + " WHERE t.kode_group = ? AND t.kode_kartu = ? AND t.keterangan = ?" + (house ? " AND t.kode_rumah = ?" : "")
                                + (date.isEmpty() ? "" : " AND t.tanggal_terima = ?") + (time.isEmpty() ? "" : " AND t.jam_terima = ?")
                                + " ORDER BY t.tanggal_terima DESC, t.jam_terima DESC", params.toArray()));
            }
            case "lihatJumlahTransaksi":
            case "lihatJumlahTransaksiPerorangan": {
                boolean house = name.endsWith("Perorangan");
                String filter = house ? "kode_rumah" : "cara_bayar";
                String value = house ? f.get("kode_rumah") : f.get("cara_bayar");
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("JumlahTransaksiProses", count("SELECT COUNT(*) FROM permintaan_bayar WHERE kode_group = ? AND kode_kartu = ? AND " + filter + " = ? AND keterangan = ?",
                        group, kartu, value, f.get("keterangan_proses")));
                // Finished ones of the whole group, as lihatTransaksiSukses lists them
                reply.put("JumlahTransaksiSelesai", count("SELECT COUNT(*) FROM permintaan_bayar WHERE kode_group = ? AND kode_kartu = ? AND keterangan = ?" + (house ? " AND kode_rumah = ?" : ""),
                        house ? new Object[]{group, kartu, f.get("keterangan_selesai"), value} : new Object[]{group, kartu, f.get("keterangan_selesai")}));
                return reply;
            }
            case "lihatDataLaporan":
                return Collections.singletonMap("resultLaporan", query("SELECT t.*, " + PERSON + " FROM permintaan_bayar t LEFT JOIN pengguna p ON p.email = t.email"
                        + " WHERE t.kode_group = ? AND t.kode_kartu = ? AND t.total > ? ORDER BY t.tanggal_terima DESC, t.jam_terima DESC", group, kartu, Integer.parseInt(f.get("total"))));
            case "lihatJumlahLaporan":
                return Collections.singletonMap("JumlahLaporan", count("SELECT COUNT(*) FROM permintaan_bayar WHERE kode_group = ? AND kode_kartu = ? AND total > ?", group, kartu, Integer.parseInt(f.get("total"))));
            default:
                throw new IllegalArgumentException("unknown endpoint " + name);
        }
    }

    private static Map<String, Object> result(int rows) {
        return Collections.singletonMap("result", rows > 0 ? "Berhasil" : "Gagal");
    }

    private static Map<String, Object> first(List<Map<String, Object>> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<Map<String, Object>> query(String sql, Object... params) throws SQLException {
        try (PreparedStatement statement = prepare(sql, params); ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData meta = resultSet.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (resultSet.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) row.put(meta.getColumnLabel(i), resultSet.getObject(i));
                rows.add(row);
            }
            return rows;
        }
    }

    private long count(String sql, Object... params) throws SQLException {
        try (PreparedStatement statement = prepare(sql, params); ResultSet resultSet = statement.executeQuery()) {
            resultSet.next();
            return resultSet.getLong(1);
        }
    }

    private int update(String sql, Object... params) throws SQLException {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        }
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = db.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) statement.setObject(i + 1, params[i]);
        return statement;
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String time(String zone) {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(zone));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("year", now.getYear());
        reply.put("month", now.getMonthValue());
        reply.put("day", now.getDayOfMonth());
        reply.put("hour", now.getHour());
        reply.put("minute", now.getMinute());
        reply.put("seconds", now.getSecond());
        reply.put("milliSeconds", now.getNano() / 1_000_000);
        reply.put("dateTime", now.toLocalDateTime().toString());
        reply.put("timeZone", zone);
        return GSON.toJson(reply);
    }

    // A profile photo for the accounts of a run: one grey square
    private static byte[] photoBytes() throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, 0x90A4AE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // The update file: bytes made from its name, so its length is fixed and known to the client
    private static byte[] apkBytes(String path) {
        byte[] seed = path.getBytes(StandardCharsets.UTF_8);
        byte[] apk = new byte[256 * 1024];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (seed[i % seed.length] ^ i);
        return apk;
    }
}
