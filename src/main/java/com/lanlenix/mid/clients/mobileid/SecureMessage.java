/*
 * Holds a short plaintext record with a type and a sequence number, and converts it to and from an
 * encrypted block keyed from the message's file. deriveKeys must run first, since it fills the key
 * and IV that encrypt and decrypt use, and it also resets the record. The block holds the
 * plaintext, one type byte, a four-byte sequence and leading digest bytes of the plaintext. On
 * decryption, a digest mismatch sets the error flag instead of throwing.
 */
package com.lanlenix.mid.clients.mobileid;

import app.ui.BlockCipher;
import crypto.Digest;
import crypto.KeyedCipher;
import app.ui.SyncMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.Locale;

/**
 * Base class for encrypted messages.
 */
public abstract class SecureMessage implements FileSource, Comparable {

    public abstract boolean save();

    /**
     * Clears the plaintext and sequence; the type, error and on top flags keep their values.
     */
    public void reset() {
        setData(null);
        setSequence(0);
    }

    /**
     * Returns the decrypted plaintext.
     * 
     * @return the decrypted plaintext
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Sets the plaintext directly.
     * 
     * @param data
     *            the plaintext
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    public void incrementSequence() {
        // The counter wraps at one hundred million, so 99999999 steps to 0 and the value stays
        // within eight decimal digits.
        sequence = (sequence + 1) % 100000000;
    }

    public void setType(SyncMode type) {
        this.type = type;
    }

    public SyncMode getType() {
        return type;
    }

    public boolean isError() {
        return error;
    }

    public boolean isOnTop() {
        return onTop;
    }

    public void setOnTop(boolean onTop) {
        this.onTop = onTop;
    }

    public abstract String getLabel();

    private byte[] iv = null;
    private byte[] key = null;
    private byte[] data = null;
    private SyncMode type = SyncMode.NONE;
    private int sequence = 0;
    private boolean error = false;
    private boolean onTop = false;
    private KeyDerivation keyProvider;

    protected SecureMessage(KeyDerivation keyDerivation) {
        keyProvider = keyDerivation;
    }

    private SecureMessage() {
        // suppress default constructor
    }

    /**
     * Derives the key material from the file; the first 32 bytes form the
     * key, the remaining bytes the IV.
     */
    protected void deriveKeys() {
        // The derivation must return at least 32 bytes, or the IV array size goes negative. For 48
        // derived bytes, the IV gets 16.
        byte[] derivedKeys = getKeys().derive(getFile());

        key = new byte[32];
        iv = new byte[derivedKeys.length - key.length];
        System.arraycopy(derivedKeys, 0, key, 0, key.length);
        System.arraycopy(derivedKeys, key.length, iv, 0, iv.length);
        data = null;
        type = SyncMode.NONE;
        sequence = 0;
        clear();
    }

    protected byte[] encrypt() throws IOException {
        // Form plaintext temporarily
        byte[] plaintext;
        DataOutputStream dos;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        dos.write(data);
        dos.write(type.getCode());
        dos.writeInt(sequence);
        // The padding with leading digest bytes brings the block to 32 bytes. A 20-byte plaintext
        // plus 1 type byte and 4 sequence bytes makes 25, leaving 7 digest bytes. The plaintext
        // must be at most 27 bytes.
        dos.write(
                (new Digest()).digest(data), 0, 32 - data.length - 1 - 4);
        plaintext = baos.toByteArray();

        // Encrypt and write output
        byte[] ciphertext = new byte[32];
        BlockCipher cipher = new KeyedCipher(key, iv);
        cipher.encrypt(plaintext, 0, ciphertext, 0, plaintext.length);

        // Clean up and return ciphertext
        dos.close();
        return ciphertext;
    }

    protected void decrypt(byte[] in) throws IOException {
        decryptFields(in, key, iv);
    }

    protected void decryptFields(byte[] in, byte[] key, byte[] iv)
            throws IOException {
        // Decrypt ciphertext into plaintext and check type
        byte[] plaintext = new byte[in.length];

        BlockCipher cipher = new KeyedCipher(key, iv);
        cipher.decrypt(in, 0, plaintext, 0, in.length);
        DataInputStream dis;
        // The record is read back as exactly 20 bytes, followed by the type byte and the
        // big-endian sequence int.
        byte[] data = new byte[20];
        dis = new DataInputStream(new ByteArrayInputStream(plaintext));

        dis.readFully(data);
        // Masking turns the signed byte into an unsigned code from 0 to 255.
        type = SyncMode.fromCode(dis.read() & 0x00ff);
        sequence = dis.readInt();
        byte[] checkDigest = (new Digest()).digest(data);
        int start = data.length + 1 + 4;

        // Each byte after the 25-byte header is checked against the digest from index 0, so in a
        // 32-byte block bytes 25 to 31 meet digest bytes 0 to 6. A mismatch only sets error, which
        // stays set until clearError, and the data is still stored.
        for (int i = start; i < plaintext.length; i++) {
            if (plaintext[i] != checkDigest[i - data.length - 1 - 4]) {
                error = true;
            }
        }
        setData(data);
    }

    protected void parseType(String token) {
        // The match is on the first letter, ignoring case. Null, empty or any other token gives
        // NONE.
        if ((token != null)
                && token.toLowerCase().startsWith("s")) {
            setType(SyncMode.SYNCHRONIZED);
        } else if ((token != null)
                && token.toLowerCase().startsWith("c")) {
            setType(SyncMode.CHALLENGE);
        } else {
            setType(SyncMode.NONE);
        }
    }

    /**
     * Clears the error flag; the argument is ignored.
     * 
     * @param encodingError
     *            unused
     */
    public void clearError(boolean encodingError) {
        error = false;
    }

    protected KeyDerivation getKeys() {
        return keyProvider;
    }

    public int compareByLabel(SecureMessage that) {
        // Ordering follows the default locale's collation rules, not raw char codes.
        return Collator.getInstance(Locale.getDefault()).compare(
                this.getLabel(), that.getLabel());
    }

    @Override
    public int compareTo(Object that) {
        // The argument must be a SecureMessage, or the cast throws ClassCastException.
        return this.compareByLabel((SecureMessage) that);
    }
}
