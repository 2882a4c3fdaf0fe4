/*
 * Implements a PtpDevice for a USB camera by sending almost every call to the native library
 * behind IxvebexUsbDriver.instance. The Android connection is used only for its file descriptor,
 * for closing and for the MTP fallback. Construction passes that descriptor to init_device, logs
 * the device details the native side then reports, and claims the interface. The native calls take
 * no device handle, so device state lives in the shared native library rather than in this object.
 */
package com.ixvebex.android.godson.core.ptp.usb.driver

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.mtp.MtpDevice
import android.util.Log

import com.ixvebex.android.godson.core.ptp.PtpDevice
import com.ixvebex.android.godson.core.ptp.PtpRequest

class AtPtpUsbDeviceV2(
    val usbDevice: UsbDevice,
    val usbDeviceConnection: UsbDeviceConnection
) : PtpDevice {

    init {

        // init_device has to run before the getters and the claim below, because they query
        // whatever device it opened; its return code is only logged, so construction continues
        // even if it fails.
        Log.e(TAG, "init result: ${IxvebexUsbDriver.instance.init_device(usbDeviceConnection.fileDescriptor)}")
        Log.e(TAG, "productId: $productId")

        Log.e(TAG, "vendorId: $vendorId, ${"%04X".format(vendorId)}")

        Log.e(TAG, "vendor: $vendorName")
        Log.e(TAG, "product: $productName")

        Log.e(TAG, "max in packet size: $maxPacketInSize")
        Log.e(TAG, "max out packet size: $maxPacketOutSize")
        Log.e(TAG, "endpoint number: $endpointNumber")

        // Reading isReady claims the interface
        Log.e(TAG, "claim?:$isReady")
    }

    /**
     * Each call asks the native library to claim the interface again; a return of 0 counts as
     * success.
     */
    override fun isReady(): Boolean =
        IxvebexUsbDriver.instance.claim_interface() == 0

    /**
     * Only the Android connection is closed; nothing is sent to the native library here.
     */
    override fun closeAndDestroy() {
        usbDeviceConnection.close()
    }

    override fun bulkOutput(buffer: ByteArray, length: Int, timeout: Int): Int {
        return IxvebexUsbDriver.instance.bulk_transfer_out(buffer, length, timeout)
    }

    override fun bulkInput(
        buffer: ByteArray,
        maxLength: Int,
        timeout: Int,
        expectLength: Int?
    ): Int {
        return IxvebexUsbDriver.instance.bulk_transfer_in(buffer, maxLength, timeout)
    }

    override fun interruptInput(buffer: ByteArray?, maxLength: Int, timeout: Int): Int {
        return 0
    }

    override fun getVendorId(): Int =
        IxvebexUsbDriver.instance.get_device_vendor_id()
    override fun getProductId(): Int =
        IxvebexUsbDriver.instance.get_device_product_id()

    override fun getVendorName(): String =
        IxvebexUsbDriver.instance.get_device_vendor_name()

    override fun getProductName(): String =
        IxvebexUsbDriver.instance.get_device_product_name()

    override fun getMaxPacketOutSize(): Int =
        IxvebexUsbDriver.instance.get_max_out_packet_size()

    override fun getMaxPacketInSize(): Int =
        IxvebexUsbDriver.instance.get_max_in_packet_size()

    override fun createInRequest(): PtpRequest {
        TODO("Not yet implemented")
    }

    override fun createOutRequest(): PtpRequest {
        TODO("Not yet implemented")
    }

    override fun requestWait(timeout: Long) {
        TODO("Not yet implemented")
    }

    override fun getEndpointNumber(): Int =
        IxvebexUsbDriver.instance.get_endpoint_number()

    /**
     * Opens an MtpDevice over the same connection and returns null when open fails.
     */
    override fun switchToMtp(): MtpDevice? {
        return MtpDevice(usbDevice).let { device ->
            if (usbDeviceConnection?.let { device.open(it) } == true)
                device else null
        }
    }

    companion object {
        private const val TAG = "AtPtpUsbDeviceV2"
    }
}
