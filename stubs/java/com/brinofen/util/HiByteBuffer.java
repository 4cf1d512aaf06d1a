/* Stands in for the host platform: a growable byte buffer. */
package com.brinofen.util;

import java.io.ByteArrayOutputStream;

public class HiByteBuffer {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public HiByteBuffer() {
    }

    public HiByteBuffer(byte[] b) {
        bytes.write(b, 0, b.length);
    }

    public int length() {
        return bytes.size();
    }

    public byte[] getBytes() {
        return bytes.toByteArray();
    }

    public HiByteBuffer append(String s) {
        byte[] b = s.getBytes();
        bytes.write(b, 0, b.length);
        return this;
    }

    public String toString() {
        return bytes.toString();
    }
}
