package com.branevel.examine.domain.security.keystore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.bouncycastle.openssl.PEMWriter;

/**
 * Static helpers for writing certificates to files.
 */
public class CertificateUtils {

	/**
	 * Writes the certificate to the given file, DER-encoded when binary is true, otherwise as
	 * Base64 PEM text. An existing file is overwritten.
	 */
	@SuppressWarnings("deprecation")
	public static void exportCertificate(Certificate cert, File certFile, boolean binary)
		throws IOException, CertificateEncodingException {
		if(binary){
			FileUtils.writeByteArrayToFile(certFile, cert.getEncoded());
		} else {
			PEMWriter pw=null;
			try {
				pw=new PEMWriter(new FileWriter(certFile));
				pw.writeObject(cert);
				pw.flush();
			} finally {
				IOUtils.closeQuietly(pw);
			}
		}
	}
}
