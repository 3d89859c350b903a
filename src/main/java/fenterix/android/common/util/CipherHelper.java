/*
 * Encrypts short texts under a password and decrypts both the current salted form and an older
 * unsalted form. encryptPbe draws a random salt and IV, derives a key through pbeKey, and puts
 * both in front of the cipher text. decryptPbe reads the salt back from the front, derives the
 * same key, and hands the rest to decrypt. decryptAes hashes the password instead and calls the
 * same decrypt with offset 0.
 */
package fenterix.android.common.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption of short texts with AES/CBC/PKCS5Padding.
 * <p>
 * The current (PBE) form is salt (16 bytes) + IV (16 bytes) + cipher text, with a 128-bit key
 * derived from the password by PBKDF2WithHmacSHA1 over the salt (1000 iterations). The older AES
 * form is IV (16 bytes) + cipher text, keyed by the first 16 bytes of the SHA-256 of the
 * password's UTF-8 bytes; it is only read.
 */
public class CipherHelper {
    /**
     * These values fix the byte layout and the key; changing SALT_LENGTH, IV_LENGTH or ITERATIONS
     * makes existing encrypted data unreadable.
     */
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 16;
    private static final int ITERATIONS = 1000;
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Encrypt the text in the PBE form, with a new random salt and IV.
     * 
     * @param key
     *            The password.
     * @param plainText
     *            The text; its bytes are taken in the platform charset.
     * @return The encrypted bytes.
     * @throws GeneralSecurityException
     *             If the platform lacks the algorithms.
     */
    public static byte[] encryptPbe(final String key, final String plainText) throws GeneralSecurityException {
        // A fresh salt and IV on each call mean two encryptions of the same text with the same
        // password give different bytes.
        final SecureRandom random = new SecureRandom();
        final byte[] salt = new byte[SALT_LENGTH];
        random.nextBytes(salt);
        final byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);

        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, pbeKey(key, salt), new IvParameterSpec(iv));
        // With PKCS5 padding the cipher text is the text length rounded up to the next multiple of
        // 16, adding at least one byte. A 5-byte text gives 16 bytes and a 48-byte result; a
        // 16-byte text gives 32 and 64. The caller must decode the decrypted bytes in the same
        // platform charset.
        final byte[] cipherText = cipher.doFinal(plainText.getBytes());

        final byte[] result = new byte[SALT_LENGTH + IV_LENGTH + cipherText.length];
        System.arraycopy(salt, 0, result, 0, SALT_LENGTH);
        System.arraycopy(iv, 0, result, SALT_LENGTH, IV_LENGTH);
        System.arraycopy(cipherText, 0, result, SALT_LENGTH + IV_LENGTH, cipherText.length);
        return result;
    }

    /**
     * Decrypt bytes made by {@link #encryptPbe(String, String)}.
     * 
     * @param key
     *            The password.
     * @param data
     *            The encrypted bytes.
     * @return The plain bytes.
     * @throws GeneralSecurityException
     *             If the data is too short or does not decrypt with this password.
     */
    public static byte[] decryptPbe(final String key, final byte[] data) throws GeneralSecurityException {
        // Arrays.copyOf pads with zeros when data holds fewer than 16 bytes, so a key is still
        // derived. decrypt then rejects the data as shorter than salt plus IV.
        return decrypt(pbeKey(key, Arrays.copyOf(data, SALT_LENGTH)), data, SALT_LENGTH);
    }

    /**
     * Decrypt bytes in the older AES form.
     * 
     * @param key
     *            The password.
     * @param data
     *            The encrypted bytes.
     * @return The plain bytes.
     * @throws GeneralSecurityException
     *             If the data is too short or does not decrypt with this password.
     */
    public static byte[] decryptAes(final String key, final byte[] data) throws GeneralSecurityException {
        final byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(Charset.forName("UTF-8")));
        // SHA-256 yields 32 bytes; only the first 16 are used, giving an AES-128 key.
        return decrypt(new SecretKeySpec(hash, 0, 16, "AES"), data, 0);
    }

    private static SecretKey pbeKey(final String key, final byte[] salt) throws GeneralSecurityException {
        // 128 is the derived key length in bits, matching the 16-byte AES key. The salt must be
        // the same one stored in front of the data.
        final PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), salt, ITERATIONS, 128);
        final byte[] encoded = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new SecretKeySpec(encoded, "AES");
    }

    /**
     * Decrypt data[offset..] read as IV + cipher text.
     */
    private static byte[] decrypt(final SecretKey key, final byte[] data, final int offset)
            throws GeneralSecurityException {
        if (data.length < offset + IV_LENGTH) {
            throw new IllegalBlockSizeException("data too short");
        }
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, offset, IV_LENGTH));
        return cipher.doFinal(data, offset + IV_LENGTH, data.length - offset - IV_LENGTH);
    }
}
