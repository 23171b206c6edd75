package cn.talrarix.sourdough.coder

/**
 * AES text coder: cipher text travels as a hex string. An empty string stays empty both ways.
 * PKCS5Padding is the same padding as PKCS7Padding for AES's 16-byte blocks, and every JVM has it.
 */
class HexAESCoder(secret: ByteArray) {
	private val coder = AESCoder(secret, transformation = "AES/CBC/PKCS5Padding")

	fun encrypt(text: String): String =
			if (text.isEmpty()) "" else HexString.encode(coder.encrypt(text.toByteArray(Charsets.UTF_8)))

	fun decrypt(hex: String): String =
			if (hex.isEmpty()) "" else String(coder.decrypt(HexString.decode(hex)), Charsets.UTF_8)
}
