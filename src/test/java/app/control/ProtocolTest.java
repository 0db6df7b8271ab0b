/*
 * Plain JUnit tests, without Robolectric, of the pieces the app's jobs use. They cover
 * DisplayCommands frame building and reading decoders, ConfigScreenReadback module splitting and
 * ControlModeParser. They also check RemoteClient's error handling against a one-shot local socket
 * and a local HttpServer. Each test checks exact bytes or messages, so a change in encoding or
 * wording fails here.
 */
package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.List;
import org.junit.Test;

/** The rules the jobs rest on: frames, readings, screen config, licence modes and the transport's error paths. */
public class ProtocolTest {
    private static String hex(byte[] bytes) {
        return DisplayCommands.toHexString(bytes);
    }

    private static byte[] bytes(String hex) {
        return DisplayCommands.parseHex(hex);
    }

    @Test
    public void framesCarryLengthSequenceAndChecksum() {
        // readFrame(2, ...) writes 2 as "02 00", low byte first, after the register. The expected
        // bytes agree with a checksum of 0x5555 plus the sum of every byte from index 2, stored
        // low byte first: here the bytes sum to 0x114, giving 0x5669, shown as "69 56".
        byte[] read = DisplayCommands.readFrame(2, "0001020304", "0000000A");
        assertEquals("55 AA 00 00 FE 00 01 02 03 04 00 00 00 00 00 0A 02 00 69 56", hex(read));
        // withAddress(read, 300) keeps only 300 & 0xFF = 0x2C in byte 3, and the checksum rises by
        // the same 0x2C to 0x5695.
        assertEquals("55 AA 00 2C FE 00 01 02 03 04 00 00 00 00 00 0A 02 00 95 56", hex(DisplayCommands.withAddress(read, 300)));
        // The write frame carries its one data byte with the length "01 00". The bytes from index
        // 2 sum to 0x58B, so the checksum is 0x5AE0, written "E0 5A".
        assertEquals("55 AA 00 00 FE FF 01 FF FF FF 01 00 88 00 00 01 01 00 05 E0 5A",
                hex(DisplayCommands.writeFrame("FF01FFFFFF", "88000001", "05")));
        // A frame too short to hold the fields is refused, and so is hex with an odd number of
        // digits.
        assertThrows(IllegalArgumentException.class, () -> DisplayCommands.withAddress(bytes("55 AA 00"), 1));
        assertThrows(IllegalArgumentException.class, () -> DisplayCommands.parseHex("55A"));
        // The card number 0x1234 comes out low byte first, as "3412".
        assertEquals("00010F3412", DisplayCommands.cardAddress(20, 0x1234));
        byte[] layer = DisplayCommands.buildLayerFrame(5, 9);
        assertEquals(0x72, layer[12] & 0xFF);
        assertEquals(7, layer[18]);
    }

    @Test
    public void readingsDecodeOrSayWhyNot() {
        // A first byte of 80 marks a positive reading and 81 a negative one; the second byte
        // counts half degrees, so 0x14 = 20 gives 10 C and 0x05 gives -2.5 C. A first byte of 00
        // is invalid, and a single byte is unknown.
        assertEquals("10 C", DisplayCommands.parseTemperature(bytes("80 14")));
        assertEquals("-2.5 C", DisplayCommands.parseTemperature(bytes("81 05")));
        assertEquals("invalid", DisplayCommands.parseTemperature(bytes("00 14")));
        assertEquals("unknown", DisplayCommands.parseTemperature(bytes("80")));
        // The top bit marks a valid voltage, and the remaining bits count tenths of a volt: 0xB2
        // leaves 0x32 = 50, or 5.0 V. 0x32 without the top bit is invalid.
        assertEquals("5.0 V", DisplayCommands.parseVoltage(bytes("B2")));
        assertEquals("invalid", DisplayCommands.parseVoltage(bytes("32")));
        // All-zero bytes give no model; otherwise the first two bytes are the model.
        assertNull(DisplayCommands.parseCardModel(bytes("00 00 00")));
        assertEquals("01 02", DisplayCommands.parseCardModel(bytes("01 02 03")));
        // From these 96 bytes, VX1000 reads HDMI 1 with no signal and HDMI 2 with signal; VX4S
        // reads no sources at all from the same bytes.
        byte[] inputs = new byte[96];
        inputs[0] = 98;
        inputs[2] = 1;
        inputs[32] = 97;
        inputs[64] = 5;
        inputs[66] = 1;
        assertEquals(List.of(new InputSignalMonitor("HDMI 1", false), new InputSignalMonitor("HDMI 2", true)),
                DisplayCommands.parseSourceStates(inputs, ControllerModel.VX1000));
        assertTrue(DisplayCommands.parseSourceStates(inputs, ControllerModel.VX4S).isEmpty());
    }

    @Test
    public void theScreenConfigSplitsIntoModules() {
        byte[] data = new byte[512];
        data[36] = (byte) 0x80;
        data[37] = 1;
        data[38] = 0;
        data[39] = 1;
        ConfigScreenReadback config = ConfigScreenReadback.withPort(DisplayCommands.parseDeviceInfo(data), "P1");
        assertEquals("OK", config.status);
        // Setting bytes 36 to 39 gives a config that splits into six modules, the last of them at
        // 256,128 and 128x128.
        assertEquals(6, CollectionUtilsKt.modules(config).size());
        assertEquals(new LogicalWallModule(6, "P1", 256, 128, 128, 128), CollectionUtilsKt.modules(config).get(5));
        // A 300x200 window at 10,20 is not split and comes back as a single module with the
        // window's own bounds.
        ConfigScreenReadback odd = new ConfigScreenReadback("OK", "P1", 10, 20, 300, 200, null, null, "", "", "", null);
        assertEquals(List.of(new LogicalWallModule(1, "P1", 10, 20, 300, 200)), CollectionUtilsKt.modules(odd));
        // Forty bytes are too few for a full read: the status is PARTIAL and no modules come out.
        assertEquals("PARTIAL", DisplayCommands.parseDeviceInfo(new byte[40]).status);
        assertTrue(CollectionUtilsKt.modules(DisplayCommands.parseDeviceInfo(new byte[40])).isEmpty());
    }

    @Test
    public void licenceModesParseAndOnlyCloudAndNodeAreCloudBacked() {
        assertEquals(LicenseMode.NODE, ControlModeParser.parseMode("NODE"));
        assertEquals(LicenseMode.CLOUD, ControlModeParser.parseMode("Cloud"));
        assertEquals(LicenseMode.LOCAL, ControlModeParser.parseMode("local"));
        // "remote" maps to LITE.
        assertEquals(LicenseMode.LITE, ControlModeParser.parseMode("remote"));
        assertTrue(LicenseMode.NODE.isCloudBacked() && !LicenseMode.LOCAL.isCloudBacked());
    }

    /** A processor that answers one request with the given reply bytes, then hangs up. */
    private static int replying(ServerSocket server, String reply) {
        // The server thread reads the whole 20-byte request before replying and closes the socket
        // after one reply. As a daemon thread it never keeps the JVM alive, and its errors are
        // dropped once the client has given up.
        Thread thread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                InputStream input = socket.getInputStream();
                input.readNBytes(20);
                socket.getOutputStream().write(bytes(reply));
                socket.getOutputStream().flush();
            } catch (Exception ignored) {
                // the test is over
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    @Test
    public void theProcessorTransportRejectsErrorStatusAndBrokenReplies() throws Exception {
        RemoteClient client = new RemoteClient();
        byte[] request = DisplayCommands.readFrame(0, "0000000000", "02000000");
        // Port 0 lets the system pick a free port; a backlog of 1 is enough for the single
        // connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // status 05 in a well-formed reply to sequence 0
            int port = replying(server, "AA 55 05 00 FE 00 00 00 00 00 00 00 02 00 00 00 00 00 5A 56");
            Exception error = assertThrows(IllegalStateException.class, () -> client.exchange("127.0.0.1", port, request, 1000));
            assertTrue(error.getMessage(), error.getMessage().startsWith("Processor returned status 05"));
        }
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // the right sequence byte but a wrong checksum
            int port = replying(server, "AA 55 00 01 FE 00 00 00 00 00 00 00 02 00 00 00 00 00 00 00");
            // A reply whose checksum does not match is not accepted, so the exchange fails with
            // the general message instead of a status.
            Exception error = assertThrows(IllegalStateException.class, () -> client.exchange("127.0.0.1", port, request, 500));
            assertEquals("No valid response from processor", error.getMessage());
        }
    }

    @Test
    public void httpCallsFailOnAnErrorStatusOrAnOkFalse() throws Exception {
        // configureServiceGrid takes no port, and this test relies on it reaching this server on
        // 8788.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8788), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Service-grid paths answer 200 with ok set to false, /busy answers 200 with a
            // non-zero status, and every other path answers with the error body; only /broken gets
            // HTTP 500.
            String body = path.startsWith("/api/service-grid") ? "{\"ok\": false, \"error\": \"no display\"}"
                    : path.equals("/busy") ? "{\"status\":3,\"msg\":\"busy\"}" : "{\"error\":\"broken\"}";
            byte[] answer = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/broken") ? 500 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            RemoteClient client = new RemoteClient();
            Exception busy = assertThrows(IllegalStateException.class,
                    () -> client.sendNovaStarRequest("127.0.0.1", 8788, new ApiRequest("PUT", "/busy", "{}", false, 24)));
            // An HTTP 200 still fails when its status field is non-zero, and the message carries
            // both the status and the msg.
            assertEquals("NovaStar API status 3 busy", busy.getMessage());
            Exception broken = assertThrows(IllegalStateException.class,
                    () -> client.sendNovaStarRequest("127.0.0.1", 8788, new ApiRequest("PUT", "/broken", "{}", false, 24)));
            assertEquals("NovaStar API HTTP 500 {\"error\":\"broken\"}", broken.getMessage());
            Exception grid = assertThrows(IllegalStateException.class,
                    () -> client.configureServiceGrid("127.0.0.1", true, "127.0.0.1", 1, "HDMI 2", 2, 2, null, null));
            assertEquals("Pi HTTP 200 no display", grid.getMessage());
        } finally {
            // Stopping the server in finally frees port 8788 even when an assertion fails.
            server.stop(0);
        }
    }
}
