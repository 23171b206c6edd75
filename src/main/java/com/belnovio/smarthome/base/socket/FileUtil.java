/*
 * Declares only a final field that refers back to the instance itself.
 */
package com.belnovio.smarthome.base.socket;

public class FileUtil {

    final FileUtil self = this;
}
