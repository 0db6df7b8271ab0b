// Stand-in for the LED-wall processor (VX / MCTRL models): a TCP server speaking the binary frame
// protocol. It keeps written bytes by device address and register, answers reads from them (zeros
// where nothing was written) and records every frame it receives.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

public final class ProcessorStandIn implements AutoCloseable {
    private final ServerSocket server;
    private final Thread thread;
    private final Map<String, Byte> memory = new HashMap<>();
    public final List<String> frames = Collections.synchronizedList(new ArrayList<>());

    /**
     * registers: one write a line, "header register data" in hex as the frames carry them, e.g.
     * "0001000000 00000000 0101" gives card P1 #000 the model bytes 01 01; "#" starts a comment.
     */
    public ProcessorStandIn(int port, String registers) throws IOException {
        for (String line : registers.split("\n")) {
            String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
            if (parts.length == 3) {
                store(hex(parts[0]), hex(parts[1]), hex(parts[2]));
            }
        }
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        thread = new Thread(this::serve, "processor-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private static byte[] hex(String text) {
        return HexFormat.of().parseHex(text);
    }

    private static String key(byte[] header, long address) {
        return HexFormat.of().formatHex(header) + "@" + address;
    }

    /** The 4 register bytes as a little-endian address; byte i of the data lands at address + i. */
    private static long address(byte[] register) {
        return (register[0] & 0xFFL) | (register[1] & 0xFFL) << 8 | (register[2] & 0xFFL) << 16 | (register[3] & 0xFFL) << 24;
    }

    private synchronized void store(byte[] header, byte[] register, byte[] data) {
        long start = address(register);
        for (int i = 0; i < data.length; i++) {
            memory.put(key(header, start + i), data[i]);
        }
    }

    private synchronized byte[] load(byte[] header, byte[] register, int length) {
        long start = address(register);
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = memory.getOrDefault(key(header, start + i), (byte) 0);
        }
        return data;
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                InputStream input = socket.getInputStream();
                OutputStream output = socket.getOutputStream();
                byte[] head;
                while ((head = input.readNBytes(18)).length == 18) {
                    int length = (head[16] & 0xFF) | (head[17] & 0xFF) << 8;
                    boolean write = head[10] == 1;
                    byte[] rest = input.readNBytes((write ? length : 0) + 2);
                    byte[] frame = new byte[18 + rest.length];
                    System.arraycopy(head, 0, frame, 0, 18);
                    System.arraycopy(rest, 0, frame, 18, rest.length);
                    frames.add(HexFormat.ofDelimiter(" ").withUpperCase().formatHex(frame));
                    byte[] header = java.util.Arrays.copyOfRange(head, 5, 10);
                    byte[] register = java.util.Arrays.copyOfRange(head, 12, 16);
                    byte[] data;
                    if (write) {
                        store(header, register, java.util.Arrays.copyOfRange(rest, 0, length));
                        data = new byte[0];
                    } else {
                        data = load(header, register, length);
                    }
                    output.write(reply(head, data));
                    output.flush();
                }
            } catch (IOException ignored) {
                // a client that hung up early; the next one is served
            }
        }
    }

    /** Reply frame: AA 55, status 0, the request's sequence byte, its address bytes, the data and a checksum. */
    private static byte[] reply(byte[] request, byte[] data) {
        byte[] frame = new byte[20 + data.length];
        frame[0] = (byte) 0xAA;
        frame[1] = 0x55;
        System.arraycopy(request, 3, frame, 3, 13);
        frame[16] = (byte) data.length;
        frame[17] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, frame, 18, data.length);
        int sum = 0x5555;
        for (int i = 2; i < 18 + data.length; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[18 + data.length] = (byte) sum;
        frame[19 + data.length] = (byte) (sum >> 8);
        return frame;
    }

    @Override
    public void close() throws Exception {
        server.close();
        // the port is free once the serving thread has left accept()
        thread.join();
    }
}
