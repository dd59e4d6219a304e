/*
 * Holds a UTF-8 secret and an HmacSigner, and passes the algorithm and description to BaseSigner.
 * A null secret throws IllegalArgumentException.
 */
package app.signing;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SecretSigner extends BaseSigner {
    public final byte[] secret;
    public final HmacSigner signer;

    public SecretSigner(String algorithm, String description, String secret) {
        super( algorithm, description );
        this.signer = new HmacSigner();
        if (secret == null) {
            throw new IllegalArgumentException( "The Secret cannot be null" );
        }
        byte[] bytes = secret.getBytes( StandardCharsets.UTF_8 );
        if (bytes == null) {
            throw new IllegalArgumentException( "The Secret cannot be null" );
        }
        // Keeps a separate copy of the encoded bytes in the public final field.
        this.secret = Arrays.copyOf( bytes, bytes.length );
    }

}
