/*
 * Parses a JWT string into a SignedJwt with header and payload access.
 */
package app.jwt;

public interface JwtParser {
    SignedJwt parse(String str);
}
