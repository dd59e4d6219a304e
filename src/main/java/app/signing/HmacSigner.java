package app.signing;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner
{
    /**
     * Checks whether the given signature equals the HMAC of header and payload.
     *
     * @param algorithm the MAC algorithm
     * @param key the key to use for the MAC
     * @param header the first part of the signed data
     * @param payload the second part of the signed data
     * @param signatureBytes the signature to compare against
     * @return whether the signature matches
     */
    public boolean verify(String algorithm, byte[] key, String header, String payload, byte[] signatureBytes) throws InvalidKeyException, NoSuchAlgorithmException {
        // A null header or payload throws NullPointerException. Both are UTF-8 encoded, the same
        // bytes hmac signs.
        byte[] newHash = hmac(algorithm, key, header.getBytes( StandardCharsets.UTF_8 ), payload.getBytes( StandardCharsets.UTF_8 ));
        // isEqual does not stop at the first differing byte, and arrays of different length
        // compare unequal.
        return MessageDigest.isEqual(newHash, signatureBytes);
    }

    /**
     * Computes the HMAC of header, a '.' separator and payload.
     */
    public byte[] hmac(String algorithm, byte[] key, byte[] header, byte[] payload) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        mac.update(header);
        // The signed bytes are header, '.', payload: header "a" with payload "b" signs "a.b".
        mac.update((byte) '.');
        return mac.doFinal(payload);
    }
}
