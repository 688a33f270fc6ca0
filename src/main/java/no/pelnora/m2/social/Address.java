/*
 * Represents one contact address as a number or text, a label, an integer code, an AddressType and
 * a key hash. The two part-based constructors fill the fields differently and take the key hash
 * from the MD5 hex of their third argument. The byte-array constructor and toBytes read and write
 * only address, label, code and type through BinaryCodec, so an address rebuilt from bytes has a
 * null key hash. getDisplayAddress gives the name AddressCache files it under.
 */
package no.pelnora.m2.social;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

public class Address {
    private String address = "";
    private String label = "";
    private byte[] keyHash = null;
    private int code = 0;
    private AddressType type = null;
    
    public Address(int code, String localAddress, String address) {
    	this.code = code;
    	// Only a zero in the first position is removed, and replaceFirst strips that same
    	// character, so "0123" becomes "123" while "1023" is left as is.
    	if (localAddress.indexOf("0") == 0) {
    		localAddress = localAddress.replaceFirst("0","");
    	}
    	this.address = localAddress;
    	this.type = AddressType.PhoneNumber;
        // Here address is the parameter, which shadows the field; the field keeps the trimmed
        // local part.
        this.keyHash = StringCodec.encode(md5(address));
    }
    
    /**
     * The first argument becomes the label, and the address field stays empty.
     */
    public Address(String localAddress, String address,AddressType type) {
        this.label = localAddress;
        this.type = type;
        this.keyHash = StringCodec.encode(md5(address));
    }
    
    // creating address from bytes
    public Address(byte[] blob) {
    	if (blob != null && blob.length > 0) {
	        List args = BinaryCodec.unpack(blob);
	        // Missing trailing entries fall back to empty text, zero or null, so shorter blobs
	        // still parse.
	        this.address = (args.size() > 0 ? StringCodec.decode((byte[])args.get(0)) : "");
	        this.label = (args.size() > 1 ? StringCodec.decode((byte[])args.get(1)) : "");
	        this.code = (args.size() > 2 ? BinaryCodec.toInt((byte[])args.get(2)) : 0);
	        // An empty type name gives null; a name that is not an AddressType constant makes
	        // valueOf throw IllegalArgumentException.
	        this.type = args.size() > 3 && !StringCodec.decode((byte[])args.get(3)).equals("") ? AddressType.valueOf(StringCodec.decode((byte[])args.get(3))) : null;	
    	} else {
    		 this.address = "";
    	        this.label = "";
    	        this.code = 0;
    	        this.type = null;
    	}
       
    }
    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes, 32 characters, or an
     * empty string for null or empty input or when MD5 is unavailable.
     */
    public static String md5(String s) {
		String ret = "";
		try {
			if (s == null || s.length() == 0) {
				return "";
			}
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes());
			byte[] mdbytes = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < mdbytes.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
				// byte 0x0a gives 266, then "10a", then "0a".
				sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
			}
			ret = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;
	}
    public byte[] getKeyHash() {
    	return keyHash;
    }
    
    public String getAddress() {
    	return address;
    }
    
    public String getLabel() {
    	return label;
    }
    
    public AddressType getType() {
    	return type;
    }
    
    public String getDisplayAddress() {
    	// getCode() is an int added to a String, so this concatenates: code 47 and address "123"
    	// give "47123". Any other type, including null, returns the label.
    	return (this.type == AddressType.PhoneNumber ? getCode()+getAddress() : label);
    }
    
    public int getCode() {
    	return code;
    }
    
    /**
     * Field order must match the byte-array constructor; an absent type is written as an empty
     * string, which that constructor reads back as null.
     */
    public byte[] toBytes() {
    	return BinaryCodec.pack(StringCodec.encode(this.address),
    			StringCodec.encode(this.label), 
    			BinaryCodec.fromInt(this.code),
    			StringCodec.encode(this.type == null ? "" : this.type.name()));
    }
}
