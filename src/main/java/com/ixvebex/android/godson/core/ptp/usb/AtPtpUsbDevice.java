/*
 * Wraps an Android USB device and its open connection as a PTP transport. The constructor picks
 * one interface and its bulk IN, bulk OUT and optional interrupt IN endpoints, then sets the
 * status to OK or ERROR. Every transfer method and both request factories first call isReady,
 * which needs a live connection, claims the chosen interface and checks that status.
 * closeAndDestroy releases the interface and nulls the shared connection under a lock; after that
 * isReady returns false, so transfers return the error value and the factories return null. The
 * same device can also be opened as an MTP device or looked up as a mass-storage device.
 */
package com.ixvebex.android.godson.core.ptp.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.mtp.MtpDevice;
import android.os.Build;

import com.ixvebex.android.godson.core.ptp.PtpDevice;
import com.ixvebex.android.godson.core.ptp.PtpRequest;
import com.ixvebex.android.godson.core.utils.ByteUtil;
import com.ixvebex.android.godson.core.utils.CoreLog;
import com.github.mjdev.libaums.UsbMassStorageDevice;

import java.util.concurrent.TimeoutException;

public class AtPtpUsbDevice implements PtpDevice {

    /**
     * Returned by the transfer methods when the device is not ready, the connection is closed, or
     * a bulk read returns a length other than the one expected.
     */
    public static final int                      DEFAULT_USB_ERROR_RETURN = -1;
    private static final String                  TAG = "AtPtpUsbDevice";

    private enum PtpDeviceStatus {
        INITIALIZING, OK, ERROR
    }
    /**
     * Set to 3 when the chosen interface has an interrupt IN endpoint and to 2 when it has only
     * the bulk pair; it stays 0 when no usable interface was found.
     */
    private int                         endPointNumber = 0;
    private UsbDevice                   usbDevice;
    /**
     * Volatile because closeAndDestroy may null it while transfers read it; writes go through
     * connectionLock, and readers check for null before use.
     */
    private volatile UsbDeviceConnection usbDeviceConnection;
    private UsbInterface                currentInterface;

    private UsbEndpoint                 bulkInputEndpoint;
    private UsbEndpoint                 bulkOutputEndpoint;
    private UsbEndpoint interruptEndpoint;

    /**
     * Ends as OK only when initialize finds both bulk endpoints; any other outcome leaves it
     * ERROR.
     */
    private PtpDeviceStatus             status = PtpDeviceStatus.INITIALIZING;
    private final Object                connectionLock = new Object();

    public AtPtpUsbDevice(UsbDevice device, UsbDeviceConnection connection) {
        // A null argument leaves every other field unset, so isReady returns false and every
        // transfer fails from then on.
        if (device == null || connection == null) {
            status = PtpDeviceStatus.ERROR;
            return;
        }

        this.usbDevice = device;
        synchronized (connectionLock) {
            this.usbDeviceConnection = connection;
        }
        initialize();
    }

    private void initialize() {

        // Interfaces are scanned in index order: the first one with exactly 3 endpoints is taken
        // at once, otherwise the last one with exactly 2 endpoints is used. For example, endpoint
        // counts [2, 3] pick index 1, and [2, 2, 1] also pick index 1; interfaces with any other
        // count are never chosen.
        int interfaceCount = usbDevice.getInterfaceCount();
        boolean hasInterface = false;

        UsbInterface bestFitUsbInterface = null;
        UsbInterface normalInterface = null;

        //search for 3 endpoint point interface first.
        for (int i = 0; i < interfaceCount; i++) {
            UsbInterface usbInterface = usbDevice.getInterface(i);
            //found the best fit interface, stop searching.
            if (usbInterface.getEndpointCount() == 3) {
                bestFitUsbInterface = usbInterface;
                break;
            }
            //get normal fit interface when failed to find best fit.
            if (usbInterface.getEndpointCount() == 2) {
                normalInterface = usbInterface;
            }
        }

        //switch if failed
        if (bestFitUsbInterface == null) {
            bestFitUsbInterface = normalInterface;
        }

        if (bestFitUsbInterface != null) {
            UsbEndpoint bestFitEndpointIn = null;
            UsbEndpoint bestFitEndpointOut = null;
            UsbEndpoint bestFitEndpointInterrupt = null;
            int endpointCount = bestFitUsbInterface.getEndpointCount();
            // Within the chosen interface the last bulk IN, the last bulk OUT and the last
            // interrupt IN endpoint each win; interrupt OUT endpoints are ignored.
            for (int k = 0; k < endpointCount; k++) {
                UsbEndpoint ep = bestFitUsbInterface.getEndpoint(k);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        bestFitEndpointIn = ep;
                    } else if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        bestFitEndpointOut = ep;
                    }
                }
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        bestFitEndpointInterrupt = ep;
                    }
                }
            }

            // Both bulk endpoints are required and the interrupt endpoint is optional. If the
            // chosen interface lacks the bulk pair, the other candidate is not tried and the
            // device ends in ERROR.
            if (bestFitEndpointIn != null && bestFitEndpointOut != null) {

                if(bestFitEndpointInterrupt != null){
                    endPointNumber = 3;
                } else {
                    endPointNumber = 2;
                }

                bulkInputEndpoint = bestFitEndpointIn;
                bulkOutputEndpoint = bestFitEndpointOut;
                interruptEndpoint = bestFitEndpointInterrupt;
                currentInterface = bestFitUsbInterface;

                CoreLog.i(TAG, "Found an available interface(" + bestFitUsbInterface + ") with ("
                        + bestFitUsbInterface.getEndpointCount() + " on device" + usbDevice);
                status = PtpDeviceStatus.OK;
                hasInterface = true;
            }
        }
        if (!hasInterface) {
            CoreLog.i(TAG, "No interface available on device:" + usbDevice);
            status = PtpDeviceStatus.ERROR;
        }
    }

    @Override
    public int getEndpointNumber() {
        return endPointNumber;
    }

    @Override
    public int getVendorId() {
        if (usbDevice == null) {
            return 0;
        }
        return usbDevice.getVendorId();
    }

    @Override
    public int getProductId() {
        if (usbDevice == null) {
            return 0;
        }
        return usbDevice.getProductId();
    }

    @Override
    public String getVendorName() {
        if (usbDevice != null) {
            return usbDevice.getManufacturerName();
        }
        // Fixed fallback name, returned only when no device was given.
        return "未知设备";
    }

    @Override
    public String getProductName() {
        return usbDevice.getProductName();
    }

    @Override
    public int bulkOutput(byte[] data, int length, int timeout) {
        if (isReady()) {
            if(usbDeviceConnection == null){
                return DEFAULT_USB_ERROR_RETURN;
            } else {
                return usbDeviceConnection.bulkTransfer(bulkOutputEndpoint, data, length, timeout);
            }
        }
        return DEFAULT_USB_ERROR_RETURN;
    }

    @Override
    public int bulkInput(byte[] data, int length, int timeout, Integer expectLength) {
        if (isReady()) {
            if(usbDeviceConnection == null){
                return DEFAULT_USB_ERROR_RETURN;
            }
            int result = usbDeviceConnection.bulkTransfer(bulkInputEndpoint, data, length, timeout);
            // A non-negative count that differs from expectLength becomes the error value, so a
            // short or long read looks like a failure to the caller; a negative bulkTransfer
            // result is returned unchanged.
            if (expectLength != null && result >= 0 && expectLength.intValue() != result) {
                return DEFAULT_USB_ERROR_RETURN;
            }
            return result;
        }
        return DEFAULT_USB_ERROR_RETURN;
    }

    @Override
    public int interruptInput(byte[] data, int length, int timeout) {
        // The field is read once into a local, so a concurrent closeAndDestroy cannot null it
        // mid-loop; the loop still stops once isReady turns false.
        UsbDeviceConnection connection = usbDeviceConnection;
        if (connection == null) {
            CoreLog.d(TAG, "interruptInput stop because connection closed.");
            return 0;
        }
        int result = 0;
        // Polls the interrupt endpoint until it returns data or a negative error, or the device
        // stops being ready; each empty read waits up to timeout milliseconds. The result is the
        // byte count, a negative error, or 0 when the loop ended without data.
        while (result == 0 && isReady()) {

            result = connection.bulkTransfer(interruptEndpoint, data, length, timeout);
            if (result > 0) {
                CoreLog.d(TAG, "Length:" + result + " data:"
                        + ByteUtil.hexDumpDataOnlyToString(data, 0, result));
            }
        }
        return result;
    }

    @Override
    public PtpRequest createInRequest() {
        PtpRequest request = null;
        // Returns null when not ready; the command worker turns that into a request-creation
        // error.
        if (isReady()) {
            request = new PtpRequestUsbImpl();
            request.initialize(usbDeviceConnection, bulkInputEndpoint);
        }
        return request;
    }

    @Override
    public PtpRequest createOutRequest() {
        PtpRequest request = null;
        if (isReady()) {
            request = new PtpRequestUsbImpl();
            request.initialize(usbDeviceConnection, bulkOutputEndpoint);
        }

        return request;
    }

    @Override
    public void requestWait(long timeout) throws TimeoutException {
        // Android O and later accept a timeout; older versions block without one, so only the
        // newer call can raise the TimeoutException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            usbDeviceConnection.requestWait(timeout);
        } else {
            usbDeviceConnection.requestWait();
        }
    }

    @Override
    public int getMaxPacketOutSize() {
        return bulkOutputEndpoint.getMaxPacketSize();
    }

    @Override
    public int getMaxPacketInSize() {
        return bulkInputEndpoint.getMaxPacketSize();
    }

    @Override
    public void closeAndDestroy() {
        // Releasing the interface before close and nulling the field under the lock make a second
        // call a no-op and make isReady return false afterwards.
        synchronized (connectionLock) {
            UsbDeviceConnection connection = usbDeviceConnection;
            if (connection != null) {
                if (currentInterface != null) {
                    connection.releaseInterface(currentInterface);
                }
                connection.close();
                usbDeviceConnection = null;
            }
        }
    }

    @Override
    public boolean isReady() {
        if (usbDeviceConnection == null) {
            return false;
        }
        if (currentInterface == null) {
            return false;
        }

        //claim the interface before using it
        boolean result =
                usbDeviceConnection.claimInterface(currentInterface, true);
        // The claim is made with force set to true on every readiness check, so each transfer
        // claims the interface again and may detach a kernel driver bound to it.
        if(!result) {
            CoreLog.w(TAG, "USB interface:" + currentInterface + " claim : FAILED");
            return false;
        }

        return status == PtpDeviceStatus.OK;
    }

    @Override
    public MtpDevice switchToMtp() {
        // The MTP device shares this PTP connection; null is returned when the connection is
        // already closed or MtpDevice.open fails.
        MtpDevice mtpDevice = new MtpDevice(usbDevice);
        if (usbDeviceConnection == null) {
            return null;
        }
        if (mtpDevice.open(usbDeviceConnection)) {
            return mtpDevice;
        }
        return null;
    }

    public UsbMassStorageDevice switchToMassStorage(Context context) {
        // Enumerates the mass-storage devices libaums can find and returns the first whose
        // UsbDevice equals this one, or null when none match.
        UsbMassStorageDevice[] usbMassStorageDevices =
                UsbMassStorageDevice.getMassStorageDevices(context);
        UsbMassStorageDevice matchingDevice = null;
        for (UsbMassStorageDevice device : usbMassStorageDevices) {
            if (device.getUsbDevice().equals(usbDevice)) {
                matchingDevice = device;
                CoreLog.v(TAG, "yes:" + matchingDevice);
                break;
            }
        }
        return matchingDevice;
    }

}
