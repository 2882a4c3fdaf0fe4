package com.ixvebex.android.godson.core.ptp.commands;

import com.ixvebex.android.godson.core.cameras.PtpCamera;
import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;
import com.ixvebex.android.godson.core.ptp.PtpExecutable;
import com.ixvebex.android.godson.core.ptp.actions.PtpAction;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One PTP operation. A worker asks it to encode its request (and data, if it has some to send)
 * and hands it every container it reads back until hasResponseReceived.
 * <p>
 * Over USB the request is a command container (u32 length, u16 type 1, u16 code, u32 transaction
 * id, up to three u32 parameters), data comes as a type-2 container and the response as a type-3
 * container. Over PTP/IP the request is an OperationRequest packet, and the StartData, Data and
 * EndData packets are gathered into the same type-2 container, so decodeData always gets a buffer
 * positioned after a 12-byte container header, with a length that counts that header.
 * <p>
 * The transaction id written is the camera's current one; it moves on when the response arrives,
 * so a data phase sent after the request carries the same id.
 */
public abstract class PtpCommand implements PtpExecutable {
    protected final String TAG = getClass().getSimpleName();

    private static final int USB_COMMAND = 1;
    private static final int USB_DATA = 2;
    private static final int USB_RESPONSE = 3;
    private static final int IP_OPERATION_REQUEST = 6;
    private static final int IP_OPERATION_RESPONSE = 7;
    private static final int IP_START_DATA = 9;
    private static final int IP_DATA = 10;
    private static final int IP_END_DATA = 12;

    protected final PtpCamera camera;
    private final PtpAction parentAction;

    /**
     * 0 until a response arrives.
     */
    protected int responseCode;
    protected boolean expectDataToReceive;
    protected boolean hasDataToSend;
    protected boolean readFromInterrupt;
    protected boolean ignoreIfError;
    protected int maxDataLength = Integer.MAX_VALUE;

    private boolean responseReceived;
    private int operationCode;
    private ByteBuffer ipDataContainer;

    public PtpCommand(PtpCamera camera) {
        this(camera, null);
    }

    public PtpCommand(PtpCamera camera, PtpAction parentAction) {
        this.camera = camera;
        this.parentAction = parentAction;
    }

    @Override
    public void exec(PtpIO io) {
        io.handleCommand(this);
    }

    public abstract void encodeCommand(ByteBuffer b);

    /**
     * Writes the request for the operation code and its parameters at the buffer's position.
     */
    protected void encodeCommand(ByteBuffer b, int code, int... params) {
        if (b == null || code <= 0 || code > 0xFFFF) {
            camera.onWorkerError(this, getDisplayName() + " can't encode operation " + code,
                    b == null ? UsbPtpError.ENCODE_COMMAND_NULL_BUFFER_ERROR : UsbPtpError.ENCODE_COMMAND_INVALID_CODE_ERROR);
            return;
        }
        operationCode = code;
        int transactionId = camera.currentTransactionId();
        if (isOverIp()) {
            // DataPhaseInfo: 2 when data goes to the camera, 1 for none or data from the camera.
            b.putInt(18 + 4 * params.length).putInt(IP_OPERATION_REQUEST).putInt(hasDataToSend ? 2 : 1)
                    .putShort((short) code).putInt(transactionId);
        } else {
            b.putInt(12 + 4 * params.length).putShort((short) USB_COMMAND).putShort((short) code).putInt(transactionId);
        }
        for (int param : params) {
            b.putInt(param);
        }
    }

    /**
     * Writes the data phase of a command that has data to send.
     */
    public void encodeData(ByteBuffer b) {
    }

    /**
     * Writes payload as this command's data phase: a type-2 container over USB, a StartData and an
     * EndData packet over PTP/IP.
     */
    protected void encodeData(ByteBuffer b, byte[] payload) {
        int transactionId = camera.currentTransactionId();
        if (isOverIp()) {
            b.putInt(20).putInt(IP_START_DATA).putInt(transactionId).putLong(payload.length);
            b.putInt(12 + payload.length).putInt(IP_END_DATA).putInt(transactionId);
        } else {
            b.putInt(12 + payload.length).putShort((short) USB_DATA).putShort((short) operationCode).putInt(transactionId);
        }
        b.put(payload);
    }

    /**
     * Takes one container (USB), one packet (PTP/IP) or one event container read from the
     * interrupt endpoint, with the buffer positioned at its start.
     */
    public void receivedRead(ByteBuffer b, boolean fromInterrupt) {
        b.order(ByteOrder.LITTLE_ENDIAN);
        if (!fromInterrupt && isOverIp()) {
            receivedIpPacket(b);
            return;
        }
        int length = b.getInt();
        int type = b.getShort() & 0xFFFF;
        int code = b.getShort() & 0xFFFF;
        b.getInt();
        if (fromInterrupt) {
            decodeResponse(b, length);
        } else if (type == USB_DATA) {
            decodeData(b, length);
        } else if (type == USB_RESPONSE) {
            responseCode = code;
            responseReceived = true;
            camera.nextTransactionId();
            decodeResponse(b, length);
        } else {
            CoreLog.w(TAG, getDisplayName() + " dropped a container of type " + type + " code " + code);
        }
    }

    private void receivedIpPacket(ByteBuffer b) {
        int length = b.getInt();
        int type = b.getInt();
        switch (type) {
            case IP_OPERATION_RESPONSE: {
                responseCode = b.getShort() & 0xFFFF;
                responseReceived = true;
                ByteBuffer container = container(USB_RESPONSE, responseCode, b.getInt(), length - 14);
                camera.nextTransactionId();
                container.put(b);
                container.position(12);
                decodeResponse(container, container.capacity());
                break;
            }
            case IP_START_DATA: {
                int transactionId = b.getInt();
                ipDataContainer = container(USB_DATA, operationCode, transactionId, (int) b.getLong());
                break;
            }
            case IP_DATA:
            case IP_END_DATA:
                b.getInt();
                ipDataContainer.put(b);
                if (type == IP_END_DATA) {
                    ByteBuffer container = ipDataContainer;
                    ipDataContainer = null;
                    container.position(12);
                    decodeData(container, container.capacity());
                }
                break;
            default:
                CoreLog.w(TAG, getDisplayName() + " dropped a PTP/IP packet of type " + type);
        }
    }

    private static ByteBuffer container(int type, int code, int transactionId, int payloadLength) {
        ByteBuffer container = ByteBuffer.allocate(12 + payloadLength).order(ByteOrder.LITTLE_ENDIAN);
        container.putInt(12 + payloadLength).putShort((short) type).putShort((short) code).putInt(transactionId);
        return container;
    }

    private boolean isOverIp() {
        return camera.getConnectionMode() == PtpCamera.ConnectionMode.PTP_IP;
    }

    /**
     * Gets the data container, positioned after its 12-byte header; length counts the header.
     */
    protected void decodeData(ByteBuffer b, int length) {
    }

    /**
     * Gets the response (or interrupt event) container, positioned after its 12-byte header;
     * length counts the header.
     */
    protected void decodeResponse(ByteBuffer b, int length) {
    }

    public boolean hasResponseReceived() {
        return responseReceived;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean isReadFromInterrupt() {
        return readFromInterrupt;
    }

    public boolean hasDataToSend() {
        return hasDataToSend;
    }

    public boolean expectDataToReceive() {
        return expectDataToReceive;
    }

    public int getMaxDataLength() {
        return maxDataLength;
    }

    public boolean isIgnoreIfError() {
        return ignoreIfError;
    }

    public PtpAction getParentAction() {
        return parentAction;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public void cancel() {
        CoreLog.d(TAG, "Command cancelled. " + getDisplayName());
    }

    @Override
    public void executedFailedWithUnderlyingError(UsbPtpError error) {
        CoreLog.w(TAG, "Command failed because of underlying error " + error + ". " + getDisplayName());
    }

    /**
     * Clears the response so the command can be sent again.
     */
    @Override
    public void reset() {
        responseReceived = false;
        responseCode = 0;
        ipDataContainer = null;
    }
}
