/*
 * Lists eight detail row kinds, each carrying a fixed integer code from 0 to 7, returned by
 * getItemTypeNumber.
 */
package com.estimote.apps.main.details;

public enum DetailItemType {
  HEADER(0),
  SEPARATOR(1),
  TEXT(2),
  SWITCH(3),
  RELOADABLE_TEXT(4),
  NOTIFIABLE_TEXT(5),
  BLANK_TEXT(6),
  IDENTIFIER(7);

  private int itemTypeNumber;

  DetailItemType(int itemTypeNumber) {
    this.itemTypeNumber = itemTypeNumber;
  }

  public int getItemTypeNumber() {
    return itemTypeNumber;
  }
}
