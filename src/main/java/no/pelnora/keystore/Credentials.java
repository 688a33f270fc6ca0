package no.pelnora.keystore;

import java.util.List;
import java.util.UUID;

import no.pelnora.crypto.AppException;
import no.pelnora.crypto.CryptoUtil;
import no.pelnora.crypto.ErrorCode;
import no.pelnora.crypto.HandlePair;
import no.pelnora.crypto.KeyPairBuilder;
import no.pelnora.crypto.NamedHandle;
import no.pelnora.m2.config.Config;
import no.pelnora.m2.core.message.MessageCache;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.FileUtil;
import no.pelnora.util.StringCodec;

/**
 * Certificate that also holds a private RSA key and user credentials.
 */
public class Credentials extends Certificate {

	
	/**
	 * Private RSA key
	 */
	private NamedHandle rsaKey = null;
	private String token2="";
	private byte[] password= new byte[0];
	private String userName="";
	private String domain="";
	private String tenant="";
	private boolean useCert=false;
	private boolean remember=false;
	

	public Credentials() {
		super();
		token = UUID.randomUUID().toString();
	}
	/**
	 * Creates credentials with a generated 2048 bit key pair.
	 * @param name
	 * @throws AppException
	 */
	public Credentials(String name) throws AppException {
		this(name,"",2048);
	}

	/**
	 * Creates credentials and generates a key pair of the given size.
	 *
	 * @param name
	 * @param storeType
	 * @param size size of keys
	 */
	public Credentials(String name,String storeType, int size) throws AppException {
		super(name);
		
		// The token is set first so that the password hash is derived before the keys are created;
		// the token field is then replaced with a fresh random uuid.
		setToken("default token-"+name+"-"+UUID.randomUUID().toString().substring(0,5));
		loadKeys(storeType, size);
		token = UUID.randomUUID().toString();

	}



	public Credentials(byte[] raw) {
		List list;
		if(raw == null || raw.length==0)return;
		list = BinaryCodec.split(raw);
		// decode certificate
		decode((byte[])list.get(0));
		// A missing key slot gives an empty handle, not null, so decryptMessage does not raise
		// wrongKey for it.
		rsaKey = list.size()>1?new NamedHandle((byte[])list.get(1)):new NamedHandle();
		token2= list.size()>2?StringCodec.decode((byte[])list.get(2)):"";
		password= list.size()>3?(byte[])list.get(3):new byte[0];
		setUserName( list.size()>4?StringCodec.decode((byte[])list.get(4)):"" );
		setDomain( list.size()>5?StringCodec.decode((byte[])list.get(5)):"" );
		setUseCert( list.size()>6?( ( BinaryCodec.toInt((byte[])list.get(6)) == 1?true:false ) ):false);
		remember = list.size()>7 && BinaryCodec.toInt((byte[])list.get(7)) == 1;
		// Legacy records are forced to the password level whatever the decoded certificate said.
		if(legacy){
			level = Profile.TYPE_PASSWORD;
		}
	}

	/**
	 * Sets the token and hashes it; an empty token is ignored.
	 *
	 * @param token
	 */
	public void setToken(String token) {
		// An empty token leaves both the token and its hash unchanged.
		if(token.length()>0){
			this.token2 = token;
			hashPassword(token2);
		}
	}

	/**
	 * Generate a new key pair
	 * @param storestr
	 * @param size key size
	 * @throws AppException
	 */
	public void loadKeys(String storestr, int size) throws AppException {
		HandlePair kh = KeyPairBuilder.create(size,"",storestr);
		this.rsaKey = kh.namedHandle;
		this.keyStore = kh.handle;
		keyType = AuthMode.keys;
	
	}

	public void setUseCert(boolean useCert) {
		this.useCert = useCert;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}
	public boolean isUseCert() {
		return useCert;
	}
	/**
	 * Decrypts the AES key from the key seal with the private RSA key
	 * (cached per seal), then decrypts the message with it.
	 *
	 * @param message message to decrypt
	 * @param keySeal encrypted random key, seal
	 * @return decrypted message, or the message as given when there is no seal
	 * @throws AppException with kind wrongKey or deCrypt
	 */
	public byte[] decryptMessage(byte[] message, byte[] keySeal, MessageCache cache) throws AppException{

		// With no seal the message is returned unchanged, without decrypting.
		if(keySeal!=null && keySeal.length>0){
			if(rsaKey==null){
				throw new AppException(ErrorCode.wrongKey,"Private RSA key (certificate) do not exists");
			} else {
				try {
					// The cache is keyed by the seal array itself, so hits depend on how the cache
					// compares byte arrays.
					byte[] aesKey = (byte[])cache.getCache().get(keySeal);
					if(aesKey == null) {
						aesKey =  CryptoUtil.forMode(encryption).decryptKey(keySeal, rsaKey.getPrivateKey());
						cache.getCache().put(keySeal,aesKey);
					}
					try {
						message = CryptoUtil.forMode(encryption).decrypt(message,aesKey);
					}
					catch(Exception e){
						// A failed AES step drops the cached key, so a bad entry is not reused;
						// the outer catch then rewraps this exception as an RSA failure message.
						cache.getCache().remove(keySeal);
						throw new AppException(ErrorCode.deCrypt,"deCrypt message with AES: "+e.getMessage());
					}
				} catch (Exception e) {
					cache.getCache().remove(keySeal);
					throw new AppException(ErrorCode.deCrypt,"deCrypt AES key with RSA private: "+e.getMessage());
				}
			}
		}
		return message;
	}



	/**
	 * Credentials as XML.
	 * @return
	 */
	public String toXml() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?> \n" +
		" <usercredential>\n" +
		"    <params>\n" +
		"        <username>"+escapeXml(name)+"</username>\n" +
		"        <password>"+ escapeXml(StringCodec.decode( getPassword() ))+"</password>\n" +
		"    </params> \n" +
		"</usercredential>\n";
	}

	private static String escapeXml(String text) {
		if(text == null) return null;
		return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&apos;");
	}

	public void setUserName(String cred) {
		this.userName = cred;
	}

	/**
	 * Certificate built from the base data only, without the private RSA key.
	 * @return entry without keys
	 */

	public Certificate toEntry() {
		// Only the base certificate bytes are copied, so the returned entry carries no private
		// key, token or password.
		return new Certificate(super.serialize());
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	@Override
	public byte[] serialize() { 
		// The base certificate must stay first, because the byte constructor decodes index 0 as
		// the certificate.
		return BinaryCodec.join(super.serialize(), 
				rsaKey!=null?rsaKey.toBytes():null ,
				StringCodec.encode(token2),
				password,
				StringCodec.encode(getUserName()),
				StringCodec.encode(getDomain()), 
				BinaryCodec.fromInt(useCert==false?0:1),
				BinaryCodec.fromInt(remember?1:0) );
	}

	public void saveToFile() {
		if(Config.dataDir.length()>0){
			// Writing is skipped when no data directory is configured; the file name comes from
			// the credential name.
			FileUtil.write(Config.dataDir+"/"+getName()+".usr", serialize(), false);
		}
	}
	
	public void deleteFile(){
		if(Config.dataDir.length()>0){
			FileUtil.delete(Config.dataDir+"/"+getName()+".usr");
		}		
	}

	public byte[] getPassword() {
		return password;
	}

	public String getUserName() {
		return userName;
	}
	public String getDomain() {
		return domain;
	}
	public String getTenant() {
		return tenant;
	}

	public void setTenant(String tenant) {
		this.tenant = tenant;
	}

	public void setRemember(boolean remember) {
		this.remember = remember;
	}

	/** The key bytes the directory keeps for this user. */
	public void setKeyData(byte[] key) {
		setPassword(key);
	}

	public void clear() {
		password = new byte[0];
	}

	public String getJid() {
		return getName();
	}

	public String getUserId() {
		return getName();
	}

	public String getPrincipal() {
		return getUserName();
	}

	public String getDisplayName() {
		return getSource();
	}

	public void setDisplayName(String name) {
		setSource(name);
	}

	public Contact getContact() {
		return getDetails();
	}

	public byte[] toBytes() {
		return serialize();
	}

	public byte[] getIdentifier() {
		return serialize();
	}

	public void save() {
		saveToFile();
	}

	public void delete() {
		deleteFile();
	}

	public boolean isRegistered() {
		return isEnabled();
	}

	public byte[] decrypt(byte[] message, byte[] keySeal, MessageCache cache) throws AppException {
		return decryptMessage(message, keySeal, cache);
	}

	/** Proof of identity sent in message headers; the receiver checks it with checkPassword. */
	public byte[] getOwnKey() {
		return getPasswordHash();
	}

	public String getId() {
		return getName();
	}

	public Contact getInfo() {
		return getDetails();
	}

	public void setInfo(Contact info) {
		setDetails(info);
	}

	public boolean hasCertificate() {
		return getKeyStore()!=null;
	}

	public byte[] getCertificateData() {
		return serializePublic();
	}
}
