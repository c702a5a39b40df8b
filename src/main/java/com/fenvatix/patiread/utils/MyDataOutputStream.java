/*
 * Adds no behaviour to DataOutputStream; it only gives Utils.writeUTF a distinct parameter type to
 * write through.
 */
package com.fenvatix.patiread.utils;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * The output stream FileTools writes strings through (see Utils.writeUTF).
 */
public class MyDataOutputStream extends DataOutputStream {

    public MyDataOutputStream(OutputStream out) {
        super(out);
    }
}
