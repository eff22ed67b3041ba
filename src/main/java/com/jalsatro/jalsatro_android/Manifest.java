/*
 * Declares one custom permission name as a string constant for code that refers to it.
 */
package com.jalsatro.jalsatro_android;

public final class Manifest {
  public static final class permission {
    public static final String jalsatro_android = "getui.permission.GetuiService.com.jalsatro.jalsatro_android";
  }
}
