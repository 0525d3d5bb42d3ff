/*
 * Declares one public integer constant, _all, fixed at zero.
 */
package com.peltatix.crm;

public class BR {
  public static final int _all = 0;
}
