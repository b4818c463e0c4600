package com.renmera.iap;

/**
 * This class provides the public key used to verify the Android Market in-app
 * billing digital signatures.
 */
public class EncodedPublicKey {
	/**
	 * The Android Market public key, which is used to verify signatures
	 * from Android Market purchase response messages.
	 */
	public static final String PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

}
