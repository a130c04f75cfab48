// Stand-in for an NTRIP caster (the CORS service) on 127.0.0.1; see the class comment.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an NTRIP caster (NTRIP 1.0 over plain TCP on 127.0.0.1), the CORS service the app's
 * NtripConnect talks to. Users and mount points come from stubs/server/data/ntrip.json.
 * "GET /" answers the source table; "GET /mount" checks Basic authentication against the user list,
 * answers "ICY 200 OK" and streams the mount point's base station as an RTCM 3 message 1005 frame
 * every second, and records every GGA sentence the client sends back.
 */
public final class NtripCaster {
    private final ServerSocket socket;
    private final Map<String, String> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> mounts = new LinkedHashMap<>();
    private final List<String> gga = Collections.synchronizedList(new ArrayList<>());
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());

    private NtripCaster(int port, JsonObject data) throws IOException {
        for (JsonElement e : data.getAsJsonArray("users")) {
            users.put(StubServer.str(e.getAsJsonObject(), "user"), StubServer.str(e.getAsJsonObject(), "password"));
        }
        for (JsonElement e : data.getAsJsonArray("mountpoints")) {
            mounts.put(StubServer.str(e.getAsJsonObject(), "mountpoint"), e.getAsJsonObject());
        }
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "ntrip-caster");
        accept.setDaemon(true);
        accept.start();
    }

    public static NtripCaster start(int port) throws IOException {
        return new NtripCaster(port, StubServer.loadJson("ntrip.json"));
    }

    public int port() { return socket.getLocalPort(); }

    /** The GGA sentences received from clients, in order. */
    public List<String> ggaLines() {
        synchronized (gga) { return new ArrayList<>(gga); }
    }

    public void stop() throws IOException {
        socket.close();
        synchronized (clients) { for (Socket c : clients) c.close(); }
    }

    public static void main(String[] args) throws IOException {
        NtripCaster caster = start(args.length > 0 ? Integer.parseInt(args[0]) : 2101);
        System.out.println("NTRIP caster stand-in on 127.0.0.1:" + caster.port());
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                clients.add(client);
                Thread t = new Thread(() -> serve(client), "ntrip-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            String request = readLine(in);
            String auth = "";
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                if (line.regionMatches(true, 0, "Authorization: Basic ", 0, 21)) auth = line.substring(21).trim();
            }
            String[] parts = request == null ? new String[0] : request.split(" ");
            if (parts.length < 2 || !parts[0].equals("GET")) {
                write(out, "HTTP/1.0 400 Bad Request\r\n\r\n");
            } else if (parts[1].equals("/")) {
                write(out, sourceTable());
            } else if (!mounts.containsKey(parts[1].substring(1))) {
                write(out, "HTTP/1.0 404 Not Found\r\n\r\n\"ERROR - Mount Point Invalid\"\r\n");
            } else if (!authorized(auth)) {
                write(out, "HTTP/1.0 401 Unauthorized\r\n\r\n\"ERROR - Bad Password\"\r\n");
            } else {
                write(out, "ICY 200 OK\r\n\r\n");
                stream(c, in, out, mounts.get(parts[1].substring(1)));
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** Sends the corrections every second while reading the client's GGA lines. */
    private void stream(Socket c, InputStream in, OutputStream out, JsonObject mount) throws IOException {
        // The frame is built once and resent unchanged every second, so clients only ever get
        // station position message 1005; a real caster passes on whatever its base station
        // streams, as it arrives.
        byte[] frame = correction(mount);
        Thread sender = new Thread(() -> {
            try {
                while (!c.isClosed()) {
                    out.write(frame);
                    out.flush();
                    Thread.sleep(1000);
                }
            } catch (IOException | InterruptedException ignored) {
                // closed
            }
        }, "ntrip-stream");
        sender.setDaemon(true);
        sender.start();
        // GGA sentences are only stored for ggaLines and never change what is sent, whereas a
        // network caster that serves virtual reference stations builds its corrections from the
        // position in the client's GGA.
        for (String line = readLine(in); line != null; line = readLine(in)) {
            if (line.startsWith("$") && line.contains("GGA")) gga.add(line);
        }
    }

    private boolean authorized(String basic) {
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(basic), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int colon = pair.indexOf(':');
        return colon > 0 && pair.substring(colon + 1).equals(users.get(pair.substring(0, colon)));
    }

    private String sourceTable() {
        StringBuilder body = new StringBuilder();
        for (JsonObject m : mounts.values()) {
            // Apart from mount point, identifier, format, lat and lon, every field of each STR
            // line is a fixed value here, the same for all mount points, while a real caster fills
            // them per stream.
            body.append("STR;").append(StubServer.str(m, "mountpoint")).append(';').append(StubServer.str(m, "identifier"))
                    .append(';').append(StubServer.str(m, "format")).append(";1005(1);2;GPS+BDS;CORS;CHN;")
                    .append(StubServer.str(m, "lat")).append(';').append(StubServer.str(m, "lon"))
                    .append(";1;0;stand-in;none;B;N;9600;\r\n");
        }
        body.append("ENDSOURCETABLE\r\n");
        return "SOURCETABLE 200 OK\r\nServer: NTRIP caster stand-in\r\nContent-Type: text/plain\r\nContent-Length: "
                + body.length() + "\r\n\r\n" + body;
    }

    /** The mount point's base station as an RTCM 3 frame: message 1005 (station ARP, ECEF) with CRC-24Q. */
    public byte[] correction(String mountpoint) {
        return correction(mounts.get(mountpoint));
    }

    private static byte[] correction(JsonObject m) {
        double lat = Math.toRadians(m.get("lat").getAsDouble()), lon = Math.toRadians(m.get("lon").getAsDouble());
        double h = m.get("height").getAsDouble();
        double a = 6378137.0, f = 1 / 298.257223563, e2 = f * (2 - f);
        double n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        double x = (n + h) * Math.cos(lat) * Math.cos(lon);
        double y = (n + h) * Math.cos(lat) * Math.sin(lon);
        double z = (n * (1 - e2) + h) * Math.sin(lat);
        Bits b = new Bits();
        b.put(1005, 12).put(m.get("station").getAsInt(), 12).put(0, 6).put(0b1001, 4)   // GPS, reference station
                .put(Math.round(x * 10000), 38).put(0, 2).put(Math.round(y * 10000), 38).put(0, 2)
                .put(Math.round(z * 10000), 38);
        byte[] payload = b.bytes();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xD3);
        frame.write(payload.length >> 8 & 0x03);
        frame.write(payload.length & 0xFF);
        frame.write(payload, 0, payload.length);
        int crc = crc24q(frame.toByteArray());
        frame.write(crc >> 16 & 0xFF);
        frame.write(crc >> 8 & 0xFF);
        frame.write(crc & 0xFF);
        return frame.toByteArray();
    }

    private static int crc24q(byte[] data) {
        int crc = 0;
        for (byte d : data) {
            crc ^= (d & 0xFF) << 16;
            for (int i = 0; i < 8; i++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) crc ^= 0x1864CFB;
            }
        }
        return crc & 0xFFFFFF;
    }

    /** Big-endian bit packing of RTCM fields (two's complement for negative values). */
    private static final class Bits {
        private final StringBuilder bits = new StringBuilder();

        Bits put(long value, int width) {
            for (int i = width - 1; i >= 0; i--) bits.append((value >> i & 1) == 1 ? '1' : '0');
            return this;
        }

        byte[] bytes() {
            while (bits.length() % 8 != 0) bits.append('0');
            byte[] out = new byte[bits.length() / 8];
            for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
            return out;
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** One CRLF-terminated line (without its CRLF), or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') break;
            if (b != '\r') line.write(b);
        }
        return b == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }
}
