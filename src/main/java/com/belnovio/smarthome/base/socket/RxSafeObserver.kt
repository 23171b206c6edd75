package com.belnovio.smarthome.base.socket

import cn.talrarix.sourdough.rx.EmptyObserver

/**
 * 只负责订阅：忽略结果，吞掉错误
 */
class RxSafeObserver : EmptyObserver<Any?>()
