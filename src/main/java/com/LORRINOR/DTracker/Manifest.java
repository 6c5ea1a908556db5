package com.LORRINOR.DTracker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Custom permission name, prefixed with the application id of this build.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.LORRINOR.DTracker.permission.JPUSH_MESSAGE";
  }
}
