package com.lannotra.dtwsh5;

/**
 * Permission names as string constants for use in code.
 */
public final class Manifest {
  /**
   * Permission definitions go here.
   */
  public static final class permission {

    /** The name of the permission "com.lannotra.dtwsh5.permission.ngpush". */
    public static final String ngpush = "com.lannotra.dtwsh5.permission.ngpush";
  }
}
