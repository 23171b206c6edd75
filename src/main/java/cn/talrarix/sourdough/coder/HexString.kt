/*
 * Converts bytes to two-digit lowercase hex and back. decode upper-cases its input, so either case
 * parses.
 */
package cn.talrarix.sourdough.coder

object HexString {
	private const val HEX_CHARS = "0123456789ABCDEF"

	/**
	 * 根据字节数组，生成十六进制字符串
	 * @param bytes 字节数组
	 */
	fun encode(bytes: ByteArray) =
			bytes.fold(StringBuilder()) { s, b ->
				s.append(b
						.toInt()
						.and(0xFF)
						.toString(16)
						.let {
							// Pads single-digit values so every byte takes exactly two characters,
							// e.g. byte 0x0A gives "a", then "0a".
							if (it.length == 1) "0" + it else it
						})
			}.toString()

	/**
	 * 根据十六进制字符串，解码为字节数组
	 * @param hexStr 十六进制字符串
	 */
	fun decode(hexStr: String): ByteArray {
		if (hexStr.isEmpty()) return ByteArray(0)
		val str = hexStr.toUpperCase()
		val cs = str.toCharArray()
		return ByteArray(str.length / 2) {
			(HEX_CHARS.indexOf(cs[it * 2]) shl 4 or // 先取其以16为底的高位
					HEX_CHARS.indexOf(cs[it * 2 + 1])).toByte() // 按位或得到字节
		}
	}
}
