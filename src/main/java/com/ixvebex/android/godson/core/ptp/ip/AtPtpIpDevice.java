/*
 * Adapts a PTP/IP connection to the PtpDevice interface, so the command worker can use bulk output
 * and input calls as it would over USB. Outgoing bytes are copied and passed to the connection's
 * data channel. Incoming reads are forwarded after length checks. Interrupt input only logs an
 * event packet if one is waiting. A counter issues transaction IDs, and the one place shown that
 * uses them is the CloseSession request sent before disconnecting; MTP switching, request objects
 * and USB identifiers return null, zero or fixed values.
 */
package com.ixvebex.android.godson.core.ptp.ip;

import android.mtp.MtpDevice;

import com.ixvebex.android.godson.core.ptp.PtpDevice;
import com.ixvebex.android.godson.core.ptp.PtpRequest;
import com.ixvebex.android.godson.core.ptp.ip.exception.ReceiveDataException;
import com.ixvebex.android.godson.core.ptp.ip.exception.ResponseNotOkException;
import com.ixvebex.android.godson.core.ptp.ip.exception.SendDataException;
import com.ixvebex.android.godson.core.utils.ByteUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;

public class AtPtpIpDevice implements PtpDevice {

  private static final String TAG = AtPtpIpDevice.class.getSimpleName();

  private final IpDeviceConnection connection;
  /**
   * Starts at 0 and is post-incremented by nextTransactionID, so the first ID issued is 0.
   */
  private int transactionId;

  private String connectedHost = null;


  /**
   * Kept as the product name when getDeviceName throws in the constructor; getProductName returns
   * it.
   */
  private String lastConnectedDeviceName = "设备未连接";

  public String getConnectedHost() {
    return connectedHost;
  }

  public AtPtpIpDevice(final IpDeviceConnection connection, final String host) {
    this.connection = connection;
    this.transactionId = 0;
    this.connectedHost = host;
    try {
      // The name is read once here, so getProductName does not see later changes on the
      // connection.
      this.lastConnectedDeviceName = connection.getDeviceName();
    } catch (Exception e) {
      CoreLog.e(TAG, "Failed to get device name from PTP/IP connection.");
    }
  }

  @Override
  public boolean isReady() {
    return connection.isConnected();
  }

  @Override
  public MtpDevice switchToMtp() {
    return null;
  }

  @Override
  public void requestWait(long timeoutMillis) {
    // nothing to do
  }

  @Override
  public PtpRequest createInRequest() {
    return null;
  }

  @Override
  public PtpRequest createOutRequest() {
    return null;
  }

  // close and disconnect
  @Override
  public void closeAndDestroy() {
    // When already disconnected, both CloseSession and disconnect are skipped.
    if (!connection.isConnected()) {
      return;
    }

    CoreLog.d(TAG, "close and disconnect");
    try {
      // 0x1003: CloseSession
      connection.sendRequest((short) 4099, this.nextTransactionID(), null, 1500);
    } catch (ResponseNotOkException e) {
      CoreLog.d(TAG, "close session not ok: " + (int) e.getResponseCode());
    } catch (Exception e) {
      CoreLog.e(TAG, "Failed to closeSession.", e);
    } finally {
      // Placed in finally so the connection is dropped whether CloseSession succeeds, gets a
      // non-OK response or throws.
      connection.disconnect();
    }
  }

  @Override
  public int bulkOutput(byte[] buffer, int length, int timeout) {
    try {
      // Copies exactly length bytes so nothing past the encoded data is sent; if length exceeds
      // buffer.length, arraycopy throws IndexOutOfBoundsException, which this catch does not
      // handle.
      byte[] outBuffer = new byte[length];
      System.arraycopy(buffer, 0, outBuffer, 0, length);

      connection.sendDataBuffer(outBuffer);
      // Reports the full length on success; the worker's send treats any other value as an
      // incomplete send.
      return length;
    } catch (SendDataException e) {
      CoreLog.e(TAG, "Bulk output failed with exception.", e);
      return -1;
    }
  }

  @Override
  public int bulkInput(byte[] buffer, int length, int timeout, Integer expectLength) {
    if (length < 0) {
      return -1;
    }
    if (length == 0) {
      return 0;
    }
    // The buffer must hold at least the requested length, and the next check also requires it to
    // hold expectLength when that is given.
    if (buffer == null || buffer.length < length) {
      CoreLog.e(TAG, "Bulk input failed, Invalid buffer.");
      return -1;
    }

    if (expectLength != null && buffer.length < expectLength) {
      CoreLog.e(TAG,
          "Bulk input failed, Invalid buffer(" + buffer.length + " < " + expectLength + ").");
      return -1;
    }

    try {
      final int read = connection.receiveDataBuffer(buffer, length, timeout, expectLength);

      // A read of zero or less is logged but returned unchanged, so callers see the connection's
      // own value.
      if (read <= 0) {
        CoreLog.e(TAG, "Data receive with some problem read length:" + read);
      } else {
        // A positive read that differs from expectLength becomes -1; for example, expecting 8 and
        // receiving 6 returns -1.
        if (expectLength != null && read != expectLength) {
          CoreLog.e(TAG, "Bulk input failed, received:" + read + " not as expected: " + expectLength + ".");
          return -1;
        }
      }

      return read;
    } catch (ReceiveDataException e) {
      CoreLog.e(TAG, "Bulk input failed with exception.", e);
      return -1;
    }
  }

  @Override
  public int interruptInput(byte[] buffer, int length, int timeout) {
    final boolean eventAvailable = connection.isEventAvailable();
    CoreLog.i(TAG, "event is available: " + eventAvailable);

    if (eventAvailable) {
      try {
        byte[] eventPacket = connection.receiveEventPacket().getBuffer();
        CoreLog.i(TAG, "Event packet:" + ByteUtil.hexDumpToString(eventPacket, 0, eventPacket.length));
      } catch (ReceiveDataException e) {
        CoreLog.e(TAG, "Failed to receive Event packet", e);
      }
    }

    // Returns 0 whether or not an event was read, and the event bytes are only logged, so the
    // worker's interrupt path never hands them to a command.
    return 0;
  }

  @Override
  public int getMaxPacketInSize() {
    // This value sizes the worker's command buffers and its reusable chunk buffer for Data and
    // EndData packets.
    return 512;
  }

  @Override
  public int getMaxPacketOutSize() {
    return 512;
  }

  @Override
  public int getProductId() {
    return 0;
  }

  @Override
  public String getProductName() {
    return lastConnectedDeviceName;
  }

  @Override
  public int getVendorId() {
    return 0;
  }

  @Override
  public String getVendorName() {
    return "UNKNOWN_VENDOR";
  }

  @Override
  public int getEndpointNumber() {
    return 0;
  }

  private int nextTransactionID() {
    // Returns the current value, then advances it.
    return this.transactionId++;
  }
}
