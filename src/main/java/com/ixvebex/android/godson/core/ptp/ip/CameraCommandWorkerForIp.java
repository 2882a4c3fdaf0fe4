/*
 * Runs PTP commands over a PTP/IP link reached through a PtpDevice. A standard command goes
 * through three steps: the encoded operation request is sent, then any data phase, then packets
 * are read until the command reports that its response has arrived. Each packet is read as an
 * 8-byte header holding the length and then the type, followed by the rest of the packet. The
 * header and body are put into one buffer that is handed to the command. Data and EndData bodies
 * are read in chunks through a reused stream buffer, while other packets are read at once and
 * length-checked. Any failure clears the session channel before the listener is told; commands
 * flagged as read-from-interrupt use interruptInput instead.
 */
package com.ixvebex.android.godson.core.ptp.ip;

import com.ixvebex.android.godson.core.constants.PtpConstants;
import com.ixvebex.android.godson.core.constants.enums.UsbPtpError;
import com.ixvebex.android.godson.core.ptp.CameraCommandWorker;
import com.ixvebex.android.godson.core.ptp.CameraCommandWorkerListener;
import com.ixvebex.android.godson.core.ptp.CommandWorkerError;
import com.ixvebex.android.godson.core.ptp.PtpDevice;
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand;
import com.ixvebex.android.godson.core.utils.ByteUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;

import java.nio.ByteBuffer;

public class CameraCommandWorkerForIp extends CameraCommandWorker {

  // PTP/IP packet type index.
  private static final int PTP_PACKET_TYPE_INDEX = 4;

  /**
   * A header announcing a larger length for any type except Data or EndData is rejected before its
   * body is read.
   */
  private static final int NON_DATA_PACKET_MAX_LENGTH = 50;

  // PTP/IP packet general header length.
  private static final int PTP_PACKET_GENERAL_HEADER_LENGTH = 8;


  private static final String TAG = CameraCommandWorkerForIp.class.getSimpleName();

  private static final long LONG_TIME_LOG_GATE = Long.valueOf(10 * 1000);
  private static long time = System.currentTimeMillis();

  public CameraCommandWorkerForIp(final PtpDevice ptpDevice, final CameraCommandWorkerListener listener) {
    super(ptpDevice, listener);
    // Allocated once and reused by receiveData for every chunk, sized to the larger of the two
    // maximum packet sizes; with AtPtpIpDevice both are 512, so chunks are at most 512 bytes.
    this.dataStreamBuffer = allocateBuffer(Math.max(ptpDevice.getMaxPacketInSize(), ptpDevice.getMaxPacketOutSize()));
  }

  // region Handle command

  @Override
  public void handleCommand(final PtpCommand command) {
    if (command == null) {
      CoreLog.e(TAG, "Could not handle NULL command.");
      return;
    }
    CoreLog.v(TAG, "Start execute command:" + command.getDisplayName());

    if (command.isReadFromInterrupt()) {
      handleInterruptedCommand(command);
    } else {
      handleStandardCommand(command);

      // 0x2001: response OK
      if (command.getResponseCode() != PtpConstants.Response.OK) {
        CoreLog.e(TAG, "Failed to handle standard command:" + command.getDisplayName() + " Response:" + command.getResponseCode());
      }
    }


  }

  private void handleInterruptedCommand(final PtpCommand command) {
    final ByteBuffer buffer = this.allocateBuffer(ptpDevice.getMaxPacketInSize());
    // A fresh buffer sized to the maximum in-packet size is used each time, with a 10 ms timeout.
    final int read = ptpDevice.interruptInput(buffer.array(),
        buffer.array().length, 10);

    // On a read of zero or less the command never receives the buffer.
    if (read > 0) {
      command.receivedRead(buffer, true);
    }
  }

  private void handleStandardCommand(final PtpCommand command) {
    CommandWorkerError error = sendCommand(command);
    if (error != CommandWorkerError.SENT_SUCCESS) {
      // The session channel is cleared before the listener hears of the error, on each of the
      // three failure paths.
      clearSessionChannel();
      this.listener.onWorkerError(command, command.getClass().getSimpleName() + " " + error, UsbPtpError.COMMAND_SENT_ERROR);
      return;
    }

    error = transferData(command);
    // SENT_NO_DATA means the command has no data phase, which is not an error.
    if (error != CommandWorkerError.SENT_NO_DATA && error != CommandWorkerError.SENT_SUCCESS) {
      clearSessionChannel();
      this.listener.onWorkerError(command, command.getClass().getSimpleName() + " " + error, UsbPtpError.DATA_SENT_ERROR);
      return;
    }

    // Each pass consumes one packet and hands it to the command, which decides when its response
    // has arrived; a receive error ends the loop through the error path.
    while (!command.hasResponseReceived()) {
      error = receiveDataOrResponse(command);
      if (error != CommandWorkerError.RECEIVE_SUCCESS) {
        clearSessionChannel();
        this.listener.onWorkerError(command, command.getClass().getSimpleName() + " " + error, UsbPtpError.DATA_SENT_ERROR);
        return;
      }
    }

    // Reached only after the response loop ends normally, since each error path returns earlier.
    System.gc();
  }

  private CommandWorkerError sendCommand(final PtpCommand command) {
    final ByteBuffer buffer = this.allocateBuffer(ptpDevice.getMaxPacketOutSize());
    command.encodeCommand(buffer);
    // The buffer position after encoding is taken as the number of bytes to send.
    return send(buffer, buffer.position());
  }

  private CommandWorkerError transferData(final PtpCommand command) {
    if (command.hasDataToSend()) {
      final ByteBuffer buffer = this.allocateBuffer(ptpDevice.getMaxPacketOutSize());
      command.encodeData(buffer);
      return send(buffer, buffer.position());
    }

    return CommandWorkerError.SENT_NO_DATA;
  }

  // endregion

  // region Receive

  private CommandWorkerError receiveDataOrResponse(final PtpCommand command) {
    try {
      // getPacketType reads the type at index 4 and restores the position, and each case rewinds
      // to 0, so the command sees the whole packet, header included.
      final ByteBuffer packetBuffer = receiveNextPacket();
      final int type = getPacketType(packetBuffer);
      // The capacity was requested from allocateBuffer with the header's length, so it serves as
      // the packet length.
      final int typeSize = packetBuffer.capacity();
      packetBuffer.rewind();

      switch (type) {
        // OperationResponse
        case 7:
          // OperationResponse must be 14 to 34 bytes; for example, 14 passes and 36 is rejected,
          // even though receiveNextPacket allowed up to 50.
          if (typeSize > 34 || typeSize < 14)
            throw new ReceivePacketException("OperationResp length:" + typeSize + " not confirm to PTP/IP protocol.");
          packetBuffer.rewind();
          command.receivedRead(packetBuffer, false);
          break;

        // StartData
        case 9:
          // StartData must be exactly 20 bytes.
          if (typeSize != 20)
            throw new ReceivePacketException("StartData length:" + typeSize + " not confirm to PTP/IP protocol.");
          packetBuffer.rewind();
          command.receivedRead(packetBuffer, false);
          break;

        // EndData
        case 12:
          // Data and EndData are not size-checked here; receiveNextPacket only required at least
          // the 8 header bytes.
          packetBuffer.rewind();
          command.receivedRead(packetBuffer, false);
          break;

        // Data
        case 10:
          packetBuffer.rewind();
          command.receivedRead(packetBuffer, false);
          break;

        default:
          // Any other type is logged with a hex dump and fails the receive, which ends the command
          // through the error path.
          CoreLog.i(TAG, "Received a Unknown new packet(" + PtpConstants.typeToStringForIp(type) + ") ! Data preview below:");
          CoreLog.d(TAG, ByteUtil.hexDumpByteBufferToStringFromOffsetWithLength(packetBuffer));
          throw new ReceivePacketException("Unknown package data type: (" + type + ") for PTP/IP.");
      }
    } catch (ReceivePacketException e) {
      CoreLog.e(TAG, "Failed to receiveDataOrResponse.", e);
      return CommandWorkerError.RECEIVE_ERROR;
    }

    return CommandWorkerError.RECEIVE_SUCCESS;
  }

  /**
   * Transfer data to bulk out.
   *
   * @param buffer buffer to send.
   * @param length data length.
   * @return INVALID_OUT_BUFFER or PACKAGE_NOT_SENT_COMPLETE or SENT_SUCCESS.
   */
  private CommandWorkerError send(final ByteBuffer buffer, final int length) {
    // Checks the limit left by encoding before it is reset below; an empty buffer is rejected.
    if (buffer == null || buffer.limit() == 0) {
      return CommandWorkerError.INVALID_OUT_BUFFER;
    }

    buffer.rewind();
    buffer.limit(length);

    // bulkOutput is given the backing array and length directly, so it sends array bytes 0 to
    // length-1; the timeout is 5000 ms.
    final int sent = ptpDevice.bulkOutput(buffer.array(), length, 5000);
    if (sent != length) {
      CoreLog.e(TAG, "PTP/IP Sent failed. ( " + sent + " / " + length + " ).");
      return CommandWorkerError.PACKAGE_NOT_SENT_COMPLETE;
    }

    return CommandWorkerError.SENT_SUCCESS;
  }

  // endregion

  // region Private Methods.


  private ByteBuffer receiveNextPacket() throws ReceivePacketException {
    // read PTP header

    final ByteBuffer ptpHeaderBuffer = allocateBuffer(PTP_PACKET_GENERAL_HEADER_LENGTH);
    // Passing 8 as expectLength makes the device return -1 unless exactly 8 bytes arrive.
    if (ptpDevice.bulkInput(ptpHeaderBuffer.array(), PTP_PACKET_GENERAL_HEADER_LENGTH, 5000, PTP_PACKET_GENERAL_HEADER_LENGTH) < 0) {
      throw new ReceivePacketException("Failed to receive PTP header.");
    }

    int incomingPacketLength = ptpHeaderBuffer.getInt();
    // Only the low 16 bits of the type field are kept.
    int incomingPacketType = ptpHeaderBuffer.getInt() & 0xFFFF;

    final boolean isDataPacket = incomingPacketType == 10 || incomingPacketType == 12;
    // For example, length 60 is rejected for type 7 but accepted for type 10, and length 4 is
    // rejected for any type because it cannot hold the header.
    if (incomingPacketLength < PTP_PACKET_GENERAL_HEADER_LENGTH
        || (!isDataPacket && incomingPacketLength > NON_DATA_PACKET_MAX_LENGTH)) {
      throw new ReceivePacketException("Packet length:" + incomingPacketLength + " not confirm to PTP/IP protocol.");
    }

    final ByteBuffer incomingPacketBuffer = allocBufferForPacket(incomingPacketLength, ptpHeaderBuffer.array());

    // For example, a 20-byte StartData leaves 12 body bytes to read.
    final int receiveLength = incomingPacketLength - PTP_PACKET_GENERAL_HEADER_LENGTH;

    // Data (10) and EndData (12) packets are read in chunks
    if (isDataPacket) {
      receiveData(incomingPacketBuffer, receiveLength);
    } else {
      receiveNonDataPacket(incomingPacketBuffer, receiveLength);
    }

    return incomingPacketBuffer;
  }

  private ByteBuffer allocBufferForPacket(final int length, final byte[] ptpHeaderData) {
    final ByteBuffer packetBuffer = allocateBuffer(length);
    // Copying the header first leaves the position at 8, so body bytes are appended after it.
    packetBuffer.put(ptpHeaderData, 0, PTP_PACKET_GENERAL_HEADER_LENGTH);
    return packetBuffer;
  }

  private int getPacketType(final ByteBuffer packetBuffer) {
    final int bufferPosition = packetBuffer.position();
    packetBuffer.position(PTP_PACKET_TYPE_INDEX);

    int type = packetBuffer.getInt() & 0xFFFF;

    // Restoring the position means reading the type does not move the buffer.
    packetBuffer.position(bufferPosition);
    return type;
  }

  private void receiveNonDataPacket(final ByteBuffer incomingPacketBuffer, final int length) throws ReceivePacketException {
    final byte[] buffer = new byte[length];
    // Passing length as expectLength makes the device reject a partial read; a header-only packet
    // of length 8 reads 0 bytes and passes.
    final int read = ptpDevice.bulkInput(buffer, length, 5000, length);

    if (length != read) {
      throw new ReceivePacketException("Expect to receive " + length + ", but receive " + read + ".");
    }

    incomingPacketBuffer.put(buffer, 0, read);
  }

  private final ByteBuffer dataStreamBuffer;

  /**
   * Reads the body in chunks no larger than the stream buffer; for example, 1200 bytes with a
   * 512-byte buffer are read as 512, 512 and 176.
   */
  private void receiveData(final ByteBuffer incomingPacketBuffer, final int length) throws ReceivePacketException {
    int readDataCount = 0;
    while (readDataCount < length) {
      final int needReadCount = Math.min(length - readDataCount, dataStreamBuffer.capacity());
      // clear resets the reused buffer before each chunk, because the array is read from index 0.
      dataStreamBuffer.clear();

      final int currentReadCount = ptpDevice.bulkInput(dataStreamBuffer.array(), needReadCount, 5000,
          needReadCount);

      if (currentReadCount < 0) {
        throw new ReceivePacketException("Failed to read data( " + readDataCount + " / " + length + " ).");
      }
      incomingPacketBuffer.put(dataStreamBuffer.array(), 0, currentReadCount);
      readDataCount += currentReadCount;
    }
  }

  // endregion

  private static class ReceivePacketException extends Exception {

    /**
     * Raised by every failure on the receive path; receiveDataOrResponse turns it into
     * RECEIVE_ERROR.
     */
    ReceivePacketException(String message) {
      super(message);
    }
  }
}
