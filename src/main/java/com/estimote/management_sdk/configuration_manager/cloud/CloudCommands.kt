package com.estimote.management_sdk.configuration_manager.cloud

/**
 * Command names such as "START_UWB_RANGING".
 */
class CloudCommands(val commands: List<String>)
