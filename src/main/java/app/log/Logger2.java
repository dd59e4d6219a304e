package app.log;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Extends Logger with one logging call that takes a marker, the caller's class name, a level, a
 * message with its arguments, and a throwable.
 */
public interface Logger2 extends Logger {
    void log(Marker marker, String callerClassName, int level, String message, Object[] arguments, Throwable throwable);
}
