/*
 * Checks BillingSecurity.verifyPurchase with a freshly generated RSA key pair: JSON signed with
 * the private key must verify, the same signature over changed JSON must not, and an unusable key
 * string must fail with IOException.
 */
package ru.calbelia.flowers.view.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class BillingSecurityTest {

    @Test
    public void verifiesOnlyTheSignedPurchaseWithAValidKey() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The public key goes in as Base64 without line breaks, so no fixed key is needed.
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String json = "{\"productId\":\"full_access_ecoguide_flowers\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(BillingSecurity.verifyPurchase(publicKey, json, signature));
        // Changing purchaseState from 0 to 4 changes the signed bytes, so the old signature must
        // be rejected.
        assertFalse(BillingSecurity.verifyPurchase(publicKey, json.replace(":0}", ":4}"), signature));
        assertThrows(IOException.class, () -> BillingSecurity.verifyPurchase("bm90IGEga2V5", json, signature));
    }
}
