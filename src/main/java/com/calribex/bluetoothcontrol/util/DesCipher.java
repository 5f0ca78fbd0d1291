/*
 * Wraps DES in ECB mode without padding, taking and returning hex strings. Because no padding is
 * applied, input must be a whole number of 8-byte blocks, which CommandCodec.buildCommand arranges
 * before encrypting. decrypt throws on failure, while the encrypt path returns an empty result
 * instead.
 */
package com.calribex.bluetoothcontrol.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
	
	public static String decrypt(String str, String key) throws Exception{
		byte[] decpyBytes = hexToBytes(str);
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		// DESKeySpec uses the first eight bytes of the key's default-charset encoding and throws
		// if there are fewer.
		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		return bytesToHex(cipher.doFinal(decpyBytes));
	}
	
	
	/**
	 * 利用DES进行加密，返回加密后的byte数组
	 */
	public static byte[] encryptBytes(String data, String key) {
		try {
			// 生成一个可信任的随机数源
			SecureRandom sr = new SecureRandom();
			
			// 从原始密钥数据创建DESKeySpec对象
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			
			// 创建一个密钥工厂，然后用它把 DESKeySpec对象转换成一个SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(dks);
			
			// Cipher对象实际完成对源数据的加密
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			
			// 用密钥初始化Cipher对象
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);
			
			// 加密
			return cipher.doFinal(hexToBytes(data));
		} catch (Exception e) {
			// An empty array makes encryptToHex return an empty string rather than throwing.
			return new byte[0];
		}
	}
	
	/**
	 * 利用DES进行加密，返回加密后的字符串的16进制
	 */
	public static String encryptToHex(String data, String key){
		String dataHex = "";
		try {
			dataHex = bytesToHex(encryptBytes(data,key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataHex;
	}

	/**
	 * byte数组转表示16进制数的字符串
	 */
	public static String bytesToHex(byte[] bytes) {
	    StringBuilder sb = new StringBuilder();
	    for (byte b : bytes) {
	        // Each byte becomes two uppercase digits, and a negative byte prints as its unsigned
	        // value, e.g. -1 as FF.
	        sb.append(String.format("%02X", b));
	    }
	    return sb.toString();
	}

	/**
	 * 16进制字符串转换成byte数组
	 */
	public static byte[] hexToBytes(String hex) {
	    byte[] bytes = new byte[hex.length() / 2];
	    for (int i = 0; i < bytes.length; i++) {
	        // A trailing odd character is ignored because the array size rounds down.
	        bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
	    }
	    return bytes;
	}

}
