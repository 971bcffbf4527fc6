/*
 * A one-entry map whose value is the certificate subject's X.500 name, as X500Principal.getName()
 * returns it.
 */
package com.apptimize;

import java.security.cert.X509Certificate;
import java.util.HashMap;

/**
 * The properties of a signing certificate reported with the CERTIFICATE event: its subject name.
 */
class CertificateHolder extends HashMap<String, Object> {
    private static final String key = "";

    CertificateHolder(X509Certificate certificate) {
        put(key, certificate.getSubjectX500Principal().getName());
    }
}
