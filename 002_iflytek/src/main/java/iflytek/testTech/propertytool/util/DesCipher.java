/*
 * Encrypts strings with DES. A static block builds one key from the UTF-8 bytes of key and sets up
 * an encrypt cipher and a decrypt cipher once, when the class loads. encrypt then runs the UTF-8
 * bytes of its input through the shared encrypt cipher and returns the result Base64-encoded.
 */
package iflytek.testTech.propertytool.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
    /**
     * Read only while the class initialises, and DESKeySpec takes just its first eight bytes, so
     * changing it later does not affect the ciphers already built.
     */
    public static String key = "PLACEHOLDER_DES_KEY";
    private static Cipher encryptCipher;
    private static Cipher decryptCipher;


    // SECRET KEY
    static {
        try {
            DESKeySpec dks = new DESKeySpec(key.getBytes("UTF8"));
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey desKey = skf.generateSecret(dks);
            encryptCipher = Cipher.getInstance("DES");
            decryptCipher = Cipher.getInstance("DES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, desKey);
            decryptCipher.init(Cipher.DECRYPT_MODE, desKey);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException |
                UnsupportedEncodingException e) {
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
    }

    public static String encrypt(String unencrypted) {
        String encryptedString = null;
        byte[] unencryptedByteArray = unencrypted.getBytes(Charset.forName("UTF8"));
        byte[] encryptedBytes = new byte[0];
        try {
            // If doFinal throws, encryptedBytes keeps its empty initial array, so the method
            // returns the Base64 of zero bytes rather than null.
            encryptedBytes = encryptCipher.doFinal(unencryptedByteArray);
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT inserts line breaks into long output, so anything that decodes or
        // compares the result must expect them.
        encryptedString = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        return encryptedString;
    }

}
