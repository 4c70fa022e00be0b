/*
 * Holds Gson adapters that map KeyType to and from a bare JSON string; the cloud client registers
 * KeyTypeAdapter so request and response bodies carry the key type as text.
 */
package com.estimote.sdk.mirror.core.cloud;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonDeserializationContext;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonDeserializer;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonElement;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonParseException;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonPrimitive;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonSerializationContext;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonSerializer;
import com.estimote.sdk.mirror.core.cloud.model.KeyType;

import java.lang.reflect.Type;

public class GsonTypeAdapters {
  public static class KeyTypeAdapter implements JsonSerializer<KeyType>, JsonDeserializer<KeyType> {
    @Override
    public KeyType deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
        throws JsonParseException {
      // The element must be readable as a string; KeyType.fromString decides which constant it
      // maps to.
      return KeyType.fromString(jsonElement.getAsString());
    }

    @Override
    public JsonElement serialize(KeyType keyType, Type type, JsonSerializationContext context) {
      // Writes getText as a plain JSON string, the inverse of deserialize.
      return new JsonPrimitive(keyType.getText());
    }
  }
}
