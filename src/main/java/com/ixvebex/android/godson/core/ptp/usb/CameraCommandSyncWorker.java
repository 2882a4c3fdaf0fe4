/*
 * Runs one PTP command synchronously over the USB endpoints of the PtpDevice held by the base
 * worker. For ordinary commands, handleCommand sends the request header and any data phase, then
 * blocks reading containers from the bulk IN endpoint until the command says its response has
 * arrived. Interrupt requests instead get a single short read from the interrupt endpoint.
 * Failures go to the inherited listener rather than being thrown, and the worker then returns.
 * Every buffer is little-endian to match PTP byte order.
 */
package com.ixvebex.android.godson.core.ptp.usb;

import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;
import com.ixvebex.android.godson.core.ptp.CameraCommandWorker;
import com.ixvebex.android.godson.core.ptp.CameraCommandWorkerListener;
import com.ixvebex.android.godson.core.ptp.CommandWorkerError;
import com.ixvebex.android.godson.core.ptp.PtpDevice;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.utils.ByteUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.ixvebex.android.godson.core.utils.LogDisplayUtil;
import com.ixvebex.android.godson.core.utils.MemoryUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class CameraCommandSyncWorker extends CameraCommandWorker {

    private static final String TAG = CameraCommandSyncWorker.class.getSimpleName();

    public CameraCommandSyncWorker(PtpDevice device,
                                   CameraCommandWorkerListener l) {
        super(device, l);
    }


    @Override
    public void handleCommand(PtpCommand command) {
        // If this is not read interrupt req
        if (!command.isReadFromInterrupt()) {
            // The send result decides whether the read phase runs at all; any value other than
            // SENT_SUCCESS ends the command here after reporting.
            CommandWorkerError sendResult = this.sendCommand(command);
            if (sendResult != CommandWorkerError.SENT_SUCCESS) {
                listener.onWorkerError(
                        command,
                        command.getClass().getSimpleName() + " " + sendResult,
                        UsbPtpError.COMMAND_SENT_ERROR);
                return;
            }
            // Runs only after the header, and the data phase if any, were fully accepted, so the
            // device has a complete request to answer.
            receivingResponse(command);

        } else {
            // Read a single packet from the interrupt endpoint
            ByteBuffer destBuf = ByteBuffer.allocate(ptpDevice.getMaxPacketInSize());
            destBuf.order(ByteOrder.LITTLE_ENDIAN);
            // A 10 ms timeout keeps this poll short; the device writes straight into the backing
            // array, so the buffer's position stays at 0 for the command to parse from.
            int readResult = ptpDevice.interruptInput(destBuf.array(), destBuf.array().length, 10);
            // Only a positive byte count reaches the command, with true marking the interrupt
            // source; a zero or negative result drops the read silently.
            if (readResult > 0) {
                command.receivedRead(destBuf, true);
            }
        }

    }

    /**
     * This private method handles the sending job to the device.
     *
     * @param command The command to be sent to device.
     */
    private CommandWorkerError sendCommand(PtpCommand command) {

        // One timeout serves both the header and the data transfer.
        final int sendTimeOut = 10000; // timeout in ms.

        // Prepare the headers with all info except data length
        ByteBuffer bbout = ByteBuffer.allocate(24);

        bbout.order(ByteOrder.LITTLE_ENDIAN);

        ((Buffer) bbout).position(0);

        // The command writes its request header into the 24-byte buffer; the buffer position it
        // reaches becomes the number of bytes sent.
        command.encodeCommand(bbout);

        int sent = ptpDevice.bulkOutput(bbout.array(), bbout.position(), sendTimeOut);
        // A short send counts as refused, so a partial header never leads into a data phase or a
        // read.
        if (sent < bbout.position()) {
            CoreLog.e(TAG, "USB send command head(" + bbout.position() + ") result length:" + sent, new Throwable("USB Send command failed."));

            return CommandWorkerError.SEND_COMMAND_REFUSED;
        }

        ByteUtil.printHexDumpToDebugLog(TAG, bbout.array(), 0, bbout.position());

        if (command.hasDataToSend()) {
            // The data phase is encoded into a buffer of one max OUT packet and sent as a single
            // bulk transfer of whatever length encodeData reaches.
            ByteBuffer dataBuffer = ByteBuffer.allocate(ptpDevice.getMaxPacketOutSize());
            dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
            command.encodeData(dataBuffer);
            int bytesSent = ptpDevice.bulkOutput(dataBuffer.array(), dataBuffer.position(), sendTimeOut);
            if (bytesSent < dataBuffer.position()) {
                CoreLog.e(TAG, "USB send data(" + bytesSent + ") result length:" + dataBuffer.position(), new Throwable("USB Send data failed."));

                return CommandWorkerError.SENT_DATA_REFUSED;
            }
        }

        return CommandWorkerError.SENT_SUCCESS;
    }

    /**
     * Handles the response from device.
     *
     * @param command parent command waiting response for.
     */
    protected void receivingResponse(PtpCommand command) {

        final int receiveTimeOut = 10000; // timeout in ms.

        ByteBuffer dataBuffer = ByteBuffer.allocate(ptpDevice.getMaxPacketInSize());
        dataBuffer.order(ByteOrder.LITTLE_ENDIAN);

        final int CHUNK_SIZE = 16 * 1024; // 16K chunks

        ByteBuffer tmpDataBuffer = ByteBuffer.allocate(CHUNK_SIZE);
        tmpDataBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // Read from the data IN endpoint until the response is received.
        int num = 0;
        // Each pass reads one container and hands it to the command; the loop ends only when the
        // command itself reports a response, so a command with a data phase takes more than one
        // pass.
        while (!command.hasResponseReceived()) {

            num = 0;

            // Let's prepare to read some data
            int maxPacketSize = ptpDevice.getMaxPacketInSize();

            // Prepare buffer
            ((Buffer) dataBuffer).clear();

            // Keep reading until some data arrives
            do {
                // A zero-byte read is repeated with no limit; a negative result falls through to
                // the size check below.
                num = ptpDevice.bulkInput(dataBuffer.array(), maxPacketSize, receiveTimeOut, null);
            } while (num == 0);
            // Fewer than 12 bytes cannot hold a PTP container header (4-byte length, 2-byte type,
            // 2-byte code, 4-byte transaction ID). The length is then read from the first four
            // bytes, because bulkInput writes into the array without moving the position from 0.
            if (num < 12) {
                listener.onWorkerError(command,
                        String.format(Locale.CHINA, command.getClass().getSimpleName() + " Couldn't read data header, only %d bytes available!", num),
                        UsbPtpError.COMMAND_HEAD_RECEIVE_ERROR
                        );

                return;
            }

            // Get the data size I have to read
            int totalDataSize = dataBuffer.getInt();

            // If I have more data to read than before
            if (num < totalDataSize) {

                // The log runs before the large allocation, and its own failure is caught so
                // logging can never stop the transfer.
                try {
                    CoreLog.i(TAG, "Command: " + command.getDisplayName() + " Going to alloc byte:" + LogDisplayUtil.byteLengthToAutoDisplayString(totalDataSize, 3)
                        + ", available:" + LogDisplayUtil.byteLengthToAutoDisplayString(MemoryUtil.getAvailableMemory(), 3));
                } catch (Exception e) {
                    CoreLog.e(TAG, "Failed to log mem detail!", e);
                }

                // Allocate required data
                ByteBuffer oldData = dataBuffer;
                try {
                    // The whole container is allocated at once. For example, a 512-byte first
                    // packet declaring 100000 bytes copies 512 here, then reads the remaining
                    // 99488 in chunks: six of 16384 bytes and one of 1184, assuming each read
                    // returns the full request.
                    dataBuffer = ByteBuffer.allocate(totalDataSize);
                } catch (OutOfMemoryError oom) {
                    listener.onWorkerError(command,
                            command.getClass().getSimpleName() + " Couldn't allocate " + totalDataSize + " bytes for data.",
                            UsbPtpError.COMMAND_RESPONSE_OR_DATA_RECEIVE_ERROR
                            );
                    // After an allocation failure nothing reaches the command, and the session
                    // channel is cleared before returning.
                    clearSessionChannel();
                    System.gc();
                    return;
                }
                dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
                // Copies the bytes already received from the first packet, leaving the position at
                // num.
                dataBuffer.put(oldData.array(), 0, num);

                int firstReadNum = num;

                // Failed reads are counted across the whole transfer, since the counter is not
                // reset after a good read. The fifth failure (count 4 > 3) reports the error.
                int retryCount = 0;
                int maxRetry = 3;

                // In small chunks, read remaining data
                while (firstReadNum < totalDataSize) {
                    int remaining = totalDataSize - firstReadNum;
                    int toRead = Math.min(remaining, CHUNK_SIZE);

                    ((Buffer) tmpDataBuffer).clear();
                    int readOperationResult = ptpDevice.bulkInput(tmpDataBuffer.array(), toRead, receiveTimeOut, null);
                    if (readOperationResult <= 0) {
                        if (retryCount > maxRetry) {
                            listener.onWorkerError(command,
                                    "FAILED receivingResponse() async read data (length:" + readOperationResult + "), expected(" + toRead + ").",
                                    UsbPtpError.COMMAND_RESPONSE_OR_DATA_RECEIVE_ERROR
                                    );
                            clearSessionChannel();
                            System.gc();
                            return;
                        }
                        retryCount++;
                        CoreLog.d(TAG, "receivingResponse() async read data (length:" + readOperationResult + "), expected(" + toRead + "), retrying ("+retryCount+"/"+maxRetry+")");
                        continue;
                    }

                    // Only the bytes actually returned are copied, at the current fill offset, so
                    // short reads just lead to more iterations.
                    System.arraycopy(tmpDataBuffer.array(), 0, dataBuffer.array(), firstReadNum, readOperationResult);
                    firstReadNum += readOperationResult;
                    ((Buffer) dataBuffer).position(firstReadNum);
                }
            }

            // Prepare dataBuffer to pass data to command receivedRead
            try {
                ((Buffer) dataBuffer).rewind();
                // The buffer is rewound so the command parses from the header. If the first packet
                // already held the whole container, the packet-sized buffer is passed as is, with
                // its capacity as the limit.
                command.receivedRead(dataBuffer, false);
            } catch (RuntimeException re) {
                // A parse failure is reported but does not leave the loop; whether another
                // container is read depends on hasResponseReceived.
                listener.onWorkerError(
                    command,
                        String.format(Locale.CHINA, command.getClass().getSimpleName() + " Error parsing %s with length %d",
                                command.getClass().getSimpleName(),
                                totalDataSize
                        ),
                        UsbPtpError.COMMAND_RESPONSE_OR_DATA_PARSE_ERROR
                );
            }
            System.gc();
        }
    }
}
