/*
 * Puts the JCE AES/CBC/NoPadding transform behind the BlockCipher encrypt and decrypt methods.
 * Both delegate to run, which builds a new Cipher on each call from the key and IV given at
 * construction, so no cipher state carries over between calls and each call chains from the same
 * IV. Output is written into the caller's array at its offset, and that same array is returned.
 */
package crypto;

import app.ui.BlockCipher;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode without padding, with a fixed key and IV; the length must be a multiple of
 * the 16-byte AES block.
 */
public final class KeyedCipher extends BlockCipher {
    /**
     * The AES key. Its length must be 16, 24 or 32 bytes; any other length fails in init and
     * surfaces as IllegalStateException.
     */
    private final byte[] key;
    /**
     * Must be 16 bytes, the AES block size, or init rejects it.
     */
    private final byte[] iv;

    public KeyedCipher(final byte[] key, final byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    @Override
    public final byte[] encrypt(final byte[] uncrypted, final int uoffset,
            final byte[] crypted, final int coffset, final int length) {
        return run(Cipher.ENCRYPT_MODE, uncrypted, uoffset, crypted, coffset, length);
    }

    @Override
    public final byte[] decrypt(final byte[] crypted, final int coffset,
            final byte[] uncrypted, final int uoffset, final int length) {
        return run(Cipher.DECRYPT_MODE, crypted, coffset, uncrypted, uoffset, length);
    }

    private byte[] run(final int mode, final byte[] in, final int inOffset,
            final byte[] out, final int outOffset, final int length) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // With NoPadding, a length that isn't a multiple of 16 makes doFinal throw. out must
            // also have length bytes free from outOffset. Either failure is rethrown as
            // IllegalStateException.
            cipher.doFinal(in, inOffset, length, out, outOffset);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
