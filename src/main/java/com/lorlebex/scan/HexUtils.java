package com.lorlebex.scan;

import java.math.BigInteger;

public final class HexUtils {
    /**
     * The positive signum treats the bytes as unsigned, and the width of 2 digits per byte keeps
     * leading zeros. For example, {0x00, 0xAB} gives "00:AB".
     */
    public static String toColonHex(byte[] bytes) {
        BigInteger bi = new BigInteger(1, bytes);
        String hex = String.format("%0" + (bytes.length << 1) + "X", bi);

        return insertColons(hex);
    }

    /**
     * Puts a colon before every character that follows a full pair. "00AB" gives "00:AB", and an
     * odd length leaves a single trailing digit, so "ABC" gives "AB:C".
     */
    private static String insertColons(String hex){
        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = hex.toCharArray();
        int counter = 0;
        for(char c : chars) {
            if(counter == 2) {
                stringBuilder.append(":").append(c);
                counter = 1;
            } else {
                stringBuilder.append(c);
                counter++;
            }
        }
        return stringBuilder.toString();
    }
}
