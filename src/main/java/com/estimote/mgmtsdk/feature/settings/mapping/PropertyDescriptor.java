package com.estimote.mgmtsdk.feature.settings.mapping;

import com.estimote.mgmtsdk.connection.protocol.CustomReadHandler;
import com.estimote.mgmtsdk.connection.protocol.CustomWriteHandler;

/**
 * Describes a variant of {@link com.estimote.mgmtsdk.feature.settings.mapping.DeviceProperty}
 * combining implementation specific generic property id
 * (see {@link com.estimote.mgmtsdk.feature.settings.mapping.PropertyId}), setting id, converter
 * and optional custom read/write handlers.
 */
public class PropertyDescriptor<T> {
  /**
   * Generic property id
   */
  public final PropertyId propertyId;

  /**
   * Specific descriptor which uniquely identifies setting implementation and defines base
   * generic setting type
   */
  public final SettingId<T> id;

  /**
   * {@link com.estimote.mgmtsdk.feature.settings.mapping.DeviceProperty.Converter} implementation
   * which supports data marshalling for this property
   */
  public final DeviceProperty.Converter<T> converter;

  /**
   * Indicates if current value of property will be marshalled along with new property value before
   * send of it to peripheral
   */
  public final boolean requiresPreviousValue;

  /**
   * Defines minimum software version on beacon that this property begins to be available
   */
  public final Version availableFrom;

  /**
   * Defines custom read handler for property (if defined will override default behaviour for
   * reading property value)
   */
  public final CustomReadHandler<T> customReadHandler;

  /**
   * Defines custom write handler for property (if defined will override default behaviour for
   * writing property value)
   */
  public final CustomWriteHandler<T> customWriteHandler;

  /**
   * No argument is validated. converter, id, propertyId and both handlers may be null.
   */
  private PropertyDescriptor(DeviceProperty.Converter<T> converter,
                             SettingId<T> id,
                             PropertyId propertyId,
                             Version availableFrom,
                             boolean requiresPreviousValue,
                             CustomReadHandler<T> customReadHandler,
                             CustomWriteHandler<T> customWriteHandler) {

    this.converter = converter;
    this.id = id;
    this.propertyId = propertyId;
    this.requiresPreviousValue = requiresPreviousValue;
    this.availableFrom = availableFrom;
    this.customReadHandler = customReadHandler;
    this.customWriteHandler = customWriteHandler;
  }

  /**
   * The id is preset; every other field keeps its builder default.
   */
  public static <T> Builder<T> builder(SettingId<T> id) {
    return new Builder<T>().id(id);
  }

  public static class Builder<T> {
    private DeviceProperty.Converter<T> converter;
    private SettingId<T> id;
    private PropertyId propertyId;
    private boolean requiresPreviousValue;
    /**
     * Default used when availableFrom is never set, so the descriptor carries version 0.0.
     */
    private Version availableFrom = new Version(0, 0);
    private CustomReadHandler<T> customReadHandler;
    private CustomWriteHandler<T> customWriteHandler;

    public Builder<T> converter(DeviceProperty.Converter<T> converter) {
      this.converter = converter;
      return this;
    }

    public Builder<T> id(SettingId<T> id) {
      this.id = id;
      return this;
    }

    public Builder<T> propertyId(PropertyId propertyId) {
      this.propertyId = propertyId;
      return this;
    }

    public Builder<T> requiresPreviousValue(boolean requiresPreviousValue) {
      this.requiresPreviousValue = requiresPreviousValue;
      return this;
    }

    /**
     * Shorthand for requiresPreviousValue(true). Only the boolean overload can set it back to
     * false.
     */
    public Builder<T> requiresPreviousValue() {
      this.requiresPreviousValue = true;
      return this;
    }

    /**
     * Builds whatever has been set, with no checks. A descriptor may therefore lack a converter or
     * a propertyId.
     */
    public PropertyDescriptor<T> build() {
      return new PropertyDescriptor<T>(converter,
                                       id,
                                       propertyId,
                                       availableFrom,
                                       requiresPreviousValue,
                                       customReadHandler,
                                       customWriteHandler);
    }

    /**
     * Overrides the 0.0 default. Passing null stores null.
     */
    public Builder<T> availableFrom(Version availableFrom) {
      this.availableFrom = availableFrom;
      return this;
    }

    public Builder<T> customReadHandler(CustomReadHandler<T> customReadHandler) {
      this.customReadHandler = customReadHandler;
      return this;
    }

    public Builder<T> customWriteHandler(CustomWriteHandler<T> customWriteHandler) {
      this.customWriteHandler = customWriteHandler;
      return this;
    }
  }
}
