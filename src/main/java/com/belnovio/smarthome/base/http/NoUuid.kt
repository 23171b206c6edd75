package com.belnovio.smarthome.base.http

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 用于标示service 的请求一般会带上uuid
 * 当被NoUuid修饰后 则不使用uuid 即不带uuid参数
 * */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class NoUuid
