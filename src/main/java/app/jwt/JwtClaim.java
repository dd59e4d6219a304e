/*
 * Typed reads of one JWT claim value, as boolean, date, number, string, list or mapped object.
 */
package app.jwt;

import java.util.Date;
import java.util.List;

public interface JwtClaim {
    Boolean asBoolean();

    Date asDate();

    Double asDouble();

    Integer asInteger();

    <T> List<T> asList(Class<T> cls);

    Long asLong();

    <T> T asObject(Class<T> cls);

    String asString();

    boolean isTrue();
}
