/*
 * Checks that the app's URLEncoder escapes only the characters a URI query cannot hold, leaving =,
 * &, comma, colon, slash and plus as they are, so the query separators survive.
 */
package com.belsator.abertis.aae.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.net.URI;

public class URLEncoderTest {

    @Test
    public void encodeKeepsQuerySeparatorsAndEscapesTheRest() throws Exception {
        String query = "cmd=map&map=0&cs=gdd&extent=41.5,2.0|41.6,2.1&MAPEXT=2.0+41.5&getpoicats=C001:x/y_z-1.5";
        String encoded = URLEncoder.encode(query);
        assertEquals("cmd=map&map=0&cs=gdd&extent=41.5,2.0%7C41.6,2.1&MAPEXT=2.0+41.5&getpoicats=C001:x/y_z-1.5", encoded);
        // the result must make a valid URI whose query decodes back to the text
        assertEquals(query, new URI("http://127.0.0.1/ws?" + encoded).getQuery());

        // Non-ASCII text is escaped as its UTF-8 bytes, so à becomes %C3%A0, and % itself becomes
        // %25.
        assertEquals("name=Sant%20Celoni%20%C3%A0%20%22%3C%3E%25%23", URLEncoder.encode("name=Sant Celoni à \"<>%#"));
    }
}
