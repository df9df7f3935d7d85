// Stand-in for the payment switch that the app reaches over TCP (SocketClass/TCPClient); the real
// one can't be had here. It follows shared/PROTOCOL.md, packs, parses and encrypts with the app's own
// IsoClass code, reads its outlets, products and bills from stubs/switch.txt and keeps the payments
// it takes in memory. It listens on 127.0.0.1 only.
package stubs;

import com.melsato.client.clientpaymentpoint.IsoClass.BitType;
import com.melsato.client.clientpaymentpoint.IsoClass.BitTypeRespon;
import com.melsato.client.clientpaymentpoint.IsoClass.EnkripsiIso;
import com.melsato.client.clientpaymentpoint.IsoClass.ISO8583;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class SwitchStub {
    private final ServerSocket server;
    private final SecureRandom random = new SecureRandom();
    private final EnkripsiIso enkripsi = new EnkripsiIso();
    private final Map<String, String[]> outlets = new LinkedHashMap<>(); // LOKETID -> OUTLET record
    private final Map<String, String[]> menus = new LinkedHashMap<>();   // MENUID -> MENU record
    private final Map<String, String[]> bills = new HashMap<>();         // MENUID|IDPEL -> BILL record
    private final Set<String> tokenMenus = new HashSet<>();              // MENUIDs that issue a token
    private final List<Payment> payments = new ArrayList<>();

    private static class Payment {
        String[] outlet, menu;
        String idpel, receipt;
        long amount;
        Date time;
    }

    public SwitchStub(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] r = line.split("\\|", -1);
            if (r[0].equals("OUTLET")) outlets.put(r[1], r);
            if (r[0].equals("MENU")) menus.put(r[1], r);
            if (r[0].equals("BILL")) bills.put(r[1] + "|" + r[2], r);
            if (r[0].equals("TOKEN")) tokenMenus.add(r[1]);
        }
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread connection = new Thread(() -> serve(socket));
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String key = newKey();
            String layout = key.substring(0, 2) + "Xq" + key.substring(2, 4) + "Zw" + key.substring(4) + '\u0099';
            send(out, '\u0099' + enkripsi.EncryptMessage(enkripsi.encryptPassword(layout), "KEY_PLACEHOLDER"));
            List<String> parts = new ArrayList<>();
            StringBuilder message = new StringBuilder();
            for (int c; (c = in.read()) != -1; ) {
                if (c != 0xFF) {
                    message.append((char) c);
                    continue;
                }
                if (in.read() == '\r') in.read(); // the line break that println adds
                BitTypeRespon request = new ISO8583().parsingMessage(enkripsi.DecryptMessage(message.toString(), key));
                message.setLength(0);
                if (request.IsOpen[102]) {
                    send(out, enkripsi.EncryptMessage(parts.get(Integer.parseInt(request.Data[102].substring(4, 6))), key));
                } else {
                    parts = answer(request);
                    send(out, enkripsi.EncryptMessage(parts.get(0), key));
                }
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    private static void send(OutputStream out, String message) throws IOException {
        out.write((message + '\u00ff').getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /** A key whose cipher start value, as EncryptMessage works it out, is in 1..250 and not 105. */
    private String newKey() {
        while (true) {
            String key = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
            int k = enkripsi.EncryptMessage("\u0000", key).charAt(0);
            if (key.length() >= 6 && k > 0 && k <= 250 && k != 105) return key;
        }
    }

    /** The reply to one request: one packed message, or several LOOP parts when 61 or 62 is long. */
    private synchronized List<String> answer(BitTypeRespon q) {
        BitType r = new BitType();
        r.resetBitType_1987();
        for (int f : new int[]{3, 4, 7, 18, 41, 42, 48, 70, 103}) {
            r.IsOpen[f] = q.IsOpen[f];
            r.Data[f] = q.Data[f];
        }
        String mti = String.format("%04d", Integer.parseInt(q.Data[0].substring(0, 4)) + 10);
        Reply reply = new Reply();
        String[] outlet = outlets.get(q.Data[41].trim());
        String[] menu = menus.get(q.Data[103]);
        String given = q.Data[42].trim();
        if (outlet == null) {
            reply.refuse("14", "ID LOKET " + q.Data[41].trim() + " TIDAK TERDAFTAR");
        } else if (!given.equals(outlet[2]) && !given.equals(enkripsi.encryptPassword(outlet[2]))) {
            reply.refuse("55", "PASSWORD SALAH");
        } else if (mti.equals("0810") && q.Data[70].equals("001")) {
            reply.f61 = outlet[3] + "|" + outlet[4] + "|" + outlet[5] + "|" + outlet[6];
            StringBuilder catalogue = new StringBuilder();
            for (String[] m : menus.values()) catalogue.append('#').append(String.join("|", m).substring("MENU|".length()));
            reply.f62 = catalogue.toString();
        } else if (mti.equals("0810") && q.Data[70].equals("201")) {
            outlet[2] = enkripsi.decryptPassword(q.Data[48].substring(20).trim());
            reply.f61 = "PASSWORD BERHASIL DIUBAH";
        } else if (mti.equals("0510")) {
            reply.f61 = report(outlet, q.Data[48]);
        } else if (menu == null) {
            reply.refuse("12", "PRODUK TIDAK DIKENAL");
        } else {
            int length = Integer.parseInt(menu[7]);
            String idpel = q.Data[48].substring(20, 20 + length).trim();
            String[] bill = bills.get(menu[1] + "|" + idpel);
            boolean postpaid = menu[3].equals("0");
            if (postpaid && bill == null) {
                reply.refuse("14", "IDPEL " + idpel + " TIDAK DITEMUKAN");
            } else if (mti.equals("0230")) {
                advice(reply, r, menu, idpel);
            } else if (q.Data[3].equals("380001")) {
                for (Payment p : payments) {
                    if (p.menu == menu && p.idpel.equals(idpel)) reply.f62 += p.receipt;
                }
                if (reply.f62.isEmpty()) reply.refuse("63", "BELUM ADA TRANSAKSI UNTUK IDPEL " + idpel);
            } else if (q.Data[3].equals("380000")) {
                inquiry(reply, r, menu, idpel, bill, q.Data[48].substring(20 + length).trim());
            } else {
                pay(reply, outlet, menu, idpel, bill, Long.parseLong(q.Data[4]));
            }
        }
        r.Data[39] = reply.code;
        r.IsOpen[39] = true;
        List<String> parts = new ArrayList<>();
        int count = Math.max(1, Math.max(chunks(reply.f61), chunks(reply.f62)));
        for (int i = 0; i < count; i++) {
            setChunk(r, 61, reply.f61, i);
            setChunk(r, 62, reply.f62, i);
            r.IsOpen[102] = i < count - 1;
            r.Data[102] = String.format("LOOP%02d", i);
            parts.add(pack(mti, r));
        }
        return parts;
    }

    private static class Reply {
        String code = "00", f61 = "", f62 = "";

        void refuse(String code, String reason) {
            this.code = code;
            f61 = reason;
            f62 = "";
        }
    }

    private void inquiry(Reply reply, BitType r, String[] menu, String idpel, String[] bill, String denomination) {
        if (bill != null) {
            r.Data[4] = amount(Long.parseLong(bill[5]));
            reply.f61 = "PRODUK : " + menu[2] + "|IDPEL : " + idpel + "|NAMA : " + bill[3] + "|PERIODE : " + bill[4]
                    + "|TAGIHAN : " + rupiah(Long.parseLong(bill[5]));
            return;
        }
        // A prepaid inquiry names its denomination only for process code 2
        reply.f61 = "PRODUK : " + menu[2] + "|NOMOR : " + idpel;
        for (int i = 0; i < Integer.parseInt(menu[12]); i++) {
            if (menu[13 + 2 * i].equals(denomination)) {
                r.Data[4] = amount(Long.parseLong(menu[14 + 2 * i]));
                reply.f61 += "|NOMINAL : " + denomination + "|HARGA : " + rupiah(Long.parseLong(menu[14 + 2 * i]));
            }
        }
    }

    private void pay(Reply reply, String[] outlet, String[] menu, String idpel, String[] bill, long amount) {
        long saldo = Long.parseLong(outlet[6]);
        if (saldo < amount) {
            reply.refuse("51", "SALDO TIDAK MENCUKUPI, SALDO " + rupiah(saldo));
            return;
        }
        outlet[6] = String.valueOf(saldo - amount);
        Payment p = new Payment();
        p.outlet = outlet;
        p.menu = menu;
        p.idpel = idpel;
        p.amount = amount;
        p.time = new Date();
        p.receipt = "#STRUK " + menu[2] + "|TANGGAL : " + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(p.time)
                + "|REF : " + String.format("%08d", payments.size() + 1) + "|IDPEL : " + idpel
                + (tokenMenus.contains(menu[1]) ? "|NO METER " + idpel + " STROOM/TOKEN : " + newToken() : "")
                + (bill == null ? "" : "|NAMA : " + bill[3] + "|PERIODE : " + bill[4])
                + "|JUMLAH : " + rupiah(amount);
        payments.add(p);
        reply.f62 = p.receipt;
        reply.f61 = "TRANSAKSI BERHASIL|SISA SALDO : " + rupiah(saldo - amount);
    }

    /** A new prepaid electricity token: 20 random digits in groups of four. */
    private String newToken() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 20; i++) token.append(i > 0 && i % 4 == 0 ? " " : "").append(random.nextInt(10));
        return token.toString();
    }

    private void advice(Reply reply, BitType r, String[] menu, String idpel) {
        for (int i = payments.size() - 1; i >= 0; i--) {
            Payment p = payments.get(i);
            if (p.menu == menu && p.idpel.equals(idpel)) {
                r.Data[4] = amount(p.amount);
                reply.f62 = p.receipt;
                reply.f61 = "TRANSAKSI SUDAH BERHASIL";
                return;
            }
        }
        reply.refuse("63", "TIDAK ADA TRANSAKSI UNTUK IDPEL " + idpel);
    }

    /**
     * Field 48 of an 0500: "0", phone ID (19), start and end date (yyyyMMdd), report type (1 rekap,
     * 2 daftar, 3 rekonsiliasi), group (1 this outlet, 2 every outlet of its merchant), "1".
     */
    private String report(String[] outlet, String f48) {
        String from = f48.substring(20, 28), to = f48.substring(28, 36);
        char type = f48.charAt(36);
        boolean merchant = f48.charAt(37) == '2';
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd"), time = new SimpleDateFormat("dd-MM HH:mm");
        Predicate<String[]> inGroup = o -> o == outlet || merchant && o[4].equals(outlet[4]);
        long saldo = 0;
        for (String[] o : outlets.values()) {
            if (inGroup.test(o)) saldo += Long.parseLong(o[6]);
        }
        List<Payment> rows = new ArrayList<>();
        for (Payment p : payments) {
            if (!inGroup.test(p.outlet)) continue;
            String d = day.format(p.time);
            if (d.compareTo(from) >= 0) saldo += p.amount; // undo what it took since the start
            if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) rows.add(p);
        }
        String[] titles = {"REKAP", "DAFTAR", "REKONSILIASI"};
        StringBuilder text = new StringBuilder("LAPORAN " + titles[type - '1'] + " TRANSAKSI|TANGGAL : " + from + " S/D " + to
                + (merchant ? "|PENGELOLA : " + outlet[4] : "|LOKET : " + outlet[3]));
        long total = 0;
        if (type == '3') text.append("|SALDO AWAL : ").append(rupiah(saldo));
        Map<String, long[]> perProduct = new LinkedHashMap<>();
        for (Payment p : rows) {
            total += p.amount;
            long[] sum = perProduct.computeIfAbsent(p.menu[2], k -> new long[2]);
            sum[0]++;
            sum[1] += p.amount;
            if (type == '2') {
                text.append(String.format("|%s %s %s %s %s", time.format(p.time), p.outlet[1], p.menu[2], p.idpel, rupiah(p.amount)));
            } else if (type == '3') {
                saldo -= p.amount;
                text.append(String.format("|%s %s %s -%s SALDO %s", time.format(p.time), p.menu[2], p.idpel, rupiah(p.amount), rupiah(saldo)));
            }
        }
        if (type == '1') {
            for (Map.Entry<String, long[]> e : perProduct.entrySet()) {
                text.append(String.format("|%s LBR %d RPTAG %s", e.getKey(), e.getValue()[0], rupiah(e.getValue()[1])));
            }
        }
        return text.append("|TOTAL ").append(rows.size()).append(" TRANSAKSI ").append(rupiah(total)).toString();
    }

    private static int chunks(String text) {
        return (text.length() + 998) / 999;
    }

    private static void setChunk(BitType r, int field, String text, int i) {
        r.IsOpen[field] = !text.isEmpty();
        r.Data[field] = text.substring(Math.min(text.length(), i * 999), Math.min(text.length(), i * 999 + 999));
    }

    private static String pack(String mti, BitType r) {
        List<String> open = new ArrayList<>();
        open.add("1");
        for (int f = 2; f <= 128; f++) {
            if (r.IsOpen[f]) open.add(String.valueOf(f));
        }
        ISO8583 iso = new ISO8583();
        String bitmap = iso.getBitmap(128, open.toArray(new String[0]));
        r.Data[0] = mti + bitmap.substring(0, 16);
        r.Data[1] = bitmap.substring(16, 32);
        r.IsOpen[0] = r.IsOpen[1] = true;
        return iso.packageMessage(r);
    }

    private static String amount(long value) {
        return String.format("%012d", value);
    }

    private static String rupiah(long value) {
        return "Rp " + String.format("%,d", value).replace(',', '.');
    }
}
