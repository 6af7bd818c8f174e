/*
 * Checks that CryptoUtil with AES and UTF-8 gives back the original text when the same key
 * decrypts what it encrypted.
 */
package com.synerex.libs.sys.utils.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CryptoUtilTest {

    @Test
    public void encryptedTextDecryptsToItself() throws Exception {
        CryptoUtil crypto = new CryptoUtil("AES", "UTF-8");
        assertEquals("Zone 12, paid until 14:30", crypto.decrypt("secret", crypto.encrypt("secret", "Zone 12, paid until 14:30")));
    }
}
