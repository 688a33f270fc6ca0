package no.pelnora.keystore;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import no.pelnora.crypto.AppException;
import no.pelnora.crypto.CryptoUtil;
import no.pelnora.crypto.EncryptionMode;
import no.pelnora.crypto.ErrorCode;
import no.pelnora.crypto.Handle;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;
import no.pelnora.m2.config.Config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A model class for a Certificate.
 * Use serialize() for persistance
 */
public class Certificate implements Serializable {
	private static final Logger logger = LoggerFactory.getLogger(Certificate.class);

	/**
	 * encryption mode
	 */
	protected EncryptionMode encryption = EncryptionMode.standard;

	private boolean pinned = false;

	/**
	 * the name of the account.
	 */
	protected String name = "";
	/**
	 * the tag of the account.
	 */
	protected String token = "";
	/**
	 * label of the account.
	 */
	protected String label = "";
	/**
	 * key type
	 */
	protected AuthMode keyType = AuthMode.keys;
	/**
	 * source of this certificate
	 */
	private String source="";

	/**
	 * trusted flag
	 */
	protected boolean trusted=false;
	/**
	 * the password hash for this account.
	 */
	protected byte[] passwordHash = null;
	/**
	 * contact details of the account.
	 */
	protected Contact details = null;
	/**
	 * the encoded certificate.
	 */
	protected byte[] certificate = null;
	/**
	 * key store of the account.
	 */
	protected Handle keyStore = null;
	/**
	 * timestamp
	 */
	protected long timestamp = 0;
	/**
	 * The account is active
	 */
	protected boolean enabled=true;

	/**
	 * public counter
	 */
	int count=0;
	/**
	 * shared flag
	 */
	private boolean shared =true;
	/**
	 * allowed flag
	 */
	private boolean allowed = true;
	/**
	 * hidden flag
	 */
	private boolean hidden =false;
	/** updated from a member's call */
	private boolean updated =false;

	/**
	 * Available when errors are ignored or a security level is set.
	 */
	public boolean isAvailable() {
		// Any level above 0 counts as a set security level.
		return (Config.ignoreErrors || level>0);
	}



	/**
	 * Security level
	 */
	protected int level = Profile.TYPE_PASSWORD;

	protected String note="";

	/**
	 * decoded from data without a security level.
	 */
	protected boolean legacy = false;

	/** wrapedKey for this certificate */

	protected byte[] wrappedKey = new byte[0];
	protected byte[] nonce = null;
	/** number of uses of the current nonce */
	int uses=0;
	/**
	 * Calls per nonce before wrapKey() renews it.
	 */
	int maxUses = 100;

	
	/**
	 * Get the note, or null when empty.
	 */
	public String getNote() {
		// serialize() still writes an empty note as an empty string.
		return note.equals("")?null:note;
	}

	/**
	 * Set this accouts keystore
	 */
	public void setKeyStore(Handle keyStore) {
		this.keyStore = keyStore;
	}

	/**
	 * set the accounts details
	 */
	public void setDetails(Contact details) {
		this.details=details;
	}

	public Certificate() {
		super();
	}

	public Certificate(byte[] data) {
		super();
		decode(data);
	}

	/**
	 * Create a new certificate with a user chosen name
	 */
	public Certificate(String label) {
		this();
		// Only the name is trimmed and lowercased; the contact and the source keep the label as
		// given.
		name=label.trim().toLowerCase();
		//set contact details
		if(details==null) {
			details=new Contact();
		}
		details.setJid(label);
		details.setAlias(label);
		this.source=label;
	}

	/**
	 * Update certificate by copying values from the parameter, depending on
	 * the key type of this certificate.
	 *
	 * @param cert
	 *            certificate containing the data
	 * @return true if updated
	 */
	public boolean updateFrom(Certificate cert) {
		// Behaviour depends on this certificate's key type, not on cert's. For none and pwd the
		// key store is dropped. keysFixed accepts only a byte-equal key store with the same token,
		// and keysPrivate needs a matching password hash and the same token. Any other type
		// updates nothing.
		boolean updated=false;
		logger.debug("update certificate "+cert.getName()+" type "+cert.getKeyType());
		if(getKeyType()==AuthMode.none) {
			setKeyStore(null);
			setPasswordHash(null);
			updated=true;
		}else if(getKeyType()==AuthMode.pwd) {
			setKeyStore(null);
			setPasswordHash(cert.getPasswordHash());
			updated=true;
		}else if(getKeyType()==AuthMode.keys) {
			setKeyStore(cert.getKeyStore());
			// An existing password hash is kept; only a missing one is taken from cert.
			if (getPasswordHash()==null) setPasswordHash(cert.getPasswordHash());
			updated=true;
		} else if(getKeyType()==AuthMode.keysFixed) {
			//same keys and token required
			try {
				if( Arrays.equals(getKeyStore().getBytes(), cert.getKeyStore().getBytes()) && cert.getToken().equals(getToken())  ) {
					updated=true;
				}
			} catch (AppException e) {
				e.printStackTrace();
			}
		} else if(getKeyType()==AuthMode.keysPrivate) {
			//matching password and same token required
			if( checkPassword(cert.getPasswordHash()) && cert.getToken().equals(getToken())  ) {
				updated=true;
			} else {
				if(logger.isDebugEnabled()) logger.info("NOT updateed certificate because wrong TOKEN "+cert.getName());
			}
		}
		// The source sets the alias on the current details, before cert's details may replace
		// them.
		if(updated) {
			setSource(cert.getSource());
			// An empty or missing certificate in cert keeps the current one.
			setCertificate(cert.getCertificate()!=null&&cert.getCertificate().length>0?cert.getCertificate():getCertificate());
			setDetails((cert.getDetails()!=null?cert.getDetails():getDetails()));
			if(getDetails()!=null)getDetails().update(getCertificate());
		}
		return updated;
	}



	/**
	 * The account is active
	 */
	public void setEnabled(boolean active) {
		enabled=active;
	}

	/**
	 * New password hash
	 */
	public void setPasswordHash(byte[] passwordHash) {
		this.passwordHash=passwordHash;
	}


	/**
	 * Set the trusted flag
	 */
	public void setTrusted(boolean trusted1) {
		trusted=trusted1;
	}
	/**
	 * Set the encoded certificate.
	 */
	public void setCertificate(byte[] certificate) {
		this.certificate=certificate;
	}

	/**
	 * Set the source, also as alias of the details.
	 */
	public void setSource(String src) {
		if(details!=null)details.setAlias(src);
		this.source=src;
	}

	/**
	 * Set the allowed flag.
	 */
	public void setAllowed(boolean allowed) {
		this.allowed=allowed;
	}

	/**
	 * decode from byte array
	 */
	void decode(byte[] data) {
		// Null or empty data leaves every field as it is. Part indices must match serialize(). A
		// missing trailing part gets a default, except shared, allowed and note, which keep their
		// current values.
		if(data!=null&&data.length>0) {
			List<byte[]> parts=BinaryCodec.unpack(data);
			name=parts.size()>0?StringCodec.decode(parts.get(0)).toLowerCase():"";
			token=parts.size()>1?StringCodec.decode(parts.get(1)): "";
			// A blank key type decodes as none, while an unknown name makes valueOf throw.
			keyType=parts.size()>2&&StringCodec.decode(parts.get(2)).length()>0?AuthMode.valueOf(StringCodec.decode(parts.get(2))):AuthMode.none;
			trusted=parts.size()>3?BinaryCodec.decodeInt(parts.get(3))==1:false;
			passwordHash=parts.size()>4&&parts.get(4)!=null&&parts.get(4).length>0?parts.get(4):null;
			details=parts.size()>5&&parts.get(5)!=null?new Contact(parts.get(5)):null;
			// Part 6 is never read, so the encoded certificate is not restored.
			certificate=null;
			try {
				// A key store that fails to decode is dropped instead of failing the whole decode.
				keyStore=parts.size()>7&&parts.get(7)!=null&&parts.get(7).length>0?new Handle(parts.get(7)): null;
			} catch (AppException e) {
				keyStore=null;
			}
			timestamp=parts.size()>8?BinaryCodec.decodeLong(parts.get(8)):0;
			source=parts.size()>9?StringCodec.decode(parts.get(9)): "";
			enabled=(parts.size()>10?BinaryCodec.decodeInt(parts.get(10))==1:true);
			count=parts.size()>11?BinaryCodec.decodeInt(parts.get(11)):0;
			encryption=parts.size()>12?EncryptionMode.valueOf(StringCodec.decode(parts.get(12))):EncryptionMode.standard;
			shared=parts.size()>13?BinaryCodec.decodeInt(parts.get(13))==1:shared;
			
			allowed=parts.size()>14?BinaryCodec.decodeInt(parts.get(14))==1:allowed;
			hidden =parts.size()>15?BinaryCodec.decodeInt(parts.get(15))==1:false;
			setPinned(parts.size()>16?BinaryCodec.decodeInt(parts.get(16))==1:false);
			// Data without the level field decodes as TYPE_NONE, not the TYPE_PASSWORD a new
			// instance gets, and is marked legacy.
			level=parts.size()>17?BinaryCodec.decodeInt(parts.get(17)):Profile.TYPE_NONE;
			note=parts.size()>18? StringCodec.decode(parts.get(18)):note;
			if(parts.size()<=17) legacy=true;
		}
	}

	/**
	 * Returns a byte array representation.
	 */
	public byte[] serialize() {
		// The order of parts is the format that decode() reads, so new fields go at the end to
		// keep older data decodable. Part 6 is always null, so the encoded certificate is never
		// persisted.
		return BinaryCodec.pack(
				StringCodec.encode(name.toLowerCase()),
				StringCodec.encode(token),
				StringCodec.encode(keyType.toString()),
				BinaryCodec.encodeInt(trusted==true?1:0),
				passwordHash,//private
				details!=null?details.toBytes():null,//private
				null, //certificate
				keyStore!=null?keyStore.toBytes():null,//private
				BinaryCodec.encodeLong(timestamp, 8),
				StringCodec.encode(source),
				BinaryCodec.encodeInt(enabled?1:0),
				BinaryCodec.encodeInt(count),
				StringCodec.encode(encryption.toString()),
				BinaryCodec.encodeInt(shared?1:0),
				BinaryCodec.encodeInt(allowed?1:0),
				BinaryCodec.encodeInt(hidden?1:0),
				BinaryCodec.encodeInt(isPinned()?1:0),
				BinaryCodec.encodeInt(level),
				StringCodec.encode(note)
				);
	}

	/**
	 * Set a new password for this account. (Password bytes are interleaved
	 * with their index and hashed with SHA1)
	 */
	public void hashPassword(String password) {
		// Each password byte is followed by its index, e.g. bytes a b become a 0 b 1 before
		// hashing. Indices past 255 wrap in the byte cast. Changing this layout makes every stored
		// hash stop matching.
		try {
			final MessageDigest digest = MessageDigest.getInstance("SHA1");

			byte[] pw = StringCodec.encode(password);
			byte[] sd = new byte[pw.length * 2];
			for (int n = 0; n < pw.length; n++) {
				sd[n * 2] = pw[n];
				sd[n * 2 + 1] = (byte) n;
			}

			digest.update(sd, 0, sd.length);
			passwordHash = digest.digest();
		} catch (final NoSuchAlgorithmException e) {
			throw new AppException(ErrorCode.NoSuchAlgorithmException,
					"Can not hash password");
		}
	}

	public void setHidden(boolean hidden) {
		this.hidden=hidden;
	}

	/**
	 * verify accounts's password. Note that the account does not keep the
	 * password, only its SHA1 hash.
	 */
	public boolean checkPassword(byte[] userHash) {
		// With no stored hash, or an empty one, any input passes, null included.
		return passwordHash==null||passwordHash.length<=0||(userHash!=null&&MessageDigest.isEqual(userHash, passwordHash));
	}

	/**
	 * compare with the given object.
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality uses only the trimmed, lowercased name.
		boolean equals = false;
		if (this == obj) {
			equals = true;
		} else if (obj != null && obj instanceof Certificate) {
			final Certificate that = (Certificate) obj;
			equals = getName().equals(that.getName());
		}
		return equals;
	}

	/**
	 * Pin this peer.
	 *
	 * @param pin boolean
	 */
	public void setPinned(boolean pin) {
		pinned=pin;
	}

	/**
	 * Encrypt data with the current nonce when a key store is present.
	 */
	public byte[] encrypt(byte[] data) throws AppException {
		// wrapKey() runs first so the nonce exists and is renewed on schedule, and every call
		// counts as one use. Without a key store the data is returned unchanged.
		if (keyStore!=null && keyStore.getBytes().length>0) {
			wrapKey();
			try {
				return CryptoUtil.forMode(encryption).encrypt(data, nonce);
			}catch(Exception e){
				throw new AppException(ErrorCode.enCrypt,getName()+" enCrypt: AES: "+e.getMessage());
			}
		}
		return data;
	}

	/**
	 * Set the security level.
	 *
	 * @param security true for password level, false for none
	 */
	public void setLevel(boolean security) {
		level = security?Profile.TYPE_PASSWORD:Profile.TYPE_NONE;;
	}

	@Override
	public int hashCode() {
		int prime = 31;
		// The hash uses only the name field, matching the name-only equals().
		int result = prime + ((name == null) ? 0 : name.hashCode());
		return result;
	}
	/**
	 * Get public counter.
	 *
	 * @return counter
	 */
	public int getCount() {
		return count;
	}





	/**
	 * Get the token.
	 */
	public String getToken() {
		return token;
	}

	/**
	 * Get the source of this certificate
	 */
	public String getSource() {
		return source;
	}
	/**
	 * @return is the certificate trusted.
	 */
	public boolean isTrusted() {
		return trusted;
	}
	public String getName() {
		return name.trim().toLowerCase();
	}

	/**
	 * Get the password hash.
	 */
	public byte[] getPasswordHash() {
		return passwordHash;
	}


	/**
	 * Get acccount details.
	 */
	public Contact getDetails() {
		return details;
	}

	/**
	 * Get the encoded certificate.
	 */
	public byte[] getCertificate() {
		return certificate;
	}

	/**
	 * Get the key store.
	 */
	public Handle getKeyStore() {
		return keyStore;
	}

	/**
	 * Get the key type.
	 */
	public  AuthMode getKeyType() {
		return keyType;
	}

	/**
	 * Is shared.
	 */
	public boolean isShared() {
		return shared;
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Returns a public serialized byte array representation.
	 */
	public byte[] serializePublic() {

		// Same layout as serialize(), but details and certificate are always null. The password
		// hash is sent only for keys and pwd, and the key store only for keys. Shared, hidden and
		// pinned are sent as 0. The name is not lowercased here, but decode() lowercases it.
		return BinaryCodec.pack(
				StringCodec.encode(name),
				StringCodec.encode(token),
				StringCodec.encode(keyType.toString()),
				BinaryCodec.encodeInt(trusted==true?1:0),
				(keyType==AuthMode.keys||keyType==AuthMode.pwd)?passwordHash:null,//private
				null,//private
				null,//certificate
				(keyStore!=null&&keyType==AuthMode.keys)?keyStore.toBytes():null,//private
				BinaryCodec.encodeLong(timestamp, 8),
				StringCodec.encode(source),
				BinaryCodec.encodeInt(enabled?1:0),
				BinaryCodec.encodeInt(count),
				StringCodec.encode(encryption.toString()),
				BinaryCodec.encodeInt(0),
				BinaryCodec.encodeInt(allowed?1:0),
				BinaryCodec.encodeInt(0),
				BinaryCodec.encodeInt(0),
				BinaryCodec.encodeInt(level),
				StringCodec.encode(note)
				);

	}

	/**
	 * Get the wrapped key, renewing the nonce after maxUses uses.
	 * @return the wrapped key, or null without a key store
	 * @throws AppException if failed
	 */
	public byte[] wrapKey() throws AppException {
		// The nonce and wrapped key are renewed on the first call and whenever uses passes
		// maxUses. With maxUses 100, one nonce serves 101 calls. Without a key store this returns
		// null and counts nothing.
		if (keyStore!=null && keyStore.getBytes().length>0) {
			uses++;
			if(uses>maxUses||nonce==null) {
				uses=0;
				nonce= CryptoUtil.forMode(encryption).newNonce();
				try {
					wrappedKey=CryptoUtil.forMode(encryption).encryptKey(nonce, keyStore.getBytes());
					return wrappedKey;
				}catch(Exception e){
					throw new AppException(ErrorCode.enCrypt,getName()+" enCrypt: RSA: "+e.getMessage());
				}
			}else {
				return wrappedKey;
			}
		}
		return null;
	}

	public String getMemFileName() {
		// Falls back to the name when the token is empty, e.g. name "ab" gives "ab-mem.dat".
		return (getToken().length()==0?getName():getToken())+"-mem.dat";
	}

	public boolean isPinned() {
		return pinned;
	}


	public boolean update(Certificate cert) {
		return updateFrom(cert);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isAllowed() {
		return allowed;
	}

	public void setLoginAllowed(boolean allowed) {
		setAllowed(allowed);
	}

	public boolean isPublic() {
		return shared;
	}

	public void setPublic(boolean shared) {
		this.shared = shared;
	}

	/** The offline store peer that keeps messages for this account while it is away. */
	public String getAddress() {
		return Config.offlineName;
	}

	public String getMemberId() {
		return getName();
	}

	public void setMemberInfo(Contact details) {
		setDetails(details);
	}

	public String getSignature() {
		return getToken();
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	/** Time of the last update sent to the directory. */
	public void setLastUpdate(long time) {
		timestamp = time;
	}
}
