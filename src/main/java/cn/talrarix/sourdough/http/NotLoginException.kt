package cn.talrarix.sourdough.http

/**
 * Unchecked and carries no message or cause.
 */
@Suppress("unused")
class NotLoginException : RuntimeException()
