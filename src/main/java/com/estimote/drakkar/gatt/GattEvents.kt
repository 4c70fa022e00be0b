/*
 * Turns Android GATT callbacks into RxJava streams of sealed GattEvent values. Each callback
 * override wraps its arguments in the matching event and pushes it into one PublishSubject, which
 * allEventsStream hands out. At construction, connection-state events are also routed into a
 * BehaviorSubject that keeps the latest one. connectedEventOrErrorEventsStream and
 * userDisconnected both end that BehaviorSubject with an error, and once it has ended, every later
 * subscriber gets only that error.
 */
package com.estimote.drakkar.gatt

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGatt.GATT_SUCCESS
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile.STATE_CONNECTED

import com.estimote.drakkar.api.DrakkarException
import com.estimote.drakkar.api.DrakkarException.GattNotConnectedDrakkarException
import com.estimote.drakkar.gatt.GattEvents.GattEvent.*

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class GattEvents {

  /**
   * Hot subject with no replay: an event pushed while nobody is subscribed is lost for good.
   */
  private val subject = PublishSubject.create<GattEvent>()
  /**
   * Replays the most recent connection-state event to each new subscriber, so a stream subscribed
   * after the link came up still sees its state. After onError or onComplete it ignores further
   * events.
   */
  private val lastKnownAndFurtherConnectionStateEventsSubject =
      BehaviorSubject.create<ConnectionStateChangeEvent>()

  /**
   * Runs at construction so the BehaviorSubject is wired before any callback can fire; no early
   * ConnectionStateChangeEvent is missed.
   */
  init {
    subject.filter { it is ConnectionStateChangeEvent }
        .map { it as ConnectionStateChangeEvent }
        .subscribe(lastKnownAndFurtherConnectionStateEventsSubject)
  }

  /**
   * Must be the callback given to the Android GATT connection for any stream here to see events.
   * Overrides do no filtering: a failed operation still arrives as its event, with a status other
   * than GATT_SUCCESS.
   */
  val bluetoothGattCallback = object : BluetoothGattCallback() {
    override fun onConnectionStateChange(gatt: BluetoothGatt,
                                         status: Int,
                                         newState: Int) {
      subject.onNext(
          ConnectionStateChangeEvent(
              gatt,
              status,
              newState
          )
      )
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
      subject.onNext(
          ServicesDiscoveredEvent(
              gatt,
              status
          )
      )
    }

    override fun onCharacteristicRead(gatt: BluetoothGatt,
                                      characteristic: BluetoothGattCharacteristic,
                                      status: Int) {
      subject.onNext(
          CharacteristicReadEvent(
              gatt,
              characteristic,
              status)
      )
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt,
                                       characteristic: BluetoothGattCharacteristic,
                                       status: Int) {
      subject.onNext(
          CharacteristicWriteEvent(
              gatt,
              characteristic,
              status)
      )
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt,
                                         characteristic: BluetoothGattCharacteristic) {
      subject.onNext(
          CharacteristicChangedEvent(
              gatt,
              characteristic
          )
      )
    }

    override fun onDescriptorRead(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
      subject.onNext(
          DescriptorReadEvent(
              gatt,
              descriptor,
              status)
      )
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
      subject.onNext(
          DescriptorWriteEvent(
              gatt,
              descriptor,
              status)
      )
    }

    override fun onReliableWriteCompleted(gatt: BluetoothGatt, status: Int) {
      subject.onNext(
          ReliableWriteCompletedEvent(
              gatt,
              status)
      )
    }

    override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
      subject.onNext(
          ReadRemoteRssiEvent(
              gatt,
              rssi,
              status)
      )
    }

    override fun onPhyUpdate(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) {
      subject.onNext(
          PhyUpdateEvent(
              gatt,
              txPhy,
              rxPhy,
              status)
      )
    }

    override fun onPhyRead(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) {
      subject.onNext(
          PhyReadEvent(
              gatt,
              txPhy,
              rxPhy,
              status
          )
      )
    }

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
      subject.onNext(
          MtuChangedEvent(
              gatt,
              mtu,
              status
          )
      )
    }
  }


  /**
   * Returns the shared subject itself, so all callers share one stream and each sees only events
   * emitted after it subscribed.
   */
  fun allEventsStream(): Observable<GattEvent> =
      subject

  // Any connection state other than a successful "connected" one terminates the stream with an error.
  fun connectedEventOrErrorEventsStream(): Observable<ConnectionStateChangeEvent> =
      lastKnownAndFurtherConnectionStateEventsSubject
          .doOnNext {
            // Both checks must pass to keep going. For example, newState STATE_DISCONNECTED with
            // status GATT_SUCCESS still errors. The error is raised on the shared subject, so
            // every current and later subscriber of this stream fails, not only the one whose
            // doOnNext ran. The check runs once per subscriber for each event, and hasThrowable
            // stops a second subscriber from signalling onError again.
            if ((it.status != GATT_SUCCESS || it.newState != STATE_CONNECTED)
                && !lastKnownAndFurtherConnectionStateEventsSubject.hasThrowable()) {
              lastKnownAndFurtherConnectionStateEventsSubject.onError(
                  GattNotConnectedDrakkarException("Wrong Bluetooth GATT connection state detected." +
                      " Current connection state: ${it.newState}, status: ${it.status}")
              )
            }
          }

  /**
   * Ends the connection-state subject. If it has not already failed, it gets this DrakkarException
   * first, and the onComplete after an error is ignored. So subscribers always end with an error,
   * either this one or the earlier connection-state one, never with plain completion.
   */
  fun userDisconnected() {
    if (!lastKnownAndFurtherConnectionStateEventsSubject.hasThrowable()) {
      lastKnownAndFurtherConnectionStateEventsSubject.onError(
          DrakkarException("Drakkar disconnected. Ensure all you active streams area disposed/completed before disconnect")
      )
    }
    lastKnownAndFurtherConnectionStateEventsSubject.onComplete()
  }

  /**
   * One subclass per callback, holding that callback's arguments unchanged. The class is sealed,
   * so a when over GattEvent can cover every case.
   */
  sealed class GattEvent {
    data class ConnectionStateChangeEvent(val gatt: BluetoothGatt,
                                          val status: Int,
                                          val newState: Int) : GattEvent()

    data class ServicesDiscoveredEvent(val gatt: BluetoothGatt,
                                       val status: Int) : GattEvent()

    data class CharacteristicReadEvent(val gatt: BluetoothGatt,
                                       val characteristic: BluetoothGattCharacteristic,
                                       val status: Int) : GattEvent()

    data class CharacteristicWriteEvent(val gatt: BluetoothGatt,
                                        val characteristic: BluetoothGattCharacteristic,
                                        val status: Int) : GattEvent()

    /**
     * The only event with no status, since the matching callback reports none; the changed value
     * is read from the characteristic.
     */
    data class CharacteristicChangedEvent(val gatt: BluetoothGatt,
                                          val characteristic: BluetoothGattCharacteristic) : GattEvent()

    data class DescriptorReadEvent(val gatt: BluetoothGatt,
                                   val descriptor: BluetoothGattDescriptor,
                                   val status: Int) : GattEvent()

    data class DescriptorWriteEvent(val gatt: BluetoothGatt,
                                    val descriptor: BluetoothGattDescriptor,
                                    val status: Int) : GattEvent()

    data class ReliableWriteCompletedEvent(val gatt: BluetoothGatt,
                                           val status: Int) : GattEvent()

    /**
     * rssi is only meaningful when status equals GATT_SUCCESS; the value is passed through
     * unchecked.
     */
    data class ReadRemoteRssiEvent(val gatt: BluetoothGatt,
                                   val rssi: Int,
                                   val status: Int) : GattEvent()

    /**
     * Same fields as PhyReadEvent; the type alone tells which callback produced it.
     */
    data class PhyUpdateEvent(val gatt: BluetoothGatt, val txPhy: Int, val rxPhy: Int, val status: Int) : GattEvent()
    /**
     * mtu is passed through as reported with its status; nothing here stores it for later writes.
     */
    data class MtuChangedEvent(val gatt: BluetoothGatt, val mtu: Int, val status: Int) : GattEvent()
    data class PhyReadEvent(val gatt: BluetoothGatt, val txPhy: Int, val rxPhy: Int, val status: Int) : GattEvent()
  }
}
