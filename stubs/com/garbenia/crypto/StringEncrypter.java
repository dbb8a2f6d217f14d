/*
 * Stand-in for com.garbenia.crypto.StringEncrypter, a library of the game's maker that is not in
 * the tree. Only the member the app calls: getDecrypt, which decodes the ticket office's reply
 * before the upload reads its "ticket0=..." pairs (ScreenTransitionControl.uploadFile).
 *
 * The encoding this stand-in defines for that reply: Base64 (RFC 4648, with padding) of a 16-byte
 * IV followed by the AES/CBC/PKCS5Padding ciphertext of the UTF-8 text. The AES-128 key is the
 * first 16 bytes of the SHA-256 of Constants.getEncryptionKey() in UTF-8. A server answering the
 * app encodes its reply this way.
 */
package com.garbenia.crypto;

import com.garbenia.capsracing.Constants;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringEncrypter {

    /**
     * The text encoded in encrypted, or "" when it is not in the encoding above (the caller then
     * finds no ticket and reports the error).
     */
    public static String getDecrypt(String encrypted) {
        try {
            byte[] data = Base64.getDecoder().decode(encrypted.trim());
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(Constants.getEncryptionKey().getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"),
                    new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
