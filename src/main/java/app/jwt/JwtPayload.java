/*
 * Read access to a JWT's standard claims, such as expiry, audience, issuer and subject, and to
 * named claims.
 */
package app.jwt;

import java.util.Date;
import java.util.List;

public interface JwtPayload {
    Date getExpiresAt();

    List<String> getAudience();

    JwtClaim getClaim(String str);

    String getId();

    Date getIssuedAt();

    String getIssuer();

    Date getNotBefore();

    String getSubject();
}
