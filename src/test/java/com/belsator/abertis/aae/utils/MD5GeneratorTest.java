/*
 * Checks that MD5Generator.encrypt hides a token and decrypt gives it back, and that decrypt
 * answers null for null or for text that encrypt did not produce.
 */
package com.belsator.abertis.aae.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MD5GeneratorTest {

    @Test
    public void tokenRoundTrip() throws Exception {
        String token = "5f0c7e2a-3b1d-4c8e-9a6f-0d2e4b6a8c10";
        String stored = MD5Generator.encrypt(token);
        assertFalse(stored.contains(token));
        assertEquals(token, MD5Generator.decrypt(stored));
    }

    @Test
    public void decryptOfNullOrForeignTextIsNull() {
        assertNull(MD5Generator.decrypt(null));
        // Text that was not made by encrypt gives null rather than an exception.
        assertNull(MD5Generator.decrypt("not a token"));
    }
}
