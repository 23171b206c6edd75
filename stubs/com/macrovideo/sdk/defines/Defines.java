/*
 * Plain stand-in for the MacroVideo V380 camera SDK, which can't be had: written from this app's
 * callers. Only the constant the callers use.
 */
package com.macrovideo.sdk.defines;

public class Defines {
    public static final int SERVER_SAVE_TYPE_ADD = 1;
}
