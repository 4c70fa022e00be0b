package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in (Google Maps for Android is not served and needs the Play services app): a map style,
 * given as JSON text or read from a raw resource.
 */
public final class MapStyleOptions {
  public MapStyleOptions(String json) {
  }

  /** Reads the style from a raw resource (UTF-8 JSON); throws NotFoundException when it can't. */
  public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
    try (InputStream in = context.getResources().openRawResource(resourceId)) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
        out.write(buffer, 0, read);
      }
      return new MapStyleOptions(new String(out.toByteArray(), "UTF-8"));
    } catch (IOException e) {
      Resources.NotFoundException notFound =
          new Resources.NotFoundException("Failed to read resource " + resourceId);
      notFound.initCause(e);
      throw notFound;
    }
  }
}
