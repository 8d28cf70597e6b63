package com.evralix;

public final class R {

  private R() {}

  /** Flat string resource identifiers. */
  public static final class string {

    private string() {}

    /** Resource identifier for `string/app_name`. */
    public static final int app_name = 2131624787;
  }
}
