package com.elmerio.draggerhd;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
