package com.welvelix.license.billing.iab;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.welvelix.common.ThinkLog;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's JSON was signed by Play with the app's RSA key (SHA1withRSA over the
 * JSON, key and signature in Base64). Anything missing or malformed fails the check.
 */
public final class PurchaseSignatureVerifier {
    private static final ThinkLog LOG = ThinkLog.forTag("PurchaseSignatureVerifier");
    private Context appContext;
    private String base64PublicKey;

    public PurchaseSignatureVerifier(Context context, String base64PublicKey) {
        this.appContext = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    public final boolean verify(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            LOG.error("Purchase verification failed: missing data.");
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes("UTF-8"));
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                LOG.error("Signature verification failed.");
                return false;
            }
            return true;
        } catch (Exception e) {
            LOG.error("Signature verification failed: ", e);
            return false;
        }
    }
}
