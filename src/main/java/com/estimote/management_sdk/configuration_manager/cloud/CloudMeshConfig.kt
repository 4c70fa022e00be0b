/*
 * One mesh as getMeshesList returns it: id and device identifiers.
 */
package com.estimote.management_sdk.configuration_manager.cloud

data class CloudMeshConfig(val meshId: Long, val deviceIds: List<String>)
