/*
 * Encrypts and decrypts byte arrays with AES under one fixed key and IV. It builds a fresh Cipher
 * for every call.
 */
package cn.talrarix.sourdough.coder

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal class AESCoder(
		private val secret: ByteArray,
		private val iv: ByteArray = IV,
		private val transformation: String = "AES/CBC/PKCS7Padding") {

	private val keySpec: SecretKeySpec by lazy {
		SecretKeySpec(secret, "AES")
	}
	private val ivSpec: IvParameterSpec by lazy {
		IvParameterSpec(iv)
	}

	private fun getCipher() = Cipher.getInstance(transformation)

	/**
	 * Each call gets a new Cipher and initialises it with the same lazily built key and IV specs,
	 * so encrypt and decrypt share no cipher state. init throws if the key length does not suit
	 * AES.
	 */
	private fun crypt(mode: Int, bytes: ByteArray): ByteArray =
			with(Cipher.getInstance(transformation)) {
				init(mode, keySpec, ivSpec)
				doFinal(bytes)
			}

	fun encrypt(bytes: ByteArray): ByteArray = crypt(Cipher.ENCRYPT_MODE, bytes)

	fun decrypt(bytes: ByteArray): ByteArray = crypt(Cipher.DECRYPT_MODE, bytes)

	companion object {
		private val IV = byteArrayOf(
				0x01, 0x12, 0x23, 0x34, 0x45, 0x56, 0x5A, 0x78,
				0x64, 0x6B, 0x0A, 0x0B, 0x2C, 0x3D, 0x4E, 0x5F)
	}
}
