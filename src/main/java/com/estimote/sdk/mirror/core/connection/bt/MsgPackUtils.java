/*
 * Converts between org.json trees and MessagePack bytes. convert walks a JSON value recursively,
 * packing maps with string keys, arrays and scalars, while convertToJson unpacks the first
 * MessagePack value and rebuilds it through unpack into JSONObject, JSONArray, byte[] and boxed
 * scalars. Binary payloads travel as byte[] in both directions.
 */
package com.estimote.sdk.mirror.core.connection.bt;

import com.estimote.sdk.mirror.core.repackaged.org.msgpack.core.MessagePack;
import com.estimote.sdk.mirror.core.repackaged.org.msgpack.core.MessagePacker;
import com.estimote.sdk.mirror.core.repackaged.org.msgpack.core.MessageUnpacker;
import com.estimote.sdk.mirror.core.repackaged.org.msgpack.value.Value;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgPackUtils {
    private static void convertObject(MessagePacker packer, JSONObject jsonObject) throws IOException, JSONException {
        // The header announces the key count up front, so the loop must write exactly one key and
        // one value per key.
        packer.packMapHeader(jsonObject.length());
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            packer.packString(key);
            convert(packer, value);
        }
    }

    private static void convertArray(MessagePacker packer, JSONArray jsonArray) throws IOException, JSONException {
        packer.packArrayHeader(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            Object o = jsonArray.get(i);
            convert(packer, o);
        }
    }

    /**
     * JSONObject.NULL is checked alongside null so both pack as nil. Integer, Long, Short, Float
     * and Double keep their own MessagePack width, and byte[] becomes a binary header plus
     * payload; any other type, such as Byte or BigDecimal, throws IOException, possibly after part
     * of an enclosing map or array has been written.
     */
    public static void convert(MessagePacker packer, Object obj) throws IOException, JSONException {
        if (obj == null || obj == JSONObject.NULL) {
            packer.packNil();
            return;
        } else if (obj instanceof JSONObject) {
            convertObject(packer, (JSONObject) obj);
        } else if (obj instanceof JSONArray) {
            convertArray(packer, (JSONArray)obj);
        } else if (obj instanceof String) {
            packer.packString((String)obj);
        } else if (obj instanceof Integer) {
            packer.packInt((Integer) obj);
        } else if (obj instanceof Long) {
            packer.packLong((Long) obj);
        } else if (obj instanceof Double) {
            packer.packDouble((Double) obj);
        } else if (obj instanceof Float) {
            packer.packFloat((Float) obj);
        } else if (obj instanceof Short) {
            packer.packShort((Short) obj);
        } else if (obj instanceof Boolean) {
            packer.packBoolean((Boolean) obj);
        } else if (obj instanceof byte[]) {
          byte[] bytes = (byte[]) obj;
          packer.packBinaryHeader(bytes.length);
          packer.writePayload(bytes);
      } else {
          throw new IOException("Unsupported type: " + obj.getClass().getName());
      }
    }

    /**
     * Rebuilds one value recursively. Map keys become text through toString, every integer comes
     * back as int through toInt and every float as Float through toFloat, nil gives null, and any
     * value type without a case also gives null.
     */
    private static Object unpack(Value val) throws IOException, JSONException {
        switch (val.getValueType()) {
            case ARRAY: {
                JSONArray ret = new JSONArray();
                for (Value value : val.asArrayValue().list()) {
                    ret.put(unpack(value));
                }
                return ret;
            }
            case BINARY: {
                return val.asBinaryValue().asByteArray();
            }
            case INTEGER: {
                return val.asIntegerValue().toInt();
            }
            case MAP: {
                JSONObject ret = new JSONObject();
                for (Map.Entry<Value, Value> entry : val.asMapValue().entrySet()) {
                    ret.put(entry.getKey().toString(), unpack(entry.getValue()));
                }
                return ret;
            }
            case STRING: {
                return val.asStringValue().asString();
            }
            case BOOLEAN: {
                return val.asBooleanValue().getBoolean();
            }
            case FLOAT: {
                return val.asFloatValue().toFloat();
            }
            case NIL: {
                return null;
            }
        }
        return null;
    }

    /**
     * Only the first value is read; empty data gives null, a first value that is not a map fails
     * the cast with ClassCastException, and a JSONException while rebuilding is rethrown as
     * IOException.
     */
    public static JSONObject convertToJson(byte[] data) throws IOException {
        MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(data);
        try {
            if (unpacker.hasNext()) {
                return (JSONObject) unpack(unpacker.unpackValue());
            }
        } catch(JSONException e) {
            throw new IOException(e);
        }
        return null;
    }
}
