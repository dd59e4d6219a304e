package garnono.jce.examples;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;

public final class MACs {
    /********************************** Attributes ****************************/
    private Mac mac = null;
    private Key key = null;

    /**
     * Genere le MAC d'un fichier a partir de la signature du mac demande.
     *
     * @param signature
     *            algorithme du mac.
     * @param providerName
     *            nom du provider.
     * @param filePath
     *            chemin d'acces du fichier a hasher.
     * @return etat de la generation de mac.
     */
    public boolean run(final String signature, final String providerName,
            final String filePath) {

        // Generate key
        try {
            // Makes a new random key for the MAC's own algorithm from the named provider on every
            // run; it is kept only in the key field.
            final KeyGenerator keyGen = KeyGenerator.getInstance(signature,
                    providerName);
            keyGen.init(new SecureRandom());
            key = keyGen.generateKey();

            // Mac creation and init
            mac = Mac.getInstance(signature, providerName);
            // The Mac has to be initialised with the key before any update call.
            mac.init(key);
        } catch (NoSuchAlgorithmException | NoSuchProviderException
                | InvalidKeyException e) {
            e.printStackTrace();
            return false;
        }

        // Mac operation
        try {
            final FileInputStream theFileToRead = new FileInputStream(filePath);
            // Opening the output truncates any existing file of that name before the MAC is
            // computed.
            final FileOutputStream theFileToCreate = new FileOutputStream(
                    filePath + "." + signature);

            final byte[] buffer = new byte[8192];
            int len;
            // Only the len bytes read are fed to the MAC; at end of file, read returns -1.
            while ((len = theFileToRead.read(buffer)) != -1) {
                mac.update(buffer, 0, len);
            }
            // Writes the raw MAC bytes, not Base64 text; doFinal also resets the Mac.
            theFileToCreate.write(mac.doFinal());

            theFileToRead.close();
            theFileToCreate.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
