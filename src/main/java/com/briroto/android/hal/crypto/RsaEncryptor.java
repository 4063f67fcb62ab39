package com.briroto.android.hal.crypto;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

/**
 * A simple way to do RSA encryption using java security
 */
public final class RsaEncryptor {
	
	/**
	 * Public key associated with the given cert.
	 */
	private PublicKey publicKey;
	
	/**
	 * Creates the encryptor from a base 64 cert string.
	 * 
	 * @param base64EncodedCert certificate encoded in base 64 format
	 * @throws Exception if the public key for this encryptor cannot be created.
	 */
	public RsaEncryptor(String base64EncodedCert) throws Exception{
		// The constructor throws on a bad Base64 string or certificate rather than leaving
		// publicKey unset.
		final CertificateFactory factory = CertificateFactory.getInstance("X.509");
		// Turn the base 64 encoded string into an stream of the cert for an X.509 library to use
		final byte[] certBytes = Base64Codec.decode(base64EncodedCert);
		final ByteArrayInputStream bis = new ByteArrayInputStream(certBytes);
		final Certificate cert = factory.generateCertificate(bis);		
		publicKey = cert.getPublicKey();
	}
	
	/**
	 * Encrypt given non-encrypted string using the public key 
	 * 
	 * @param unencryptedString Not encrypted string will be encrypted using
	 * the public key from the cert for this encryptor.
	 *  
	 * @return Encoded RSA encrypted string
	 * 
	 * @throws Exception If any error occurs during the encryption process
	 */
	public final String encrypt(String unencryptedString)throws Exception{
		// A new Cipher is made per call, so concurrent encrypt calls on one instance share no
		// cipher state.
		final Cipher  cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// Initialize the cipher for encryption
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        final byte[] inputBytes = unencryptedString.getBytes("UTF-8");
        
        int inputLength = inputBytes.length;
        int offSet = 0;
        // Each chunk is encrypted by its own doFinal. The output is the concatenation of the
        // encrypted chunks.
        final int partitionSize = cipher.getBlockSize();//we chose data partitioning block size 
        final int bytesPerPartition = cipher.getOutputSize(partitionSize);  
        // This is ceiling division. For example, 300 bytes with a 117-byte partition gives
        // 299/117+1 = 3. Empty input gives 1 partition of zero bytes.
        final int totalPartitions = (inputLength-1)/partitionSize+1;
                		
		// The buffer size assumes every chunk's output length equals getOutputSize(partitionSize).
		// A longer chunk makes put throw BufferOverflowException.
		final ByteBuffer outputBuf = ByteBuffer.allocate(bytesPerPartition * totalPartitions);
		
		int processedBytes = 0;
		// This counter counts partitions, not bytes.
		while(processedBytes < totalPartitions) {
			// The last partition takes the remainder. In the example above that is 300 - 234 = 66
			// bytes.
			final int bytesToUse = Math.min(inputLength - offSet, partitionSize);
			final byte[] encResPart = cipher.doFinal(inputBytes, offSet, bytesToUse);
			outputBuf.put(encResPart);//put in our output byte buffer 
			offSet += partitionSize;
			processedBytes++;
		}
        //Return the encoded bytes 
		return Base64Codec.encode(outputBuf.array(), 16);
	}	
}
