/*
 * Exposes one permission name string through a nested permission class.
 */
package com.peltatix.crm;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.peltatix.crm.permission.JPUSH_MESSAGE";
  }
}
