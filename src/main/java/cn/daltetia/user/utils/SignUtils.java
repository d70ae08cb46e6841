/*
 * Produces a Base64 RSA signature of text, as used when signing payment requests, by decoding a
 * PKCS#8 private key and signing the content with SHA1withRSA.
 */
package cn.daltetia.user.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝签名工具类
 */
public class SignUtils {

	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * RSA (SHA1withRSA) signature of the UTF-8 content with a Base64 PKCS#8 private key. Returns
	 * the Base64 signature, or null on any error.
	 */
	public static String sign(String content, String privateKey) {
		try {
			// The key text must be Base64 of a PKCS#8 encoded RSA private key; other formats fail
			// in generatePrivate and end in the catch.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey,
					Base64.DEFAULT));
			PrivateKey priKey = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			signature.update(content.getBytes(DEFAULT_CHARSET));
			// NO_WRAP gives one line with no newline characters, so the signature can be placed
			// directly into a request string.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every failure returns null, so callers must check before using the signature.
		return null;
	}
}
