/*
 * Holds a circle's settings and converts them to and from a positional byte list of forty-two
 * parts, with the key and group certificate lists each nested as a single part. toBytes writes the
 * parts in a fixed order and returns an empty array while the uuid is empty. fromBytes reads them
 * back by the same indexes and leaves the object untouched for records of ten parts or fewer. Many
 * accessors are second names for the same fields: getOwners reads tags, getPasswordHash reads
 * certRaw and isPublic reads visible, so a change through one name shows through all of them.
 */
package no.pelnora.keystore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import no.pelnora.m2.config.Config;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

public class Profile implements Serializable  {

	/**
	 * Values for kind, which starts at TYPE_PASSWORD; these are plain static ints, not final.
	 */
	public static int TYPE_NONE = 0;
	public static int TYPE_PASSWORD = 1;
	public static int TYPE_KEYS = 2;
	
	private String name="";
	private String uuid="";
	private String tags="";
	private String description="";
	private boolean pinned = false;
	private boolean hidden;
	private Provider mode = Provider.manual;
	private boolean autoAccept = true;
	private boolean enabled = true;
	private boolean visible = true;
	private boolean listed = true;
	private byte[] pubKey;
	private boolean locked = false;
	/**
	 * fromBytes sets this to null; getOfflineServer builds it on demand, and toBytes writes its
	 * public form at index 11 only while it exists.
	 */
	private Certificate certificate;
	// name of folder
	private String folder="";
	private byte[] keyRaw = new byte[0];
	private byte[] certRaw =  new byte[0];
	private byte[] extra = new byte[0];
	private String host="";
	private String server="";

	private String resource = "";

	private int kind=TYPE_PASSWORD;
	private String label="";
	
	/**
	 * Returns the keyListText string, not the keyList certificates; toBytes stores it at index 32.
	 */
	public String getKeyList() {
		return keyListText;
	}

	/**
	 * Returns the privKeyId string, not the groupList certificates; toBytes stores it at index 33.
	 */
	public String getGroupList() {
		return privKeyId;
	}

	public boolean isDebugged() {
		// True by default, since kind starts at TYPE_PASSWORD, which is 1.
		return Config.ignoreErrors || kind>0;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Both hold Certificate objects: toBytes casts each element, and fromBytes adds new
	 * Certificate instances.
	 */
	private List keyList = new ArrayList();
	private List groupList = new ArrayList();
	private String memberIds="";
	
	private String ownerId="";
	
	private String groupName="";
	private String nick = "";
	private String note = "";
	private boolean trusted=false;
	private boolean notify=true;
	private boolean sync=false;
	private boolean auto = true;
	private String tagIds="";
	private String alias2="";
	
	private String contactTag="";
	private String roleName="";
	private String roleId="";
	private String roleNote="";
	
	private String keyListText="";
	private String privKeyId="";


	public Profile() {
		super();
	}

	public Profile(String name) {
		super();
		this.name = name;
		this.uuid = UUID.randomUUID().toString();
	}

	public Profile(byte[] buf) {
		fromBytes(buf);
	}

	public void setGroupList(List groupList) {
		this.groupList = groupList;
	}

	public void setMode(Provider mode) {
		this.mode = mode;
	}

	public void setAutoAccept(boolean autoAccept) {
		this.autoAccept = autoAccept;
	}

	public void fromBytes(byte[] raw) {
		List list = BinaryCodec.split(raw);
		// A record of ten parts or fewer changes nothing, leaving every field as it was.
		if(list.size()>10){
			name = StringCodec.decode((byte[])list.get(0));
			uuid = StringCodec.decode((byte[])list.get(1));
			tags = StringCodec.decode((byte[])list.get(2));
			description = StringCodec.decode((byte[])list.get(3));
			// valueOf throws IllegalArgumentException when the stored name is not a Provider
			// constant.
			mode = list.size()>4? Provider.valueOf(StringCodec.decode((byte[])list.get(4))):Provider.manual;
			autoAccept = list.size()>5?( BinaryCodec.toInt((byte[])list.get(5)) == 1?true:false):true;
			enabled = list.size()>6?( BinaryCodec.toInt((byte[])list.get(6)) == 1?true:false):true;
			hidden = list.size()>7?( BinaryCodec.toInt((byte[])list.get(7)) == 1?true:false):false;
			locked = list.size()>8?( BinaryCodec.toInt((byte[])list.get(8)) == 1?true:false):false;
			// A missing, null or empty part leaves pubKey null rather than an empty array.
			pubKey = list.size()>9 && list.get(9) != null && ((byte[])list.get(9)).length>0?(byte[])list.get(9):null;
			folder = list.size()>10?StringCodec.decode((byte[])list.get(10)):"";
			// the certificate is not restored
			certificate = null;
			// Index 11 is skipped, so reading resumes at 12.
			keyRaw = list.size()>12?(byte[])list.get(12):new byte[0];
			certRaw = list.size()>13?(byte[])list.get(13):new byte[0];
			extra = list.size()>14?(byte[])list.get(14):new byte[0];
			host = list.size()>15?StringCodec.decode((byte[])list.get(15)):"";
			server = list.size()>16?StringCodec.decode((byte[])list.get(16)):"";
			// When absent, visible and listed become false, unlike their field defaults of true.
			visible = list.size()>17?( BinaryCodec.toInt((byte[])list.get(17)) == 1?true:false):false;
			listed = list.size()>18?( BinaryCodec.toInt((byte[])list.get(18)) == 1?true:false):false;
			// restore list of keys
			if(list.size()>19 && list.get(19) != null && ((byte[])list.get(19)).length>0){
				// Entries are appended to the existing list, so calling fromBytes twice on one
				// object duplicates the certificates; each nested part is one Certificate's
				// serialize output.
				List l = BinaryCodec.split((byte[])list.get(19));
				for(int i=0;i<l.size();i++){
					keyList.add(new Certificate((byte[])l.get(i)));
				}
			}
			// restore list of group keys
			if(list.size()>20 && list.get(20) != null && ((byte[])list.get(20)).length>0){
				List l = BinaryCodec.split((byte[])list.get(20));
				for(int i=0;i<l.size();i++){
					groupList.add(new Certificate((byte[])l.get(i)));
				}
			}
			resource = list.size()>21?StringCodec.decode((byte[])list.get(21)):"";
			pinned = list.size()>22?( BinaryCodec.toInt((byte[])list.get(22)) == 1?true:false):false;
			memberIds = list.size()>23?StringCodec.decode((byte[])list.get(23)):"";
			ownerId = list.size()>24?StringCodec.decode((byte[])list.get(24)):"";
			groupName = list.size()>25?StringCodec.decode((byte[])list.get(25)):"";
			nick = list.size()>26?StringCodec.decode((byte[])list.get(26)):"";
			note = list.size()>27?StringCodec.decode((byte[])list.get(27)):"";
			// trusted, notify, sync and auto keep their current values when the record is too
			// short.
			trusted = list.size()>28?( BinaryCodec.toInt((byte[])list.get(28)) == 1?true:false):trusted;
			notify = list.size()>29?( BinaryCodec.toInt((byte[])list.get(29)) == 1?true:false):notify;
			sync = list.size()>30?( BinaryCodec.toInt((byte[])list.get(30)) == 1?true:false):sync;
			auto = list.size()>31?( BinaryCodec.toInt((byte[])list.get(31)) == 1?true:false):auto;
			setKeyListText(list.size()>32? StringCodec.decode((byte[]) list.get(32)):"");
			setPrivKeyId(list.size()>33?StringCodec.decode((byte[])list.get(33)):"");
			alias2 = list.size()>34?StringCodec.decode((byte[])list.get(34)):"";
			
			contactTag = list.size()>35? StringCodec.decode((byte[]) list.get(35)):"";
			roleName = list.size()>36?StringCodec.decode((byte[])list.get(36)):"";
			roleId = list.size()>37?StringCodec.decode((byte[])list.get(37)):"";
			roleNote = list.size()>38?StringCodec.decode((byte[])list.get(38)):"";
			tagIds = list.size()>39?StringCodec.decode((byte[])list.get(39)):"";
			// Falls back to TYPE_PASSWORD; label below keeps its current value.
			kind= list.size()>40? BinaryCodec.toInt((byte[])list.get(40)):TYPE_PASSWORD;
			label = list.size()>41? StringCodec.decode((byte[])list.get(41)):label;
		}
	}

	public byte[] toBytes() {
		
		// A profile made with Profile() has an empty uuid and writes nothing until setId gives it
		// one.
		if(uuid.length()>0){
			// convert list to byte array
			
			byte[] keyBytes = null;
			// An empty list leaves keyBytes null, and fromBytes reads a null or empty part as no
			// entries.
			if(keyList.size()>0){
				List list = new ArrayList();
				for(Iterator iterator = keyList.iterator(); iterator.hasNext();) {
					Certificate e = (Certificate)iterator.next();
					list.add(e.serialize());
				}
				keyBytes = BinaryCodec.joinList(list);
				
			}
			byte[] grpBytes = null;
			if(groupList.size()>0){
				List list = new ArrayList();
				for(Iterator iterator = groupList.iterator(); iterator.hasNext();) {
					Certificate e = (Certificate)iterator.next();
					list.add(e.serialize());
				}
				grpBytes = BinaryCodec.joinList(list);				
			}
			
			 // Part order must match the indexes fromBytes reads; inserting a part anywhere but
			 // the end would shift every later index and break existing records.
			 return BinaryCodec.join( StringCodec.encode(name),
					StringCodec.encode(uuid), 
					StringCodec.encode(tags),
					StringCodec.encode(description),
					StringCodec.encode(mode.toString()),
					BinaryCodec.fromInt(autoAccept?1:0),
					BinaryCodec.fromInt(enabled?1:0),
					BinaryCodec.fromInt(hidden?1:0),
					BinaryCodec.fromInt(locked?1:0),
					pubKey,
					StringCodec.encode(folder),
					certificate!=null?certificate.serializePublic():null,
					keyRaw,
					certRaw,
					extra,
					StringCodec.encode(host),
					StringCodec.encode(server),
					BinaryCodec.fromInt(visible?1:0),
					BinaryCodec.fromInt(listed?1:0),
					keyBytes,
					grpBytes,
					StringCodec.encode(resource),
					BinaryCodec.fromInt(pinned?1:0),
					StringCodec.encode(memberIds),
					StringCodec.encode(ownerId),
					StringCodec.encode(groupName),
					StringCodec.encode(nick),
					StringCodec.encode(note),
					BinaryCodec.fromInt(trusted?1:0),
					BinaryCodec.fromInt(notify?1:0),
					BinaryCodec.fromInt(sync?1:0),
					BinaryCodec.fromInt(auto?1:0),
					StringCodec.encode(getKeyList()),
					StringCodec.encode(getGroupList()),
					StringCodec.encode(alias2),
					StringCodec.encode(contactTag),
					StringCodec.encode(roleName),
					StringCodec.encode(roleId),
					StringCodec.encode(roleNote),
					StringCodec.encode(tagIds),		
					BinaryCodec.fromInt(kind),
					StringCodec.encode(label)
					);
		}
		return new byte[0];
	}

	public String getName(){
		return name;

	}


	public void setTags(String tags) {
		this.tags = tags;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setKeyRaw(byte[] keyRaw) {
		this.keyRaw = keyRaw;
	}

	public String getTagString() {
		return tags;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public void setLocked(boolean locked){
		this.locked  = locked;
	}

	public void setCertRaw(byte[] certRaw) {
		this.certRaw  = certRaw;
	}

	/**
	 * Splits on whitespace, then on commas or semicolons with optional spaces around them, and
	 * drops empty pieces. For example, "a, b;c d" splits into "a,", "b;c" and "d", giving the set
	 * {a, b, c, d}. HashSet order is undefined; on an exception the trace is printed and the set
	 * built so far is returned.
	 */
	public Set getTags(){
		Set list = new HashSet();
		int tagLen = tags.length();
		try{
		if(tagLen>0){
			String[] temp = tags.split("\\s+");
			
			for(int n=0,in=temp.length;n<in;n++){
				String[] temp2 = temp[n].split("\\s*[;,]\\s*");
				for(int n2=0,in2=temp2.length;n2<in2;n2++){
					if(temp2[n2].length()>0)list.add(temp2[n2]);
				}
			}
		}
		} catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}

	public void setHost(String host) {
		this.host = host;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Parses memberIds the same way getTags parses tags; isMember, getUserIds and getContactIds
	 * call this, so each call parses the string again.
	 */
	public Set getMemberIds(){
		Set list = new HashSet();
		int len = memberIds.length();
		try{
		if(len>0){
			String[] temp = memberIds.split("\\s+");
			for(int n=0,in=temp.length;n<in;n++){
				String[] temp2 = temp[n].split("\\s*[;,]\\s*");
				for(int n2=0,in2=temp2.length;n2<in2;n2++){
					if(temp2[n2].length()>0)list.add(temp2[n2]);
				}
			}
		}
		} catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	
	public void setFolder(String folder) {
		this.folder = folder;
	}
	
	public void setListed(boolean listed) {
		this.listed = listed;
	}

	public String getUuid() {
		return uuid;
	}

	
	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean matchesTag(String fTag) {
		// A pinned profile matches any tag. Otherwise the tag matches by trimmed equality or as a
		// plain substring of the raw tags, so "ork" matches tags "work, home". A null fTag throws
		// NullPointerException.
		return pinned ||(tags.trim().equals(fTag.trim()) || tags.indexOf(fTag)>-1);
	}

	public Provider getMode() {
		return mode;
	}

	public void setMemberIds(String membersIds) {
		this.memberIds = membersIds;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public boolean isAutoAccept() {
		return autoAccept;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setKeyListText(String keyList) {
		this.keyListText = keyList;
	}

	public boolean isLocked() {
		return locked;
	}

	public String getFolder(){
		// An empty folder reads as m2directory, while the field, as toBytes writes it, stays
		// empty.
		return folder.length()==0?"m2directory":folder;
	}

	public void setPrivKeyId(String groupList) {
		this.privKeyId = groupList;
	}

	public String getDescription() {
		return description;
	}

	public byte[] getKeyRaw() {
		return keyRaw;
	}

	public byte[] getCertRaw() {
		return certRaw;
	}

	public String getHost() {
		return host;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isListed() {
		return listed;
	}

	public List getKeys() {
		// Returns the list itself, so changes made by the caller appear in the next toBytes;
		// getGroups, getCertificates and getCircleCertificates do the same.
		return keyList;
	}

	public List getGroups() {
		return groupList;
	}

	public String getResource() {
		return resource;
	}

	public boolean isPinned() {
		return pinned;
	}

	public String getMemberIdsText() {
		return memberIds;
	}

	public String getNick() {
		return nick;
	}

	public String getNote() {
		return note;
	}

	public boolean isSync() {
		return sync;
	}

	public boolean isAuto() {
		return auto;
	}

	public String getId() {
		return uuid;
	}

	public String getCircleId() {
		return uuid;
	}

	public void setId(String id) {
		this.uuid = id;
	}

	/** The code of the install link: the circle id. */
	public String getCode() {
		return uuid;
	}

	public String getCircleName() {
		return name;
	}

	public Provider getProvider() {
		return mode;
	}

	public Provider getType() {
		return mode;
	}

	public void setProvider(Provider mode) {
		this.mode = mode;
	}

	public Set getUserIds() {
		return getMemberIds();
	}

	public Set getContactIds() {
		return getMemberIds();
	}

	public boolean isMember(String id) {
		return getMemberIds().contains(id);
	}

	public String getStorageName() {
		return getFolder();
	}

	/** The owner ids, as checkAccess and hasAlias read them. */
	public String getOwners() {
		// Reads tags, so setTags also changes the owners and matchesTag searches the same text.
		return tags;
	}

	public void setOwner(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getAccessKey() {
		return getKeyList();
	}

	public List getCertificates() {
		return keyList;
	}

	public List getCircleCertificates() {
		return groupList;
	}

	/** The owner password hash, compared by Profile2.checkAccess. */
	public void setCertificate(byte[] certRaw) {
		// Writes the same field as setCertRaw, stored at index 13.
		this.certRaw = certRaw;
	}

	public byte[] getPasswordHash() {
		return certRaw;
	}

	/** The circle picture. */
	public void setPublicKey(byte[] pubKey) {
		this.pubKey = pubKey;
	}

	public byte[] getPhoto() {
		// Reads pubKey, which fromBytes sets to null for an empty part.
		return pubKey;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getStarterIdentities() {
		return label;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isAutoShareMembersWhenInvite() {
		// Reads hidden, the field setHidden writes and toBytes stores at index 7.
		return hidden;
	}

	public boolean isPublic() {
		// Reads visible, as isVisible and isAllowInvite do; setVisible and setPublic both write
		// it.
		return visible;
	}

	public void setPublic(boolean visible) {
		this.visible = visible;
	}

	public boolean isAllowInvite() {
		return visible;
	}

	public boolean isAutoShareCertificate() {
		// Reads enabled, shared with isEnabled and isCertificateEnabled.
		return enabled;
	}

	public boolean isCertificateEnabled() {
		return enabled;
	}

	public boolean isProxyEnabled() {
		// Reads locked, shared with isLocked.
		return locked;
	}

	public boolean trustCertificates() {
		return trusted;
	}

	public void setServerUrl(String server) {
		this.server = server;
	}

	public String getServerAddress() {
		return server;
	}

	public String getAppUrl() {
		return server;
	}

	public boolean isOfflineEnabled() {
		// Reads notify, which fromBytes keeps unchanged for short records.
		return notify;
	}

	/** The offline store peer, named by Config.offlineName. */
	public Certificate getOfflineServer() {
		// Built once and reused until fromBytes clears it; a deserialized profile builds a fresh
		// one here, and from then on toBytes writes it.
		if(certificate==null) certificate = new Certificate(Config.offlineName);
		return certificate;
	}
}
