package com.belsator.abertis.aae.utils;

import java.nio.charset.Charset;

/**
 * Encodes a whole query string: the characters a URI query may hold (letters, digits and
 * - . _ ~ ! $ & ' ( ) * + , ; = : @ / ?) stay as they are, so its '&' and '=' keep their role;
 * any other character (space, '|', '%', non-ASCII...) becomes %XX of its UTF-8 bytes.
 */
public class URLEncoder {

    private static final String KEEP = "-._~!$&'()*+,;=:@/?";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String encode(String query) {
        StringBuilder sb = new StringBuilder();
        for (byte b : query.getBytes(Charset.forName("UTF-8"))) {
            char c = (char) (b & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || KEEP.indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append('%').append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
            }
        }
        return sb.toString();
    }
}
