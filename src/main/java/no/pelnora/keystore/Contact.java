/*
 * Holds a contact's details and presence and converts them to and from a positional byte list.
 * toBytes joins sixteen parts in a fixed order. update(byte[]) reads them back by the same indexes
 * and reports a change by comparing the serialized form before and after. Status, enabled and
 * privateInfo are not part of that form.
 */
package no.pelnora.keystore;

import java.util.Arrays;
import java.util.List;

import no.pelnora.m2.core.call.Member;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

public class Contact{

	/**
	 * Each tracking setter assigns whether its own call changed the field, so the flag reflects
	 * only the latest such call, not an accumulation.
	 */
	private boolean dirty=false;
	private byte[] picture=null;
	private boolean enabled=false;
	private String alias="";
	private String group="";
	private String firstName="";
	private String lastName="";
	private String email="";
	private String phone="";
	private String address="";
	private String city="";
	private String country="";
	private String notes="";
	private String jid="";
	private long lastSeen=0;
	private boolean subscribed=false;
	private long version=0;
	/**
	 * Presence bits: 2 online, 4 away, 8 offline, 16 busy.
	 */
	int status=0;
	private String statusMessage = "Not confirmed";
	/** the details are shown only to the user's own circle members */
	private boolean privateInfo=false;

	public Contact() {
		dirty = false;
	}

	public Contact(String jid) {
		setJid(jid);
		// alias is still empty here, so it becomes the jid as given: Contact("Bob@Host") gets jid
		// "bob@host" and alias "Bob@Host".
		if(alias.equals("")) setAlias(jid);
		dirty = false;
	}

	public Contact(String jid, String group, String firstName, String lastName, String email, String phone, String address,
			String city, String country, String notes, long lastSeen, String alias) {
		setGroup(group);
		setFirstName(firstName);
		setLastName(lastName);
		setEmail(email);
		setPhone(phone);
		setAddress(address);
		setCity(city);
		setCountry(country);
		setNotes(notes);
		setJid(jid);
		setLastSeen(lastSeen);
		setAlias(alias);
		dirty = false;
		
	}
	public Contact(byte[] raw) {
		update(raw);
	}

	/**
	 * Reads the fields from the form toBytes writes; true when a field changed.
	 */
	public boolean update(byte[] raw) {
		// Snapshot for the return value: any difference in the sixteen serialized parts counts as
		// a change.
		byte[] old = toBytes();
		if(raw != null && raw.length>0 ){
			List list = BinaryCodec.split(raw);
			// Parts 0 to 8 are read without a size check, so a non-empty list needs at least nine
			// parts; later parts fall back to defaults when absent.
			if(list.size()>0){
				setGroup(StringCodec.decode((byte[])list.get(0)));
				setFirstName(StringCodec.decode((byte[])list.get(1)));
				setLastName(StringCodec.decode((byte[])list.get(2)));
				setEmail(StringCodec.decode((byte[])list.get(3)));
				setPhone(StringCodec.decode((byte[])list.get(4)));
				setAddress(StringCodec.decode((byte[])list.get(5)));
				setCity(StringCodec.decode((byte[])list.get(6)));
				setCountry(StringCodec.decode((byte[])list.get(7)));
				setNotes(StringCodec.decode((byte[])list.get(8)));
				setJid(list.size()>9?StringCodec.decode((byte[])list.get(9)):"");
				setSubscribed(list.size()>10?( BinaryCodec.toInt((byte[])list.get(10)) == 1?true:false):false);
				// A missing picture passes null, which setPicture ignores, so the old picture
				// stays.
				setPicture(list.size()>11?(byte[])list.get(11):null);
				setLastSeen(list.size()>12?BinaryCodec.toLong((byte[])list.get(12)):0);
				setAlias(list.size()>13?StringCodec.decode((byte[])list.get(13)):"");
				setStatusMessage(list.size()>14?StringCodec.decode((byte[])list.get(14)):"");
				setVersion(list.size()>15?BinaryCodec.toLong((byte[])list.get(15)):0);
			}
			dirty = false;
		}	
		return !Arrays.equals(old, toBytes());
	}
	
	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		// Stored lowercased; a null argument throws NullPointerException.
		this.jid = jid.toLowerCase();
	}

	public void setLastSeen(long lastSeen) {
		dirty = (this.lastSeen!=lastSeen);
		this.lastSeen = lastSeen;
	}

	public void setSubscribed(boolean subscribed) {
		dirty = (this.subscribed ^ subscribed);
		this.subscribed = subscribed;
	}

	public void setPicture(byte[] picture) {
		// dirty is computed before the null or empty check, so an ignored argument can still set
		// it while the stored picture stays.
		dirty = !Arrays.equals(this.picture, picture);
		if(picture != null && picture.length>0)this.picture = picture;
	}

	
	public synchronized boolean update(Member conn){
		boolean changed = conn.setAddress(this);
		// Only the online bit comes from conn; away, offline and busy are passed back from the
		// current mask, so they never change here. The |= still evaluates the status update when
		// setAddress already reported a change.
		return changed |= setStatusFlags(conn.isReady(), isAway(), isOffline() , isBusy());
	}

	/**
	 * Sets or clears each of the four bits, leaving other bits alone, and returns whether the mask
	 * changed: from 0 with only online true it becomes 2 and returns true, and a repeat call
	 * returns false.
	 */
	public synchronized boolean setStatusFlags(boolean online,boolean away, boolean offline, boolean busy) {
		int stat  = status;
		if(online) status |= 2; else status &= ~2; 
		if(away) status |= 4; else status &= ~4; 
		if(offline) status |= 8; else status &= ~8; 
		if(busy) status |= 16; else status &= ~16;
		return stat != status;
	}

	public void setVersion(long version) {
		this.version = version;
	}
	
	public void setGroup(String group) {
		// A null argument compares unequal and is stored, so the next call throws
		// NullPointerException on this.group.equals; the other string setters share this pattern.
		dirty = this.group.equals(group)?false:true;
		this.group = group;
	}

	public String getGroup() {
		return group;
	}

	public void setFirstName(String firstName) {
		dirty = this.firstName.equals(firstName)?false:true;
		this.firstName = firstName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setLastName(String lastName) {
		dirty = this.lastName.equals(lastName)?false:true;
		this.lastName = lastName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setEmail(String email) {
		dirty = this.email.equals(email)?false:true;
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setPhone(String phone) {
		dirty = this.phone.equals(phone)?false:true;
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setAddress(String address) {
		dirty = this.address.equals(address)?false:true;
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setCity(String city) {
		dirty = this.city.equals(city)?false:true;
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setCountry(String country) {
		dirty = this.country.equals(country)?false:true;
		this.country = country;
	}

	public String getCountry() {
		return country;
	}

	public void setNotes(String notes) {
		dirty = this.notes.equals(notes)?false:true;
		this.notes = notes;
	}

	public String getNotes() {
		return notes;
	}

	public void setAlias(String alias) {
		dirty = this.alias.equals(alias)?false:true;
		this.alias = alias;
	}

	public void setStatusMessage(String status) {
		// Unlike the detail setters, this and setVersion leave dirty alone, though both values are
		// serialized.
		this.statusMessage  = status;
	}
	

	public byte[] getPicture() {
		return picture;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public long getLastSeen() {
		return lastSeen;
	}

	public String getDisplayName(){
		return (alias==null||alias.equals(""))?jid:alias;
	}

	public boolean isOnline() {
		return (status & 2) == 2;
	}
	
	public boolean isAway() {
		return (status & 4) == 4;
	}

	public boolean isOffline() {
		return (status & 8) ==8;
	}
	public boolean isBusy() {
		return (status & 16) == 16  ;
	}


	public String getPresence() {
		
		// A set offline bit, or a missing online bit, gives Offline; among online contacts busy
		// beats away, so status 22 (bits 2, 4, 16) gives Busy and status 6 gives Away.
		return isOffline()?"Offline":(isOnline()?(isBusy()?"Busy":(isAway()?"Away":"Online")):"Offline");
	}

	
	public long getVersion() {
		return version;
	}
	
	public byte[] toBytes(){
		
		// Order must match the indexes update reads: strings at 0 to 9, 13 and 14, subscribed as 1
		// or 0 at 10, picture at 11, lastSeen at 12, version at 15.
		return BinaryCodec.join(  
				StringCodec.encode(getGroup()),
				StringCodec.encode(getFirstName()),
				StringCodec.encode(getLastName()),
				StringCodec.encode(getEmail()),
				StringCodec.encode(getPhone()),
				StringCodec.encode(getAddress()),
				StringCodec.encode(getCity()),
				StringCodec.encode(getCountry()),
				StringCodec.encode(getNotes()),
				StringCodec.encode(getJid()),
				BinaryCodec.fromInt( (subscribed==false?0:1) ),
				getPicture(),
				BinaryCodec.fromLong(getLastSeen()),
				StringCodec.encode(alias),
				StringCodec.encode(statusMessage),
				BinaryCodec.fromLong(version));
		
	}
	

	public String getId() {
		return jid;
	}

	public void setName(String name) {
		setAlias(name);
	}

	public boolean isPrivate() {
		return privateInfo;
	}

	public void setPrivate(boolean privateInfo) {
		this.privateInfo = privateInfo;
	}

	public boolean setMember(Member conn) {
		return update(conn);
	}
}
