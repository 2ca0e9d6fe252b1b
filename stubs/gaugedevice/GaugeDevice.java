package gaugedevice;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the gauge device, not the device itself: a plain TCP server on 127.0.0.1 that
 * takes the app's "**##" + message + "##**" frames, checks each message's checksum and answers the
 * commands the app sends with a framed [ID, status, checksum] reply. It keeps what it was sent
 * (EEPROM bytes and flash blocks by address, the last firmware CRC) for a run to read. A run can
 * set the status it gives to a command in {@code replies}, or no reply at all with a negative one.
 */
public class GaugeDevice implements AutoCloseable {
    static final byte[] START = {'*', '*', '#', '#'};
    static final byte[] END = {'#', '#', '*', '*'};

    public final Map<Integer, byte[]> eeprom = new ConcurrentHashMap<>();
    public final Map<Integer, byte[]> flash = new ConcurrentHashMap<>();
    public volatile Integer crc;
    public final Map<Integer, Integer> replies = new ConcurrentHashMap<>();

    private final byte runCode;
    private final ServerSocket server;

    public GaugeDevice(byte runCode) throws IOException {
        this.runCode = runCode;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    Thread t = new Thread(() -> serve(client));
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException closed) {
                // server closed
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] msg = readMessage(in);
                if (msg == null)
                    continue;
                Integer status = replies.containsKey((int) msg[0]) ? replies.get((int) msg[0]) : answer(msg);
                if (status != null && status >= 0)
                    reply(out, msg[0], status);
            }
        } catch (IOException ended) {
            // connection closed by the app
        }
    }

    /** Reads one framed message; null when it is not a known, well-formed command. */
    private static byte[] readMessage(DataInputStream in) throws IOException {
        byte[] window = new byte[4];
        while (!Arrays.equals(window, START)) {
            System.arraycopy(window, 1, window, 0, 3);
            window[3] = (byte) readByte(in);
        }
        int id = readByte(in);
        int length;
        byte[] head = new byte[7];
        head[0] = (byte) id;
        switch (id) {
            case 100: case 12: case 14: case 7:
                length = 2;
                break;
            case 15:
                length = 4;
                break;
            case 4: case 13:
                // [ID][4-byte address][2-byte data length][data][checksum]
                in.readFully(head, 1, 6);
                length = 8 + (((head[5] & 0xFF) << 8) | (head[6] & 0xFF));
                break;
            default:
                return null;
        }
        byte[] msg = new byte[length];
        int have = (id == 4 || id == 13) ? 7 : 1;
        System.arraycopy(head, 0, msg, 0, have);
        in.readFully(msg, have, length - have);
        byte[] end = new byte[4];
        in.readFully(end);
        int sum = 0;
        for (int i = 0; i < length - 1; i++)
            sum += msg[i];
        if (!Arrays.equals(end, END) || (byte) sum != msg[length - 1])
            return null;
        return msg;
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0)
            throw new IOException("closed");
        return b;
    }

    /** The status byte of the reply, by the device's rules. */
    private Integer answer(byte[] msg) {
        switch (msg[0]) {
            case 100: // reboot to bootloader
            case 7:   // jump to user program
                return 1;
            case 12:  // get run code
                return runCode & 0xFF;
            case 14:  // erase EEPROM settings
                eeprom.clear();
                return 1;
            case 13:  // EEPROM write byte array
                eeprom.put(address(msg), Arrays.copyOfRange(msg, 7, msg.length - 1));
                return 1;
            case 4:   // program byte array
                flash.put(address(msg), Arrays.copyOfRange(msg, 7, msg.length - 1));
                return 1;
            case 15:  // erase user app if its CRC differs
                int newCrc = ((msg[1] & 0xFF) << 8) | (msg[2] & 0xFF);
                if (crc != null && crc == newCrc)
                    return 0xFB;
                flash.clear();
                crc = newCrc;
                return 1;
            default:
                return null;
        }
    }

    private static int address(byte[] msg) {
        return ((msg[1] & 0xFF) << 24) | ((msg[2] & 0xFF) << 16) | ((msg[3] & 0xFF) << 8) | (msg[4] & 0xFF);
    }

    private static void reply(OutputStream out, byte id, int status) throws IOException {
        byte[] frame = new byte[11];
        System.arraycopy(START, 0, frame, 0, 4);
        frame[4] = id;
        frame[5] = (byte) status;
        frame[6] = (byte) (id + status);
        System.arraycopy(END, 0, frame, 7, 4);
        out.write(frame);
        out.flush();
    }
}
