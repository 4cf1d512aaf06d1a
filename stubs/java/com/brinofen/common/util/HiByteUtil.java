/* Stands in for the host platform: hex conversion of bytes. */
package com.brinofen.common.util;

import com.brinofen.exception.HiException;

public class HiByteUtil {

    public static String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02X", b));
        return sb.toString();
    }

    public static byte[] hexToByteArray(String hex) throws HiException {
        if (hex.length() % 2 != 0)
            throw new HiException("odd length hex [" + hex + "]");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i++) {
            int digit = Character.digit(hex.charAt(i), 16);
            if (digit < 0)
                throw new HiException("bad hex [" + hex + "]");
            bytes[i / 2] |= digit << (i % 2 == 0 ? 4 : 0);
        }
        return bytes;
    }
}
