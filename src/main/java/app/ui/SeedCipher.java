package app.ui;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns the entered seed into seed data, and seed data, PIN and challenge
 * into a one time password.
 */
public final class SeedCipher {
    private static final int ROUNDS = 10;

    /**
     * Derives the 20 bytes of seed data from the seed with rounds of SHA-1,
     * reporting the progress in percent after each round.
     */
    public static byte[] decodeSeed(final String seed, final IndexListener listener) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // US-ASCII turns characters outside ASCII into '?', so such seeds give the same data
            // as seeds with '?' there.
            byte[] seedBytes = seed.getBytes(StandardCharsets.US_ASCII);
            byte[] data = new byte[0];
            // Each round digests the previous result followed by the seed bytes; the first round
            // sees the seed alone. With ten rounds the reports are 10, 20, up to 100.
            for (int round = 1; round <= ROUNDS; ++round) {
                digest.update(data);
                data = digest.digest(seedBytes);
                listener.indexChanged(round * 100 / ROUNDS);
            }
            return data;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Computes the 8-digit password: HMAC-SHA1 keyed with the seed data over
     * the PIN and challenge digits, truncated as in RFC 4226.
     */
    public static String generateOtp(final byte[] seedData, final String pin, final String challenge) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(seedData, "HmacSHA1"));
            byte[] hash = mac.doFinal((pin + challenge).getBytes(StandardCharsets.US_ASCII));
            // The low four bits of the last byte give an offset of 0 to 15, so offset + 3 stays
            // within the 20-byte HMAC-SHA1 output.
            int offset = hash[hash.length - 1] & 0xF;
            // Masking the top byte with 0x7F keeps the 31-bit value non-negative, so the remainder
            // below is never negative.
            int binary = (hash[offset] & 0x7F) << 24 | (hash[offset + 1] & 0xFF) << 16
                    | (hash[offset + 2] & 0xFF) << 8 | (hash[offset + 3] & 0xFF);
            // The remainder modulo 10^8 is padded with zeros to eight digits, e.g. 4567 becomes
            // "00004567".
            return String.format("%08d", binary % 100000000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
