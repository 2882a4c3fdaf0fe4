/*
 * Decodes a property-descriptor record from a ByteBuffer into public fields, reading with relative
 * gets in wire order so the buffer position ends just after the consumed bytes. After the code,
 * datatype and read-only flag, the datatype picks the width and signedness of the factory default,
 * the current value and the allowed values. A form byte then selects an enumeration (0x02) or a
 * min/max/step range (0x01), which for 16-bit types is expanded into the description array.
 */
package com.ixvebex.android.godson.core.dtos;

import com.ixvebex.android.godson.core.utils.ByteUtil;

import java.nio.ByteBuffer;

public class PtpDevicePropDescDTO {

    public int code;
    public int datatype;
    public int[] description;
    public int currentValue;
    public int factoryDefault;
    public boolean readOnly;

    public PtpDevicePropDescDTO() {}

    public PtpDevicePropDescDTO(ByteBuffer buffer, int dataLength) {
        decode(buffer, dataLength);
    }

    public void decode(ByteBuffer buffer, int dataLength) {
        // Masking with 0xFFFF reads the 16-bit fields as unsigned, so a raw short of -1 becomes
        // 65535.
        code = buffer.getShort() & 0xFFFF;
        datatype = buffer.getShort() & 0xFFFF;
        // Only a 0x00 flag byte marks the property read-only; any other value means it is
        // writable.
        readOnly = buffer.get() == 0x00;

        // 8-bit values
        if (datatype == 1 || datatype == 2) {
            // Types 1 and 2 are both masked with 0xFF, so each is read in the range 0 to 255.
            factoryDefault = buffer.get() & 0xFF;
            currentValue = buffer.get() & 0xFF;

            byte form = buffer.get();

            if (form == 0x02) {
                description = ByteUtil.readU8Enumeration(buffer);
            } else if (form == 0x01) {
                // The one-byte range is skipped as three bytes and not expanded, so description
                // stays empty in this branch.
                buffer.get();
                buffer.get();
                buffer.get();
            }
        } else if (datatype == 4) {
            // unsigned 16-bit values
            factoryDefault = buffer.getShort() & 0xFFFF;
            currentValue = buffer.getShort() & 0xFFFF;

            byte form = buffer.get();

            if (form == 0x02) {
                description = ByteUtil.readU16Enumeration(buffer);
            } else if (form == 0x01) {
                int min = buffer.getShort() & 0xFFFF;
                int max = buffer.getShort() & 0xFFFF;
                int step = buffer.getShort() & 0xFFFF;
                // The guard avoids a division by zero and a negative array size; a rejected range
                // leaves description empty.
                if (step > 0 && max >= min) {
                    // Example: min 100, max 400, step 100 gives 300 / 100 + 1 = 4 entries 100,
                    // 200, 300, 400; with max 350 it gives 3 entries ending at 300, so max is left
                    // out when step does not divide the span.
                    int lenght = (max - min) / step + 1;

                    description = new int[lenght];

                    for (int i = 0; i < description.length; i++) {
                        description[i] = min + step * i;
                    }
                }
            }

        } else if (datatype == 3) {
            // signed 16-bit values
            factoryDefault = buffer.getShort();
            currentValue = buffer.getShort();

            byte form = buffer.get();

            if (form == 0x02) {
                description = ByteUtil.readS16Enumeration(buffer);
            } else if (form == 0x01) {

                short min = buffer.getShort();
                short max = buffer.getShort();
                short step = buffer.getShort();
                if (step > 0 && max >= min) {
                    // The shorts are widened to int before subtracting, so min -32768 and max
                    // 32767 with step 1 give 65536 entries without overflow.
                    int lenght = (max - min) / step + 1;

                    description = new int[lenght];

                    for (int i = 0; i < description.length; i++) {
                        description[i] = min + step * i;
                    }
                }
            }
        } else if (datatype == 5 || datatype == 6) {
            // 32-bit values
            factoryDefault = buffer.getInt();
            currentValue = buffer.getInt();

            byte form = buffer.get();

            // For 32-bit types only the enumeration form fills description.
            if (form == 0x02) {
                description = ByteUtil.readU32Enumeration(buffer);
            }
        }

        // Falls back to an empty array when no branch assigned one, as for other datatypes or
        // forms.
        if (description == null) description = new int[0];
    }
}
