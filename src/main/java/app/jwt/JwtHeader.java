/*
 * Exposes the algorithm named in a JWT header.
 */
package app.jwt;

public interface JwtHeader {
    String getAlgorithm();
}
