package com.belnovio.smarthome.bean.device

/**
 * 固件升级命令的返回
 */
class OtaCmdResult
