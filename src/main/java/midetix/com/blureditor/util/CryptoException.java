package midetix.com.blureditor.util;

/**
 * Unchecked wrapper for exceptions raised while encrypting or decrypting.
 */
@SuppressWarnings("serial")
public class CryptoException extends RuntimeException {
	/**
	 * Keeps the original exception as the cause.
	 */
	public CryptoException(final Throwable wrapped) {
		super(wrapped);
	}
}
