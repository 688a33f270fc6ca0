/*
 * Carries the result of one directory call and converts it to and from a seven-field BinaryCodec
 * list: success as 1 or 0, code, message, profile certificate, credentials, extra text and a
 * packed list of Contact items. DirectoryClient decodes peer replies with the byte constructor and
 * builds local error replies with the code constructor followed by toBytes.
 */
package no.pelnora.m2.social;

import java.util.ArrayList;
import java.util.List;

import no.pelnora.crypto.AppException;
import no.pelnora.keystore.Certificate;
import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Credentials;
import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

public class DirectoryResponse implements Response{	 
	/**
	 * Defaults to true, so the no-argument constructor and a null blob both read as success with
	 * code 0.
	 */
	private boolean success = true;
	private int code = 0;
	private String message = "";
	private Certificate profile;
	private Credentials privateInfo;
	private String extra = "";
	private List items = new ArrayList();
	/**
	 * Public and not part of toBytes, so it does not survive encoding.
	 */
	public long timestamp = 0;
	
	public DirectoryResponse() {
		
	}
	
	public DirectoryResponse(int returnCode, String errorMessage) {
		this.code = returnCode;
		this.message = errorMessage;
		// Any nonzero code marks failure; code 0 keeps success true.
		if (returnCode != 0)
			this.success = false;
	}
	
	public DirectoryResponse(byte[] blob) {
		if (blob != null) {
			List params = BinaryCodec.unpack(blob);
			// Expects all seven entries in toBytes order; a shorter list makes get throw
			// IndexOutOfBoundsException.
			this.success = BinaryCodec.toInt((byte[])params.get(0)) == 1;
			this.code = BinaryCodec.toInt((byte[])params.get(1));
			this.message = StringCodec.decode((byte[])params.get(2));
			this.profile = (((byte[])params.get(3)).length > 0 ? new Certificate((byte[])params.get(3)) : null);
			try {
				// Credentials that fail to parse leave privateInfo null and the rest of the
				// response intact.
				this.privateInfo = (((byte[])params.get(4)).length > 0 ? new Credentials((byte[])params.get(4)) : null);
			} catch (AppException e) {
				
			}
			this.extra = StringCodec.decode((byte[])params.get(5));
			// An empty seventh field means no items; otherwise each inner blob becomes one
			// Contact.
			if (((byte[])params.get(6)).length > 0) {
				List result = BinaryCodec.unpack(((byte[])params.get(6)));
				for (byte[] b : (List<byte[]>) result) {
					this.items.add(new Contact(b));
				}
			}
		}
	}
	
	@Override
	public boolean isSuccess() {
		return success;
	}

	@Override
	public int getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}
	
	@Override
	public Credentials getPrivateInfo() {
		return privateInfo;
	}
	
	@Override
	public List getItems() {
		return items;
	}
	
	public byte[] toBytes() {
		byte[] resultBlob = new byte[0];
		if (items.size() > 0) {
			List itemsBlob = new ArrayList();
			for (Contact item : (List<Contact>) items) {
				itemsBlob.add(item.toBytes());
			}
			// Items are packed with packList here and read back with unpack in the byte
			// constructor.
			resultBlob = BinaryCodec.packList(itemsBlob);
		}
		// The code is written as a 4-byte value; profile and credentials become empty arrays when
		// absent, which the byte constructor reads back as null.
		return BinaryCodec.pack(BinaryCodec.fromInt(success ? 1 : 0),
				BinaryCodec.fromIntSized(code,4),
				StringCodec.encode(message),
				profile != null ? profile.serialize() : new byte[0],
				privateInfo != null ? privateInfo.toBytes() : new byte[0],
				StringCodec.encode(extra),
				resultBlob);
	}
}
