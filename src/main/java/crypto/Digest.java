package crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest (SHA-1) of a byte array.
 */
public final class Digest {
    /**
     * Gets the digest of the bytes.
     */
    public final byte[] digest(final byte[] bytes) {
        try {
            // A new digest per call means calls share no state; the result is always 20 bytes.
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
