package com.estimote.cloud_plugin.common.model

import com.google.gson.annotations.SerializedName

/**
 * The meta section of the paginated response from cloud
 */
data class EstimoteCloudPageMeta(
        @SerializedName("page")
        val pageNumber: Int,
        @SerializedName("total_count")
        val totalItemCount: Int
)
