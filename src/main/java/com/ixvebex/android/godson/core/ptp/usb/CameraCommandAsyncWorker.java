/*
 * Runs PTP commands over a PtpDevice one at a time using queued USB requests. handleCommand sends
 * interrupt-read commands through one short interrupt poll and all others through the standard
 * sequence: command container, optional data phase, then one or two received containers. Each send
 * or receive queues one PtpRequest, waits up to 10 seconds for it, reads the byte count from the
 * buffer position and closes the request. Containers are decoded only far enough to find their
 * length and type; the command object parses them through receivedRead. Failures clear the session
 * channel and report to the listener held by the superclass.
 */
package com.ixvebex.android.godson.core.ptp.usb;

import android.os.Build;

import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;
import com.ixvebex.android.godson.core.ptp.CameraCommandWorker;
import com.ixvebex.android.godson.core.ptp.CameraCommandWorkerListener;
import com.ixvebex.android.godson.core.ptp.CommandWorkerError;
import com.ixvebex.android.godson.core.ptp.PtpDevice;
import com.ixvebex.android.godson.core.ptp.PtpRequest;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

public class CameraCommandAsyncWorker extends CameraCommandWorker {
    private static final String TAG = "CameraCommandAsyncWorker";

    private static final long LONG_TIME_LOG_GATE = 100;
    private static long time = System.currentTimeMillis();

    public CameraCommandAsyncWorker(PtpDevice ptpDevice,
            CameraCommandWorkerListener listener) {
        super(ptpDevice, listener);
    }

    @Override
    public void handleCommand(PtpCommand command) {

        if (command == null) {
            CoreLog.e(TAG, "Could not handle NULL command.");
            return;
        }

        // Commands flagged to read from the interrupt endpoint skip the command, data and response
        // exchange and never reach the response-code check.
        if (command.isReadFromInterrupt()) {
            handleInterruptedCommand(command);
        } else {
            handleStandardCommand(command);
            int responseCode = command.getResponseCode();
            // 0x2001: PTP response code OK
            if (responseCode != 0x2001) {
                CoreLog.e(TAG, "Failed to handle standard command:" + command.getDisplayName()
                        + " Response:" + responseCode);
            }
        }

    }

    private void handleInterruptedCommand(PtpCommand command) {
        // One buffer of the bulk IN packet size is read with a 10 ms timeout; the device keeps
        // polling while reads return 0, and only a positive count reaches the command, flagged as
        // coming from the interrupt channel.
        int maxPacketInSize = ptpDevice.getMaxPacketInSize();
        ByteBuffer inBuffer = allocateBuffer(maxPacketInSize);
        int result =
                ptpDevice.interruptInput(inBuffer.array(), inBuffer.array().length, 10);

        if (result > 0) {
            command.receivedRead(inBuffer, true);
        }
    }

    private void handleStandardCommand(PtpCommand command) {

        // Each failing phase clears the session channel, reports a UsbPtpError naming that phase,
        // and returns without reading a response.
        CommandWorkerError error = sendCommand(command);
        if (error != CommandWorkerError.SENT_SUCCESS) {
            clearSessionChannel();
            listener.onWorkerError(command,
                    command.getClass().getSimpleName() + " " + error,
                    UsbPtpError.COMMAND_SENT_ERROR);
            return;
        }

        // SENT_NO_DATA means the command had nothing to send and is treated like a successful data
        // phase.
        error = transferData(command);
        if (error == CommandWorkerError.SENT_NO_DATA
                || error == CommandWorkerError.SENT_SUCCESS) {

            //for all standard commands : they may have 2 response frames at same time!!!
            error = receiveDataAndResponse(command);

            // A data container makes receiveDataAndResponse return RECEIVE_DATA_RECEIVED, so it is
            // called a second time to read the response container; a failure there is reported
            // without clearing the session channel, and execution goes on to the end.
            if (error == CommandWorkerError.RECEIVE_DATA_RECEIVED) {
                //receive response again.
                error = receiveDataAndResponse(command);
                if (error != CommandWorkerError.RECEIVE_SUCCESS) {
                    listener.onWorkerError(command,
                            command.getClass().getSimpleName() + " " + error,
                            UsbPtpError.COMMAND_RESPONSE_OR_DATA_RECEIVE_ERROR);
                }

            } else if (error != CommandWorkerError.RECEIVE_SUCCESS) {
                clearSessionChannel();
                listener.onWorkerError(command,
                        command.getClass().getSimpleName() + " " + error,
                        UsbPtpError.DATA_SENT_ERROR);
                return;
            }
        } else {
            clearSessionChannel();
            listener.onWorkerError(command,
                    command.getClass().getSimpleName() + " " + error,
                    UsbPtpError.DATA_SENT_ERROR);
            return;
        }

        // Reached after a response was read directly, or after a data container whatever the
        // second receive returned.
        System.gc();
    }

    private CommandWorkerError sendCommand(PtpCommand command) {
        // The command container is encoded into a 24-byte buffer, and only the bytes up to the
        // position encodeCommand leaves are sent.
        ByteBuffer commandBuffer = allocateBuffer(24);
        command.encodeCommand(commandBuffer);
        return send(commandBuffer, commandBuffer.position());
    }

    private CommandWorkerError transferData(PtpCommand command) {
        if (command.hasDataToSend()) {
            // The whole data phase is encoded into one buffer of the bulk OUT max packet size and
            // sent with a single request.
            ByteBuffer buffer = allocateBuffer(ptpDevice.getMaxPacketOutSize());

            command.encodeData(buffer);
            return send(buffer, buffer.position());
        }
        return CommandWorkerError.SENT_NO_DATA;
    }


    //receives one container; a data container is read until its declared length is reached
    private CommandWorkerError receiveDataAndResponse(PtpCommand command) {
        // The first packet must hold the 12-byte container header; its first 4 bytes are the total
        // length and the next 2, read as unsigned, the type, where in PTP 3 is a response and 2 a
        // data container.
        ByteBuffer bankByteBuffer = allocateBuffer(ptpDevice.getMaxPacketInSize());
        CommandWorkerError error = receive(bankByteBuffer);
        if (error != CommandWorkerError.RECEIVE_SUCCESS) {
            return error;
        }
        int receivedSize = bankByteBuffer.position();
        if (receivedSize < 12) {
            return CommandWorkerError.RECEIVE_ERROR_INCOMPLETE;
        }
        //TODO filter no size or 0 size package.
        bankByteBuffer.rewind();

        //get length
        int length = bankByteBuffer.getInt();
        int containerType = bankByteBuffer.getShort() & 0xFFFF;
        if (containerType == 3) {

            //Response. should be all in this one.
            bankByteBuffer.rewind();
            // The buffer is rewound so the command parses the response from its header; the whole
            // response is expected in this one packet.
            command.receivedRead(bankByteBuffer, false);
            return CommandWorkerError.RECEIVE_SUCCESS;

        } else if (containerType == 2) {

            // A declared length smaller than what already arrived cannot fit the buffer sized from
            // it, so the container is rejected.
            if (length < receivedSize) {
                CoreLog.e(TAG, "Invalid data container length:" + length
                        + " received:" + receivedSize);
                return CommandWorkerError.RECEIVE_INVALID_PACKAGE;
            }

            // A buffer of exactly the declared length collects the first packet and the rest. For
            // example, with a 512-byte packet size and a declared length of 1300, reads of 512,
            // 512 and 276 bytes bring the total to 1300 and end the loop.
            ByteBuffer theWholeDataByteBuffer = allocateBuffer(length);
            theWholeDataByteBuffer.put(bankByteBuffer.array(), 0, receivedSize);
            bankByteBuffer.clear();

            //try to retrieve all data.
            int totalDataInBuffer = receivedSize;
            while (totalDataInBuffer < length) {
                error = receive(bankByteBuffer);
                if (error != CommandWorkerError.RECEIVE_SUCCESS) {
                    return error;
                }
                try {
                    // Each copy is clipped to the space left, so bytes beyond the declared length
                    // are dropped; the running total still counts every received byte, which ends
                    // the loop even when the last packet overshoots.
                    theWholeDataByteBuffer.put(bankByteBuffer.array(), 0,
                            Math.min(bankByteBuffer.position(), theWholeDataByteBuffer.remaining()));
                } catch (BufferOverflowException e) {
                    //received data may exceed the declared length
                    CoreLog.e(TAG, "BOFE",e);
                }


                totalDataInBuffer += bankByteBuffer.position();
                bankByteBuffer.clear();
            }

            theWholeDataByteBuffer.rewind();
            //resend data to command object.
            command.receivedRead(theWholeDataByteBuffer, false);

            // Tells the caller that a response container must still be read.
            return CommandWorkerError.RECEIVE_DATA_RECEIVED;
        } else {
            return CommandWorkerError.RECEIVE_INVALID_PACKAGE;
        }

    }


    private CommandWorkerError send(ByteBuffer buffer, int length) {

        // A null or empty buffer is rejected before any request exists, so the finally block has
        // nothing to close.
        if (buffer == null || buffer.limit() == 0) {
            return CommandWorkerError.INVALID_OUT_BUFFER;
        }
        PtpRequest outputRequest = null;
        try {
            buffer.rewind();
            // Limiting to length makes the O-and-later queue call send only the encoded bytes;
            // older versions get the length passed in explicitly.
            buffer.limit(length);

            outputRequest = ptpDevice.createOutRequest();
            if (outputRequest == null) {
                return CommandWorkerError.FAILED_TO_CREATE_OUT_REQUEST;
            }

            boolean queueSuccess;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                queueSuccess = outputRequest.queue(buffer);
            } else {
                queueSuccess = outputRequest.queue(buffer, length);
            }
            if (!queueSuccess) {
                return CommandWorkerError.FAILED_TO_QUEUE_OUT_REQUEST;
            }

            try {
                ptpDevice.requestWait(10000);
            } catch (TimeoutException te) {
                te.printStackTrace();
                return CommandWorkerError.SEND_OPERATION_TIMEOUT;
            }

            // After the wait the buffer position is taken as the number of bytes sent, and
            // anything other than length counts as an incomplete send.
            final int sent = buffer.position();
            if (sent != length) {
                CoreLog.e(TAG, "Sent failed. ( " + sent + " / " + length + " ).");
                return CommandWorkerError.PACKAGE_NOT_SENT_COMPLETE;
            }

            return CommandWorkerError.SENT_SUCCESS;
        } finally {
            // The request is closed on every path once created, including timeouts and incomplete
            // sends; a failure to close is only logged.
            if (outputRequest != null) {
                try {
                    outputRequest.close();
                } catch (Exception e) {
                    CoreLog.w(TAG, "Failed to close out request.", e);
                }
            }
        }
    }

    private CommandWorkerError receive(ByteBuffer buffer) {
        if (buffer == null || buffer.limit() == 0) {
            return CommandWorkerError.INVALID_IN_BUFFER;
        }

        PtpRequest inputRequest = null;
        try {
            buffer.rewind();
            // clear resets the position to 0 and the limit to capacity, so the whole buffer is
            // offered to the read and the position afterwards equals the bytes received.
            buffer.clear();

            inputRequest = ptpDevice.createInRequest();
            if (inputRequest == null) {
                return CommandWorkerError.FAILED_TO_CREATE_IN_REQUEST;
            }
            boolean queueSuccess;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                queueSuccess = inputRequest.queue(buffer);
            } else {
                queueSuccess = inputRequest.queue(buffer, buffer.capacity());
            }
            if (!queueSuccess) {
                return CommandWorkerError.FAILED_TO_QUEUE_IN_REQUEST;
            }

            try {
                ptpDevice.requestWait(10000);
            } catch (TimeoutException te) {
                te.printStackTrace();
                return CommandWorkerError.RECEIVE_OPERATION_TIMEOUT;
            }

            final int received = buffer.position();
            // A zero-length read is treated as an error, which receiveDataAndResponse passes up
            // unchanged.
            if (received == 0) {
                CoreLog.e(TAG, "Receive nothing. ( " + received);
                return CommandWorkerError.RECEIVE_NOTHING;
            } else if (received < 0) {
                CoreLog.e(TAG, "Receive failed Error. ( " + received);
                return CommandWorkerError.RECEIVE_ERROR;
            }
            return CommandWorkerError.RECEIVE_SUCCESS;
        } finally {
            if (inputRequest != null) {
                try {
                    inputRequest.close();
                } catch (Exception e) {
                    CoreLog.w(TAG, "Failed to close in request.", e);
                }
            }
        }
    }

}
