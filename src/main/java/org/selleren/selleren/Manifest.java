package org.selleren.selleren;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="org.selleren.selleren.permission.C2D_MESSAGE";
  }
}
