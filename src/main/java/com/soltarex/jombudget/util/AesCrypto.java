/*
 * Encrypts and decrypts strings with AES under a 128-bit key built from a passphrase string, and
 * carries ciphertext as uppercase hex. encrypt derives the key, encrypts the text's bytes and
 * hex-encodes the result; decrypt runs the same steps backwards, so both must derive the same key
 * from the same passphrase.
 */
package com.soltarex.jombudget.util;

import com.soltarex.jombudget.Helper.CryptoProvider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

  public static String encrypt(String key, String cleartext)
      throws InvalidKeyException, NoSuchAlgorithmException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    // getBytes uses the platform default charset, and decrypt rebuilds the text with the same
    // default, so text round-trips only where both sides share that charset.
    byte[] rawKey = deriveKey(key.getBytes());
    byte[] result = encryptBytes(rawKey, cleartext.getBytes());
    return toHex(result);
  }

  public static String toHex(byte[] buf) {
    if (buf == null)
      return "";
    StringBuffer result = new StringBuffer(2 * buf.length);
    for (int i = 0; i < buf.length; i++) {
      appendHex(result, buf[i]);
    }
    return result.toString();
  }

  private static void appendHex(StringBuffer sb, byte b) {
    String HEX = "0123456789ABCDEF";
    // Masking with 0x0f drops the sign bits of the shifted byte: -1 (0xFF) gives index 15 twice
    // and appends "FF".
    sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
  }

  public static byte[] fromHex(String hex) {
    // Reads two hex digits per byte and ignores a trailing odd character; Integer.valueOf("FF",
    // 16) is 255, and byteValue turns it into -1.
    byte[] binary = new byte[hex.length() / 2];
    for (int i = 0; i < binary.length; i++) {
      binary[i] = Integer.valueOf(hex.substring(2*i, 2*i+2),16).byteValue();
    }
    return binary;
  }

  private static byte[] encryptBytes(byte[] raw, byte[] clear)
      throws InvalidKeyException, NoSuchAlgorithmException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
    Cipher cipher = Cipher.getInstance("AES");
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
    byte[] encrypted = cipher.doFinal(clear);
    return encrypted;
  }

  public static String decrypt(String key, String encrypted)
      throws InvalidKeyException, NoSuchAlgorithmException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    byte[] rawKey = deriveKey(key.getBytes());
    byte[] enc = fromHex(encrypted);
    byte[] result = decryptBytes(rawKey,enc);
    return new String(result);
  }

  private static byte[] deriveKey(byte[] seedBytes) throws NoSuchAlgorithmException {
    KeyGenerator kgen = KeyGenerator.getInstance("AES");
    SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
    // The seed is set before the generator produces any output, and kgen draws its 16 key bytes
    // from it, so the key depends on the passphrase bytes.
    sr.setSeed(seedBytes);
    kgen.init(128, sr);
    SecretKey skey = kgen.generateKey();
    return skey.getEncoded();
  }

  private static byte[] decryptBytes(byte[] raw, byte[] encrypted)
      throws InvalidKeyException, NoSuchAlgorithmException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
    Cipher cipher = Cipher.getInstance("AES");
    cipher.init(Cipher.DECRYPT_MODE, skeySpec);
    byte[] decrypted = cipher.doFinal(encrypted);
    return decrypted;
  }
}
