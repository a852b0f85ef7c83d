/*
 * Tests RSAUtils with a fresh 1024-bit key pair written into RSAConfig's static key fields. Text
 * longer than one block must encrypt to a string with no line break and decrypt back unchanged,
 * and a key that can't be parsed makes decryption give null.
 */
package com.ralleno.whhotel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralleno.whhotel.utils.encrypt.RSAConfig;
import com.ralleno.whhotel.utils.encrypt.RSAUtils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSAUtilsTest {

	@Test
	public void textLongerThanOneBlockSurvivesTheRoundTrip() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		RSAConfig.RSA_PUBLIC = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
		RSAConfig.RSA_PRIVATE = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
		// Each Chinese character takes three bytes in UTF-8, so forty repeats come to several
		// hundred bytes, well past the 128-byte block of a 1024-bit key.
		StringBuilder text = new StringBuilder("{\"name\":\"张伟\",\"foodList\":\"");
		for (int i = 0; i < 40; i++) {
			text.append("武昌鱼|68|").append(i);
		}
		String crypted = RSAUtils.toEncryptStr(text.append("\"}").toString());
		assertEquals(-1, crypted.indexOf('\n'));
		assertEquals(text.toString(), RSAUtils.toDecryptStr(crypted));
	}

	@Test
	public void anUnusableKeyDecryptsToNull() {
		// A text that is no valid key makes toDecryptStr return null rather than throw.
		RSAConfig.RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
		assertNull(RSAUtils.toDecryptStr("AAAA"));
	}
}
