package com.ixvebex.android.godson.core.ptp.ip;

import android.os.Build;

import com.ixvebex.android.godson.core.ptp.ip.exception.InitFailException;
import com.ixvebex.android.godson.core.ptp.ip.exception.ReceiveDataException;
import com.ixvebex.android.godson.core.ptp.ip.exception.ResponseNotOkException;
import com.ixvebex.android.godson.core.ptp.ip.exception.SendDataException;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A PTP/IP connection (CIPA DC-X005) to a camera: a command/data TCP channel and an event TCP
 * channel to the same port, opened with the Init Command and Init Event handshakes. Packets are
 * little-endian: u32 length (header included), u32 type, then the payload.
 */
public class IpDeviceConnection {
    private static final String TAG = IpDeviceConnection.class.getSimpleName();

    /**
     * System property naming the camera's PTP/IP port; 15740 is the standard one.
     */
    private static final String PORT_PROPERTY = "godson.ptpip.port";
    private static final int DEFAULT_PORT = 15740;
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int INIT_TIMEOUT = 5000;
    private static final int PROTOCOL_VERSION = 0x00010000;

    private static final int INIT_COMMAND_REQUEST = 1;
    private static final int INIT_COMMAND_ACK = 2;
    private static final int INIT_EVENT_REQUEST = 3;
    private static final int INIT_EVENT_ACK = 4;
    private static final int INIT_FAIL = 5;
    private static final int OPERATION_REQUEST = 6;
    private static final int OPERATION_RESPONSE = 7;
    private static final int PROBE_REQUEST = 13;
    private static final int PROBE_RESPONSE = 14;

    private static final int DATA_PHASE_NONE_OR_IN = 1;
    private static final int RESPONSE_OK = 0x2001;

    private final InetAddress address;
    private final int port;
    private Socket commandSocket;
    private Socket eventSocket;
    private String deviceName;

    private IpDeviceConnection(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    /**
     * Null when the address can't be resolved. Nothing is connected yet.
     */
    public static IpDeviceConnection create(String ip) {
        if (ip == null || ip.isEmpty()) {
            return null;
        }
        try {
            return new IpDeviceConnection(InetAddress.getByName(ip), Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
        } catch (UnknownHostException e) {
            CoreLog.e(TAG, "Unknown camera address:" + ip, e);
            return null;
        }
    }

    /**
     * Opens both channels and runs the handshakes: Init Command Request (GUID, friendly name,
     * protocol version) answered by Init Command Ack (connection number, GUID, camera name,
     * version), then Init Event Request (connection number) answered by Init Event Ack. An Init
     * Fail, a wrong answer or an I/O error closes everything.
     */
    public void connectAndInit(Runnable onConnecting) throws InitFailException {
        onConnecting.run();
        String friendlyName = Build.MODEL == null ? "Android" : Build.MODEL;
        try {
            commandSocket = openSocket();
            ByteBuffer request = packet(INIT_COMMAND_REQUEST, 16 + (friendlyName.length() + 1) * 2 + 4);
            UUID guid = UUID.nameUUIDFromBytes(friendlyName.getBytes(StandardCharsets.UTF_8));
            request.order(ByteOrder.BIG_ENDIAN).putLong(guid.getMostSignificantBits()).putLong(guid.getLeastSignificantBits());
            request.order(ByteOrder.LITTLE_ENDIAN);
            for (char c : friendlyName.toCharArray()) request.putChar(c);
            request.putChar((char) 0).putInt(PROTOCOL_VERSION);
            write(commandSocket, request.array());

            ByteBuffer ack = expect(readPacket(commandSocket.getInputStream()), INIT_COMMAND_ACK);
            int connectionNumber = ack.getInt();
            ack.position(ack.position() + 16);
            StringBuilder name = new StringBuilder();
            for (char c; ack.remaining() >= 2 && (c = ack.getChar()) != 0; ) name.append(c);
            deviceName = name.toString();

            eventSocket = openSocket();
            write(eventSocket, packet(INIT_EVENT_REQUEST, 4).putInt(connectionNumber).array());
            expect(readPacket(eventSocket.getInputStream()), INIT_EVENT_ACK);
            commandSocket.setSoTimeout(0);
            eventSocket.setSoTimeout(0);
            CoreLog.i(TAG, "PTP/IP connected to " + deviceName + " at " + address + ":" + port + " connection:" + connectionNumber);
        } catch (IOException | ReceiveDataException e) {
            disconnect();
            throw new InitFailException("Failed to connect to " + address + ":" + port, e);
        }
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isConnected() {
        return isOpen(commandSocket) && isOpen(eventSocket);
    }

    public void disconnect() {
        close(commandSocket);
        close(eventSocket);
    }

    /**
     * Sends an operation without a data phase and waits up to timeoutMillis for its response.
     */
    public synchronized void sendRequest(short operationCode, int transactionId, int[] params, int timeoutMillis)
            throws ResponseNotOkException, SendDataException, ReceiveDataException {
        int count = params == null ? 0 : params.length;
        ByteBuffer request = packet(OPERATION_REQUEST, 10 + 4 * count)
                .putInt(DATA_PHASE_NONE_OR_IN).putShort(operationCode).putInt(transactionId);
        for (int i = 0; i < count; i++) request.putInt(params[i]);
        sendDataBuffer(request.array());
        try {
            commandSocket.setSoTimeout(timeoutMillis);
            ByteBuffer response;
            do {
                response = readPacket(commandSocket.getInputStream());
            } while (response.getInt(4) != OPERATION_RESPONSE);
            commandSocket.setSoTimeout(0);
            short code = response.getShort(8);
            if ((code & 0xFFFF) != RESPONSE_OK) {
                throw new ResponseNotOkException(code);
            }
        } catch (IOException e) {
            throw new ReceiveDataException("Failed to receive response: " + e);
        }
    }

    /**
     * Writes the bytes, one or more whole packets, to the command channel.
     */
    public synchronized void sendDataBuffer(byte[] data) throws SendDataException {
        try {
            write(commandSocket, data);
        } catch (IOException | NullPointerException e) {
            throw new SendDataException("Failed to send " + data.length + " bytes: " + e);
        }
    }

    /**
     * Reads from the command channel: exactly expectLength bytes when it is given, else whatever
     * one read returns, up to length. A timeout returns the bytes read so far, possibly 0.
     */
    public synchronized int receiveDataBuffer(byte[] buffer, int length, int timeoutMillis, Integer expectLength)
            throws ReceiveDataException {
        int wanted = expectLength != null ? expectLength : length;
        int read = 0;
        try {
            commandSocket.setSoTimeout(Math.max(timeoutMillis, 1));
            InputStream in = commandSocket.getInputStream();
            while (read < wanted) {
                int n = in.read(buffer, read, wanted - read);
                if (n < 0) {
                    throw new ReceiveDataException("Connection closed by camera after " + read + " bytes.");
                }
                read += n;
                if (expectLength == null) break;
            }
        } catch (SocketTimeoutException e) {
            return read;
        } catch (IOException | NullPointerException e) {
            throw new ReceiveDataException("Failed to receive data: " + e);
        }
        return read;
    }

    public boolean isEventAvailable() {
        try {
            return isOpen(eventSocket) && eventSocket.getInputStream().available() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads one whole packet from the event channel. A Probe Request is answered with a Probe
     * Response and returned like any other packet.
     */
    public Packet receiveEventPacket() throws ReceiveDataException {
        try {
            ByteBuffer packet = readPacket(eventSocket.getInputStream());
            if (packet.getInt(4) == PROBE_REQUEST) {
                write(eventSocket, packet(PROBE_RESPONSE, 0).array());
            }
            return new Packet(packet.array());
        } catch (IOException | NullPointerException e) {
            throw new ReceiveDataException("Failed to receive event packet: " + e);
        }
    }

    public static class Packet {
        private final byte[] buffer;

        Packet(byte[] buffer) {
            this.buffer = buffer;
        }

        /**
         * The whole packet, header included.
         */
        public byte[] getBuffer() {
            return buffer;
        }
    }

    private Socket openSocket() throws IOException {
        Socket socket = new Socket();
        socket.setTcpNoDelay(true);
        socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
        socket.setSoTimeout(INIT_TIMEOUT);
        return socket;
    }

    /**
     * A packet buffer with its header written and the position after it.
     */
    private static ByteBuffer packet(int type, int payloadLength) {
        return ByteBuffer.allocate(8 + payloadLength).order(ByteOrder.LITTLE_ENDIAN).putInt(8 + payloadLength).putInt(type);
    }

    private static ByteBuffer readPacket(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        byte[] header = new byte[8];
        in.readFully(header);
        int length = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (length < 8) {
            throw new IOException("Invalid PTP/IP packet length:" + length);
        }
        byte[] data = new byte[length];
        System.arraycopy(header, 0, data, 0, 8);
        in.readFully(data, 8, length - 8);
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * The packet positioned after its header when it has the expected type.
     */
    private static ByteBuffer expect(ByteBuffer packet, int type) throws ReceiveDataException {
        int actual = packet.getInt(4);
        if (actual == INIT_FAIL) {
            throw new ReceiveDataException("Camera refused the connection, reason:" + packet.getInt(8));
        }
        if (actual != type) {
            throw new ReceiveDataException("Expected PTP/IP packet type " + type + " but got " + actual);
        }
        packet.position(8);
        return packet;
    }

    private static void write(Socket socket, byte[] data) throws IOException {
        socket.getOutputStream().write(data);
        socket.getOutputStream().flush();
    }

    private static boolean isOpen(Socket socket) {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    private static void close(Socket socket) {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            CoreLog.w(TAG, "Failed to close PTP/IP socket.", e);
        }
    }
}
