/*
 * Stores string values in a private SharedPreferences file, each value encrypted with AES in CBC
 * mode and Base64-encoded, and each key name also encrypted with AES in ECB mode when the
 * encrypted flag is set. The constructor creates three ciphers, and initCiphers keys all of them
 * with the SHA-256 hash of the passphrase, so the same passphrase gives the same key in every
 * instance. put and get send key names through encryptKey and values through encrypt and decrypt.
 * doCipher turns any cipher failure into an unchecked CryptoException.
 */
package midetix.com.blureditor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPreferences{
	private final Cipher encryptedCipher;
	private final Cipher decryptCipher;
	private final Cipher ecbCipher;
	
	private final SharedPreferences preferences;
	
	/**
	 * Controls only the key names; values are encrypted whether or not it is set.
	 */
	private final boolean encrypted;
	
	public EncryptedPreferences(final Context context, final String preferencesName, final String key, final boolean encrypted){
		try {
			encryptedCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			ecbCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			
			initCiphers(key);
			
			this.preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
			
			this.encrypted = encrypted;
			
		} catch (final GeneralSecurityException e) {
			// Setup failures leave the constructor as an unchecked CryptoException, so callers
			// need no checked handling.
			throw new CryptoException(e);
		} catch (final UnsupportedEncodingException e) {
			throw new CryptoException(e);
		}
	}
	
	private static byte[] doCipher(Cipher cipher, final byte[] bytes) {
		try {
			// doFinal resets the cipher to its initialized state, which lets each of the three
			// Cipher instances be reused for every value.
			return cipher.doFinal(bytes);
		} catch (final Exception e) {
			throw new CryptoException(e);
		}
	}
	
	@SuppressLint("CommitPrefEdits")
	private void putEncrypted(final String key, final String value) {
		final String encrypted = this.encrypt(value, encryptedCipher);
		
		this.preferences.edit().putString(key, encrypted).commit();
    }
	
	private String encryptKey(final String key) {
		// ECB with no IV is deterministic: a given key name always becomes the same stored name,
		// which is how get finds what put wrote.
		return encrypted ? this.encrypt(key, ecbCipher) : key;
	}
	
	protected String encrypt(final String value, Cipher cipher) {
        byte[] bytes;
		try {
			bytes = doCipher(cipher, value.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new CryptoException(e);
		}
        final String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP); 
        return base64;
    }
	
	protected IvParameterSpec createIv() {
        final byte[] iv = new byte[this.encryptedCipher.getBlockSize()];
        final byte[] textBytes = "fldsjfodasjifudslfjdsaofshaufihadsf".getBytes();
        // The IV is the first getBlockSize bytes (16 for AES) of a fixed string, so each instance
        // builds the same IV and can decrypt values written by an earlier one. The string must be
        // at least one block long, or arraycopy throws.
        System.arraycopy(textBytes, 0, iv, 0, this.encryptedCipher.getBlockSize());
        return new IvParameterSpec(iv);
    }
	
	protected void initCiphers(final String cipherKey) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
        final IvParameterSpec ivSpec = this.createIv();
        final SecretKeySpec key = this.createKey(cipherKey);
        this.encryptedCipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
        this.decryptCipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        this.ecbCipher.init(Cipher.ENCRYPT_MODE, key);
    }
	
	@SuppressLint("CommitPrefEdits")
	public void put(final String key, final String value) {
        if (value == null) {
        	// A null value removes the entry, so a later get returns null.
        	this.preferences.edit().remove(this.encryptKey(key)).commit();
        }
        else {
            this.putEncrypted(this.encryptKey(key), value);
        }
    }
	
	protected SecretKeySpec createKey(final String encryptKey) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // SHA-256 always yields 32 bytes, giving a 256-bit AES key from a passphrase of any
        // length.
        final byte[] key = this.sha256(encryptKey);
        return new SecretKeySpec(key, "AES/CBC/PKCS5Padding");
    }
	
	protected byte[] sha256(final String s) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        return digest.digest(s.getBytes("UTF-8"));
    }
	
	public String get(final String key)
    {
		// Returns null when the entry is absent; a stored value that fails to decrypt throws
		// CryptoException.
		return this.preferences.contains(this.encryptKey(key)) ? this.decrypt(this.preferences.getString(this.encryptKey(key), "")) : null;
    }
	
	protected String decrypt(final String securedEncodedValue) {
        final byte[] securedValue = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
        final byte[] value = doCipher(decryptCipher, securedValue);
        try {
			return new String(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new CryptoException(e);
		}
    }
}
