/*
 * An event carrying an integer code; a code of 0 is stored as 1.
 */
package com.obdarix.app.ble;

public class CodeEvent {
    public final int code;

    public CodeEvent(int code) {
        if (code == 0) code += 1;
        this.code = code;
    }
}
