/*
 * A final class holding one static constant, readable without creating an instance.
 */
package com.soldemex.robocash.utils;

public final class Constants {
    public static final int PIE_API_VERSION = 28;
}
