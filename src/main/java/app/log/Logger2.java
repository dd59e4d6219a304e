package app.log;

import c2.b_2;
import c2.e_2;

/**
 * Extends b_2 with a single logging call that takes a level and a format.
 */
public interface Logger2 extends b_2 {
    void log(e_2 level, String format, int arg1, String arg2, Object[] argString, Throwable ex);
}
