/*
 * Extends Profile with circle flags, optional domain Credentials and a client id and secret, and
 * wraps the parent's bytes in a tagged envelope. toBytes writes the tag "store", then the Profile
 * bytes, then the extra fields. The byte constructor reverses this, and falls back to plain
 * Profile bytes when the tag is absent. loadFrom and the copy constructor use the same envelope to
 * pull out just the Profile part. mergeWith builds a plain Profile whose group list holds public
 * copies of groups, contacts and the settings certificate.
 */
package no.pelnora.keystore;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.pelnora.stream.address.PeerIndex;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;
import no.pelnora.m2.netspace.NetspaceManager;
import no.pelnora.m2.core.NetspaceService;

public class Profile2 extends Profile{

	private boolean active=true;
	private boolean secure=false;

	/**
	 * Part 3, the settings name, is not read back: settings are rebuilt from part 4, and an empty
	 * part 4 leaves them null. Missing trailing parts keep defaults, so shorter envelopes still
	 * decode.
	 */
	public Profile2(byte[] blob) {
		if(blob!=null&&blob.length>0) {
			List<byte[]> parts=BinaryCodec.unpack(blob);
			if(parts.size()>0) {
				if(StringCodec.decode(parts.get(0)).equals("store")) {
					fromBytes(parts.get(1));
					active=parts.size()>2?BinaryCodec.decodeInt(parts.get(2))==1:active;
					byte[] settingsData=parts.size()>4?parts.get(4):null;
					settings=settingsData!=null&&settingsData.length>0?new Credentials(settingsData):null;
					archived=parts.size()>5?BinaryCodec.decodeInt(parts.get(5))==1:false;
					label2=parts.size()>6?StringCodec.decode(parts.get(6)):"";
					setSecure(parts.size()>7&&BinaryCodec.decodeInt(parts.get(7))==1);
					shared=parts.size()>8&&BinaryCodec.decodeInt(parts.get(8))==1;
					clientId=parts.size()>9?StringCodec.decode(parts.get(9)):"";
					clientSecret=parts.size()>10?StringCodec.decode(parts.get(10)):"";
				}else {
					// Without the tag, the whole blob is read as plain Profile bytes and the extra
					// fields keep their initial values.
					super.fromBytes(blob);
				}
			}
		}
	}

	public boolean isActive() {
		return active;
	}

	
	public String getSettingsName() {
		return getSettings()==null?"":getSettings().getDomain();
	}
	private boolean archived=false;

	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	
	
	//domain settings if any
	private Credentials settings=null;

	public Credentials getSettings() {
		return settings;
	}


	public boolean isSecure() {
		return secure;
	}
	public boolean checkAccess(String internal, String string) {
			// Grants access only when the alias is among the tags and the raw certificate equals
			// PeerIndex's digest of the given string.
			if(getTags().contains(internal)&&Arrays.equals(this.getCertRaw(),PeerIndex.digestOf(string))) {
				return true;
			}
			return false;
	}
	/**
	 * Returns a copy of this profile; the public certificates of groups,
	 * contacts and settings are set as the copy's group list.
	 */
	public Profile mergeWith(NetspaceManager netspaceMgr2) {
		NetspaceService current=(NetspaceService) netspaceMgr2.getNetspaces().get(this.getId());
		// The copy is built from the parent's bytes, so it carries none of the Profile2 fields.
		Profile p=new Profile(super.toBytes());
		if(getSettings()!=null) p.setOwner(getSettings().getDomain());
		// Keying by certificate name removes duplicates: a contact replaces a group of the same
		// name, and the settings certificate replaces both. serializePublic drops private data
		// such as details.
		Map<String, Certificate> n=new HashMap<String, Certificate>();
		if (this.isEnabled() && this.getMode()==Provider.manual) {
		for(Certificate c:(List<Certificate>)this.getGroups()) {
			n.put(c.getName(),new Certificate(c.serializePublic()));
		}
		for(Certificate c:(List<Certificate>)current.getContactManager().listMembers()) {
			n.put(c.getName(),new Certificate(c.serializePublic()));
		}
		}
		if(getSettings()!=null && getSettings().getDomain().length()>0)
			n.put(getSettings().getDomain(),new Certificate(getSettings().serializePublic()));
		p.setGroupList(new ArrayList<Certificate>(n.values()));
		return p;
	}
	/**
	 * Replace this profile's data with the data of the given profile (its profile part when it is a Profile2).
	 */
	public void loadFrom(Profile p) {
		// A Profile2's toBytes is the envelope, so part 1 is unpacked to get the Profile bytes.
		// Only the Profile part changes; the Profile2 fields stay as they were.
		fromBytes(p instanceof Profile2 ? BinaryCodec.unpack(p.toBytes()).get(1) : p.toBytes());
	}
	public void setSettings(Credentials s) {
		settings=s;
	}

	public Profile2() {
		super();
	}

	public Profile2(String name) {
		super(name);
	}

	public Profile2(Profile p) {
		active=true;
		secure=false;
		archived=false;
		// loadFrom copies only the Profile part, so the extra fields are copied here one by one.
		// Settings are rebuilt through serialize, so the copy gets its own Credentials object.
		if(p instanceof Profile2) {
			Profile2 q=(Profile2)p;
			loadFrom(q);
			active=q.active;
			secure=q.secure;
			archived=q.archived;
			settings=q.settings==null?null:new Credentials(q.settings.serialize());
			label2=q.label2;
			shared=q.shared;
			clientId=q.clientId;
			clientSecret=q.clientSecret;
		}else {
			super.fromBytes(p.toBytes());
		}
	}

	public void setActive(boolean b) {
		 boolean oldv=active;
		 active=b;
		 // PropertyChangeSupport fires only when the old and new values differ.
		 changes.firePropertyChange("isActive",oldv, active);
	}

	public void setSecure(boolean b) {
		secure=b;
	}

	public boolean hasAlias(String internal) {
		return getTags().contains(internal);
	}

	/**
	 * make serializable
	 */
	@Override
	public byte[] toBytes() {
		// The field order must match the byte constructor. The settings name in part 3 is written
		// but skipped on read, and an empty array stands for no settings.
		return BinaryCodec.pack(
				StringCodec.encode("store"),
				super.toBytes(),
				BinaryCodec.encodeInt(active?1:0),
				StringCodec.encode(getSettingsName()),
				settings==null?new byte[]{}:settings.serialize(),
				BinaryCodec.encodeInt(archived?1:0),
				StringCodec.encode(label2),
				BinaryCodec.encodeInt(isSecure()?1:0),
				BinaryCodec.encodeInt(shared?1:0),
				StringCodec.encode(clientId),
				StringCodec.encode(clientSecret)
				);
	}

	private String label2="";
	private boolean shared=false;
	private String clientId="";
	private String clientSecret="";
	/**
	 * online and initialized are not written by toBytes, so every decoded or copied profile starts
	 * with both false.
	 */
	private boolean online=false;
	private boolean initialized=false;

	public Credentials getCredentials() {
		return settings;
	}

	/** Settings a directory verified for this circle's user: none are kept apart from the credentials. */
	public Credentials getDirectorySettings() {
		return null;
	}

	public Credentials getLocalUser() {
		return settings;
	}

	public void updateCredentials(Credentials s) {
		setSettings(s);
	}

	/** The peer id of this circle's user. */
	public String getPeerId() {
		// Empty when no settings are set.
		return settings==null?"":settings.getName();
	}

	public String getUserId() {
		return getPeerId();
	}

	public void copyFrom(Profile2 p) {
		loadFrom(p);
	}

	/** Logged in: the user keeps this circle active. */
	public boolean isLoggedIn() {
		return active;
	}

	public boolean isReady() {
		// Ready needs both an active circle and credentials.
		return isLoggedIn() && settings!=null;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public boolean isAutoAcceptCertificate() {
		// Auto-accept reads the persisted archived flag.
		return archived;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public boolean isAllowShareProfile() {
		return shared;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getAppId() {
		return clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getAppSecret() {
		return clientSecret;
	}
}
