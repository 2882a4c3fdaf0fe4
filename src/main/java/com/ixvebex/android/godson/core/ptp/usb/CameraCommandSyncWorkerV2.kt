/*
 * Runs one PTP transaction over USB bulk transfers, synchronously. It writes the command block,
 * optionally writes a data phase, then reads one or two PTP packets. Each step returns a
 * UsbIoResultEnum, and the first non-success is reported to the listener with a UsbPtpError, which
 * ends the transaction. Each packet is read first as one max-size block, whose header gives the
 * total length. Any remainder is read in fixed chunks into a buffer of that total size, and the
 * whole packet is handed to the command to parse. All logging is gated by DEBUG_WORKER.
 */
package com.ixvebex.android.godson.core.ptp.usb

import com.ixvebex.android.godson.core.constants.enums.UsbPtpError
import com.ixvebex.android.godson.core.ptp.CameraCommandWorker
import com.ixvebex.android.godson.core.ptp.CameraCommandWorkerListener
import com.ixvebex.android.godson.core.ptp.PtpDevice
import com.ixvebex.android.godson.core.ptp.commands.PtpCommand
import com.ixvebex.android.godson.core.utils.LogDisplayUtil
import com.ixvebex.android.godson.core.utils.MemoryUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Send [PtpCommand] to PTP device synchronously via USB; errors are reported to the caller via [listener].
 */
internal class CameraCommandSyncWorkerV2(
    ptpDevice: PtpDevice,
    listener: CameraCommandWorkerListener
) : CameraCommandWorker(ptpDevice, listener) {

    /**
     * The order is fixed: command, then optional data, then the receive phases. A failure in any
     * step skips every later step, so the device is never read after a failed write.
     */
    override fun handleCommand(command: PtpCommand) {
        debugLog("Handling command : ${command.displayName}")
        var workingResult: UsbIoResultEnum

        // send command caller provided.
        workingResult = sendCommand(command)
        if (workingResult != UsbIoResultEnum.WRITE_COMMAND_SUCCESS) {
            listener.onWorkerError(command, "${command.displayName} $workingResult", UsbPtpError.COMMAND_SENT_ERROR)
            return
        }

        // if this command needs to send data to PTP device, then send data,
        // data to send is determined by command.
        if (command.hasDataToSend()) {
            workingResult = sendData(command)
            if (workingResult != UsbIoResultEnum.WRITE_DATA_SUCCESS) {
                listener.onWorkerError(command, "${command.displayName} result: $workingResult", UsbPtpError.DATA_SENT_ERROR)
                return
            }
        }

        // one or two phases to receive packet until we get all packets.
        var receivePhasesCount = 0
        // A command that expects data reads two packets (total 2); any other command reads one
        // (total 1). Each pass uses the same tag and the same limit, command.maxDataLength, and
        // each parsed packet is handed to the same command.receivedRead.
        val receivePhasesTotal = 1 + if (command.expectDataToReceive()) 1 else 0

        while (receivePhasesCount < receivePhasesTotal) {
            receivePhasesCount++
            workingResult = receivePtpPacketFromInEndpoint(
                command,
                DebugTagEnum.RECEIVING_PACKETS, command.maxDataLength
            )
            if (workingResult != UsbIoResultEnum.READ_PTP_PACKET_SUCCESS) {
                listener.onWorkerError(command, "${command.displayName} result: $workingResult", UsbPtpError.COMMAND_RECEIVE_ERROR)
                return
            }
        }
        debugLog("Handling command successfully : ${command.displayName}")
    }

    private enum class UsbIoResultEnum {
        WRITE_COMMAND_SUCCESS,
        WRITE_COMMAND_FAILED,
        WRITE_DATA_SUCCESS,
        WRITE_DATA_FAILED,
        READ_PTP_PACKET_FAILED_WITH_EXCEPTION,
        READ_PTP_PACKET_FIRST_BLOCK_FAILED,
        READ_PTP_PACKET_FAILED_EXCEED_MAX_LENGTH,
        READ_PTP_PACKET_MORE_FAILED_DATA_INVALID,
        READ_PTP_PACKET_MORE_FAILED_DATA_INCOMPLETE,
        READ_PTP_PACKET_MORE_SUCCESS,
        READ_PTP_PACKET_SUCCESS,
    }

    private enum class DebugTagEnum {
        SEND_COMMAND,
        SEND_DATA,
        RECEIVE_DATA,
        RECEIVE_RESPONSE,
        RECEIVING_PACKETS,
    }

    companion object {
        private val TAG = CameraCommandSyncWorkerV2::class.java.simpleName
        /**
         * While false, debugLog discards every message and bufferToString returns a placeholder,
         * so no byte dumps are built.
         */
        private const val DEBUG_WORKER = false

        // bulk transfer timeout
        private const val SEND_TIMEOUT = 10000
        private const val RECEIVE_TIMEOUT = 10000

        // chunk size for subsequent read more packets.
        private const val USB_TRANSFER_LEN = 16384
    }

    /**
     * Send command to Ptp device.
     * Return [UsbIoResultEnum.WRITE_COMMAND_SUCCESS] if all encoded bytes were written, otherwise an error.
     */
    private fun sendCommand(command: PtpCommand): UsbIoResultEnum {
        // The command block has a fixed 24-byte capacity. After encoding, the buffer position is
        // the number of bytes to write.
        val byteBuffer = ByteBuffer.allocate(24)
        with(byteBuffer) {
            order(ByteOrder.LITTLE_ENDIAN)
            command.encodeCommand(this)
        }
        with(DebugTagEnum.SEND_COMMAND) {
            debugLog("[$this] sending bytes : ${byteBuffer.bufferToString()}")
            // Actually write data
            val written = byteBuffer.writeFromBuffer()
            // This one check catches both short writes and negative error codes, since either is
            // below the encoded length.
            if (written < byteBuffer.position()) {
                debugLog(
                    "[$this] ❌FAILED. expected to write:${byteBuffer.position()}, " +
                            "actual written or error:$written",
                    Throwable("USB Send command failed.")
                )
                return UsbIoResultEnum.WRITE_COMMAND_FAILED
            }
            debugLog("[$this] ✅SUCCESS")
            return UsbIoResultEnum.WRITE_COMMAND_SUCCESS
        }
    }

    private fun sendData(command: PtpCommand): UsbIoResultEnum {
        // The data phase is encoded into a single buffer of the device's max OUT packet size and
        // sent with one bulk write.
        val byteBuffer = ByteBuffer.allocate(ptpDevice.maxPacketOutSize)
        with(byteBuffer) {
            order(ByteOrder.LITTLE_ENDIAN)
            command.encodeData(this)
        }
        with(DebugTagEnum.SEND_DATA) {
            debugLog("[$this] sending bytes : ${byteBuffer.bufferToString()}")
            // Actually write data
            val w = byteBuffer.writeFromBuffer()
            if (w < byteBuffer.position()) {
                debugLog(
                    "[$this] ❌FAILED. expected to write:${byteBuffer.position()}, " +
                            "actual written or error:$w",
                    Throwable("USB Send data failed.")
                )
                return UsbIoResultEnum.WRITE_DATA_FAILED
            }
            debugLog("[$this] ✅SUCCESS")
            return UsbIoResultEnum.WRITE_DATA_SUCCESS
        }
    }

    /**
     * Receive bytes from the USB interface, parse them into [PtpCommand].
     * We expect receiving at most [maxDataToReceive] bytes of data along with [PtpCommand] header.
     * Which means, at least 12 bytes long will be received and parsed.
     *
     * If we receive a Ptp packet of which total length is greater than [maxDataToReceive],
     * [UsbIoResultEnum.READ_PTP_PACKET_FAILED_EXCEED_MAX_LENGTH] will be returned.
     */
    private fun receivePtpPacketFromInEndpoint(
        command: PtpCommand,
        debugTag: DebugTagEnum,
        maxDataToReceive: Int
    ): UsbIoResultEnum {
        // The first read is sized to one IN packet. Most packets fit in it; longer ones continue
        // below.
        var buffer = ByteBuffer.allocate(ptpDevice.maxPacketInSize)
        with(buffer) {
            order(ByteOrder.LITTLE_ENDIAN)
        }
        // Actually receive data
        var lenReadTotal = 0
        var tryTimes = 0
        // A read returning 0 is retried with no limit. A negative error code ends the loop and
        // then fails the length check below.
        while (lenReadTotal == 0) {
            debugLog("[$debugTag] trying ... (times:${++tryTimes}) ")
            lenReadTotal = buffer.readToBuffer(RECEIVE_TIMEOUT)
            if (lenReadTotal == 0) {
                debugLog("[$debugTag] nothing received, retrying...(times:$tryTimes)")
            }
        }

        // first read must be at least 12 bytes long
        if (lenReadTotal < 12) {
            debugLog("[$debugTag] ❌FAILED, length read or error:$lenReadTotal")
            return UsbIoResultEnum.READ_PTP_PACKET_FIRST_BLOCK_FAILED
        }

        // position at end of data written to buffer
        buffer.position(lenReadTotal)
        debugLog("[$debugTag] first block ✅SUCCESS, length: $lenReadTotal, data: ${buffer.bufferToString()}")

        // total amount of data should be receive for this command.
        // new buffer should be allocated thus the capacity of this buffer equals to [totalLength]
        val totalLength = buffer.getInt(0)
        // The limit applies to the whole container, header included.
        if (totalLength > maxDataToReceive) {
            debugLog("[$debugTag] ❌FAILED, total length($totalLength) exceed max length($maxDataToReceive)")
            return UsbIoResultEnum.READ_PTP_PACKET_FAILED_EXCEED_MAX_LENGTH
        }

        debugLog("[$debugTag] total length:$totalLength, ${totalLength - lenReadTotal} more bytes to read.")
        // if there is something more to receive, keep reading...
        if (totalLength != lenReadTotal) {
            if (totalLength > MemoryUtil.getAvailableMemory()) { // log possible oom
                logPossibleOOM(totalLength, command.displayName, debugTag)
            }
            val bigBuffer = ByteBuffer.allocate(totalLength)
            with(bigBuffer) {
                order(ByteOrder.LITTLE_ENDIAN)
                // The first block is copied to the start of the full-size buffer, which leaves its
                // position at lenReadTotal, ready for appending.
                put(buffer.array(), 0, lenReadTotal)
            }
            try {
                val moreBuffer = ByteBuffer.allocate(USB_TRANSFER_LEN)
                with(moreBuffer) {
                    order(ByteOrder.LITTLE_ENDIAN)
                }
                while (lenReadTotal < totalLength) {
                    // Continuing the example, 39488 remaining bytes are requested as chunks of
                    // 16384, 16384 and 6720.
                    val lenToRead = minOf(totalLength - lenReadTotal, USB_TRANSFER_LEN)
                    debugLog("[$debugTag], trying to read more length: $lenToRead")

                    // retries are counted per chunk
                    var retry = 0
                    while (true) {
                        when (val readMoreResult: UsbIoResultEnum = receiveMoreData(moreBuffer, lenToRead)) {
                            UsbIoResultEnum.READ_PTP_PACKET_MORE_FAILED_DATA_INVALID -> {
                                retry++
                                if (retry > 3) {
                                    debugLog("Receiving data, read more ❌FAILED, error:$readMoreResult")
                                    return readMoreResult
                                }
                                debugLog("Receiving data, read more failed, retrying ($retry/3)")
                                continue
                            }
                            UsbIoResultEnum.READ_PTP_PACKET_MORE_SUCCESS -> {
                                // The chunk's position holds its length, so the chunk is appended
                                // and the running total advanced by that amount.
                                bigBuffer.put(moreBuffer.array(), 0, moreBuffer.position())
                                lenReadTotal += moreBuffer.position()
                                break
                            }
                            else -> {
                                debugLog("Receiving data, read more ❌FAILED, error:$readMoreResult")
                                // can't recover for errors
                                clearSessionChannel()
                                return readMoreResult
                            }
                        }
                    }
                }
            } finally {
                // This runs on every exit from the block above. Only the normal path goes on to
                // parse the swapped-in buffer.
                buffer = bigBuffer
            }
        }

        try {
            try {
                // The rewind makes parsing start at the header. The limit stays at capacity, so a
                // single-block packet is followed by unused buffer space beyond the bytes
                // received.
                buffer.rewind()
                command.receivedRead(buffer, false)
            } catch (exception: RuntimeException) {
                debugLog(
                    "[${DebugTagEnum.RECEIVE_DATA}] ❌failed, command:${command.displayName} " +
                            "parsing data buffer failed with error.", exception
                )
                return UsbIoResultEnum.READ_PTP_PACKET_FAILED_WITH_EXCEPTION
            }
            return UsbIoResultEnum.READ_PTP_PACKET_SUCCESS
        } finally {
            // Garbage collection is requested after every parse attempt, but not on the earlier
            // failure returns.
            System.gc()
        }
    }

    /**
     * Read one more chunk into [bufferUnit]; fails unless exactly [lengthToRead] bytes are received.
     */
    private fun receiveMoreData(bufferUnit: ByteBuffer, lengthToRead: Int): UsbIoResultEnum {
        // The clear resets position to 0 and limit to capacity. The read below always asks for the
        // full capacity, whatever lengthToRead is.
        with(bufferUnit) {
            clear()
        }
        val readMoreLength = bufferUnit.readToBuffer(RECEIVE_TIMEOUT)
        if (readMoreLength <= 0) {
            debugLog(
                "Receiving data, trying to read more " +
                        "❌FAILED, expect to read: $lengthToRead, error:$readMoreLength"
            )

            return UsbIoResultEnum.READ_PTP_PACKET_MORE_FAILED_DATA_INVALID
        }
        // An exact match is required. For example, expecting 6720 but receiving 512 gives
        // DATA_INCOMPLETE, which the caller does not retry.
        if (readMoreLength != lengthToRead) {
            debugLog(
                "Receiving data, trying to read more " +
                        "❌FAILED, expect to read: $lengthToRead, actual:$readMoreLength"
            )

            return UsbIoResultEnum.READ_PTP_PACKET_MORE_FAILED_DATA_INCOMPLETE
        }
        // The position is set to the length read so the caller can take the chunk length from
        // position().
        bufferUnit.position(readMoreLength)
        debugLog("Receiving data, receive more ✅SUCCESS, length:$readMoreLength data:${bufferUnit.bufferToString()}")
        return UsbIoResultEnum.READ_PTP_PACKET_MORE_SUCCESS
    }

    private fun logPossibleOOM(totalLength: Int, commandName: String, phaseName: DebugTagEnum) {
        debugLog(
            "Command: $commandName @ $phaseName going to alloc byte:" + "" +
                    LogDisplayUtil.byteLengthToAutoDisplayString(totalLength.toLong(), 3) + ", " +
                    "available:" + LogDisplayUtil.byteLengthToAutoDisplayString(MemoryUtil.getAvailableMemory(), 3)
        )
    }

    /**
     * Write the first [ByteBuffer.position] bytes of the buffer to the device.
     */
    private fun ByteBuffer.writeFromBuffer(timeout: Int = SEND_TIMEOUT): Int {
        // The buffer position is passed as the length to write, so the caller must encode first.
        // The result is compared with that same length.
        return ptpDevice.bulkOutput(array(), position(), timeout)
    }

    /**
     * Read data into ByteBuffer
     */
    private fun ByteBuffer.readToBuffer(timeout: Int = RECEIVE_TIMEOUT): Int {
        // The read fills the backing array from index 0 up to capacity and ignores the position.
        // Callers treat zero or a negative return as nothing read.
        return ptpDevice.bulkInput(array(), capacity(), timeout, null)
    }

    private fun ByteBuffer.bufferToString(): String {
        if (!DEBUG_WORKER) return "NOT IN DEBUG MODE, see DEBUG_WORKER"
        val builder = StringBuilder()
        builder.append(position()).append(": [")
        for (i in 0 until position()) {
            if (i > 0) builder.append(" ")
            val b = get(i).toInt()
            // Masking prints bytes as 0–255; for example, a byte of -1 prints as 255.
            builder.append(b and 0xFF) // print as unsigned value
        }
        builder.append("]")
        return builder.toString()
    }

    private fun debugLog(message: String, throwable: Throwable? = null) {
        if (DEBUG_WORKER) {
            coreDebugLog(message, throwable)
        }
    }
}
