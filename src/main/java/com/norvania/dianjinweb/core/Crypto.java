/*
 * AES in ECB mode with PKCS5 padding; a key that is not a valid AES length makes init throw.
 */
package com.norvania.dianjinweb.core;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 积分墙协议参数的 AES 解密，密钥由服务器配置下发
 */
public class Crypto {
	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}
}
