package com.estimote.sdk.mirror.core;

public final class R {
  private R() {
  }

  public static final class color {
    private color() {
    }

    public static final int colorAccent = 2131099753;

    public static final int colorPrimary = 2131099754;

    public static final int colorPrimaryDark = 2131099755;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static final int ic_launcher = 2131558400;

    public static final int ic_launcher_round = 2131558401;
  }

  public static final class string {
    private string() {
    }

    public static final int app_name = 2131689529;

    public static final int error_no_bluetooth_enabled = 2131689671;

    public static final int error_no_bluetooth_le = 2131689672;

    public static final int error_no_location_permission = 2131689673;

    public static final int requesting_location_access = 2131689960;

    public static final int requesting_location_access_cancel = 2131689961;

    public static final int requesting_location_access_ok = 2131689962;

    public static final int requesting_location_access_rationale = 2131689963;

    public static final int requesting_location_permission = 2131689964;

    public static final int requesting_location_permission_rationale = 2131689965;
  }

  public static final class style {
    private style() {
    }

    public static final int Theme_Transparent = 2131755340;
  }
}
