package app.log;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Extends Logger with a single logging call that takes a level and a format.
 */
public interface Logger2 extends Logger {
    void log(Marker level, String format, int arg1, String arg2, Object[] argString, Throwable ex);
}
