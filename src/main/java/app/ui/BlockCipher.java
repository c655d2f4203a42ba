package app.ui;

/**
 * A symmetric-key block cipher.
 */
public abstract class BlockCipher {
	/**
	 * Encrypts data.
	 * @param uncrypted An array containing the data.
	 * @param uoffset The position to start at in the uncrypted array.
	 * @param crypted An array to receive the ciphertext.
	 * @param coffset The position to start at in the crypted array.
	 * @param length The number of bytes to encrypt.
	 */
    public abstract byte[] encrypt(byte[] uncrypted, int uoffset,
            byte[] crypted, int coffset, int length);

	/**
	 * Decrypts data.
	 * @param crypted An array containing the data.
	 * @param coffset The position to start at in the crypted array.
	 * @param uncrypted An array to receive the plaintext.
	 * @param uoffset The position to start at in the uncrypted array.
	 * @param length The number of bytes to decrypt.
	 * @return The plaintext.
	 */
    public abstract byte[] decrypt(byte[] crypted, int coffset,
            byte[] uncrypted, int uoffset, int length);
}
