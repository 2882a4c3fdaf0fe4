/*
 * Adapts Android's UsbRequest to the PtpRequest interface, forwarding each call to one UsbRequest
 * created in the constructor and passing results back unchanged. initialize must succeed on a
 * connection and endpoint before queue is used, and close releases the request.
 */
package com.ixvebex.android.godson.core.ptp.usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import com.ixvebex.android.godson.core.ptp.PtpRequest;

import java.nio.ByteBuffer;

public class PtpRequestUsbImpl implements PtpRequest {

    private final UsbRequest request;


    public PtpRequestUsbImpl() {
        request = new UsbRequest();
    }

    @Override
    public boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        return request.initialize(connection, endpoint);
    }

    @Override
    public boolean queue(ByteBuffer buffer) {
        return request.queue(buffer);
    }

    @Override
    public boolean queue(ByteBuffer buffer, int length) {
        return request.queue(buffer, length);
    }

    @Override
    public void close() {
        request.close();
    }
}
