package com.estimote.apps.main;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * What the system does on Activity.navigateUpTo (registered in robolectric.properties, extending
 * Robolectric's own shadow): the activity finishes and the intent is kept for {@link Phone}, which
 * finishes the screens above the one the intent names and starts that one anew with it, as the
 * system does for a parent of the standard launch mode. Robolectric's own shadow goes nowhere.
 */
@Implements(Activity.class)
public class UpNavigation extends ShadowActivity {
  private Intent upIntent;

  @Implementation
  protected boolean navigateUpTo(Intent upIntent) {
    this.upIntent = upIntent;
    realActivity.finish();
    return true;
  }

  /** The intent the activity navigated up to, or null. */
  Intent upIntent() {
    return upIntent;
  }
}
