package com.estimote.scanning_plugin.dagger;

import java.lang.reflect.Field;

/**
 * The scanning SDK keeps one object graph per process; Robolectric runs every test of a class in
 * one process with a new application each time, so tests drop the graph to build it afresh.
 */
public final class ScanningGraph {
  private ScanningGraph() {}

  public static void reset() throws ReflectiveOperationException {
    Field dagger = Dagger.class.getDeclaredField("dagger");
    dagger.setAccessible(true);
    dagger.set(null, null);
  }
}
