package com.belnovio.smarthome.base.socket.test

/**
 * 长连接测试页的本地测试服务器占位：测试页只创建它，不调用它的任何成员
 */
class TestServer
