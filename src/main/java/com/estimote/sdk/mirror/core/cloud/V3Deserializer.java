/*
 * Unwraps a response whose payload sits under a top-level data field and maps that field to the
 * requested type.
 */
package com.estimote.sdk.mirror.core.cloud;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.Gson;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonDeserializationContext;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonDeserializer;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonElement;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class V3Deserializer<T> implements JsonDeserializer<T> {
  public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {

    JsonElement dataField = json.getAsJsonObject().get("data");

    // A fresh Gson keeps this deserializer from calling itself on the same type; a missing data
    // field gives null.
    return new Gson().fromJson(dataField, typeOfT);
  }
}
