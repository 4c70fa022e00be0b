package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in (Google Play services analytics is not served): makes trackers from their XML
 * configuration; nothing is sent anywhere.
 */
public final class GoogleAnalytics {
  private final Context context;

  private GoogleAnalytics(Context context) {
    this.context = context;
  }

  public static GoogleAnalytics getInstance(Context context) {
    return new GoogleAnalytics(context.getApplicationContext());
  }

  /** A tracker configured by an XML resource of string items, such as ga_trackingId. */
  public Tracker newTracker(int configResId) {
    Tracker tracker = new Tracker();
    XmlResourceParser parser = context.getResources().getXml(configResId);
    try {
      for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
          String name = parser.getAttributeValue(null, "name");
          tracker.set(name, parser.nextText());
        }
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("Bad tracker configuration", e);
    } finally {
      parser.close();
    }
    return tracker;
  }
}
