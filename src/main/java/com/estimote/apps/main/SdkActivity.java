/*
 * Shows the app's version name and version code under a title, and records a tracker event each
 * time the screen is created. loadVersionInfo runs only after setContentView, so the layout
 * holding the version text is in place first.
 */
package com.estimote.apps.main;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.estimote.apps.main.activities.ToolbarBaseActivity;
import com.estimote.apps.main.tracker.TrackerEvent;
import com.estimote.apps.main.tracker.event.MixpanelEvent;
import com.estimote.coresdk.common.internal.utils.L;

public class SdkActivity extends ToolbarBaseActivity {

  @BindView(R.id.version_info) TextView versionInfo;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.get_sdk);
    setTitle(R.string.main_sdk);
    loadVersionInfo();

    EstimoteApplication.getTracker(this).track(
        new TrackerEvent(MixpanelEvent.ESTIMOTE_SDK.getEventKey()));
  }

  private void loadVersionInfo() {
    try {
      // Asks the package manager about this app's own package, so the lookup is not expected to
      // fail; if it does, the error is logged and the text keeps its layout value.
      String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
      int versionBuild = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

      // Formats the label, then the version name, then the numeric version code in parentheses.
      versionInfo.setText(
          String.format("%s: %s (%d)", getString(R.string.app_version), versionName, versionBuild));
    } catch (PackageManager.NameNotFoundException e) {
      L.e(e.getLocalizedMessage());
    }
  }
}
