/*
 * Holds one file split into 100 KiB pages, each a CacheItem kept in entries by page number, plus
 * named part ranges that each cover the full page span. createFromBytes builds the file together
 * with its wrapping CacheItem, takes that item's token and salt as the file identity, and then
 * splits the data so every page carries the same stamp and salt. assemble joins pages back in page
 * order and caches the result, close marks the file closed and drops its pages, and saveToFile
 * writes the assembled bytes once the file is complete. serialize and the byte-array constructor
 * exchange only header fields and part ranges, never page contents.
 */
package no.pelnora.m2.core.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.FileUtil;
import no.pelnora.util.PathChecker;
import no.pelnora.util.StringCodec;

public class CachedFile
{
	public static int maxPages = 1000;
	public int partCount;
	public long fileStamp = 0;
	public short fileSalt = 0;
	/**
	 * Number of 102400-byte pages the data needs, set by splitData or read from a serialized
	 * header.
	 */
	private AtomicInteger pageCount = new AtomicInteger() ;
	public List parts = (List) new LinkedList();
	/**
	 * PageEntry values keyed by 1-based page number.
	 */
	public Map entries = new ConcurrentHashMap();
	/**
	 * Only the keys matter: the page numbers reported by markPageLoaded, counted against pageCount
	 * in isFullyLoaded.
	 */
	private Map loadedPages = new ConcurrentHashMap();
	public boolean shareable = true;
	private boolean closed = false;
	public boolean saved = false;
	public byte kind;
	public String name;
	public String fileName;
	public String directory;
	public long totalSize;
	public byte[] extraData;
	/**
	 * Last result of assemble, or bytes handed over from a snapshot; assemble returns it unchanged
	 * when entries is empty.
	 */
	byte[] cachedBytes = null;
	
	public CachedFile()
	{
		
	}
	
	public void markPageLoaded(int pageNumber)
	{
		loadedPages.put(pageNumber, (byte) 0);
	}
	
	/**
	 * Reads the 13 header fields in serialize order; field 7 holds '|'-separated part ranges
	 * parsed by PageRange, and no pages are restored, so entries starts empty.
	 */
	public CachedFile(byte[] data)
	{
		List fields = BinaryCodec.split((byte[])data);
		this.fileStamp = BinaryCodec.toLong((byte[])fields.get(0));
		this.kind = ((byte[])fields.get(1))[0];
		this.name = StringCodec.decode((byte[])fields.get(2));
		this.fileName = StringCodec.decode((byte[])fields.get(3));
		this.directory = StringCodec.decode((byte[])fields.get(4));
		this.totalSize = BinaryCodec.toLong((byte[])fields.get(5));
		this.pageCount.set(BinaryCodec.toInt((byte[])fields.get(6)));
		String descriptions = StringCodec.decode((byte[])fields.get(7));
		String[] bits = descriptions.split("\\s*[|]\\s*");
		for (int i = 0; i < bits.length; i++)
		{
			if (bits[i].length() > 0)
			{
				parts.add(new PageRange(bits[i]));
			}
		}
		this.extraData = (byte[])fields.get(8);
		this.shareable = BinaryCodec.toShort((byte[])fields.get(9)) == 1;
		this.closed = BinaryCodec.toShort((byte[])fields.get(10)) == 1;
		this.saved = BinaryCodec.toShort((byte[])fields.get(11)) == 1;
		this.fileSalt = BinaryCodec.toShort((byte[])fields.get(12));
	}

	/**
	 * Keeps only the parent of the given directory as an absolute path, e.g. "data/in" run from
	 * /srv becomes "/srv/data"; any exception prints its trace and returns null.
	 */
	public static CacheItem createFromFile(String name, String fileName, String directory, byte[] data, String[] parts)
	{
		CacheItem rv = null;
		try
		{
			rv = CachedFile.createFromBytes(name, data, parts, (byte)1);
			rv.getOwner().fileName = fileName;
			if ((directory != null) && (directory.length() > 0))
			{
	            File dir = new File(directory);
				String absPath = dir.getAbsolutePath();
				rv.getOwner().directory = absPath.substring(0, absPath.length() - dir.getName().length());
				rv.getOwner().directory = rv.getOwner().directory.substring(0,rv.getOwner().directory.length() - 1);
			}
			else
			{
				rv.getOwner().directory = "";
			}
			// Image file names mark the item with status 3.
			if (isImageName(fileName))
			{
				rv.setStatus((byte) 3);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			rv = null;
		}
		return rv;
	}
	
	/**
	 * The wrapping item is created before splitting so the file already has the item's token and
	 * salt, which every page then copies; data and parts are dereferenced, so neither may be null.
	 */
	public static CacheItem createFromBytes(String name, byte[] data, String[] parts, byte kind)
	{
		CachedFile cf = new CachedFile();
		cf.fileStamp = 0;
		cf.name = name;
		cf.fileName = "";
		cf.directory = "";
		cf.totalSize = data.length;
		cf.kind = kind;
		cf.partCount  = parts.length;
		CacheItem rv = new CacheItem(name, cf);
		cf.fileStamp = rv.getToken();
		cf.fileSalt = rv.getFileSalt();
		cf.splitData(data, parts);
		return rv;
	}
	
	/**
	 * Takes the text after the last dot, or the whole name when there is no dot, lower-cased, and
	 * checks whether the space-separated type list contains it.
	 */
	private static boolean isImageName(String name)
	{
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String types = "jpg png gif jpeg";
		return types.contains(ext);
	}

	public String getKey()
	{
		return (fileStamp > 0) ? fileStamp + "" + fileSalt: "";
	}

	/**
	 * Scans page numbers 1 to pageCount and returns the given part's entries in ascending page
	 * order.
	 */
	public Map getPagesFor(String part)
	{
		Map rv = new TreeMap();
		for (int i = 1; i <= this.pageCount.get(); i++)
		{
			PageEntry pe = (PageEntry)this.entries.get(i);
			if ((pe != null) && (pe.name.equals(part)))
			{
				rv.put(pe.page.getPageNumber(), pe);
			}
		}
		return rv;
	}

	public void setIdentity(long fileStamp, short fileSalt)
	{
		this.fileStamp = fileStamp;
		this.fileSalt = fileSalt;
	}

	public void addPage(String partName, CacheItem item)
	{
		entries.put(item.getPageNumber(), new PageEntry(partName, item));
	}

	public void setCachedBytes(byte[] bytes)
	{
		cachedBytes = bytes;
	}
	
	/**
	 * Does nothing when pages already exist or data is empty; the page count is the ceiling of
	 * length/102400, e.g. 250000 bytes gives 3 pages of 102400, 102400 and 45200 bytes.
	 */
	public void splitData(byte[] data, String[] partNames)
	{
		if ((entries.size() == 0) && (data.length > 0))
		{
			// Files of kind 1 get page storage type 1, all others 0.
			byte pageStorageType = (byte) ((kind == 1) ? 1 : 0);
	
			// pages of 100 KiB
	        if (data.length <= 102400)
	        {
	        	pageCount.set(1);
	        }
	        else
	        {
	        	pageCount.set(data.length / 102400 + ((data.length % 102400 > 0)?1:0)) ;
	        }
			// Every part gets the full range 1 to pageCount, so all parts share the same pages.
			for (int i = 0, ilen = partNames.length; i < ilen; i++)
			{
				String s = partNames[i];
				parts.add(new PageRange(this, s, 1, pageCount.get()));
			}
			for (Iterator i = parts.iterator(); i.hasNext();)
			{
				PageRange pr = (PageRange)i.next();
				int p = pr.firstPage - 1;
				String pageIds = "";
				while (p < pr.lastPage)
					try
					{
						// A page already created for an earlier part is reused, so each part's
						// pageIds lists the same identities.
						if (entries.containsKey(p + 1) == false)
						{
							// end is clamped to the data length so the last page holds only the
							// remainder.
							int end = (p + 1) * 102400;
							if (data.length < end)
							{
								end = data.length;
							}
							byte[] pageData = new byte[end - p * 102400];
							System.arraycopy(data, p * 102400, pageData, 0, pageData.length);
			                CacheItem mp = new CacheItem(name, fileStamp, fileSalt, p + 1, pageData, pageStorageType);
			                addPage(pr.partName, mp);
						} 
						// Page identities are joined with ';' to form this part's pageIds.
						pageIds = pageIds + (pageIds.length() == 0 ? "" : ";") +  ((PageEntry)this.entries.get(p + 1)).page.getIdentity();
						p++;
					}
					catch (Exception e) { this.entries.clear(); break; }
				pr.pageIds = pageIds;
			}
		}
	}

	public int getPageCount()
	{
		return pageCount.get();
	}
	
	/**
	 * Writes the header fields in the order the byte-array constructor reads them, with ranges
	 * joined by '|'; page data is not included.
	 */
	public byte[] serialize()
	{
		String ranges = "";
		for (Iterator i = parts.iterator(); i.hasNext();)
		{
			ranges = ranges + (ranges.length() == 0?"":"|") +((PageRange)i.next()).toString();
		}
		byte[] rv = BinaryCodec.join(BinaryCodec.fromLong(fileStamp), 
				(new byte[] {kind}), StringCodec.encode(name), StringCodec.encode(fileName), StringCodec.encode(directory),
				BinaryCodec.fromLong(totalSize), BinaryCodec.fromInt(pageCount.get()), StringCodec.encode(ranges),
				extraData, BinaryCodec.fromInt(shareable?1:0), BinaryCodec.fromInt(closed?1:0), BinaryCodec.fromInt(saved?1:0), BinaryCodec.fromShort(fileSalt));
		return rv;
	}

	/**
	 * Complete once every page has an entry or the file is closed.
	 */
	public boolean isComplete()
	{
		boolean rv = (pageCount.get() <= entries.size()) || this.closed;
		return rv;
	}

	public int getLoadedCount()
	{
		return loadedPages.size();
	}

	public boolean isFullyLoaded()
	{
		boolean rv = (loadedPages.size() >= pageCount.get()) || closed;
		return rv;
	}
	
	/**
	 * Concatenates page data in page order, skipping missing pages, and caches the result; with no
	 * entries it returns the cached bytes, which may still be null.
	 */
	public byte[] assemble()
	{
		if (entries.size() > 0)
		{
			List pageData = new ArrayList();
			for (int i = 1; i <= pageCount.get(); i++)
			{
				PageEntry mp = (PageEntry)entries.get(i);
				if (mp != null)
				{
					pageData.add(mp.page.getData());
				}
			}
			this.cachedBytes = BinaryCodec.concat(pageData);
		}
		return cachedBytes;
	}

	public Map getAllPages()
	{
		Map rv = new TreeMap();
		for (int i = 1; i <= pageCount.get(); i++)
		{
			PageEntry pe = (PageEntry)this.entries.get(i);
			if (pe != null)
			{
				rv.put(pe.page.getPageNumber(), pe);
			}
		}
		return rv;
	}

	public boolean isClosed()
	{
		return this.closed;
	}

	/**
	 * assemble runs before entries is cleared so cachedBytes keeps the full content afterwards.
	 */
	public void close()
	{
		this.closed = true;
		assemble();
		this.entries.clear();
	}

	/**
	 * Writes only a complete, not yet saved file, and only when nothing exists at
	 * directory/fileName; afterwards it empties the cached bytes, and any exception is printed and
	 * yields false.
	 */
	public boolean saveToFile()
	{
		boolean rv = false;
		try
		{
			if ((isComplete() == true) && (saved == false))
			{
				String name = directory + "/" + fileName;
				if (PathChecker.exists(name) == false)
				{
					FileUtil.makeDirs(directory);

					byte[] bytes = assemble();
					FileUtil.write(name, bytes, false);
					saved = true;
					this.setCachedBytes(new byte[0]);
					
			        rv = true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rv;
	}
}
