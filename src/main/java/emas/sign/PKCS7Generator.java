package emas.sign;

import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import ralremex.sign.KeystoreEntry;

/**
 * Signs the data of a request into a PKCS#7 SignedData that holds the data and the signer's
 * certificate chain.
 */
public class PKCS7Generator {

    private String alias;
    private String tbs;
    private KeystoreEntry keystoreEntry;
    private boolean textOrFile;

    /**
     * textOrFile true signs the bytes of the text tbs; false signs the bytes that tbs holds in hex.
     */
    public PKCS7Generator(String alias, String tbs, KeystoreEntry keystoreEntry, boolean textOrFile) {
        this.alias = alias;
        this.tbs = tbs;
        this.keystoreEntry = keystoreEntry;
        this.textOrFile = textOrFile;
    }

    /**
     * Returns the SignedData in Base64, signed through the provider of the entry's store.
     */
    public String generator() throws Exception {
        // Text is encoded in the platform charset. Hex input such as "4142" gives the bytes 0x41
        // 0x42; odd length or non-hex characters throw.
        byte[] data = textOrFile ? tbs.getBytes() : Hex.decodeHex(tbs.toCharArray());
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        // Signs with SHA256withRSA through the entry's own provider, so the key must be an RSA key
        // that this provider can use.
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(keystoreEntry.getProvider()).build(keystoreEntry.getPrivateKey()),
                        keystoreEntry.getCertificate()));
        // The whole chain is embedded so a verifier can build the certificate path from the
        // signature alone.
        generator.addCertificates(new JcaCertStore(Arrays.asList(keystoreEntry.getCertificateChain())));
        // true encapsulates the data, so the output carries the signed data itself and grows with
        // it.
        return Base64.encodeBase64String(generator.generate(new CMSProcessableByteArray(data), true).getEncoded());
    }
}
