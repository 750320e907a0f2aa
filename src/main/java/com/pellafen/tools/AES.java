/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The key and IV are the
 * UTF-8 bytes of the two constructor strings. encrypt returns Base64 without line breaks and
 * decrypt takes Base64 back. Both go through run, which wraps every cipher failure as an
 * IllegalArgumentException.
 */
package com.pellafen.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a fixed key and IV; cipher text travels as Base64 text.
 */
public class AES
{
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    /**
     * The key's UTF-8 length must be 16, 24 or 32 bytes and the IV's 16 bytes; otherwise
     * cipher.init in run throws, and the caller gets IllegalArgumentException.
     */
    public AES(String key, String iv){
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        this.iv = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
    }

    public String encrypt(String text){
        byte[] out = run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String text){
        // Base64.DEFAULT decoding skips line breaks, so wrapped and unwrapped text both decode.
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    private byte[] run(int mode, byte[] data){
        try {
            // A fresh Cipher on each call means calls never share cipher state.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, key, iv);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
