package com.estimote.sdk.mirror.core.connection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dictionary like object for passing key-value data to a display.
 * <p/>
 * Supports nested structures and dynamic data types.
 */
public class Dictionary {

  /**
   * LinkedHashMap keeps insertion order, and toMap preserves that order.
   */
  private Map<String, Object> data = new LinkedHashMap<>();

  public static final String TEMPLATE = "template";

  public Dictionary() {
  }

  public Dictionary(Map<String, ?> data) {
    this.data.putAll(data);
  }

  public void put(String key, Object value) {
    this.data.put(key, value);
  }

  public void setTemplate(String template) {
    this.data.put(TEMPLATE, template);
  }

  /**
   * Returns null when no template is set. Throws ClassCastException if put stored a non-String
   * under "template".
   */
  public String getTemplate() {
    return (String) this.data.get(TEMPLATE);
  }

  /**
   * Shallow copy: nested values stay shared.
   */
  public Map<String, ?> toMap() {
    Map<String, Object> map = new LinkedHashMap<>();
    map.putAll(this.data);
    return map;
  }
}
