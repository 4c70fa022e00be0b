/*
 * Translates device setting identifiers into reads and writes on a Device.Settings object through
 * a static map from each SettingId to an Accessor. Most entries are a CompoundAccessor, which
 * pairs an AdvertiserProvider with an AdvertizorAccessor. The provider picks one advertiser list
 * inside Device.Advertisers, and the accessor reads or writes one field on the first advertiser of
 * that list. The other entries are hand-written Accessors for generic advertisers looked up by
 * index, general settings, GPIO, secure monitoring and NFC data. Most writes create any missing
 * intermediate objects and lists on the way down, while reads walk the existing structure and
 * expect the parts they touch to be present already.
 */
package com.estimote.mgmtsdk.connection.strategy.sync;

import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.NearableMode;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;
import com.estimote.mgmtsdk.feature.nfc.internal.NfcUtils;
import com.estimote.mgmtsdk.feature.settings.api.Gpio;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps settings to properties in {@link com.estimote.coresdk.cloud.model.Device}.
 */
public class CloudSettingsMapping {

  /**
   * Selects advertisers.connectivity and is shared by the interval, power, shake-to-connect and
   * near-to-connect entries, so all of them act on the same first element of that list. It is
   * declared with the raw AdvertiserProvider type, so the compiler does not tie its element type
   * to the accessor it is paired with.
   */
  private static final AdvertiserProvider CONNECTIVITY_PROVIDER = new AdvertiserProvider<Device.ConnectivityAdvertiser>() {

    @Override public List<Device.ConnectivityAdvertiser> get(final Device.Advertisers advertisers) {
      return advertisers.connectivity;
    }

    @Override public void set(final Device.Advertisers advertisers,
                              final List<Device.ConnectivityAdvertiser> newList) {
      advertisers.connectivity = newList;
    }

    @Override public Device.ConnectivityAdvertiser create() {
      return new Device.ConnectivityAdvertiser();
    }
  };

  /**
   * Reads and writes the power field declared on the Device.Advertiser base type. One instance
   * therefore serves every advertiser kind that pairs it in a CompoundAccessor, such as
   * IBEACON_TX_POWER, EDDYSTONE_UID_TX_POWER and LINK_NETWORK_TX_POWER.
   */
  private static final AdvertizorAccessor<Integer, Device.Advertiser> POWER_ACCESSOR =
      new AdvertizorAccessor<Integer, Device.Advertiser>() {

        @Override public Integer read(Device.Advertiser advertiser) {
          return advertiser.power;
        }

        @Override public void write(Device.Advertiser advertiser, Integer value) {
          advertiser.power = value;
        }
      };

  /**
   * Same pattern as POWER_ACCESSOR, for the interval field. It holds no state, so one instance is
   * shared across all the interval entries.
   */
  private static final AdvertizorAccessor<Integer, Device.Advertiser> INTERVAL_ACCESSOR =
      new AdvertizorAccessor<Integer, Device.Advertiser>() {

        @Override public Integer read(Device.Advertiser advertiser) {
          return advertiser.interval;
        }

        @Override public void write(Device.Advertiser advertiser, Integer value) {
          advertiser.interval = value;
        }
      };

  /**
   * Only for nearable advertisers: maps NEARABLE_BROADCASTING_SCHEME onto broadcastingScheme, so
   * its advertiser type is Device.NearableAdvertiser rather than the base type.
   */
  private static final AdvertizorAccessor<NearableMode, Device.NearableAdvertiser> NEARABLE_MODE_ACCESSOR =
      new AdvertizorAccessor<NearableMode, Device.NearableAdvertiser>() {
        @Override public NearableMode read(Device.NearableAdvertiser advertiser) {
          return advertiser.broadcastingScheme;
        }

        @Override
        public void write(Device.NearableAdvertiser advertiser, NearableMode value) {
          advertiser.broadcastingScheme = value;
        }

      };

  /**
   * Toggles the enabled flag on the base type and is used by the on/off entries such as
   * IBEACON_ENABLE, TELEMETRY_EN, LOCATION_EN and LINK_NETWORK_ENABLE.
   */
  private static final AdvertizorAccessor<Boolean, Device.Advertiser> ENABLED_ACCESSOR =
      new AdvertizorAccessor<Boolean, Device.Advertiser>() {

        @Override public Boolean read(Device.Advertiser advertiser) {
          return advertiser.enabled;
        }

        @Override public void write(Device.Advertiser advertiser, Boolean value) {
          advertiser.enabled = value;
        }
      };

  /**
   * Selects advertisers.mesh, and every MESH_* entry goes through it. A write to any of those
   * entries creates the mesh list and its first element when they are missing.
   */
  private static final AdvertiserProvider MESH_PROVIDER = new AdvertiserProvider<Device.MeshAdvertiser>() {
    @Override public List<Device.MeshAdvertiser> get(final Device.Advertisers advertisers) {
      return advertisers.mesh;
    }

    @Override public void set(final Device.Advertisers advertisers,
                              final List<Device.MeshAdvertiser> newList) {
      advertisers.mesh = newList;
    }

    @Override public Device.MeshAdvertiser create() {
      return new Device.MeshAdvertiser();
    }
  };

  /**
   * The location and telemetry lists hold plain Device.Advertiser elements, so create() builds the
   * base type and only the shared enabled, interval and power accessors apply to them.
   */
  private static final AdvertiserProvider LOCATION_PROVIDER = new AdvertiserProvider<Device.Advertiser>() {
    @Override public List<Device.Advertiser> get(final Device.Advertisers advertisers) {
      return advertisers.estimoteLocation;
    }

    @Override
    public void set(final Device.Advertisers advertisers, final List<Device.Advertiser> newList) {
      advertisers.estimoteLocation = newList;
    }

    @Override public Device.Advertiser create() {
      return new Device.Advertiser();
    }
  };

  /**
   * Backs TELEMETRY_EN, TELEMETRY_ADVERTISING_INTERVAL and TELEMETRY_TX_POWER. It is distinct from
   * EDDYSTONE_TLM_PROVIDER, which points at a different list even though both hold base
   * advertisers.
   */
  private static final AdvertiserProvider TELEMETRY_PROVIDER = new AdvertiserProvider<Device.Advertiser>() {
    @Override public List<Device.Advertiser> get(final Device.Advertisers advertisers) {
      return advertisers.estimoteTelemetry;
    }

    @Override
    public void set(final Device.Advertisers advertisers, final List<Device.Advertiser> newList) {
      advertisers.estimoteTelemetry = newList;
    }

    @Override public Device.Advertiser create() {
      return new Device.Advertiser();
    }
  };

  /**
   * Backs every NEARABLE_* entry, so each of those writes goes to the first element of
   * advertisers.nearable, created on demand.
   */
  private static final AdvertiserProvider NEARABLE_PROVIDER = new AdvertiserProvider<Device.NearableAdvertiser>() {
    @Override public List<Device.NearableAdvertiser> get(final Device.Advertisers advertisers) {
      return advertisers.nearable;
    }

    @Override public void set(final Device.Advertisers advertisers,
                              final List<Device.NearableAdvertiser> newList) {
      advertisers.nearable = newList;
    }

    @Override public Device.NearableAdvertiser create() {
      return new Device.NearableAdvertiser();
    }
  };

  /**
   * Points at advertisers.eddystoneTelemetry and, like LOCATION_PROVIDER, creates plain base
   * advertisers.
   */
  private static final AdvertiserProvider EDDYSTONE_TLM_PROVIDER = new AdvertiserProvider<Device.Advertiser>() {
    @Override public List<Device.Advertiser> get(final Device.Advertisers advertisers) {
      return advertisers.eddystoneTelemetry;
    }

    @Override public void set(final Device.Advertisers advertisers,
                              final List<Device.Advertiser> newList) {
      advertisers.eddystoneTelemetry = newList;
    }

    @Override public Device.Advertiser create() {
      return new Device.Advertiser();
    }
  };

  /**
   * Selects advertisers.eddystoneUid. The instance and namespace entries use String fields that
   * exist only on Device.EddystoneUidAdvertiser, so this provider's element type must match those
   * accessors.
   */
  private static final AdvertiserProvider EDDYSTONE_UID_PROVIDER = new AdvertiserProvider<Device.EddystoneUidAdvertiser>() {
    @Override public List<Device.EddystoneUidAdvertiser> get(final Device.Advertisers advertisers) {
      return advertisers.eddystoneUid;
    }

    @Override
    public void set(final Device.Advertisers advertisers, final List<Device.EddystoneUidAdvertiser> newList) {
      advertisers.eddystoneUid = newList;
    }

    @Override public Device.EddystoneUidAdvertiser create() {
      return new Device.EddystoneUidAdvertiser();
    }
  };

  /**
   * Selects advertisers.eddystoneEid, shared by the EID enable, interval, power, rotation scaler
   * and identity key entries.
   */
  private static final AdvertiserProvider EDDYSTONE_EID_PROVIDER = new AdvertiserProvider<Device.EddystoneEidAdvertiser>() {
    @Override public List<Device.EddystoneEidAdvertiser> get(final Device.Advertisers advertisers) {
      return advertisers.eddystoneEid;
    }

    @Override
    public void set(final Device.Advertisers advertisers, final List<Device.EddystoneEidAdvertiser> newList) {
      advertisers.eddystoneEid = newList;
    }

    @Override public Device.EddystoneEidAdvertiser create() {
      return new Device.EddystoneEidAdvertiser();
    }
  };

  /**
   * Selects advertisers.eddystoneUrl. create() gives a fresh Device.EddystoneUrlAdvertiser whose
   * url is then filled by EDDYSTONE_URL_DATA.
   */
  private static final AdvertiserProvider EDDYSTONE_URL_PROVIDER = new AdvertiserProvider<Device.EddystoneUrlAdvertiser>() {
    @Override public List<Device.EddystoneUrlAdvertiser> get(final Device.Advertisers advertisers) {
      return advertisers.eddystoneUrl;
    }

    @Override
    public void set(final Device.Advertisers advertisers, final List<Device.EddystoneUrlAdvertiser> newList) {
      advertisers.eddystoneUrl = newList;
    }

    @Override public Device.EddystoneUrlAdvertiser create() {
      return new Device.EddystoneUrlAdvertiser();
    }
  };

  /**
   * Selects advertisers.linkNetwork for the LINK_NETWORK_* entries: power, enable, interval,
   * measurement period, domain and link id.
   */
  private static final AdvertiserProvider LINK_NETWORK_PROVIDER = new AdvertiserProvider<Device.LinkNetworkAdvertiser>() {
    @Override public List<Device.LinkNetworkAdvertiser> get(final Device.Advertisers advertisers) {
      return advertisers.linkNetwork;
    }

    @Override
    public void set(final Device.Advertisers advertisers, final List<Device.LinkNetworkAdvertiser> newList) {
      advertisers.linkNetwork = newList;
    }

    @Override public Device.LinkNetworkAdvertiser create() {
      return new Device.LinkNetworkAdvertiser();
    }
  };

  /**
   * Selects advertisers.iBeacon, shared by every IBEACON_* entry, including the two that reach
   * into the nested security object.
   */
  private static final AdvertiserProvider IBEACON_PROVIDER = new AdvertiserProvider<Device.BeaconAdvertiser>() {
    @Override public List<Device.BeaconAdvertiser> get(final Device.Advertisers advertisers) {
      return advertisers.iBeacon;
    }

    @Override public void set(final Device.Advertisers advertisers,
                              final List<Device.BeaconAdvertiser> newList) {
      advertisers.iBeacon = newList;
    }

    @Override public Device.BeaconAdvertiser create() {
      return new Device.BeaconAdvertiser();
    }
  };

  /**
   * Returns the advertiser that a CompoundAccessor writes to: the first element of the list, or a
   * new one from the provider when the list is empty. The list must be non-null and modifiable
   * because the new element is added to it in place; CompoundAccessor.write guarantees it is
   * non-null. Elements after the first are never touched, so for a list [A, B] every write lands
   * on A.
   */
  private static <T extends Device.Advertiser> T findAdvertiser(List<T> list,
                                                                AdvertiserProvider<T> provider) {
    T advertiser;
    if (list.isEmpty()) {
      advertiser = provider.create();
      // A freshly created advertiser gets index 1. For example, writing IBEACON_MAJOR into
      // settings with no beacon list yields a one-element list whose only entry has index 1 and
      // the given major.
      advertiser.index = 1;
      list.add(advertiser);
    } else {
      advertiser = list.get(0);
    }
    return advertiser;
  }

  /**
   * Maps setting ids to the accessors of the matching properties in Device settings
   */
  public static Map<SettingId, Accessor> settingsMap = new LinkedHashMap<>();

  static {

    // Entries go into a LinkedHashMap, so iterating settingsMap yields the settings in the order
    // of these put calls. Putting a key that is already present replaces its accessor but keeps
    // the key's first position in that order.
    settingsMap.put(SettingId.IBEACON_ENABLE, new CompoundAccessor<>(IBEACON_PROVIDER, ENABLED_ACCESSOR));
    // The UUID accessor is specific to Device.BeaconAdvertiser; a read returns the stored
    // java.util.UUID object itself, with no conversion.
    settingsMap.put(SettingId.IBEACON_UUID, new CompoundAccessor<>(IBEACON_PROVIDER,
        new AdvertizorAccessor<java.util.UUID, Device.BeaconAdvertiser>() {

          @Override public java.util.UUID read(Device.BeaconAdvertiser advertiser) {
            return advertiser.uuid;
          }

          @Override public void write(Device.BeaconAdvertiser advertiser, java.util.UUID value) {
            advertiser.uuid = value;
          }
        }));
    settingsMap.put(SettingId.IBEACON_MAJOR, new CompoundAccessor<>(IBEACON_PROVIDER,
        new AdvertizorAccessor<Integer, Device.BeaconAdvertiser>() {

          @Override public Integer read(Device.BeaconAdvertiser advertiser) {
            return advertiser.major;
          }

          @Override public void write(Device.BeaconAdvertiser advertiser, Integer value) {
            advertiser.major = value;
          }
        }));
    settingsMap.put(SettingId.IBEACON_MINOR, new CompoundAccessor<>(IBEACON_PROVIDER,
        new AdvertizorAccessor<Integer, Device.BeaconAdvertiser>() {

          @Override public Integer read(Device.BeaconAdvertiser advertiser) {
            return advertiser.minor;
          }

          @Override public void write(Device.BeaconAdvertiser advertiser, Integer value) {
            advertiser.minor = value;
          }
        }));
    // The non-strict mode flag on the beacon advertiser is read and written as a Boolean with no
    // conversion.
    settingsMap.put(SettingId.IBEACON_NON_STRICT_MODE, new CompoundAccessor<>(IBEACON_PROVIDER,
        new AdvertizorAccessor<Boolean, Device.BeaconAdvertiser>() {

          @Override public Boolean read(Device.BeaconAdvertiser advertiser) {
            return advertiser.nonStrictMode;
          }

          @Override public void write(Device.BeaconAdvertiser advertiser, Boolean value) {
            advertiser.nonStrictMode = value;
          }
        }));
    settingsMap.put(SettingId.IBEACON_ADVERTISING_INTERVAL,
        new CompoundAccessor<>(IBEACON_PROVIDER, INTERVAL_ACCESSOR));
    settingsMap.put(SettingId.IBEACON_TX_POWER,
        new CompoundAccessor<>(IBEACON_PROVIDER, POWER_ACCESSOR));
    // Reaches one level deeper, into advertiser.security. Write builds that object when it is
    // absent, but read dereferences it directly, so a read requires a Security object on the first
    // beacon advertiser.
    settingsMap.put(SettingId.IBEACON_SECURE_UUID_ENABLE,
        new CompoundAccessor<>(IBEACON_PROVIDER,
            new AdvertizorAccessor<Boolean, Device.BeaconAdvertiser>() {

              @Override public Boolean read(final Device.BeaconAdvertiser advertiser) {
                return advertiser.security.enabled;
              }

              @Override
              public void write(final Device.BeaconAdvertiser advertiser, final Boolean value) {
                // Creating Security here keeps the first write to either secure-UUID setting
                // working when the model has no security block. The scaler entry below does the
                // same, so writes in either order end with one shared Security object.
                if (advertiser.security == null) advertiser.security = new Device.Security();
                advertiser.security.enabled = value;
              }
            }));
    // The rotation period scaler is stored in the same nested Security object as the enabled flag
    // above.
    settingsMap.put(SettingId.IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER,
        new CompoundAccessor<>(IBEACON_PROVIDER,
            new AdvertizorAccessor<Integer, Device.BeaconAdvertiser>() {

              @Override public Integer read(final Device.BeaconAdvertiser advertiser) {
                return advertiser.security.intervalScaler;
              }

              @Override
              public void write(final Device.BeaconAdvertiser advertiser, final Integer value) {
                if (advertiser.security == null) advertiser.security = new Device.Security();
                advertiser.security.intervalScaler = value;
              }
            }));

    // UID group: enable, instance, namespace, interval and power all act on the first element of
    // advertisers.eddystoneUid.
    settingsMap.put(SettingId.EDDYSTONE_UID_ENABLE, new CompoundAccessor<>(EDDYSTONE_UID_PROVIDER, ENABLED_ACCESSOR));
    // Instance and namespace are String values in the model and pass through unchanged; no length
    // or format check happens here.
    settingsMap.put(SettingId.EDDYSTONE_UID_INSTANCE_ID,
        new CompoundAccessor<>(EDDYSTONE_UID_PROVIDER,
            new AdvertizorAccessor<String, Device.EddystoneUidAdvertiser>() {

              @Override public String read(final Device.EddystoneUidAdvertiser advertiser) {
                return advertiser.instance;
              }

              @Override public void write(final Device.EddystoneUidAdvertiser advertiser,
                                          final String value) {
                advertiser.instance = value;
              }
            }));
    settingsMap.put(SettingId.EDDYSTONE_UID_NAMESPACE_ID,
        new CompoundAccessor<>(EDDYSTONE_UID_PROVIDER,
            new AdvertizorAccessor<String, Device.EddystoneUidAdvertiser>() {

              @Override public String read(final Device.EddystoneUidAdvertiser advertiser) {
                return advertiser.namespace;
              }

              @Override public void write(final Device.EddystoneUidAdvertiser advertiser,
                                          final String value) {
                advertiser.namespace = value;
              }
            }));
    settingsMap.put(SettingId.EDDYSTONE_UID_ADVERTISING_INTERVAL,
        new CompoundAccessor<>(EDDYSTONE_UID_PROVIDER, INTERVAL_ACCESSOR));
    settingsMap.put(SettingId.EDDYSTONE_UID_TX_POWER,
        new CompoundAccessor<>(EDDYSTONE_UID_PROVIDER, POWER_ACCESSOR));

    settingsMap.put(SettingId.EDDYSTONE_URL_ENABLE, new CompoundAccessor<>(EDDYSTONE_URL_PROVIDER, ENABLED_ACCESSOR));
    // The URL string is stored as given, with no encoding or validation in this mapping.
    settingsMap.put(SettingId.EDDYSTONE_URL_DATA,
        new CompoundAccessor<>(EDDYSTONE_URL_PROVIDER,
            new AdvertizorAccessor<String, Device.EddystoneUrlAdvertiser>() {

              @Override public String read(final Device.EddystoneUrlAdvertiser advertiser) {
                return advertiser.url;
              }

              @Override public void write(final Device.EddystoneUrlAdvertiser advertiser,
                                          final String value) {
                advertiser.url = value;
              }
            }));
    settingsMap.put(SettingId.EDDYSTONE_URL_ADVERTISING_INTERVAL,
        new CompoundAccessor<>(EDDYSTONE_URL_PROVIDER, INTERVAL_ACCESSOR));
    settingsMap.put(SettingId.EDDYSTONE_URL_TX_POWER,
        new CompoundAccessor<>(EDDYSTONE_URL_PROVIDER, POWER_ACCESSOR));

    settingsMap.put(SettingId.EDDYSTONE_EID_ENABLE, new CompoundAccessor<>(EDDYSTONE_EID_PROVIDER, ENABLED_ACCESSOR));
    settingsMap.put(SettingId.EDDYSTONE_EID_ADVERTISING_INTERVAL,
        new CompoundAccessor<>(EDDYSTONE_EID_PROVIDER, INTERVAL_ACCESSOR));
    settingsMap.put(SettingId.EDDYSTONE_EID_TX_POWER,
        new CompoundAccessor<>(EDDYSTONE_EID_PROVIDER, POWER_ACCESSOR));
    // The EID rotation scaler is a field directly on Device.EddystoneEidAdvertiser, unlike the
    // beacon scaler, which sits inside the nested Security object.
    settingsMap.put(SettingId.EDDYSTONE_EID_ROTATION_PERIOD_SCALER,
        new CompoundAccessor<>(EDDYSTONE_EID_PROVIDER,
            new AdvertizorAccessor<Integer, Device.EddystoneEidAdvertiser>() {

              @Override public Integer read(final Device.EddystoneEidAdvertiser advertiser) {
                return advertiser.intervalScaler;
              }

              @Override
              public void write(final Device.EddystoneEidAdvertiser advertiser, final Integer value) {
                advertiser.intervalScaler = value;
              }
            }));
    // The identity key is carried as a String and copied through without any parsing or check of
    // its content.
    settingsMap.put(SettingId.EDDYSTONE_EID_IDENTITY_KEY,
        new CompoundAccessor<>(EDDYSTONE_EID_PROVIDER, new AdvertizorAccessor<String, Device.EddystoneEidAdvertiser>() {
          @Override public String read(final Device.EddystoneEidAdvertiser advertiser) {
            return advertiser.identityKey;
          }

          @Override public void write(final Device.EddystoneEidAdvertiser advertiser,
                                      final String value) {
            advertiser.identityKey = value;
          }
        }));

    // The TLM group uses only the shared base accessors, applied to
    // advertisers.eddystoneTelemetry.
    settingsMap.put(SettingId.EDDYSTONE_TLM_ENABLE, new CompoundAccessor<>(EDDYSTONE_TLM_PROVIDER, ENABLED_ACCESSOR));
    settingsMap.put(SettingId.EDDYSTONE_TLM_ADVERTISING_INTERVAL,
        new CompoundAccessor<>(EDDYSTONE_TLM_PROVIDER, INTERVAL_ACCESSOR));
    settingsMap.put(SettingId.EDDYSTONE_TLM_TX_POWER,
        new CompoundAccessor<>(EDDYSTONE_TLM_PROVIDER, POWER_ACCESSOR));

    // Generic advertisers are chosen by their index field, not by list position: INSTANCE_0 maps
    // to index 1, INSTANCE_1 to index 2 and INSTANCE_2 to index 3, so each setting number is one
    // less than the model index. These are plain Accessors because they need that lookup instead
    // of CompoundAccessor's first-element rule.
    settingsMap.put(SettingId.GENERIC_ADVERTISER_INSTANCE_0_ENABLE, new Accessor() {
      @Override public Object read(Device.Settings input) {
        // Read uses the lookup that does not create anything, which returns null when no
        // advertiser carries index 1. This read therefore requires that entry to exist.
        return findGenericAdvertiser(input, 1).enabled;
      }

      @Override public void write(Device.Settings input, Object value) {
        // The write path creates the advertisers object, the generic list and the index-1 entry as
        // needed before setting the flag.
        Device.GenericAdvertiser advertiser = findGenericAdvertiserAndCreate(input, 1);
        if (advertiser != null) {
          advertiser.enabled = (Boolean) value;
        }
      }
    });
    // The payload is stored in the model as a hex string but exchanged with callers as a byte
    // array.
    settingsMap.put(SettingId.GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA, new Accessor() {
      @Override public Object read(Device.Settings input) {
        // Converts hex to bytes with okio ByteString: a stored payload of "020106" reads back as
        // the three bytes 0x02, 0x01 and 0x06.
        return ByteString.decodeHex(findGenericAdvertiser(input, 1).payload).toByteArray();
      }

      @Override public void write(Device.Settings input, Object value) {
        // Converts bytes to hex: writing {0x02, 0x01, 0x06} stores the lowercase string "020106".
        // A value that is not a byte[] fails with ClassCastException.
        findGenericAdvertiserAndCreate(input, 1).payload = ByteString.of((byte[]) value).hex();
      }
    });
    // Interval and power for generic advertisers are cast straight to Integer, so a value of
    // another boxed type, such as a Long, throws ClassCastException.
    settingsMap.put(SettingId.GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL, new Accessor() {
      @Override public Object read(Device.Settings input) {
        return findGenericAdvertiser(input, 1).interval;
      }

      @Override public void write(Device.Settings input, Object value) {
        findGenericAdvertiserAndCreate(input, 1).interval = (Integer) value;
      }
    });
    settingsMap.put(SettingId.GENERIC_ADVERTISER_INSTANCE_0_TX_POWER, new Accessor() {
      @Override public Object read(Device.Settings input) {
        return findGenericAdvertiser(input, 1).power;
      }

      @Override public void write(Device.Settings input, Object value) {
        findGenericAdvertiserAndCreate(input, 1).power = (Integer) value;
      }
    });

    // The same four settings as instance 0, applied to the generic advertiser whose index is 2.
    settingsMap.put(SettingId.GENERIC_ADVERTISER_INSTANCE_1_ENABLE, new Accessor() {
      @Override public Object read(Device.Settings input) {
        return findGenericAdvertiser(input, 2).enabled;
      }

      @Override public void write(Device.Settings input, Object value) {
        Device.GenericAdvertiser advertiser = findGenericAdvertiserAndCreate(input, 2);
        if (advertiser != null) {
          advertiser.enabled = (Boolean) value;
        }
      }
    });
    settingsMap.put(SettingId.GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA, new Accessor() {
      @Override public Object read(Device.Settings input) {
        return ByteString.decodeHex(findGenericAdvertiser(input, 2).payload).toByteArray();
      }

      @Override public void write(Device.Settings input, Object value) {
        // Writes into index 2. If the list holds entries with indices 1 and 3, a new entry is
        // appended after them, giving indices 1, 3, 2 in list order.
        findGenericAdvertiserAndCreate(input, 2).payload = ByteString.of((byte[]) value).hex();
      }
    });
    settingsMap.put(SettingId.GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL, new Accessor() {
      @Override public Object read(Device.Settings input) {
        return findGenericAdvertiser(input, 2).interval;
      }

      @Override public void write(Device.Settings input, Object value) {
        findGenericAdvertiserAndCreate(input, 2).interval = (Integer) value;
      }
    });
    settingsMap.put(SettingId.GENERIC_ADVERTISER_INSTANCE_1_TX_POWER, new Accessor() {
      @Override public Object read(Device.Settings input) {
        return findGenericAdvertiser(input, 2).power;
      }

      @Override public void write(Device.Settings input, Object value) {
        findGenericAdvertiserAndCreate(input, 2).power = (Integer) value;
      }
    });

    // Instance 2 maps to the generic advertiser with index 3.
    settingsMap.put(SettingId.GENERIC_ADVERTISER_INSTANCE_2_ENABLE, new Accessor() {
      @Override public Object read(Device.Settings input) {
        return findGenericAdvertiser(input, 3).enabled;
      }

      @Override public void write(Device.Settings input, Object value) {
        Device.GenericAdvertiser advertiser = findGenericAdvertiserAndCreate(input, 3);
        if (advertiser != null) {
          advertiser.enabled = (Boolean) value;
        }
      }
    });
    settingsMap.put(SettingId.GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA, new Accessor() {
      @Override public Object read(Device.Settings input) {
        return ByteString.decodeHex(findGenericAdvertiser(input, 3).payload).toByteArray();
      }

      @Override public void write(Device.Settings input, Object value) {
        findGenericAdvertiserAndCreate(input, 3).payload = ByteString.of((byte[]) value).hex();
      }
    });
    settingsMap.put(SettingId.GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL, new Accessor() {
      @Override public Object read(Device.Settings input) {
        return findGenericAdvertiser(input, 3).interval;
      }

      @Override public void write(Device.Settings input, Object value) {
        findGenericAdvertiserAndCreate(input, 3).interval = (Integer) value;
      }
    });
    settingsMap.put(SettingId.GENERIC_ADVERTISER_INSTANCE_2_TX_POWER, new Accessor() {
      @Override public Object read(Device.Settings input) {
        return findGenericAdvertiser(input, 3).power;
      }

      @Override public void write(Device.Settings input, Object value) {
        findGenericAdvertiserAndCreate(input, 3).power = (Integer) value;
      }
    });

    // Built with the raw CompoundAccessor type, so the compiler does not check that
    // CONNECTIVITY_PROVIDER's element type matches INTERVAL_ACCESSOR's advertiser type. The
    // interval field belongs to the base advertiser type, which the connectivity advertiser
    // extends.
    settingsMap.put(SettingId.CONNECTIVITY_ADVERTISING_INTERVAL,
        new CompoundAccessor(CONNECTIVITY_PROVIDER, INTERVAL_ACCESSOR));
    settingsMap.put(SettingId.CONNECTIVITY_TX_POWER,
        new CompoundAccessor(CONNECTIVITY_PROVIDER, POWER_ACCESSOR));

    // Telemetry entries set enable, interval and power on the first element of
    // advertisers.estimoteTelemetry.
    settingsMap.put(SettingId.TELEMETRY_EN, new CompoundAccessor<>(TELEMETRY_PROVIDER, ENABLED_ACCESSOR));
    settingsMap.put(SettingId.TELEMETRY_ADVERTISING_INTERVAL,
        new CompoundAccessor<>(TELEMETRY_PROVIDER, INTERVAL_ACCESSOR));
    settingsMap.put(SettingId.TELEMETRY_TX_POWER,
        new CompoundAccessor<>(TELEMETRY_PROVIDER, POWER_ACCESSOR));

    // Location entries follow the same pattern on advertisers.estimoteLocation.
    settingsMap.put(SettingId.LOCATION_EN, new CompoundAccessor<>(LOCATION_PROVIDER, ENABLED_ACCESSOR));
    settingsMap.put(SettingId.LOCATION_ADVERTISING_INTERVAL,
        new CompoundAccessor<>(LOCATION_PROVIDER, INTERVAL_ACCESSOR));
    settingsMap.put(SettingId.LOCATION_TX_POWER, new CompoundAccessor<>(LOCATION_PROVIDER, POWER_ACCESSOR));

    // Nearable entries all target the first element of advertisers.nearable. The broadcasting
    // scheme is exchanged as a NearableMode object, and interval and power as Integer.
    settingsMap.put(SettingId.NEARABLE_BROADCASTING_SCHEME,
        new CompoundAccessor<>(NEARABLE_PROVIDER, NEARABLE_MODE_ACCESSOR));

    settingsMap.put(SettingId.NEARABLE_INTERVAL,
        new CompoundAccessor<>(NEARABLE_PROVIDER, INTERVAL_ACCESSOR));

    settingsMap.put(SettingId.NEARABLE_TX_POWER,
        new CompoundAccessor<>(NEARABLE_PROVIDER, POWER_ACCESSOR));

    // UUID, minor and major for nearables mirror the beacon accessors but use
    // Device.NearableAdvertiser fields, so a nearable write never changes the beacon advertiser
    // list.
    settingsMap.put(SettingId.NEARABLE_UUID, new CompoundAccessor<>(NEARABLE_PROVIDER,
        new AdvertizorAccessor<java.util.UUID, Device.NearableAdvertiser>() {

          @Override public java.util.UUID read(Device.NearableAdvertiser advertiser) {
            return advertiser.uuid;
          }

          @Override public void write(Device.NearableAdvertiser advertiser, java.util.UUID value) {
            advertiser.uuid = value;
          }
        }));
    settingsMap.put(SettingId.NEARABLE_MINOR, new CompoundAccessor<>(NEARABLE_PROVIDER,
        new AdvertizorAccessor<Integer, Device.NearableAdvertiser>() {

          @Override public Integer read(Device.NearableAdvertiser advertiser) {
            return advertiser.minor;
          }

          @Override public void write(Device.NearableAdvertiser advertiser, Integer value) {
            advertiser.minor = value;
          }
        }));
    settingsMap.put(SettingId.NEARABLE_MAJOR, new CompoundAccessor<>(NEARABLE_PROVIDER,
        new AdvertizorAccessor<Integer, Device.NearableAdvertiser>() {

          @Override public Integer read(Device.NearableAdvertiser advertiser) {
            return advertiser.major;
          }

          @Override public void write(Device.NearableAdvertiser advertiser, Integer value) {
            advertiser.major = value;
          }
        }));
    // The nearable URL is a separate String field on the nearable advertiser and is independent of
    // the URL advertiser list.
    settingsMap.put(SettingId.NEARABLE_EDDYSTONE_URL, new CompoundAccessor<>(NEARABLE_PROVIDER,
        new AdvertizorAccessor<String, Device.NearableAdvertiser>() {

          @Override public String read(Device.NearableAdvertiser advertiser) {
            return advertiser.eddystoneUrl;
          }

          @Override public void write(Device.NearableAdvertiser advertiser,
                                      String value) {
            advertiser.eddystoneUrl = value;
          }
        }));

    // General settings follow one pattern. Write creates generalSettings when it is null and then
    // casts the value to the field's type; read dereferences generalSettings directly and so
    // requires it to be present.
    settingsMap.put(SettingId.MOTION_DETECTION_ENABLE, new Accessor() {
      @Override public Object read(Device.Settings input) {
        return input.generalSettings.motionDetection;
      }

      @Override public void write(Device.Settings input, Object value) {
        if (input.generalSettings == null) {
          input.generalSettings = new Device.GeneralSettings();
        }
        input.generalSettings.motionDetection = (Boolean) value;
      }

    });
    settingsMap.put(SettingId.DARK_TO_SLEEP_ENABLE, new Accessor() {
      @Override public Object read(Device.Settings input) {
        return input.generalSettings.darkToSleepEnabled;
      }

      @Override public void write(Device.Settings input, Object value) {
        if (input.generalSettings == null) {
          input.generalSettings = new Device.GeneralSettings();
        }
        input.generalSettings.darkToSleepEnabled = (Boolean) value;
      }
    });
    // The threshold is cast to Float, so a Double or Integer value throws ClassCastException. In
    // write the parameter names are swapped compared with the other entries: settings is the
    // target and input is the new value.
    settingsMap.put(SettingId.DARK_TO_SLEEP_THRESHOLD, new Accessor() {
      @Override public Object read(Device.Settings input) {
        return input.generalSettings.darkToSleepThreshold;
      }

      @Override public void write(Device.Settings settings, Object input) {
        if (settings.generalSettings == null) {
          settings.generalSettings = new Device.GeneralSettings();
        }
        settings.generalSettings.darkToSleepThreshold = (Float) input;
      }
    });
    // Conditional broadcasting is stored as a ConditionalBroadcasting object, with no conversion
    // between the value and the model.
    settingsMap.put(SettingId.CONDITIONAL_BROADCASTING, new Accessor() {
      @Override public Object read(Device.Settings settings) {
        return settings.generalSettings.conditionalBroadcasting;
      }

      @Override public void write(Device.Settings settings, Object value) {
        if (settings.generalSettings == null) {
          settings.generalSettings = new Device.GeneralSettings();
        }
        settings.generalSettings.conditionalBroadcasting = (ConditionalBroadcasting) value;
      }
    });
    settingsMap.put(SettingId.FLIP_TO_SLEEP_ENABLE, new Accessor() {
      @Override public Object read(final Device.Settings settings) {
        return settings.generalSettings.flipToSleepEnabled;
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        if (settings.generalSettings == null) {
          settings.generalSettings = new Device.GeneralSettings();
        }
        settings.generalSettings.flipToSleepEnabled = (Boolean) value;
      }
    });
    settingsMap.put(SettingId.MOTION_ONLY_ADVERTISING_ENABLE, new Accessor() {
      @Override public Object read(final Device.Settings settings) {
        return settings.generalSettings.motionOnlyEnabled;
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        if (settings.generalSettings == null) {
          settings.generalSettings = new Device.GeneralSettings();
        }
        settings.generalSettings.motionOnlyEnabled = (Boolean) value;
      }
    });
    settingsMap.put(SettingId.SMART_POWER_MODE_ENABLE, new Accessor() {
      @Override public Object read(final Device.Settings settings) {
        return settings.generalSettings.smartPowerModeEnabled;
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        if (settings.generalSettings == null) {
          settings.generalSettings = new Device.GeneralSettings();
        }
        settings.generalSettings.smartPowerModeEnabled = (Boolean) value;
      }
    });
    // The temperature offset is a Float, like the dark-to-sleep threshold. The other general flags
    // here are Boolean, and the motion-only delay is Integer.
    settingsMap.put(SettingId.TEMPERATURE_OFFSET, new Accessor() {
      @Override public Object read(final Device.Settings settings) {
        return settings.generalSettings.temperatureOffset;
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        if (settings.generalSettings == null) {
          settings.generalSettings = new Device.GeneralSettings();
        }
        settings.generalSettings.temperatureOffset = (Float) value;
      }
    });
    settingsMap.put(SettingId.EDDYSTONE_CONFIGURATION_SERVICE_ENABLE, new Accessor() {
      @Override public Object read(final Device.Settings settings) {
        return settings.generalSettings.eddystoneConfigurationServiceEnabled;
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        if (settings.generalSettings == null) {
          settings.generalSettings = new Device.GeneralSettings();
        }
        settings.generalSettings.eddystoneConfigurationServiceEnabled = (Boolean) value;
      }
    });
    // Unlike the other general entries, NFC data does not touch a field directly: both directions
    // pass the whole settings object to NfcUtils. Any creation of missing parts or format
    // conversion is therefore up to those methods.
    settingsMap.put(SettingId.NFC_DATA, new Accessor() {

      @Override public Object read(final Device.Settings settings) {
        return NfcUtils.readNdefMessageFromSettings(settings);
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        NfcUtils.writeNdefMessageToSettings(settings, value);
      }
    });
    settingsMap.put(SettingId.MOTION_ONLY_ADVERTISING_DELAY, new Accessor() {

      @Override public Object read(final Device.Settings settings) {
        return settings.generalSettings.motionOnlyDelay;
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        if (settings.generalSettings == null) {
          settings.generalSettings = new Device.GeneralSettings();
        }
        settings.generalSettings.motionOnlyDelay = (Integer) value;
      }
    });
    // Calibration data is kept as whatever list the caller passes; the raw List cast checks only
    // that the value is a List, not the type of its elements.
    settingsMap.put(SettingId.MAGNETOMETER_CALIBRATION_DATA, new Accessor() {
      @Override public Object read(final Device.Settings settings) {
        return settings.generalSettings.magnetometerSettings;
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        if (settings.generalSettings == null) {
          settings.generalSettings = new Device.GeneralSettings();
        }
        settings.generalSettings.magnetometerSettings = (List) value;
      }
    });
    // Shake-to-connect and near-to-connect are flags on the first connectivity advertiser, the
    // same element the connectivity interval and power entries use. A write to any of them can
    // create that element with index 1.
    settingsMap.put(SettingId.SHAKE_TO_CONNECT_ENABLE,
        new CompoundAccessor<Boolean, Device.ConnectivityAdvertiser>(CONNECTIVITY_PROVIDER,
            new AdvertizorAccessor<Boolean, Device.ConnectivityAdvertiser>() {
              @Override public Boolean read(final Device.ConnectivityAdvertiser advertiser) {
                return advertiser.shakeToConnectEnabled;
              }

              @Override
              public void write(final Device.ConnectivityAdvertiser advertiser, final Boolean value) {
                advertiser.shakeToConnectEnabled = value;
              }
            }));
    settingsMap.put(SettingId.NEAR_TO_CONNECT_ENABLE,
        new CompoundAccessor<Boolean, Device.ConnectivityAdvertiser>(CONNECTIVITY_PROVIDER,
            new AdvertizorAccessor<Boolean, Device.ConnectivityAdvertiser>() {
              @Override public Boolean read(final Device.ConnectivityAdvertiser advertiser) {
                return advertiser.nearToConnectEnabled;
              }

              @Override
              public void write(final Device.ConnectivityAdvertiser advertiser, final Boolean value) {
                advertiser.nearToConnectEnabled = value;
              }
            }));
    settingsMap.put(SettingId.NEAR_TO_CONNECT_ENABLE,
        new CompoundAccessor<Boolean, Device.ConnectivityAdvertiser>(CONNECTIVITY_PROVIDER,
            new AdvertizorAccessor<Boolean, Device.ConnectivityAdvertiser>() {
              @Override public Boolean read(final Device.ConnectivityAdvertiser advertiser) {
                return advertiser.nearToConnectEnabled;
              }

              @Override
              public void write(final Device.ConnectivityAdvertiser advertiser, final Boolean value) {
                advertiser.nearToConnectEnabled = value;
              }
            }));

    // The mesh network key and identifier pass through as String and Integer with no validation.
    settingsMap.put(SettingId.MESH_NET_KEY, new CompoundAccessor<String, Device.MeshAdvertiser>(MESH_PROVIDER,
        new AdvertizorAccessor<String, Device.MeshAdvertiser>() {
          @Override public String read(Device.MeshAdvertiser advertiser) {
            return advertiser.meshKey;
          }

          @Override public void write(final Device.MeshAdvertiser advertiser, final String value) {
            advertiser.meshKey = value;
          }
        }));
    settingsMap.put(SettingId.MESH_NET_ID, new CompoundAccessor<Integer, Device.MeshAdvertiser>(MESH_PROVIDER,
        new AdvertizorAccessor<Integer, Device.MeshAdvertiser>() {
          @Override public Integer read(Device.MeshAdvertiser advertiser) {
            return advertiser.meshIdentifier;
          }

          @Override public void write(final Device.MeshAdvertiser advertiser, final Integer value) {
            advertiser.meshIdentifier = value;
          }
        }));
    // The sync list is stored by reference: the List<String> written is the object placed in the
    // model, and a read returns the model's own list, so changes to it show on both sides.
    settingsMap.put(SettingId.MESH_SETTINGS_LIST, new CompoundAccessor<List<String>, Device.MeshAdvertiser>(MESH_PROVIDER,
        new AdvertizorAccessor<List<String>, Device.MeshAdvertiser>() {
          @Override public List<String> read(Device.MeshAdvertiser advertiser) {
            return advertiser.syncList;
          }

          @Override public void write(final Device.MeshAdvertiser advertiser, final List<String> value) {
            advertiser.syncList = value;
          }
        }));
    settingsMap.put(SettingId.MESH_HOP_COUNT, new CompoundAccessor<Integer, Device.MeshAdvertiser>(MESH_PROVIDER,
        new AdvertizorAccessor<Integer, Device.MeshAdvertiser>() {
          @Override public Integer read(Device.MeshAdvertiser advertiser) {
            return advertiser.hopCounter;
          }

          @Override public void write(final Device.MeshAdvertiser advertiser, final Integer value) {
            advertiser.hopCounter = value;
          }
        }));
    settingsMap.put(SettingId.MESH_SETTINGS_VERSION, new CompoundAccessor<Integer, Device.MeshAdvertiser>(MESH_PROVIDER,
        new AdvertizorAccessor<Integer, Device.MeshAdvertiser>() {
          @Override public Integer read(Device.MeshAdvertiser advertiser) {
            return advertiser.settingsVersion;
          }

          @Override public void write(final Device.MeshAdvertiser advertiser, final Integer value) {
            advertiser.settingsVersion = value;
          }
        }));
    settingsMap.put(SettingId.MESH_SETTINGS_SYNC_ENABLE, new CompoundAccessor<Boolean, Device.MeshAdvertiser>(MESH_PROVIDER,
        new AdvertizorAccessor<Boolean, Device.MeshAdvertiser>() {
          @Override public Boolean read(Device.MeshAdvertiser advertiser) {
            return advertiser.settingsSyncEnabled;
          }

          @Override public void write(final Device.MeshAdvertiser advertiser, final Boolean value) {
            advertiser.settingsSyncEnabled = value;
          }
        }));
    settingsMap.put(SettingId.MESH_TX_POWER, new CompoundAccessor<Integer, Device.MeshAdvertiser>(MESH_PROVIDER,
        new AdvertizorAccessor<Integer, Device.MeshAdvertiser>() {
          @Override public Integer read(Device.MeshAdvertiser advertiser) {
            return advertiser.power;
          }

          @Override public void write(final Device.MeshAdvertiser advertiser, final Integer value) {
            advertiser.power = value;
          }
        }));
    settingsMap.put(SettingId.MESH_ADVERTISING_INTERVAL, new CompoundAccessor<Integer, Device.MeshAdvertiser>(MESH_PROVIDER,
        new AdvertizorAccessor<Integer, Device.MeshAdvertiser>() {
          @Override public Integer read(Device.MeshAdvertiser advertiser) {
            return advertiser.interval;
          }

          @Override public void write(final Device.MeshAdvertiser advertiser, final Integer value) {
            advertiser.interval = value;
          }
        }));
    settingsMap.put(SettingId.MESH_FIRMWARE_SYNC_ENABLE, new CompoundAccessor<Boolean, Device.MeshAdvertiser>(MESH_PROVIDER,
        new AdvertizorAccessor<Boolean, Device.MeshAdvertiser>() {
          @Override public Boolean read(Device.MeshAdvertiser advertiser) {
            return advertiser.firmwareSyncEnabled;
          }

          @Override public void write(final Device.MeshAdvertiser advertiser, final Boolean value) {
            advertiser.firmwareSyncEnabled = value;
          }
        }));
    settingsMap.put(SettingId.MESH_NEARABLES_SCAN_ENABLE, new CompoundAccessor<Boolean, Device.MeshAdvertiser>(MESH_PROVIDER,
        new AdvertizorAccessor<Boolean, Device.MeshAdvertiser>() {
          @Override public Boolean read(Device.MeshAdvertiser advertiser) {
            return advertiser.nearablesScanEnabled;
          }

          @Override public void write(final Device.MeshAdvertiser advertiser, final Boolean value) {
            advertiser.nearablesScanEnabled = value;
          }
        }));
    // Link network uses the shared base accessors for power, enable and interval, and dedicated
    // accessors for its remaining three fields.
    settingsMap.put(SettingId.LINK_NETWORK_TX_POWER,
        new CompoundAccessor<>(LINK_NETWORK_PROVIDER, POWER_ACCESSOR));
    settingsMap.put(SettingId.LINK_NETWORK_ENABLE,
        new CompoundAccessor<>(LINK_NETWORK_PROVIDER, ENABLED_ACCESSOR));
    settingsMap.put(SettingId.LINK_NETWORK_ADVERTISING_INTERVAL,
        new CompoundAccessor<>(LINK_NETWORK_PROVIDER, INTERVAL_ACCESSOR));
    // The measurement period is a Byte, so callers must pass a Byte. An Integer passes
    // CompoundAccessor's unchecked cast but fails with ClassCastException when this accessor
    // stores it.
    settingsMap.put(SettingId.LINK_NETWORK_MEASUREMENT_PERIOD,
        new CompoundAccessor<Byte, Device.LinkNetworkAdvertiser>(LINK_NETWORK_PROVIDER,
            new AdvertizorAccessor<Byte, Device.LinkNetworkAdvertiser>() {
              @Override public Byte read(final Device.LinkNetworkAdvertiser advertiser) {
                return advertiser.measuredPeriod;
              }

              @Override
              public void write(final Device.LinkNetworkAdvertiser advertiser, final Byte value) {
                advertiser.measuredPeriod = value;
              }
            }));
    // The domain string is stored exactly as given.
    settingsMap.put(SettingId.LINK_NETWORK_DOMAIN_NAME,
        new CompoundAccessor<String, Device.LinkNetworkAdvertiser>(LINK_NETWORK_PROVIDER,
            new AdvertizorAccessor<String, Device.LinkNetworkAdvertiser>() {
              @Override public String read(final Device.LinkNetworkAdvertiser advertiser) {
                return advertiser.domain;
              }

              @Override
              public void write(final Device.LinkNetworkAdvertiser advertiser, final String value) {
                advertiser.domain = value;
              }
            }));
    settingsMap.put(SettingId.LINK_NETWORK_WEB_LINK_ID,
        new CompoundAccessor<Integer, Device.LinkNetworkAdvertiser>(LINK_NETWORK_PROVIDER,
            new AdvertizorAccessor<Integer, Device.LinkNetworkAdvertiser>() {
              @Override public Integer read(final Device.LinkNetworkAdvertiser advertiser) {
                return advertiser.linkId;
              }

              @Override
              public void write(final Device.LinkNetworkAdvertiser advertiser, final Integer value) {
                advertiser.linkId = value;
              }
            }));
    // GPIO pin configs are exchanged as Gpio.PinConfig constants but stored as the constant's
    // ordinal in a byte. Writing the constant with ordinal 2 stores 2, and reading 2 returns
    // values()[2], the same constant. Reordering the PinConfig constants would change what stored
    // bytes mean.
    settingsMap.put(SettingId.GPIO_NUMBER_0_CONFIG, new Accessor() {
      @Override public Object read(final Device.Settings settings) {
        // The stored byte is used directly as an array index, so a read requires settings.gpio and
        // config0 to be set and the byte to be within the range of PinConfig ordinals.
        return Gpio.PinConfig.values()[settings.gpio.config0.byteValue()];
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        if (settings.gpio == null) {
          settings.gpio = new Device.Gpio();
        }
        settings.gpio.config0 = (byte) ((Gpio.PinConfig) value).ordinal();
      }
    });
    // The same ordinal mapping for pin 1; the entries for pins 2 and 3 differ only in which config
    // field they use.
    settingsMap.put(SettingId.GPIO_NUMBER_1_CONFIG, new Accessor() {
      @Override public Object read(final Device.Settings settings) {
        return Gpio.PinConfig.values()[settings.gpio.config1.byteValue()];
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        if (settings.gpio == null) {
          settings.gpio = new Device.Gpio();
        }
        settings.gpio.config1 = (byte) ((Gpio.PinConfig) value).ordinal();
      }
    });
    settingsMap.put(SettingId.GPIO_NUMBER_2_CONFIG, new Accessor() {
      @Override public Object read(final Device.Settings settings) {
        return Gpio.PinConfig.values()[settings.gpio.config2.byteValue()];
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        if (settings.gpio == null) {
          settings.gpio = new Device.Gpio();
        }
        settings.gpio.config2 = (byte) ((Gpio.PinConfig) value).ordinal();
      }
    });
    settingsMap.put(SettingId.GPIO_NUMBER_3_CONFIG, new Accessor() {
      @Override public Object read(final Device.Settings settings) {
        return Gpio.PinConfig.values()[settings.gpio.config3.byteValue()];
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        if (settings.gpio == null) {
          settings.gpio = new Device.Gpio();
        }
        settings.gpio.config3 = (byte) ((Gpio.PinConfig) value).ordinal();
      }
    });
    // Port data is a raw Byte copied in and out unchanged. Write creates settings.gpio when it is
    // missing, like the pin config entries.
    settingsMap.put(SettingId.GPIO_PORT_DATA, new Accessor() {
      @Override public Object read(final Device.Settings settings) {
        return settings.gpio.portData;
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        if (settings.gpio == null) {
          settings.gpio = new Device.Gpio();
        }
        settings.gpio.portData = (Byte) value;
      }
    });
    // The interrupt flag is a Boolean on the same Device.Gpio object; read dereferences
    // settings.gpio directly.
    settingsMap.put(SettingId.GPIO_INTERRUPT_ENABLE, new Accessor() {
      @Override public Object read(final Device.Settings settings) {
        return settings.gpio.interruptEnable;
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        if (settings.gpio == null) {
          settings.gpio = new Device.Gpio();
        }
        settings.gpio.interruptEnable = (Boolean) value;
      }
    });
    // The LED reflection flag lives on the same Device.Gpio object as the pin configs.
    settingsMap.put(SettingId.REFLECT_GPIO_0_STATE_ON_LED, new Accessor() {
      @Override public Object read(final Device.Settings settings) {
        return settings.gpio.reflect_gpio_0_state_on_led;
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        if (settings.gpio == null) {
          settings.gpio = new Device.Gpio();
        }
        settings.gpio.reflect_gpio_0_state_on_led = (Boolean) value;
      }
    });
    // Secure monitoring values sit two levels deep, in the secure monitoring object under
    // generalSettings, and read dereferences both levels directly.
    settingsMap.put(SettingId.SECURE_MONITORING_ENABLE, new Accessor() {
      @Override public Object read(final Device.Settings settings) {
        return settings.generalSettings.estimoteSecureMonitoring.enabled;
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        if (settings.generalSettings == null) {
          settings.generalSettings = new Device.GeneralSettings();
        }
        // Created after generalSettings, so the first write to any of the four secure monitoring
        // settings builds the whole path and later writes reuse the same object.
        if (settings.generalSettings.estimoteSecureMonitoring == null) {
          settings.generalSettings.estimoteSecureMonitoring = new Device.EstimoteSecureMonitoring();
        }
        settings.generalSettings.estimoteSecureMonitoring.enabled = (Boolean) value;
      }
    });
    // krps is cast to Integer and stored on the shared secure monitoring object, next to prps and
    // seed.
    settingsMap.put(SettingId.SECURE_MONITORING_KRPS, new Accessor() {
      @Override public Object read(final Device.Settings settings) {
        return settings.generalSettings.estimoteSecureMonitoring.krps;
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        if (settings.generalSettings == null) {
          settings.generalSettings = new Device.GeneralSettings();
        }
        if (settings.generalSettings.estimoteSecureMonitoring == null) {
          settings.generalSettings.estimoteSecureMonitoring = new Device.EstimoteSecureMonitoring();
        }
        settings.generalSettings.estimoteSecureMonitoring.krps = (Integer) value;
      }
    });
    settingsMap.put(SettingId.SECURE_MONITORING_PRPS, new Accessor() {
      @Override public Object read(final Device.Settings settings) {
        return settings.generalSettings.estimoteSecureMonitoring.prps;
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        if (settings.generalSettings == null) {
          settings.generalSettings = new Device.GeneralSettings();
        }
        if (settings.generalSettings.estimoteSecureMonitoring == null) {
          settings.generalSettings.estimoteSecureMonitoring = new Device.EstimoteSecureMonitoring();
        }
        settings.generalSettings.estimoteSecureMonitoring.prps = (Integer) value;
      }
    });
    // The seed is stored as a String with no parsing.
    settingsMap.put(SettingId.SECURE_MONITORING_SEED, new Accessor() {
      @Override public Object read(final Device.Settings settings) {
        return settings.generalSettings.estimoteSecureMonitoring.seed;
      }

      @Override public void write(final Device.Settings settings, final Object value) {
        if (settings.generalSettings == null) {
          settings.generalSettings = new Device.GeneralSettings();
        }
        if (settings.generalSettings.estimoteSecureMonitoring == null) {
          settings.generalSettings.estimoteSecureMonitoring = new Device.EstimoteSecureMonitoring();
        }
        settings.generalSettings.estimoteSecureMonitoring.seed = (String) value;
      }
    });
  }

  /**
   * Finds the generic advertiser whose index field equals the given index. It creates the
   * advertisers object, the generic list or the advertiser itself when any is missing, so the
   * result is never null. Matching is by index value, not list position: with entries of indices 3
   * and 1, asking for 1 returns the second element.
   */
  private static Device.GenericAdvertiser findGenericAdvertiserAndCreate(Device.Settings input,
                                                                         int index) {
    if (input.advertisers == null) {
      input.advertisers = new Device.Advertisers();
    }
    Device.GenericAdvertiser instance = null;
    if (input.advertisers.generic == null) {
      input.advertisers.generic = new ArrayList<>();
    }
    // Stops at the first match, so if two entries share an index, only the earlier one is ever
    // written.
    for (Device.GenericAdvertiser tmp : input.advertisers.generic) {
      if (tmp.index == index) {
        instance = tmp;
        break;
      }
    }
    // A new entry is appended at the end with the requested index set, leaving existing entries
    // and their order untouched.
    if (instance == null) {
      input.advertisers.generic.add(instance = new Device.GenericAdvertiser());
      instance.index = index;
    }
    return instance;
  }

  /**
   * Read-only counterpart: returns the entry with the given index, or null when the generic list
   * is missing or has no such index, and never creates anything. It dereferences input.advertisers
   * directly, so that object must exist.
   */
  private static Device.GenericAdvertiser findGenericAdvertiser(Device.Settings input, int index) {
    if (input.advertisers.generic == null) {
      return null;
    }
    for (Device.GenericAdvertiser tmp : input.advertisers.generic) {
      if (tmp.index == index) {
        return tmp;
      }
    }
    return null;
  }

  /**
   * Gives the property of {@link Device} that gets mapped to the settings
   */
  private interface AdvertizorAccessor<T, D extends Device.Advertiser> {
    /**
     * Returns one field of an advertiser of type D. The implementations in this class hold no
     * state, so one instance can be shared across map entries.
     */
    T read(D advertiser);

    /**
     * Stores the value into the same field that read returns; where a nested object is needed, the
     * implementation creates it itself.
     */
    void write(D advertiser, T value);
  }

  /**
   * Gives the list of advertisers of one kind
   */
  private interface AdvertiserProvider<T> {
    /**
     * Returns the list field for one advertiser kind, which may be null when the settings have
     * none.
     */
    List<T> get(Device.Advertisers advertisers);

    /**
     * Replaces that list field. CompoundAccessor calls it only to install a new empty list when
     * get returned null.
     */
    void set(Device.Advertisers advertisers, List<T> newList);

    /**
     * Builds an empty advertiser of the list's element type, for findAdvertiser to add.
     */
    T create();
  }

  /**
   * Reads and writes one setting in the Device settings
   */
  public interface Accessor {

    /**
     * Returns the setting's current value as an Object of the type that write expects for the same
     * setting.
     */
    Object read(Device.Settings settings);

    /**
     * Stores the value into the settings, creating missing containers as each implementation does.
     * The value must already have the type that the implementation casts to.
     */
    void write(Device.Settings settings, Object value);
  }

  /**
   * Accesses a property of the first advertiser in the list given by the provider
   */
  private static class CompoundAccessor<T, D extends Device.Advertiser> implements Accessor {

    /**
     * Picks which advertiser list the setting lives in.
     */
    private AdvertiserProvider<D> provider;
    /**
     * Reads or writes the field on the advertiser that the provider's list supplies.
     */
    private AdvertizorAccessor<T, D> accessor;

    public CompoundAccessor(AdvertiserProvider<D> provider,
                            AdvertizorAccessor<T, D> accessor) {
      this.accessor = accessor;
      this.provider = provider;
    }

    /**
     * Reads from element 0 of the provider's list. It neither creates nor checks anything, so
     * settings.advertisers and that list must be present and non-empty.
     */
    @Override public Object read(Device.Settings settings) {
      D advertiser = provider.get(settings.advertisers).get(0);
      return accessor.read(advertiser);
    }

    /**
     * Builds the path before writing: the advertisers object, then the list through provider.set,
     * then the first element through findAdvertiser. For settings with no advertisers at all,
     * writing IBEACON_MINOR = 7 leaves advertisers.iBeacon as a one-element list whose advertiser
     * has index 1 and minor 7.
     */
    @Override public void write(Device.Settings settings, Object value) {
      if (settings.advertisers == null) {
        settings.advertisers = new Device.Advertisers();
      }
      List<D> list = provider.get(settings.advertisers);
      if (list == null) {
        list = new ArrayList<>();
        provider.set(settings.advertisers, list);
      }
      // The cast to T is unchecked and erased, so a value of the wrong type gets past this line
      // and fails with ClassCastException inside the accessor's write.
      accessor.write(findAdvertiser(list, provider), (T) value);
    }
  }
}
