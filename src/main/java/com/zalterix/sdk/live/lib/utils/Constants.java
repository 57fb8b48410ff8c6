/*
 * Sentinel values meaning "no value": -1 for each numeric type, an empty string, and a fixed
 * non-empty marker string.
 */
package com.zalterix.sdk.live.lib.utils;

public class Constants {

    public static final int NULL_INT = -1;
    public static final float NULL_FLOAT = -1.0F;
    public static final double NULL_DOUBLE = -1.0d;
    public static final long NULL_LONG = -1;
    public static final String NULL_STRING = "";
    public static final String NULL_STRING_NOT_EMPTY = "+T-23==53-X7-+YuRG";
    
}
