/*
 * A USB request that initialize binds to a connection and endpoint, that is queued with an inbound
 * buffer and length or with an outbound buffer, and that close releases.
 */
package com.ixvebex.android.godson.core.ptp;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.nio.ByteBuffer;

public interface PtpRequest {
    boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint);

    boolean queue(ByteBuffer inBuffer, int length);

    boolean queue(ByteBuffer outBuffer);

    void close();
}
