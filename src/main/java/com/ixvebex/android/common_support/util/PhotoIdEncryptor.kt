/*
 * Maps non-negative ids to eight-character strings and back with a 36-symbol digit alphabet.
 * encrypt adds a fixed offset and writes the sum in base 36, most significant digit first. decrypt
 * reads the digits back, subtracts the offset and range-checks the result. Failures raise
 * PhotoIdEncryptorException subclasses, which the OrNull variants turn into null.
 */
package com.ixvebex.android.common_support.util

import java.util.ArrayList
import java.util.Locale

class PhotoIdEncryptorKt {
    companion object {
        val MIN_ID_VALUE = 0L
        @Suppress("SpellCheckingInspection")
        private val redix36DigitMapper = "TV5YJI0ZS6P8ADO17E3KLBW2NH9XMF4CRQUG".toCharArray()
        private val redix = redix36DigitMapper.size.toLong()
        /**
         * 36^8 = 2,821,109,907,456 values fit in eight digits.
         */
        private val SPACE = redix * redix * redix * redix * redix * redix * redix * redix
        /**
         * The offset is a third of that space, 940,369,969,152. It exceeds 36^7, so every valid id
         * plus the offset has exactly eight digits.
         */
        private val GROUND = (SPACE / 3)
        /**
         * The largest id is 2,821,109,907,456 - 940,369,969,152 - 1 = 1,880,739,938,303, which
         * keeps the sum below 36^8.
         */
        val MAX_ID_VALUE = SPACE - GROUND - 1
        private const val DIGITS = 8

        fun encrypt(id: Long): String {
            if (id > MAX_ID_VALUE) throw IdOutOfRangeException("$id > MAX($MAX_ID_VALUE)")
            if (id < MIN_ID_VALUE) throw IdOutOfRangeException("$id < MIN($MIN_ID_VALUE)")
            var remain = id + GROUND
            val list: ArrayList<Char> = arrayListOf()
            // Digits come out least significant first and are reversed when the string is built.
            while (remain != 0L) {
                val sumIndex = remain % redix
                remain /= redix
                list.add(redix36DigitMapper[sumIndex.toInt()])
            }
            if (list.size < DIGITS) {
                for (i in list.size until DIGITS) {
                    list.add(redix36DigitMapper[0])
                }
            }
            val result = StringBuilder()
            for (i in 1..list.size) {
                result.append(list[list.size - i])
            }

            return result.toString()
        }

        fun encryptOrNull(id: Long): String? = try {
            encrypt(id)
        } catch (e: PhotoIdEncryptorException) {
            null
        }

        fun decrypt(idEncrypted: String): Long {
            // Upper-casing makes decoding case-insensitive. Only strings of exactly eight symbols
            // from the alphabet are accepted.
            val toBeDecrypted = idEncrypted.toUpperCase(Locale.ROOT).toCharArray()
            if (toBeDecrypted.size != DIGITS) throw InvalidEncryptedString("Invalid id to be decrypted:$idEncrypted")
            var result: Long = 0
            var coefficient: Long = 1
            for (i in 1..toBeDecrypted.size) {
                val c = toBeDecrypted[toBeDecrypted.size - i]
                val mapIndex = redix36DigitMapper.indexOf(c)
                if (mapIndex < 0) throw InvalidEncryptedString("Invalid input:$idEncrypted")
                result += mapIndex * coefficient
                coefficient *= redix
            }
            // A string whose digit value is below the offset decodes to a negative id and is
            // rejected as out of range.
            result -= GROUND
            if (result > MAX_ID_VALUE) throw IdOutOfRangeException("$result > MAX($MAX_ID_VALUE)")
            if (result < MIN_ID_VALUE) throw IdOutOfRangeException("$result < MIN($MIN_ID_VALUE)")
            return result
        }

        fun decryptOrNull(idEncrypted: String): Long? = try {
            decrypt(idEncrypted)
        } catch (e: PhotoIdEncryptorException) {
            null
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    open class PhotoIdEncryptorException(message: String) : RuntimeException(message)

    class IdOutOfRangeException(message: String) : PhotoIdEncryptorException(message)

    class InvalidEncryptedString(message: String) : PhotoIdEncryptorException(message)
}
