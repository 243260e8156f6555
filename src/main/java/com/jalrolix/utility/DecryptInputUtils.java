/*
 * Reads back a file written by EncryptOutputUtils.encrypt, where each original byte was stored as
 * one int. It removes the shared CONST offset from each int and builds a String from the recovered
 * bytes using the platform default charset.
 */
package com.jalrolix.utility;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/***
 * ham co chuc nang giai ma Input
 *
 */
public class DecryptInputUtils {
    /**
     * ham co chuc nang decrypt theo tung byte theo bang EncryptOutputUtils
     *
     */
    public static String decrypt(String filename) throws IOException {
        int length = 0;
        FileInputStream fis = null;
        DataInputStream dis = null;

        ArrayList<Integer> list = new ArrayList<Integer>();

        fis = new FileInputStream(filename);
        dis = new DataInputStream(fis);
        length = dis.available();

        // Each readInt consumes four bytes, so length / 4 values are read; e.g. 10 available bytes
        // yield 2 values and the last 2 bytes are never read.
        for (int i = 0; i < length / 4; i++) {
            int value = dis.readInt();
            list.add(value - EncryptOutputUtils.CONST);

        }
        if (dis != null) {
            dis.close();
        }
        if (fis != null) {
            fis.close();
        }
        Integer[] tmps = new Integer[list.size()];
        byte[] tmp = new byte[list.size()];
        list.toArray(tmps);
        for (int i = 0; i < tmp.length; i++) {
            // byteValue keeps the low 8 bits, so an int written as CONST + (-3) decodes to the
            // signed byte -3.
            tmp[i] = tmps[i].byteValue();
        }
        String s = new String(tmp);
        return s;

    }
}
