/*
 * Holds the C2D_MESSAGE permission name as a constant string.
 */
package io.telrenix.tursimo;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "io.telrenix.tursimo.permission.C2D_MESSAGE";
  }
}
