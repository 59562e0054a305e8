/*
 * Encrypts a byte array with a DESede Cipher made from the raw key bytes, building a new Cipher on
 * every call; any GeneralSecurityException is printed, and the method returns null instead of
 * throwing.
 */
package com.action.hzzq.encryption;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede，ECB 模式，PKCS5 填充）加密
 */
public class TripleDES
    {
    private static final String ALGORITHM = "DESede";

    /**
     * @param keybyte
     *            24 字节的密钥
     * @param src
     *            明文
     * @return 密文；密钥不对等出错时返回 null
     */
    public static byte[] encryptMode(byte[] keybyte, byte[] src)
	{
	try
	    {
	    SecretKey deskey = new SecretKeySpec(keybyte, ALGORITHM);
	    Cipher c1 = Cipher.getInstance(ALGORITHM);
	    c1.init(Cipher.ENCRYPT_MODE, deskey);
	    return c1.doFinal(src);
	    }
	catch (java.security.GeneralSecurityException e)
	    {
	    e.printStackTrace();
	    }
	return null;
	}
    }
