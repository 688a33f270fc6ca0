package no.pelnora.m2circle.core.chatlibs;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import no.pelnora.util.FileUtil;
import no.pelnora.util.StringCodec;
import no.pelnora.m2circle.core.image.ImageUtil;
import no.pelnora.m2.social.Address;

/**
 * Keeps the device id AES-encrypted in a lock file and checks it.
 */
public class DeviceLock {

	/**
	 * Encrypts the given bytes with AES.
	 * 
	 * @param raw - Raw AES key bytes
	 * @param clear - Bytes to be encrypted
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException - Invalid key while encryption.
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public static byte[] encrypt(byte[] raw, byte[] clear) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher;
		cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}

	/**
	 * Decrypts the given AES cipher text.
	 * 
	 * @param raw
	 *            - Raw AES key bytes
	 * @param encrypted
	 *            - Bytes to be decrypted
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 *             - Invalid key while decryption.
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public static byte[] decrypt(byte[] raw, byte[] encrypted) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher;
		cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}

	/**
	 * Derives a 128 bit AES key from a seed.
	 * 
	 * @param seed
	 *            of the secret key.
	 * @return Returns the raw encoded bytes of the secret key.
	 * @throws UnsupportedEncodingException 
	 * @throws NoSuchProviderException 
	 * @throws NoSuchAlgorithmException 
	 */
	public static byte[] deriveKey(String seed)
			throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchProviderException {
		byte[] rawBytes = seed.getBytes("UTF-8");

		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr;
		sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		sr.setSeed(rawBytes);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		byte[] raw = skey.getEncoded();
		return raw;
	}
	
	public void saveLock(String k) {
		try {
			byte[] key = deriveKey(k);
			String data = AppContext.getInstance().getDeviceId2();
			byte[] encrypted = encrypt(key, StringCodec.encode(data));
			FileUtil.writeBytes(encrypted, ChatSettings.dataDir, "device.lock");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void onLockCreated() {
		
	}
	
	// creates the lock file when missing; true when an existing one does not match this device
	public boolean checkLock() {
		if(!FileUtil.exists(ChatSettings.dataDir+"device.lock")) {
			onLockCreated();
			saveLock(Address.md5(""));
		} else if(!verifyLock(Address.md5(""))) {
			return true;
		}
		return false;
	}
	
	public boolean verifyLock(String k) {
		try {
			byte[] bytes = FileUtil.readBytes(ChatSettings.dataDir+"device.lock");
			byte[] key = deriveKey(k);
			byte[] raw = decrypt(key, bytes);
			String data = StringCodec.decode(raw);
			if(data.equals(AppContext.getInstance().getDeviceId2())) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
