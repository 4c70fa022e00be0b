/*
 * Declares an interface with no members, so implementers need no methods.
 */
package com.estimote.apps.main.demos.iot.gps

interface LocationProvider
