package com.torsavik.cxwblelight.utils;

public class StringUtils {

    /**
     * Gives two uppercase hex digits per byte, with negative bytes shown unsigned: {0x0A, -1}
     * gives "0AFF", and an empty array gives "".
     */
    public static String bytes2HexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
