/*
 * Stand-in cameras, written for this project: a Canon EOS body reached over PTP/IP (CIPA DC-X005)
 * on 127.0.0.1, serving the photos of a folder. It takes a command channel (Init Command Request,
 * answered by Init Command Ack: connection number, GUID, its name, protocol version) and an event
 * channel (Init Event Request, answered by Init Event Ack) on one port; then, on the command
 * channel, Operation Request packets (u32 data phase, u16 operation, u32 transaction id,
 * parameters), with Start Data / Data / End Data packets where the host sends data, are answered
 * by Start Data (transaction id, u64 total length), Data and End Data packets where the camera has
 * data, and an Operation Response packet (u16 code, u32 transaction id, parameters). Packets are
 * little-endian: u32 length (header included), u32 type, payload. Closing the command channel ends
 * the session. Over PTP/IP the body's GetEvent (0x9116) only says that the card changed (0xC185).
 *
 * Run on its own: java standin.camera.PtpIpCamera, with -Dgodson.camera.dir=<folder> (sample photos
 * are made there when it holds none; a temporary folder without it) and -Dgodson.ptpip.port=<port>
 * (default 15740).
 */
package standin.camera;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class PtpIpCamera implements Closeable {
    public static final String PORT_PROPERTY = "godson.ptpip.port";
    public static final String DIR_PROPERTY = "godson.camera.dir";
    private static final int DATA_CHUNK = 32 * 1024;

    public final CameraFolder folder;
    private final PtpResponder responder;
    private final ServerSocket server;
    private volatile boolean closed;

    /** Serves dir on 127.0.0.1:port (0 takes a free port). */
    public PtpIpCamera(File dir, int port) throws IOException {
        folder = new CameraFolder(dir, Vendor.CANON);
        responder = new PtpResponder(Vendor.CANON, folder, true);
        server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "ptpip-camera-" + port());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        closed = true;
        server.close();
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket socket = server.accept();
                Thread channel = new Thread(() -> serve(socket), "ptpip-channel");
                channel.setDaemon(true);
                channel.start();
            } catch (IOException e) {
                if (!closed) e.printStackTrace();
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setTcpNoDelay(true);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            ByteBuffer first = readPacket(in);
            int type = first.getInt(4);
            if (type == 1) {
                responder.closeSession();
                String name = Vendor.CANON.model;
                ByteBuffer ack = packet(2, 4 + 16 + (name.length() + 1) * 2 + 4).putInt(1);
                ack.put(new byte[]{0x53, 0x74, 0x61, 0x6E, 0x64, 0x2D, 0x69, 0x6E, 0x43, 0x61, 0x6D, 0x65, 0x72, 0x61, 0x00, 0x01});
                for (char c : name.toCharArray()) ack.putChar(c);
                ack.putChar((char) 0).putInt(0x00010000);
                out.write(ack.array());
                commands(in, out);
            } else if (type == 3) {
                out.write(packet(4, 0).array());
                // Nothing to tell here: the host asks for events with GetEvent. Held open until the host closes it.
                while (in.read() >= 0) {
                    // discard
                }
            } else {
                out.write(packet(5, 4).putInt(1).array());
            }
        } catch (EOFException ignored) {
            // The host closed the channel.
        } catch (IOException e) {
            if (!closed) System.err.println("PTP/IP camera stand-in: " + e);
        } finally {
            if (!closed) responder.closeSession();
        }
    }

    private void commands(InputStream in, OutputStream out) throws IOException {
        while (true) {
            ByteBuffer request = readPacket(in);
            int type = request.getInt(4);
            if (type == 13) {
                out.write(packet(14, 0).array());
                continue;
            }
            if (type != 6) continue;
            int length = request.getInt(0);
            int dataPhase = request.getInt(8);
            int operation = request.getShort(12) & 0xFFFF;
            int transactionId = request.getInt(14);
            int[] params = new int[Math.max(0, length - 18) / 4];
            for (int i = 0; i < params.length; i++) params[i] = request.getInt(18 + 4 * i);
            byte[] dataIn = new byte[0];
            if (dataPhase == 2) dataIn = receiveData(in);
            PtpResponder.Reply reply = responder.operation(operation, params, dataIn);
            if (reply.data != null) sendData(out, transactionId, reply.data);
            ByteBuffer response = packet(7, 6 + 4 * reply.params.length).putShort((short) reply.code).putInt(transactionId);
            for (int param : reply.params) response.putInt(param);
            out.write(response.array());
            out.flush();
        }
    }

    /** Start Data, then Data packets and an End Data packet, each after its transaction id. */
    private static byte[] receiveData(InputStream in) throws IOException {
        ByteBuffer start = readPacket(in);
        if (start.getInt(4) != 9) throw new IOException("Expected Start Data, got packet type " + start.getInt(4));
        ByteBuffer data = ByteBuffer.allocate((int) start.getLong(12));
        while (true) {
            ByteBuffer packet = readPacket(in);
            int type = packet.getInt(4);
            packet.position(12);
            int n = Math.min(packet.remaining(), data.remaining());
            data.put(packet.array(), 12, n);
            if (type == 12) return Arrays.copyOf(data.array(), data.position());
        }
    }

    private static void sendData(OutputStream out, int transactionId, byte[] data) throws IOException {
        out.write(packet(9, 12).putInt(transactionId).putLong(data.length).array());
        int offset = 0;
        while (data.length - offset > DATA_CHUNK) {
            out.write(packet(10, 4 + DATA_CHUNK).putInt(transactionId).put(data, offset, DATA_CHUNK).array());
            offset += DATA_CHUNK;
        }
        out.write(packet(12, 4 + data.length - offset).putInt(transactionId).put(data, offset, data.length - offset).array());
    }

    private static ByteBuffer packet(int type, int payloadLength) {
        return ByteBuffer.allocate(8 + payloadLength).order(ByteOrder.LITTLE_ENDIAN).putInt(8 + payloadLength).putInt(type);
    }

    private static ByteBuffer readPacket(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        byte[] header = new byte[8];
        in.readFully(header);
        int length = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (length < 8) throw new IOException("Invalid PTP/IP packet length " + length);
        byte[] data = Arrays.copyOf(header, length);
        in.readFully(data, 8, length - 8);
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static void main(String[] args) throws Exception {
        File dir = SampleFiles.runFolder(DIR_PROPERTY, Vendor.CANON);
        try (PtpIpCamera camera = new PtpIpCamera(dir, Integer.getInteger(PORT_PROPERTY, 15740))) {
            System.out.println("PTP/IP camera stand-in serving " + dir + " on 127.0.0.1:" + camera.port());
            Thread.currentThread().join();
        }
    }
}
