/*
 * Represents one cache entry that either holds raw bytes itself or stands for a whole file through
 * an owning CachedFile, and converts itself to and from a positional field list through
 * BinaryCodec. The byte-array constructor reads fields in the same order toBytes writes them, and
 * treats every field from index 7 on as optional so shorter records still load with defaults.
 * Equality and hashing use only the token plus file salt, so a copy made by copy() equals its
 * source. When an owner is present, commit assembles and closes it and keeps the assembled bytes
 * as the snapshot that later serialization carries.
 */
package no.pelnora.m2.core.cache;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;
import no.pelnora.m2.core.call.SecurityMode;

public class CacheItem
{
	/**
	 * Shared generator seeded from the clock when the class loads; the no-arg constructor draws
	 * each item's token from it.
	 */
	private static Random random = new Random(System.currentTimeMillis());

	/**
	 * Default lifetime in seconds (24*60*60 = 86400, one day), copied into ttl of each new item;
	 * isExpired multiplies ttl by 1000 to compare it with milliseconds.
	 */
	public static int defaultTtl = 24 * 60 * 60;

	/**
	 * Label strings; any label keeps isExpired false, and toBytes stores them as one '|'-joined
	 * string.
	 */
	private Set labels = new HashSet();

	private long token = 0;
	private byte format = 0;
	private String name = "";
	private int pageNumber = 0;
	private long fileStamp = 0;
	private long createdAt = 0;
	private byte storageMode = 0;
	private byte status = 0;
	private byte[] data = new byte[0];
	private byte[] extra = new byte[0];

	/**
	 * Set when the item is created and by touch, cleared to 0 by resetAccess; it is not written by
	 * toBytes.
	 */
	private long lastAccess = System.currentTimeMillis();
	/**
	 * When set, toBytes writes owner.serialize() in place of data, and the byte-array constructor
	 * rebuilds the owner when storageMode is 3.
	 */
	private CachedFile owner;
	private int ttl = defaultTtl;
	private int revision = 0;
	private long size = 0;
	/**
	 * Base time in milliseconds for expiry: isExpired adds ttl*1000 to it, and a value of 0 or
	 * less turns expiry off.
	 */
	private long offset =0;
	private SecurityMode cacheMode = SecurityMode.Simple;
	public int priority = 0;
	private boolean pinned = false;
	private short fileSalt = 0;
	private boolean verified;
	/**
	 * Assembled owner bytes captured by commit; until then getSnapshot assembles on demand.
	 */
	private byte[] snapshot;

	public CacheItem()
	{
		// Together with fileSalt this token forms the identity that equals and hashCode compare.
		this.token = Math.abs(random.nextLong());
		this.createdAt = System.currentTimeMillis();
		this.storageMode = 0;
		this.status = 1;
	}

	public CacheItem(String name)
	{
		this();
		this.name = name;
	}

	/**
	 * Page item: stores data through the three-argument constructor, then ties it to a file by
	 * stamp and salt, so getFileKey is non-empty when fileStamp is above 0.
	 */
	public CacheItem(String name, long fileStamp, short fileSalt, int pageNumber, byte[] data, byte storageMode)
	{
		this(name, data, storageMode);
		this.fileStamp = fileStamp;
		this.pageNumber = pageNumber;
		this.fileSalt = fileSalt;
	}

	/**
	 * Text item: data holds the encoded string, and status is reset to 0, replacing the 1 set by
	 * the no-arg constructor.
	 */
	public CacheItem(String name, String data)
	{
		this();
		this.data = StringCodec.encode(data);
		this.name = name;
		this.status = 0;
	}

	public CacheItem(String name, String data, int ttl)
	{
		this(name, data);
		// A negative ttl keeps defaultTtl; 0 or more replaces it, e.g. ttl 60 expires 60 seconds
		// after offset.
		if (ttl > -1)
		{
			this.ttl = ttl;
		}
	}

	/**
	 * The file takes this item's token and salt as its identity before it is stored, and data
	 * receives the file's serialized header rather than its page contents.
	 */
	public CacheItem(String name, CachedFile file)
	{
		this();
		pageNumber = 1;
		this.storageMode = 3;
		this.status = 2;
		this.createdAt = System.currentTimeMillis();
		this.name = name;
		file.setIdentity(this.token, this.fileSalt);
		setOwner(file);
		data = file.serialize();
	}

	public CacheItem(String name, byte[] data, byte storageType)
	{
		this();
		this.storageMode = storageType;
		this.status = 2;
		this.data = data;
		this.name = name;
	}
	
	public CacheItem(byte[] data)
	{
		// Fields are read by position in toBytes order; fields 0 to 6 must be present or
		// fields.get throws.
		List fields = BinaryCodec.split((byte[]) data);
		this.token = BinaryCodec.toLong(((byte[]) (byte[]) fields.get(0)));
		this.format = ((byte[]) (byte[]) fields.get(1))[0];
		this.name = StringCodec.decode(((byte[]) (byte[]) fields.get(2)));
		this.pageNumber = BinaryCodec.toInt(((byte[]) (byte[]) fields.get(3)));
		this.fileStamp = BinaryCodec.toLong(((byte[]) (byte[]) fields.get(4)));
		this.createdAt = BinaryCodec.toLong(((byte[]) (byte[]) fields.get(5)));
		this.storageMode = ((byte[]) (byte[]) fields.get(6))[0];
		// Field 7 holds the owner's serialized header when storageMode is 3, otherwise the raw
		// data.
		if (fields.size() > 7)
		if (this.storageMode == 3)
			setOwner(new CachedFile(((byte[]) (byte[]) fields.get(7))));
		else
			this.data = (byte[])fields.get(7);
		// Shorter records fall back to defaults: status 2, salt 0, ttl 0, revision 0, size 0 and
		// an empty snapshot.
		this.status = (fields.size() > 8) ? ((byte[]) (byte[]) fields.get(8))[0] : 2;
		this.fileSalt = (fields.size() > 9) ? BinaryCodec.toShort(((byte[]) (byte[]) fields.get(9))) : 0;
		this.ttl = (fields.size() > 10) ? BinaryCodec.toInt(((byte[]) (byte[]) fields.get(10))) : 0;
		this.revision = (fields.size() > 11) ? BinaryCodec.toInt(((byte[]) (byte[]) fields.get(11))) : 0;
		this.size = (fields.size() > 12) ? BinaryCodec.toLong(((byte[]) (byte[]) fields.get(12))) : 0;
		this.snapshot = (fields.size() > 13) ? ((byte[]) (byte[]) fields.get(13)) : new byte[0];
		// Written by toBytes as a one-byte 1 or 0 and read back by comparing the decoded int with
		// 1.
		this.pinned = (fields.size() > 14) && (fields.get(14) != null) ? BinaryCodec.toInt(((byte[]) (byte[]) fields.get(14))) == 1 : false;
		// An empty cache-mode field falls back to Simple; otherwise the stored name is passed to
		// SecurityMode.valueOf.
		this.cacheMode = ((fields.size() > 15) && (((byte[]) (byte[]) fields.get(15)).length > 0)) ? SecurityMode.valueOf(StringCodec.decode((byte[]) (byte[]) fields.get(15))) : SecurityMode.Simple;
		this.verified = ((fields.size() > 16) && (((byte[]) (byte[]) fields.get(16)).length > 0)) ? BinaryCodec.toInt((byte[])fields.get(16)) == 1 : false;
		// The snapshot is handed to the rebuilt owner so its assemble returns those bytes, since a
		// loaded owner has no page entries.
		if ((this.owner != null) && (this.snapshot != null) && (this.snapshot.length > 0))
		{
			this.owner.setCachedBytes(this.snapshot);
		}
		// Unlike the other optional fields, a missing extra leaves null, which makes isArchived
		// and isDeferred false.
		this.extra = (fields.size() > 17) ? ((byte[]) (byte[]) fields.get(17)) : null;
		
		// Labels come from one '|'-separated string; the split also removes spaces around each
		// bar, and empty pieces are skipped, e.g. "a | b||c" gives a, b and c.
		if ((fields.size() > 18) && (fields.get(18) != null) && (((byte[]) (byte[]) fields.get(18)).length > 0))
		{
			String descriptions = StringCodec.decode((byte[]) (byte[]) fields.get(18));
			String[] bits = descriptions.split("\\s*[|]\\s*");
			for (int i = 0; i < bits.length; i++)
			{
				if (bits[i].length() > 0)
				{
					labels.add(bits[i].trim());
				}
			}
		}
		this.offset =  ((fields.size() > 19) ? BinaryCodec.toLong(((byte[]) (byte[]) fields.get(19))) : 0);
	}

	/**
	 * Loads an item and then replaces whatever cache mode was stored with the given one.
	 */
	public CacheItem(byte[] bytes, SecurityMode accessLevel)
	{
		this(bytes);
		setCacheMode(accessLevel);
	}
	
	public long getOffset()
	{
		return offset;
	}

	public boolean isVerified()
	{
		return verified;
	}

	/**
	 * True only for storageMode 6 with no file key (fileStamp 0 or less), status 3 and a non-null
	 * extra; isDeferred makes the same test with status 6.
	 */
	public boolean isArchived()
	{
		return getStorageMode() == 6
				&& getFileKey().length() == 0
				&& getStatus() == 3
				&& (getExtra() != null);
	}

	public boolean isDeferred()
	{
		return getStorageMode() == 6
				&& getFileKey().length() == 0
				&& getStatus() == 6
				&& (getExtra() != null);
	}

	/**
	 * The owner's fileName comes first; otherwise archived or deferred items decode extra as their
	 * name, and all others get an empty string.
	 */
	public String getDisplayName()
	{
		return (getOwner() != null) ? getOwner().fileName : ((isArchived() || isDeferred()) ? StringCodec.decode(getExtra()) : "");
	}

	/**
	 * Only items without a file key decode data as text; page items return an empty string.
	 */
	public String getDataText()
	{
		return getFileKey().length() == 0 ? StringCodec.decode(getData()) : "";
	}

	public void setFormat(byte format)
	{
		this.format = format;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	public void addLabel(String l)
	{
		labels.add(l);
	}
	
	public void setOwner(CachedFile file)
	{
		this.owner = file;
	}

	public void setCacheMode(SecurityMode cacheMode)
	{
		this.cacheMode = cacheMode;
	}

	public void setPinned(boolean pinned)
	{
		this.pinned = pinned;
	}

	public void setData(byte[] d)
	{
		data = d;
	}

	public boolean hasLabels()
	{
		return labels.size() > 0;
	}

	public void setStorageMode(byte mode)
	{
		storageMode = mode;
	}

	public void setOffset(long lastNumber)
	{
		offset = lastNumber;
	}

	public void setStatus(byte status)
	{
		this.status = status;
	}

	public void setVerified(boolean b)
	{
		verified = b;
	}

	/**
	 * Before commit, each call assembles the owner's current pages rather than returning a stored
	 * copy.
	 */
	public byte[] getSnapshot()
	{
		return snapshot == null ? getOwner().assemble() : snapshot;
	}

	/**
	 * close also clears the owner's page entries, after which the owner's assemble returns only
	 * its cached bytes; without an owner nothing changes.
	 */
	public void commit()
	{
		if (this.getOwner() != null)
		{
			snapshot = this.getOwner().assemble();
			this.getOwner().close();
		}
	}

	public void removeLabel(String l)
	{
		labels.remove(l);
	}

	/**
	 * Expires only when there are no labels, ttl and offset are both positive, and now passes
	 * offset + ttl*1000; e.g. offset 1,000,000 ms with ttl 60 expires after 1,060,000 ms.
	 */
	public boolean isExpired()
	{
		return (!hasLabels()) 
				&& (getTtl() > 0) 
				&& (getOffset() > 0) 
				&& (System.currentTimeMillis() > getTtl() * 1000 + getOffset());
	}

	/**
	 * Writes 20 fields in the order the byte-array constructor reads them: labels go at index 18
	 * as a '|'-joined string and offset last at index 19.
	 */
	public byte[] toBytes()
	{
		String ranges = "";
		for (Iterator i = labels.iterator(); i.hasNext();)
		{
			ranges = ranges + (ranges.length() == 0?"":"|") +((String)i.next()).toString();
		}
		byte[] rv = BinaryCodec.join(BinaryCodec.fromLong(this.token),
				new byte[]{this.format},
				StringCodec.encode(name), BinaryCodec.toFixedBytes(this.pageNumber, 4), BinaryCodec.fromLong(this.fileStamp),
				BinaryCodec.fromLong(this.createdAt), new byte[]{this.storageMode}, owner == null ? this.data : owner.serialize(),
				new byte[]{this.status}, BinaryCodec.fromShort(this.fileSalt), BinaryCodec.fromInt(ttl), BinaryCodec.fromInt(revision),
				BinaryCodec.fromLong(size), this.snapshot,
				BinaryCodec.toFixedBytes((this.pinned == true) ? 1 : 0, 1), StringCodec.encode((this.cacheMode == null) ? SecurityMode.Simple.toString() : this.cacheMode.toString()),
				BinaryCodec.toFixedBytes((this.verified == true) ? 1 : 0, 1), this.extra, StringCodec.encode(ranges),
				BinaryCodec.fromLong(this.offset));
		return rv;
	}
	
	/**
	 * Two items are equal when their token-and-salt strings match, whatever their data or name.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof CacheItem))
		{
			return false;
		}
		CacheItem ci = (CacheItem)o;
		
		boolean rc = ci.getIdentity().equals(this.getIdentity());
		
		return rc;
	}

	@Override
	public int hashCode()
	{
		return getIdentity().hashCode();
	}

	/**
	 * Same layout as toBytes up to extra, but the snapshot is null, index 18 holds fromInt(0) in
	 * place of labels, and there is no offset field, so reading it back gives offset 0.
	 */
	public byte[] toBytesLite()
	{
		byte[] rv = BinaryCodec.join(BinaryCodec.fromLong(this.token),
				new byte[]{this.format},
				StringCodec.encode(name), BinaryCodec.toFixedBytes(this.pageNumber, 4), BinaryCodec.fromLong(this.fileStamp),
				BinaryCodec.fromLong(this.createdAt), new byte[]{this.storageMode}, owner == null ? this.data : owner.serialize(),
				new byte[]{this.status}, BinaryCodec.fromShort(this.fileSalt), BinaryCodec.fromInt(ttl), BinaryCodec.fromInt(revision),
				BinaryCodec.fromLong(size), null, BinaryCodec.toFixedBytes((this.pinned == true) ? 1 : 0, 1),
				StringCodec.encode((this.cacheMode == null) ? SecurityMode.Simple.toString() : this.cacheMode.toString()),
				BinaryCodec.toFixedBytes((this.verified == true) ? 1 : 0, 1), this.extra, BinaryCodec.fromInt(0));
		return rv;
	}

	@Override
	public Object clone()
	{
		return copy();
	}

	/**
	 * Copies by a round trip through toBytes, so the copy keeps token and salt and equals this
	 * item; an owner is rebuilt from its header when storageMode is 3.
	 */
	public CacheItem copy()
	{
			CacheItem rv = new CacheItem(this.toBytes());
			return rv;
	}
	
	public int getFormat()
	{
		return format;
	}

	public long getToken()
	{
		return token;
	}

	public String getName()
	{
		return name;
	}

	public int getPageNumber()
	{
		return pageNumber;
	}

	public long getCreatedAt()
	{
		return createdAt;
	}

	/**
	 * Stamp and salt joined as decimal text, e.g. stamp 42 and salt 7 give "427"; empty when
	 * fileStamp is 0 or less.
	 */
	public String getFileKey()
	{
		return (fileStamp > 0) ? fileStamp + "" + fileSalt : "";
	}

	public byte[] getData()
	{
		return data;
	}

	public byte[] getExtra()
	{
		return extra;
	}

	public byte getStorageMode()
	{
		return storageMode;
	}

	public byte getStatus()
	{
		return status;
	}

	public void touch()
	{
		lastAccess = System.currentTimeMillis();
	}

	public void resetAccess()
	{
		lastAccess = 0;
	}

	public CachedFile getOwner()
	{
		return owner;
	}

	public boolean isPinned()
	{
		return pinned;
	}

	public short getFileSalt()
	{
		return fileSalt;
	}

	/**
	 * Token followed by salt in decimal, e.g. token 12 and salt 3 give "123".
	 */
	public String getIdentity()
	{
		return (token + "" + fileSalt).trim();
	}

	public SecurityMode getCacheMode()
	{
		return cacheMode;
	}

	public int getTtl()
	{
		return ttl;
	}

	public long getSize()
	{
		return size;
	}
	
	
}
