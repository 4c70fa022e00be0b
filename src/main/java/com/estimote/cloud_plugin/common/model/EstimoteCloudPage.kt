package com.estimote.cloud_plugin.common.model

import com.google.gson.annotations.SerializedName

/**
 * A paginated response from cloud
 */
data class EstimoteCloudPage<DATA_TYPE>(
        @SerializedName("meta") val meta: EstimoteCloudPageMeta,
        @SerializedName("data") val data: DATA_TYPE
)
