package com.estimote.apps.main.domain

import com.estimote.apps.main.cloud.InternalEstimoteCloudRxWrapper

/**
 * Provided by the application module over the shared cloud wrapper; no screen calls it yet.
 */
class SaveTagsUseCase(
        private val internalEstimoteCloudRxWrapper: InternalEstimoteCloudRxWrapper
)
