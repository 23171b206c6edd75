package cn.talrarix.sourdough.http

import java.io.Serializable

/**
 * 网络解析用的bean基类
 */
@Suppress("unused")
abstract class Bean : Serializable
