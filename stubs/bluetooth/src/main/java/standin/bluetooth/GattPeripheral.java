// Stand-in for a Bluetooth LE device's GATT server, for Robolectric tests: an app that calls
// BluetoothDevice.connectGatt on the device's address connects to it, discovers its services,
// negotiates the MTU and reads, writes and subscribes to its characteristics. Every answer comes
// through the app's BluetoothGattCallback, posted on the Handler given to connectGatt or else on the
// main looper, one message per event, as a phone delivers them. Subclasses answer reads and writes
// (onRead, onWrite) and send notifications (notify). Several BluetoothGatt clients of the app may
// be connected at once, as on a phone, where they share one link (e.g. a firmware-update library
// beside the app's own connection). Needs StandInBluetoothDevice and
// StandInBluetoothGatt as shadows (robolectric.properties).
package standin.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.RuntimeEnvironment;

public class GattPeripheral {

  /** Client Characteristic Configuration: a central writes 01 00 (notify) or 02 00 (indicate). */
  public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
  private static final int DEFAULT_MTU = 23;
  private static final int MAX_ATTRIBUTE_LENGTH = 512;
  /** What phones report when a direct connection to an absent device gives up (GATT_ERROR). */
  private static final int GATT_ERROR = 133;
  private static final int CONNECTION_TIMEOUT_MILLIS = 30_000;

  /** The registry belongs to one test's application; a new application starts it afresh. */
  private static Application owner;
  private static final Map<String, GattPeripheral> inRange = new HashMap<>();

  private final String macAddress;
  private final List<BluetoothGattService> services = new ArrayList<>();
  private final Map<UUID, List<byte[]>> written = new ConcurrentHashMap<>();
  private volatile int maxMtu = 247;
  private volatile int rssi = -60;
  private final List<Link> links = new CopyOnWriteArrayList<>();

  public GattPeripheral(String macAddress) {
    this.macAddress = macAddress.toUpperCase(Locale.US);
  }

  /**
   * Adds a characteristic, and its primary service if new. One that can notify or indicate gets the
   * CCCD. Returns the server's own characteristic: its value is what reads get unless onRead says
   * otherwise, and more descriptors may be added to it before a central discovers the services.
   */
  public BluetoothGattCharacteristic addCharacteristic(UUID service, UUID characteristic, int properties) {
    BluetoothGattService parent = null;
    for (BluetoothGattService s : services) {
      if (s.getUuid().equals(service)) {
        parent = s;
      }
    }
    if (parent == null) {
      parent = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
      services.add(parent);
    }
    int permissions = ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0 ? BluetoothGattCharacteristic.PERMISSION_READ : 0)
        | ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0
            ? BluetoothGattCharacteristic.PERMISSION_WRITE : 0);
    BluetoothGattCharacteristic added = new BluetoothGattCharacteristic(characteristic, properties, permissions);
    if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
      added.addDescriptor(new BluetoothGattDescriptor(CCCD,
          BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
    }
    parent.addCharacteristic(added);
    return added;
  }

  /** The server's own characteristic, or null. */
  public BluetoothGattCharacteristic characteristic(UUID service, UUID characteristic) {
    for (BluetoothGattService s : services) {
      if (s.getUuid().equals(service) && s.getCharacteristic(characteristic) != null) {
        return s.getCharacteristic(characteristic);
      }
    }
    return null;
  }

  /** The largest ATT MTU this device accepts in an MTU exchange (default 247). */
  public void setMaxMtu(int maxMtu) {
    this.maxMtu = maxMtu;
  }

  /** The signal strength a central's readRemoteRssi gets (default -60). */
  public void setRssi(int rssi) {
    this.rssi = rssi;
  }

  /** From now on the phone can connect to this device. */
  public void inRange() {
    synchronized (GattPeripheral.class) {
      registry().put(macAddress, this);
    }
  }

  /** The device goes away: new connections fail and a connected central loses the link. */
  public void outOfRange() {
    synchronized (GattPeripheral.class) {
      registry().remove(macAddress);
    }
    dropLink(8); // GATT_CONN_TIMEOUT
  }

  /** The device ends the connection, as firmware does (the central sees status 19). */
  public void disconnect() {
    dropLink(19); // GATT_CONN_TERMINATE_PEER_USER
  }

  public boolean isConnected() {
    for (Link now : links) {
      if (now.connected) {
        return true;
      }
    }
    return false;
  }

  /** The ATT MTU agreed with the connected central (23 until it asks for more). */
  public int mtu() {
    int mtu = DEFAULT_MTU;
    for (Link now : links) {
      mtu = Math.max(mtu, now.mtu);
    }
    return mtu;
  }

  /** Whether the connected central has enabled notifications or indications of this characteristic. */
  public boolean notificationsEnabled(BluetoothGattCharacteristic characteristic) {
    for (Link now : links) {
      if (now.subscribed.contains(characteristic)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Sends a notification of this value (at most mtu() - 3 bytes) to each connected client that has
   * enabled notifications. Returns false, sending nothing, when there is none; the app gets it only
   * if it also called setCharacteristicNotification, as on a phone.
   */
  public boolean notify(BluetoothGattCharacteristic characteristic, byte[] value) {
    boolean sent = false;
    for (Link now : links) {
      if (now.connected && now.subscribed.contains(characteristic)) {
        if (value.length > now.mtu - 3) {
          throw new IllegalArgumentException("notification of " + value.length + " bytes exceeds MTU " + now.mtu + " - 3");
        }
        now.notifyCentral(characteristic, value.clone());
        sent = true;
      }
    }
    return sent;
  }

  /** Every value a central wrote to this characteristic, in order (what the device received). */
  public List<byte[]> written(UUID characteristic) {
    List<byte[]> values = written.get(characteristic);
    return values == null ? Collections.<byte[]>emptyList() : new ArrayList<>(values);
  }

  /** Answers a read: the value returned, or null to refuse it. By default the characteristic's value. */
  protected byte[] onRead(BluetoothGattCharacteristic characteristic) {
    byte[] value = characteristic.getValue();
    return value == null ? new byte[0] : value;
  }

  /**
   * Takes a write; the status is what a write with response gets back (ignored for writes without
   * response). By default stores the value as the characteristic's value.
   */
  protected int onWrite(BluetoothGattCharacteristic characteristic, byte[] value, boolean withResponse) {
    characteristic.setValue(value);
    return BluetoothGatt.GATT_SUCCESS;
  }

  /** Called when the link to the phone ends (its last client disconnects), whoever ends it. */
  protected void onDisconnected() {}

  private void dropLink(int status) {
    for (Link now : links) {
      now.drop(status);
    }
  }

  private int received(BluetoothGattCharacteristic characteristic, byte[] value, boolean withResponse) {
    written.computeIfAbsent(characteristic.getUuid(), c -> Collections.synchronizedList(new ArrayList<>())).add(value);
    return onWrite(characteristic, value, withResponse);
  }

  private static Map<String, GattPeripheral> registry() {
    Application application = RuntimeEnvironment.getApplication();
    if (owner != application) {
      owner = application;
      inRange.clear();
    }
    return inRange;
  }

  /** One central's connection (one BluetoothGatt) to the device with its address, if any. */
  static final class Link {
    private final BluetoothGatt gatt;
    private final BluetoothGattCallback callback;
    private final Handler handler;
    private final AtomicBoolean busy = new AtomicBoolean();
    private final Map<BluetoothGattCharacteristic, BluetoothGattCharacteristic> serverOf = Collections.synchronizedMap(new IdentityHashMap<>());
    private final Map<BluetoothGattCharacteristic, BluetoothGattCharacteristic> clientOf = Collections.synchronizedMap(new IdentityHashMap<>());
    private final Set<BluetoothGattCharacteristic> registered = ConcurrentHashMap.newKeySet();
    private final Set<BluetoothGattCharacteristic> subscribed = ConcurrentHashMap.newKeySet();
    private volatile List<BluetoothGattService> discovered = Collections.emptyList();
    private volatile GattPeripheral peripheral;
    private volatile boolean connected;
    private volatile boolean closed;
    private volatile int mtu = DEFAULT_MTU;

    Link(BluetoothGatt gatt, BluetoothGattCallback callback, Handler handler) {
      this.gatt = gatt;
      this.callback = callback;
      this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    /** Connects to the device in range at the address, or fails after a phone's connection timeout. */
    void open() {
      GattPeripheral found;
      synchronized (GattPeripheral.class) {
        found = registry().get(gatt.getDevice().getAddress().toUpperCase(Locale.US));
        if (found != null && !found.links.contains(this)) {
          found.links.add(this);
        }
      }
      if (found == null) {
        handler.postDelayed(() -> {
          if (!closed && !connected) {
            callback.onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
          }
        }, CONNECTION_TIMEOUT_MILLIS);
        return;
      }
      peripheral = found;
      mtu = DEFAULT_MTU;
      post(() -> {
        if (isOpen()) {
          connected = true;
          callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        }
      });
    }

    boolean isOpen() {
      return peripheral != null && peripheral.links.contains(this);
    }

    /** The central disconnects (told through the callback) or closes (told nothing more). */
    void disconnect(boolean close) {
      if (close) {
        closed = true;
      }
      drop(BluetoothGatt.GATT_SUCCESS);
    }

    void drop(int status) {
      GattPeripheral from = peripheral;
      boolean wasConnected = connected;
      boolean last;
      synchronized (GattPeripheral.class) {
        if (from == null || !from.links.remove(this)) {
          return;
        }
        last = from.links.isEmpty();
      }
      connected = false;
      subscribed.clear();
      busy.set(false);
      if (last) {
        from.onDisconnected();
      }
      if (wasConnected) {
        post(() -> callback.onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED));
      }
    }

    boolean requestMtu(int requested) {
      if (!connected) {
        return false;
      }
      postWhileConnected(() -> {
        mtu = Math.max(DEFAULT_MTU, Math.min(requested, peripheral.maxMtu));
        callback.onMtuChanged(gatt, mtu, BluetoothGatt.GATT_SUCCESS);
      });
      return true;
    }

    boolean discoverServices() {
      if (!connected) {
        return false;
      }
      postWhileConnected(() -> {
        discovered = copyServices(peripheral.services);
        callback.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
      });
      return true;
    }

    List<BluetoothGattService> services() {
      return discovered;
    }

    boolean readRemoteRssi() {
      if (!connected) {
        return false;
      }
      postWhileConnected(() -> callback.onReadRemoteRssi(gatt, peripheral.rssi, BluetoothGatt.GATT_SUCCESS));
      return true;
    }

    boolean read(BluetoothGattCharacteristic characteristic) {
      BluetoothGattCharacteristic server = serverOf.get(characteristic);
      if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0 || server == null
          || !connected || !busy.compareAndSet(false, true)) {
        return false;
      }
      postWhileConnected(() -> {
        byte[] value = peripheral.onRead(server);
        int status = value == null ? BluetoothGatt.GATT_READ_NOT_PERMITTED : BluetoothGatt.GATT_SUCCESS;
        value = value == null ? new byte[0] : Arrays.copyOf(value, Math.min(value.length, MAX_ATTRIBUTE_LENGTH));
        busy.set(false);
        characteristic.setValue(value);
        callback.onCharacteristicRead(gatt, characteristic, value, status);
      });
      return true;
    }

    /** A BluetoothStatusCodes value, as BluetoothGatt.writeCharacteristic(c, value, writeType) returns. */
    int write(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
      BluetoothGattCharacteristic server = serverOf.get(characteristic);
      if ((characteristic.getProperties()
          & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
        return BluetoothStatusCodes.ERROR_GATT_WRITE_NOT_ALLOWED;
      }
      if (server == null || !connected) {
        return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
      }
      if (!busy.compareAndSet(false, true)) {
        return BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY;
      }
      byte[] sent = value.clone();
      postWhileConnected(() -> {
        int status = BluetoothGatt.GATT_SUCCESS;
        if (writeType != BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) {
          status = (server.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0
              ? BluetoothGatt.GATT_WRITE_NOT_PERMITTED
              : peripheral.received(server, sent, true);
        } else if ((server.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
          // a write command carries at most MTU - 3 bytes; the stack cuts off the rest
          peripheral.received(server, Arrays.copyOf(sent, Math.min(sent.length, mtu - 3)), false);
        }
        busy.set(false);
        callback.onCharacteristicWrite(gatt, characteristic, status);
      });
      return BluetoothStatusCodes.SUCCESS;
    }

    /** Only the CCCD has a meaning to the device: it turns notifications of its characteristic on or off. */
    int writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
      BluetoothGattCharacteristic server = serverOf.get(descriptor.getCharacteristic());
      if (server == null || !connected) {
        return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
      }
      if (!busy.compareAndSet(false, true)) {
        return BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY;
      }
      byte[] sent = value.clone();
      postWhileConnected(() -> {
        if (CCCD.equals(descriptor.getUuid())) {
          if (sent.length > 0 && (sent[0] & 0x03) != 0) {
            subscribed.add(server);
          } else {
            subscribed.remove(server);
          }
        }
        busy.set(false);
        callback.onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
      });
      return BluetoothStatusCodes.SUCCESS;
    }

    /** The app's own registration for notifications of a characteristic (no radio traffic). */
    boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
      if (!serverOf.containsKey(characteristic)) {
        return false;
      }
      if (enable) {
        registered.add(characteristic);
      } else {
        registered.remove(characteristic);
      }
      return true;
    }

    private void notifyCentral(BluetoothGattCharacteristic server, byte[] value) {
      post(() -> {
        BluetoothGattCharacteristic client = clientOf.get(server);
        if (connected && client != null && registered.contains(client)) {
          client.setValue(value);
          callback.onCharacteristicChanged(gatt, client, value);
        }
      });
    }

    /** The central's own copies of the device's services, as discovery builds them. */
    private List<BluetoothGattService> copyServices(List<BluetoothGattService> services) {
      List<BluetoothGattService> copies = new ArrayList<>();
      for (BluetoothGattService service : services) {
        BluetoothGattService copy = new BluetoothGattService(service.getUuid(), service.getType());
        for (BluetoothGattCharacteristic server : service.getCharacteristics()) {
          BluetoothGattCharacteristic client = new BluetoothGattCharacteristic(server.getUuid(), server.getProperties(), server.getPermissions());
          for (BluetoothGattDescriptor descriptor : server.getDescriptors()) {
            client.addDescriptor(new BluetoothGattDescriptor(descriptor.getUuid(), descriptor.getPermissions()));
          }
          copy.addCharacteristic(client);
          serverOf.put(client, server);
          clientOf.put(server, client);
        }
        copies.add(copy);
      }
      return Collections.unmodifiableList(copies);
    }

    private void post(Runnable event) {
      handler.post(() -> {
        if (!closed) {
          event.run();
        }
      });
    }

    /** A reply to a request: lost, with the busy state, if the link ends first. */
    private void postWhileConnected(Runnable reply) {
      post(() -> {
        if (connected) {
          reply.run();
        } else {
          busy.set(false);
        }
      });
    }
  }
}
