/*
 * Gson adapter that reads booleans leniently from JSON booleans, numbers or strings, and writes
 * them back as plain JSON booleans or null.
 */
package com.ixvebex.android.godson.core_business.model.data.adapter

import android.text.TextUtils
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class BoolTypeAdapter : TypeAdapter<Boolean>() {

    override fun write(out: JsonWriter?, value: Boolean?) {
        //自定义输出json格式
        if (value == null) {
            out?.nullValue()
        } else {
            out?.value(value)
        }
    }

    override fun read(json: JsonReader): Boolean? {
        when(json.peek()) {
            JsonToken.BOOLEAN -> return json.nextBoolean()
            // A number token is read as its literal text, so only 1 gives true; 0, 2 or 1.0 give
            // false.
            JsonToken.NUMBER -> return toBool(json.nextString())
            JsonToken.NULL -> {
                json.nextNull()
                return null
            }
            // Strings follow the same rule: "1" is true, while "true" or "" is false.
            JsonToken.STRING -> return toBool(json.nextString())
            else -> throw JsonParseException("Expected BOOLEAN or NUMBER but was " + json.peek())
        }
    }

    companion object {
        fun toBool(value: String): Boolean {
            return !TextUtils.isEmpty(value) && value == "1"
        }
    }

}
