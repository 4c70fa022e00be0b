/*
 * Gson deserializer that turns a paginated cloud response, a JSON object with "meta" and "data"
 * keys, into an EstimoteCloudPage. "meta" is checked first. Its page number and total count are
 * read with a default of 1. The "data" array is then deserialized through the Gson context into
 * the type given at construction. A missing "meta" or a missing "data" each raises its own
 * JsonParseException.
 */
package com.estimote.cloud_plugin.common.deserializer

import com.estimote.cloud_plugin.common.model.EstimoteCloudPage
import com.estimote.cloud_plugin.common.model.EstimoteCloudPageMeta
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * The constructor's type, not typeOfT, decides what "data" becomes; typeOfT is ignored.
 */
class EstimoteCloudPageDeserializer<T>(private val type: Type) : JsonDeserializer<EstimoteCloudPage<out T>> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): EstimoteCloudPage<T> {

        // A null json skips every block and reaches the "no meta" throw.
        json?.let {
            getMeta(json)?.let { meta ->
                val pageMeta = EstimoteCloudPageMeta(
                        pageNumber = getMetaPage(meta),
                        totalItemCount = getMetaTotalItems(meta)
                )

                // The only return is inside this chain. If "data" is absent or JSON null, the
                // context is null, or deserialize yields null, control falls to the "no data"
                // throw below.
                getData(json)?.let { data ->
                    context?.deserialize<T>(data, type)?.let { parsedData ->
                        return EstimoteCloudPage(
                                meta = pageMeta,
                                data = parsedData
                        )
                    }
                }

                throw JsonParseException("Unable to parse paginated response: no data value")
            }
        }

        throw JsonParseException("Unable to parse paginated response: no meta value")
    }

    private fun getData(data: JsonElement): JsonArray? {
        // asJsonObject and asJsonArray throw IllegalStateException when the element has another
        // JSON shape, so a non-object body or a non-array "data" fails here rather than as
        // JsonParseException.
        data.asJsonObject.run {
            return nullableElement(this, "data")?.asJsonArray
        }
    }

    private fun getMeta(json: JsonElement): JsonElement? {
        json.asJsonObject.run {
            return nullableElement(this, "meta")
        }
    }

    private fun getMetaPage(meta: JsonElement): Int {
        meta.asJsonObject.run {
            // Example: "meta":{} gives pageNumber 1 and totalItemCount 1, because both keys are
            // missing and the fallback applies.
            return nullableElement(this, META_PAGE)?.asInt ?: 1
        }
    }

    private fun getMetaTotalItems(meta: JsonElement): Int {
        meta.asJsonObject.run {
            return nullableElement(this, META_TOTAL)?.asInt ?: 1
        }
    }

    /**
     * Treats a missing key and an explicit JSON null alike, so the callers' defaults and throws
     * cover both cases.
     */
    private fun nullableElement(obj: JsonObject, elementName: String): JsonElement? {
        val element: JsonElement? = obj.get(elementName)

        return if (element == null || element.isJsonNull) {
            null

        } else {
            element
        }
    }

    companion object {
        private const val META_PAGE = "page"
        private const val META_TOTAL = "total"
    }
}
