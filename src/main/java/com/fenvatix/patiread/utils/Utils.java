/*
 * Writer and reader must be used as a pair: readUTF expects exactly the int-prefixed layout that
 * writeUTF produces, not the format of DataInputStream.readUTF.
 */
package com.fenvatix.patiread.utils;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * String storage for FileTools: a 4-byte length followed by the UTF-8 bytes. Unlike
 * DataOutputStream.writeUTF it has no 64 KB limit.
 */
public class Utils {

    public static void writeUTF(MyDataOutputStream out, String value) throws IOException {
        byte[] bytes = value.getBytes("UTF-8");
        // The prefix counts bytes, not characters. "床" is three UTF-8 bytes, so 3 is written
        // before them, as a big-endian int.
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public static String readUTF(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        // readFully throws EOFException if the stream ends before the announced number of bytes.
        in.readFully(bytes);
        return new String(bytes, "UTF-8");
    }
}
