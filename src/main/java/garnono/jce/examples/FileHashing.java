package garnono.jce.examples;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import java.util.Base64;

public class FileHashing {

    private MessageDigest messageDigest = null;

    private byte[] hashRaw = null;

    /**
     * Gere le hashage de fichier a partir de la signature du hash demande.
     *
     * @param providerSignature
     *            algorithme de hashage.
     * @param providerName
     *            nom du provider.
     * @param pathFile
     *            chemin d'acces du fichier a hasher
     * @return l'etat du hashage.
     */
    public boolean run(final String providerSignature, final String providerName,
            final String pathFile) {
        try {
            // Needs both the algorithm and the provider to be registered; if either is missing,
            // nothing is read and false is returned.
            messageDigest = MessageDigest
                    .getInstance(providerSignature, providerName);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            e.printStackTrace();
            return false;
        }

        // Read file; the stream is closed when the hash is done
        try (final FileInputStream theFile = new FileInputStream(pathFile)) {

            // Hash
            final byte[] buffer = new byte[8192];
            int len;

            // read returns -1 at end of file and may fill less than the buffer, so only len bytes
            // are hashed.
            while ((len = theFile.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, len);
            }
            // digest() finishes the hash and resets messageDigest for later use.
            hashRaw = messageDigest.digest();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // The digest is written as Base64 text, not raw bytes.
        final String sData = Base64.getEncoder().encodeToString(hashRaw);
        System.out.println(sData);

        // Write the hash file
        try {
            // The hash goes next to the input, named after the algorithm, for example
            // "data.bin.SHA-1".
            final FileOutputStream destinationFile = new FileOutputStream(
                    pathFile + "." + providerSignature);
            final DataOutputStream outStream = new DataOutputStream(
                    destinationFile);

            outStream.writeBytes(sData);
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Reached only after the hash file has been written and closed.
        return true;
    }
}
