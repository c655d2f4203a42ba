/*
 * Checks SeedCipher with fixed inputs. The password for a known key, PIN and challenge must match
 * a precomputed value, and changing one PIN or challenge digit must change it. Seed decoding must
 * give the same 20 bytes for the same seed, different bytes for another seed, and ten progress
 * reports that end at 100.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class SeedCipherTest {
    /**
     * The ASCII key of the RFC 4226 test vectors, used here as seed data.
     */
    private static final byte[] RFC4226_KEY = "12345678901234567890".getBytes();

    @Test
    public void passwordIsHmacSha1OverPinAndChallengeTruncatedToEightDigits() {
        // Expected value computed independently: HMAC-SHA1(key, "123456" + "00000000"),
        // dynamic truncation of RFC 4226, modulo 10^8.
        assertEquals("72566729", SeedCipher.generateOtp(RFC4226_KEY, "123456", "00000000"));
        assertNotEquals("72566729", SeedCipher.generateOtp(RFC4226_KEY, "123457", "00000000"));
        assertNotEquals("72566729", SeedCipher.generateOtp(RFC4226_KEY, "123456", "00000001"));
    }

    @Test
    public void seedDecodingIsStableAndReportsProgressUpToHundred() {
        List<Integer> reports = new ArrayList<Integer>();
        byte[] data = SeedCipher.decodeSeed("ABCDE12345FGHIJ67890", reports::add);
        assertEquals(20, data.length);
        assertEquals(Integer.valueOf(100), reports.get(reports.size() - 1));
        // Ten rounds of round * 100 / 10 report 10, 20, up to 100, one value per round.
        assertEquals(10, reports.size());
        assertArrayEquals(data, SeedCipher.decodeSeed("ABCDE12345FGHIJ67890", i -> { }));
        assertFalse(Arrays.equals(data, SeedCipher.decodeSeed("ABCDE12345FGHIJ67891", i -> { })));
    }
}
