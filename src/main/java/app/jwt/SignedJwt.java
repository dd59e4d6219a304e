/*
 * Joins the payload and header views and adds the token in compact string form.
 */
package app.jwt;

public interface SignedJwt extends JwtPayload, JwtHeader {
    String getCompactJwt();
}
