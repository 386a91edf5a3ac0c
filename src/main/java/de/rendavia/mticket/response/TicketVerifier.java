/*
 * Decides whether a stored ticket is authentic. verifyTicket parses the ticket's embedded X.509
 * certificate once. It then takes the meta and the template strings in turn, checks an RSA
 * signature with SHA-1 over their UTF-8 bytes, and confirms that the object parsed from the ticket
 * equals the one passed in. Each signature check first validates the certificate against a root
 * certificate embedded in the code and against the time from ServerTime. The checked exceptions of
 * the crypto calls are caught and end in false, and failed checks are written as log messages
 * through the shared context.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketTemplate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;

public class TicketVerifier {
    private static final String logTag = TicketVerifier.class.getSimpleName();
    /**
     * Both the signed strings and the certificate text are encoded with this charset before use.
     */
    private static final Charset utf8 = Charset.forName("UTF-8");

    /**
     * Needed for the server time lookup and for writing log messages.
     */
    private Context context;

    public TicketVerifier(Context context) {
        this.context = context;
    }

    /**
     * Meta is checked before template, and the first failure logs its reason and returns false; a
     * certificate that could not be parsed arrives as null, which makes the first signature check
     * fail. The equality checks tie the signed strings to the meta and template objects the caller
     * passes in, so a correctly signed ticket cannot be paired with different objects.
     */
    public boolean verifyTicket(Ticket ticket, TicketMeta meta, TicketTemplate template) {
        // at first, parse certificate
        X509Certificate cert = parseCertificate(ticket.getCertificate());

        // second, verify meta
        boolean verified = verifySignature(ticket.getMeta(), ticket.getMetaSignature(), cert);
        if (!verified) {
            logVerificationFailure("Invalid Signature of Metadata", ticket.getPurchaseId(), cert, ticket.getMeta(), ticket.getMetaSignature());
            return false;
        }
        // … verify if meta is really the parsed meta
        if (!ticket.getParsedMeta().equals(meta)) {
            logVerificationFailure("Meta-Signature doesn't match Meta-Object", ticket.getPurchaseId(), cert, ticket.getMeta(), ticket.getMetaSignature());
            return false;
        }

        // verify template
        verified = verifySignature(ticket.getTemplate(), ticket.getTemplateSignature(), cert);
        if (!verified) {
            logVerificationFailure("Invalid Signature of Template", ticket.getPurchaseId(), cert, ticket.getTemplate(), ticket.getTemplateSignature());
            return false;
        }
        // … verify if template is really the parsed template
        if (!ticket.getParsedTemplate().equals(template)) {
            logVerificationFailure("Template-Signature doesn't match Template-Object", ticket.getPurchaseId(), cert, ticket.getTemplate(), ticket.getTemplateSignature());
            return false;
        }

        return true;
    }

    /**
     * @param data The signed data.
     * @param signature The signature as hex string.
     * @param x509c Certificate, if this is null <code>false</code> will be returned.
     * @return <code>true</code> if signature validation was successful, <code>false</code> otherwise.
     */
    private boolean verifySignature(String data, String signature, X509Certificate x509c) {
        // Every call revalidates the certificate, so verifyTicket checks it against the root
        // twice, once per signature.
        try {
            // Throws ResponseWrappedException for a null, unverifiable, expired or not yet valid
            // certificate; the catch below turns that into false.
            checkSubCertificate(x509c);

            Signature sig = Signature.getInstance("SHA1withRSA");
            PublicKey publicKey = x509c.getPublicKey();
            sig.initVerify(publicKey);
            // The signature covers the UTF-8 bytes of the string, so any change to the text, even
            // whitespace, breaks verification.
            sig.update(data.getBytes(utf8));

            // The signature arrives as hex text, two digits per byte.
            byte[] signatureBytes = hexToBytes(signature);
            return (sig.verify(signatureBytes));
        } catch (SignatureException sigEx) {
            AppLogger.error(logTag, "verifySignatur " + sigEx.getClass().getSimpleName() + ": "
                    + sigEx.getMessage());
        } catch (NoSuchAlgorithmException noSuchAlgorithmEx) {
            AppLogger.error(logTag, "verifySignatur "
                    + noSuchAlgorithmEx.getClass().getSimpleName() + ": "
                    + noSuchAlgorithmEx.getMessage());
        } catch (InvalidKeyException invalidEx) {
            AppLogger.error(logTag, "verifySignatur " + invalidEx.getClass().getSimpleName() + ": "
                    + invalidEx.getMessage());
        } catch (ResponseWrappedException rwe) {
            AppLogger.error(logTag, "verifySignatur " + rwe.getClass().getSimpleName() + ": "
                    + rwe.getMessage());
        }
        return false;
    }

    /**
     * Reads PEM text with the standard X.509 factory and returns null both for null input and for
     * text the factory rejects, so callers must handle null.
     */
    private X509Certificate parseCertificate(String certString) {
        AppLogger.verbose(logTag, "getCertificate " + certString);
        X509Certificate cert = null;
        if (certString == null) {
            return null;
        }
        try {
            InputStream certStream = new ByteArrayInputStream(certString.getBytes(utf8));
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) cf.generateCertificate(certStream);
            AppLogger.verbose(logTag, cert.toString());
        } catch (CertificateException certEx) {
            AppLogger.error(logTag, "getCertificate " + certEx.getClass().getSimpleName() + ": "
                    + certEx.getMessage());
        }
        return cert;
    }

    /**
     * Checks if the submitted Certificate is okay
     *
     * @param sub certificate
     * @return true if certificate is okay and can be used, throws otherwise
     */
    private boolean checkSubCertificate(X509Certificate sub) throws ResponseWrappedException {
        // Either returns true or throws; there is no path that returns false.
        try {
            if (sub == null) {
                throw new ResponseWrappedException("Sub-Certificate is null");
            }
            AppLogger.verbose(logTag, "checkSubCertificate issuer: " + sub.getIssuerX500Principal().getName());
            AppLogger.verbose(logTag, "checkSubCertificate subject: " + sub.getSubjectX500Principal().getName());

            // The root is parsed from this embedded PEM text on every call; if parsing fails, the
            // check ends with an exception instead of accepting the sub certificate.
            X509Certificate root = parseCertificate("-----BEGIN CERTIFICATE-----\nMIIGyzCCBLOgAwIBAgIJALDHPN5dUIRMMA0GCSqGSIb3DQEBCwUAMIGaMQswCQYDVQQGEwJERTEQMA4GA1UECBMHR2VybWFueTEQMA4GA1UEBxMHSGFtYnVyZzEZMBcGA1UEChMQRU9TIFVQVFJBREUgR21iSDEMMAoGA1UECxMDRU9TMRMwEQYDVQQDEwpFT1NVUFRSQURFMSkwJwYJKoZIhvcNAQkBFhpwYXNjYWwud2lsZEBlb3MtdXB0cmFkZS5kZTAeFw0xNTAzMjUxMDQ3MzdaFw0yNTAzMjIxMDQ3MzdaMIGaMQswCQYDVQQGEwJERTEQMA4GA1UECBMHR2VybWFueTEQMA4GA1UEBxMHSGFtYnVyZzEZMBcGA1UEChMQRU9TIFVQVFJBREUgR21iSDEMMAoGA1UECxMDRU9TMRMwEQYDVQQDEwpFT1NVUFRSQURFMSkwJwYJKoZIhvcNAQkBFhpwYXNjYWwud2lsZEBlb3MtdXB0cmFkZS5kZTCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBAN6Egf8H60PDhKULstHoJXjQaa0LQ7S7N/MCq+K34yo/26VRz5ZjBFxf4qnx39IAjLpsl8ySCnkb7RYqD9Om0W59nve8jmh324eZ/89GNMKZrQ49DR7gANxFnTfx8NWQTC4P+OfEdPCPcL/7GTj+W+J12K3tMJcyu7Ym9J0xHHQdZxO99jo6YWQ4CayZWvKA/HvnpxX4OyF/TjFoowiVqlcV7vAvX3X1PnsxMVwXJWQE8b1dy1q2wr9eQZWZ4v2R4D1/gbeios2mMlZhdsI5/ts6SkMB2n03YsH2v26Z+3YY9I87BdueyS49i1gnlZq7GOyIGtY9phoq0rHp3TBPy8VsZ79oux50CHMAIf96QRqAnvFjVRBHv9KOpkPoDgKKzcZgbTZHiZixhHqQduwZ4PiLA7xwho7xE/VHiFSLT5GONN7CYtOEJuesJd4rKdf4HTkl6Ej/Eh4VW7FiqmR1lfR4mLmrjO8+ZFk96bygEMpPGf+Ghki5tds79DVrdZ6oqPwT22xuC/UinnVa39o7Opxp/9gQ1QFpH8XrJ3pX9AZhxQbv/zRFCBzDOqYWULpyen/jsKJTIed+h3Cd4OQVx/EEPzaYmw3dAznVu27uFEUP/ut1odqR1mbwv8QrA0wM5D6PdSjEpM9lrlSgleVjD3Ja8+P1rIByUubkD+XsoLuHAgMBAAGjggEQMIIBDDAdBgNVHQ4EFgQUMtQO1YbRZFiy+OMZlDtBmEYMoMMwgc8GA1UdIwSBxzCBxIAUMtQO1YbRZFiy+OMZlDtBmEYMoMOhgaCkgZ0wgZoxCzAJBgNVBAYTAkRFMRAwDgYDVQQIEwdHZXJtYW55MRAwDgYDVQQHEwdIYW1idXJnMRkwFwYDVQQKExBFT1MgVVBUUkFERSBHbWJIMQwwCgYDVQQLEwNFT1MxEzARBgNVBAMTCkVPU1VQVFJBREUxKTAnBgkqhkiG9w0BCQEWGnBhc2NhbC53aWxkQGVvcy11cHRyYWRlLmRlggkAsMc83l1QhEwwDAYDVR0TBAUwAwEB/zALBgNVHQ8EBAMCAQYwDQYJKoZIhvcNAQELBQADggIBAB9HpGhXde2k5cARwiS7lw70zyCg0j+T00adTrVWAsCJwUuu/qaJQ+Lg6cY89Vi+/rirLwU01FuOo5zA6IExPoAND5o3qXPnjL2fru6VRoPxyX1UifL7dICJZLkqSYui/6x7t6I3vxq5/lrv439Ok+nvLc4QbPQr/l7Fc+qLThebuiNSHB5pT0wYCkjeItqEk18PdbvZpYWsadXW2d782xYE/hhOzGpht7CX8hiUmgqYQgrl0c6jOXtxUbJbVcdat2xardvfBvsJLqH3gQiLda87PQF42DsQuOYH4Oa1k4FH4dqRwxoQ6EyeB44ArfN7PQEMMql46L932LUqwb/lgXlmBgF/NXq3UMIy7jJJTSpyYVPyuVOvhezWO6EhZb9VbUSfnoiHGER+Pf1zG1ShPYq2MxqK0lC7TeH9EhxiSwo6di4+gHr75jfQ3ytIgQAsWLMvBs4UlTuMJqp3e7PsnRNM2QR9xQLe+BYSgXRqVkXy/ANnHKKRS5gVKdyHafm6i5pHDDubke0cmAnSksgKFucFqgcaA57tOGHi+5QQt6KTnDd4cMsTEL29yVBn5F2+yn9ABtd2D4/zCMKcllpR4fi+UdWl90TJHl6Y7M0sGmK+jRB8eTe091o9+NfZNNOQ1P8xPQB988HnL0G3hNH1VJGWrleZyXzVozVEk4xv/lwF\n-----END CERTIFICATE-----");
            if (root == null) {
                throw new ResponseWrappedException("Root-Certificate is null");
            }
            // Throws SignatureException unless the sub certificate was signed with the key
            // matching the root's public key.
            sub.verify(root.getPublicKey());
            // Runs only after the root check passed; validity dates are compared with the instant
            // ServerTime.getServerTimeMillis returns for this context.
            sub.checkValidity(new Date(ServerTime.getServerTimeMillis(context)));
            return true;
        } catch (CertificateExpiredException certExpireEx) {
            // Only the expired case is also recorded as a log message about the certificate; the
            // other cases go only to the app log.
            AppLogger.error(logTag, "checkSubCertificate " + CertificateExpiredException.class.getSimpleName()
                    + ":"
                    + certExpireEx.getMessage());
            LogMessage logMessage = TicketLogMessages.createCertificateExpiredMessage(sub);
            TicketLogMessages.log(context, logMessage);
            throw new ResponseWrappedException("Sub-Certificate is expired", certExpireEx);
        } catch (CertificateNotYetValidException certNotStetEx) {
            AppLogger.error(logTag, "checkSubCertificate "
                    + CertificateNotYetValidException.class.getSimpleName()
                    + ":"
                    + certNotStetEx.getMessage());
            throw new ResponseWrappedException("Sub-Certificate is not yet valid", certNotStetEx);
        } catch (InvalidKeyException invalidKeyEx) {
            AppLogger.error(logTag, "checkSubCertificate "
                    + InvalidKeyException.class.getSimpleName()
                    + ":"
                    + invalidKeyEx.getMessage());
            throw new ResponseWrappedException(invalidKeyEx);
        } catch (CertificateException certEx) {
            // The expired and not-yet-valid exceptions are subclasses of CertificateException, so
            // they must be caught above this handler or Java rejects the code.
            AppLogger.error(logTag, "checkSubCertificate " + CertificateException.class.getSimpleName() + ":"
                    + certEx.getMessage());
            throw new ResponseWrappedException(certEx);
        } catch (NoSuchAlgorithmException noSuchAlg) {
            AppLogger.error(logTag,
                    "checkSubCertificate "
                            + NoSuchAlgorithmException.class.getSimpleName() + ":"
                            + noSuchAlg.getMessage());
            throw new ResponseWrappedException(noSuchAlg);
        } catch (NoSuchProviderException noSuchProv) {
            AppLogger.error(logTag,
                    "checkSubCertificate "
                            + NoSuchProviderException.class.getSimpleName() + ":"
                            + noSuchProv.getMessage());
            throw new ResponseWrappedException(noSuchProv);
        } catch (SignatureException signEx) {
            AppLogger.error(logTag,
                    "checkSubCertificate "
                            + SignatureException.class.getSimpleName() + ":"
                            + signEx.getMessage());
            throw new ResponseWrappedException("Sub-Certificate could not be verified against Root-Certificate", signEx);
        }
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first, and expects an even length.
     * For example "0aff" gives 0*16+10 = 10 and 15*16+15 = 255, which the cast stores as -1.
     */
    private byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Records the reason together with the certificate, the signed input and its signature as one
     * signature failure message.
     */
    private void logVerificationFailure(String reason, String purchaseId, X509Certificate certificate, String input, String signature) {
        LogMessage logMessage = TicketLogMessages.createSignatureFailureMessage(reason, purchaseId, certificate, input, signature);
        TicketLogMessages.log(context, logMessage);
    }
}
