/*
 * Adds an abstract activity layer with no members of its own over ReconnectionActivity.
 */
package com.belnovio.smarthome.base.activity

abstract class AutoReconnectionActivity : ReconnectionActivity()
