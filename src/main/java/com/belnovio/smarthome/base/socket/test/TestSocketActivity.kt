/*
 * Opens a test screen that logs a two-byte encoding of a fixed number twice and then calls connect
 * on the client from MySocketClient.getInstance(). encodeUINT16 XORs the value with a mask, writes
 * it big-endian into four bytes and returns the low two bytes low byte first. bytesToHex renders
 * those bytes as uppercase hex for the log.
 */
package com.belnovio.smarthome.base.socket.test

import android.content.Context
import android.os.Bundle
import cn.talrarix.sourdough.etc.ALog
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.socket.MySocketClient
import com.belnovio.smarthome.base.start
import java.nio.ByteBuffer

open class TestSocketActivity : BaseActivity() {
    companion object {
        fun start(context: Context) = TestSocketActivity::class.start(context)
    }

    private val testServer by lazy {
        TestServer()
    }

    private val mySocketClient by lazy {
        MySocketClient.getInstance()
    }

    protected val hexArray = "0123456789ABCDEF".toCharArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_socket_test)
        ALog.d("logger =》ts " + bytesToHex(encodeUINT16(18005)))
        ALog.d("logger =》ts " + bytesToHex(encodeUINT16(18005)))
        mySocketClient.connect()
    }

    /**
     * Only the low 16 bits survive; for 18005 (0x4655) XOR 0xADAD gives 0xEBF8, the buffer holds
     * 00 00 EB F8, and the result is [F8, EB].
     */
    fun encodeUINT16(param: Int): ByteArray {
        var bytes: ByteArray = ByteBuffer.allocate(4).putInt(param xor 0xAD_AD).array()
        return byteArrayOf(bytes[3], bytes[2])
    }

    fun bytesToHex(bytes: ByteArray): String {
        var hexChars: CharArray = CharArray(bytes.size * 2)
        for (i in bytes.indices) {
            // Masking with 0xFF removes sign extension, so byte 0xF8 becomes 248, giving 'F' then
            // '8'; an empty array yields an empty string.
            val v = bytes[i].toInt() and (0xFF)
            hexChars[i * 2] = hexArray[v.ushr(4)]
            hexChars[i * 2 + 1] = hexArray[v and (0x0F)]
        }
        return String(hexChars)
    }
}
