/*
 * Verifies a purchase. The Base64 X.509 key is decoded into an RSA key, and the Base64 signature
 * is checked with SHA1withRSA over the UTF-8 bytes of the purchase JSON. Empty inputs and a bad
 * signature give false, while a key that cannot be decoded throws, so callers can tell a broken
 * key from an unverified purchase.
 */
package ru.calbelia.flowers.view.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import timber.log.Timber;

/**
 * Checks that a purchase's JSON was signed with the private key of the app's public RSA key.
 */
public class BillingSecurity {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * @throws IOException when the public key cannot be read
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
            throws IOException {
        // TextUtils.isEmpty treats null and "" alike, so any missing part fails before any
        // decoding.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey publicKey;
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            publicKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // IllegalArgumentException is caught too, because android.util.Base64.decode throws it
            // on malformed input.
            throw new IOException("Invalid public key", e);
        }
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            // A signature that is not valid Base64 or is malformed lands in the catch below and
            // counts as unverified.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Timber.d(e);
            return false;
        }
    }
}
