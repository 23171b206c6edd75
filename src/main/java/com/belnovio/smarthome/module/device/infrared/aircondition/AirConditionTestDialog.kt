/*
 * Declares AirConditionTestDialog as a class with no constructor parameters or members.
 */
package com.belnovio.smarthome.module.device.infrared.aircondition

class AirConditionTestDialog
