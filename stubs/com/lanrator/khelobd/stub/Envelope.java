package com.lanrator.khelobd.stub;

import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The server's side of the app's _LanratorEncrypt/_LanratorDecrypt: AES/CBC/PKCS5 with key SHA-256(key text),
 *  a random 16-byte IV in front of the ciphertext, bytes 5 and 10 swapped, Base64 without line breaks. */
public final class Envelope {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Envelope() {}

    public static String seal(String key, String plain) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            byte[] enc = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[16 + enc.length];
            System.arraycopy(iv, 0, all, 0, 16);
            System.arraycopy(enc, 0, all, 16, enc.length);
            swap(all);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens an envelope; throws when the key is wrong or the text is not an envelope. */
    public static String open(String key, String data) {
        try {
            byte[] all = Base64.getDecoder().decode(data.trim());
            swap(all);
            byte[] iv = new byte[16];
            System.arraycopy(all, 0, iv, 0, 16);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(all, 16, all.length - 16);
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(plain)).toString();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot open envelope with key " + key, e);
        }
    }

    /** The plaintext when key opens data into the app's k=v&k=v form, else null (used to try an endpoint's keys). */
    static String tryOpen(String key, String data) {
        try {
            String plain = open(key, data);
            return plain.matches("(?s)[A-Za-z0-9_]+=.*") ? plain : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        return c;
    }

    private static void swap(byte[] b) {
        if (b.length > 10) { byte t = b[5]; b[5] = b[10]; b[10] = t; }
    }
}
