/*
 * Defines the callbacks the cloud hello screen gets for transfer results, owner checks, errors and
 * login.
 */
package com.estimote.apps.main.demos.proximityonboarding.cloud

interface CloudHelloScreenView {

    fun onAttachmentsAndTagsSaved()

    fun onAttachmentsAndTagsSavingFailed()

    fun onOwnedDeviceFound()

    fun onError()

    fun startLoginActivity()

}
