package com.synerex.libs.sys.utils.crypto;

import android.annotation.SuppressLint;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Class CryptoUtil.
 */
public class CryptoUtil {

	/** Key size */
	private static final int KEY_SIZE = 32;

	/** The Constant MD5_ALGORITHM. */
	public static final String MD5_ALGORITHM = "MD5";

	/** The algorythm name. */
	private String				algorythm;

	/** The charset name. */
	private String				charsetName;

	/** KeySize = 32 by default. */
	private int					keySize	= KEY_SIZE;

	/**
	 * Instantiates a new CryptoUtil.
	 * 
	 * @param _algorythm
	 *            the algorythm name
	 * @param _charsetName
	 *            the charset name
	 */
	public CryptoUtil(final String _algorythm, final String _charsetName) {
		algorythm = _algorythm;
		charsetName = _charsetName;
	}

	/**
	 * Sets the algorithm name.
	 * 
	 * @param _algorythm
	 *            the new algorythm
	 */
	public void setAlgorythm(final String _algorythm) {
		algorythm = _algorythm;
	}

	/**
	 * Encypt
	 * 
	 * @param _raw
	 * @param _clear
	 * @return byte[]
	 * @throws Exception
	 */
	@SuppressLint("TrulyRandom")
	public byte[] encrypt(final byte[] _raw, final byte[] _clear)
			throws Exception {
		byte[] encrypted = null;
		// When no algorithm is set, no cipher is made and null is returned, so callers must handle
		// a null result.
		if (algorythm != null) {
			// The key bytes are used as given, so their length must suit the algorithm or init
			// throws.
			final SecretKeySpec skeySpec = new SecretKeySpec(_raw, algorythm);
			final Cipher cipher = Cipher.getInstance(algorythm);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			encrypted = cipher.doFinal(_clear);
		}
		return encrypted;
	}

	/**
	 * Decrypt
	 * 
	 * @param _raw
	 * @param _encrypted
	 * @return byte[]
	 * @throws Exception
	 */
	public byte[] decrypt(final byte[] _raw, final byte[] _encrypted)
			throws Exception {
		byte[] decrypted = null;
		if (algorythm != null) {
			final SecretKeySpec skeySpec = new SecretKeySpec(_raw, algorythm);
			final Cipher cipher = Cipher.getInstance(algorythm);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			decrypted = cipher.doFinal(_encrypted);
		}
		return decrypted;
	}

	/**
	 * Sets the keySize
	 * 
	 * @param _keySize
	 */
	public void setKeySize(final int _keySize) {
		this.keySize = _keySize;
	}

	/**
	 * Gets the key spec: the raw key repeated and cut to keySize.
	 * 
	 * @param raw
	 *            - the raw encrypt key
	 * @return - the key spec.
	 */
	@SuppressLint("NewApi")
	private String getKeySpec(String raw) {
		// A null or empty password is returned unchanged, since doubling an empty string would
		// never reach keySize.
		if ((raw != null) && !raw.isEmpty()) {
			// With keySize 32, a 10-char password doubles to 20, then to 40, and is cut to its
			// first 32 chars.
			while (raw.length() < keySize) {
				raw += raw;
			}
			// Length is counted in chars, so a multi-byte charset can give a key longer than
			// keySize in bytes.
			if (raw.length() > keySize) {
				raw = raw.substring(0, keySize);
			}
		}

		return raw;
	}

	/**
	 * Encrypt inputString using encpassword.
	 * 
	 * @param encpassword
	 * @param inputString
	 * @return - result.
	 * @throws Exception
	 */
	public String encrypt(final String encpassword, final String inputString)
			throws Exception {
		String result = null;

		// A null password or input gives a null result.
		if ((encpassword != null) && (inputString != null)) {
			final String keySpec = getKeySpec(encpassword);
			final byte[] inputByte = inputString.getBytes(charsetName);
			// An empty password yields an empty key array, which SecretKeySpec rejects with an
			// exception.
			final byte[] keyByte = keySpec.getBytes(charsetName);
			if ((inputByte != null) && (keyByte != null)) {
				final byte[] encryptedByte = encrypt(keyByte, inputByte);
				// Cipher bytes are kept one char per byte, so decrypt gets them back whatever the
				// charset of the text.
				result = new String(encryptedByte, "ISO-8859-1");
			}
		}
		return result;
	}

	/**
	 * Decrypt inputString using encpassword.
	 * 
	 * @param encpassword
	 * @param inputString
	 * @return - result.
	 * @throws Exception
	 */
	public String decrypt(final String encpassword, final String inputString)
			throws Exception {
		String result = null;
		if ((encpassword != null) && (inputString != null)) {
			// The key must be derived exactly as in encrypt, so the same password gives the same
			// key bytes.
			final String keySpec = getKeySpec(encpassword);
			final byte[] inputByte = inputString.getBytes("ISO-8859-1");
			final byte[] keyByte = keySpec.getBytes(charsetName);
			if ((inputByte != null) && (keyByte != null)) {
				final byte[] decryptedByte = decrypt(keyByte, inputByte);
				result = new String(decryptedByte, charsetName);
			}
		}
		return result;
	}

	/**
	 * Sets the used chars on enc/dec
	 * 
	 * @param charsetName
	 *            - the set name
	 */
	public void setCharsetName(final String charsetName) {
		this.charsetName = charsetName;
	}

	/**
	 * Gets the md5.
	 * 
	 * @param string
	 *            the string
	 * @param algorithm
	 *            the digest algorithm
	 * @return md5
	 */
	public static String getMd5(final String string, final String algorithm) {
		String re = null;
		// Null or empty input returns null, and so does an unknown digest algorithm.
		if ((string != null) && !string.isEmpty()) {
			try {
				final MessageDigest messageDigest = MessageDigest
						.getInstance(algorithm);
				final byte[] bytes = string.getBytes();
				messageDigest.update(bytes, 0, bytes.length);
				// toString(16) drops leading zero digits, so an MD5 result can be shorter than 32
				// hex chars.
				re = new BigInteger(1, messageDigest.digest()).toString(16);
			} catch (final NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return re;
	}

}
