/*
 * Binds through JNA to the native library portal0.1; each method name must match an exported C
 * symbol exactly.
 */
package com.ixvebex.android.godson.core.ptp.usb.driver

import com.sun.jna.Library
import com.sun.jna.Native

interface IxvebexUsbDriver : Library {
    fun init_device(fileDescriptor: Int): Int
    fun get_active_config_descriptor()
    fun get_endpoint_number(): Int
    fun get_device_vendor_id(): Int
    fun get_device_product_id(): Int
    fun get_device_vendor_name(): String
    fun get_device_product_name(): String
    fun claim_interface(): Int
    fun get_max_out_packet_size(): Int
    fun get_max_in_packet_size(): Int
    fun print_current_device_description()
    fun bulk_transfer_out(data: ByteArray, length: Int, timeout: Int): Int
    fun bulk_transfer_in(data: ByteArray, length: Int, timeout: Int): Int

    companion object {
        /**
         * Loaded once, when the companion is first used; if the library cannot be found,
         * Native.load throws and that first access fails.
         */
        val instance: IxvebexUsbDriver = Native.load("portal0.1", IxvebexUsbDriver::class.java)
    }
}
