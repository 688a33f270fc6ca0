/*
 * Describes a part as an inclusive page range plus its page identities, written by toString as
 * "name:first:last:ids" and parsed back by the String constructor.
 */
package no.pelnora.m2.core.cache;

public class PageRange
{
	public String partName;
	public int firstPage, lastPage;
	public String pageIds;
	public CachedFile owner;

	public PageRange(String descr)
	{
		// Colons with surrounding spaces split the text; the ids field is optional, e.g. "a:1:3"
		// gives an empty pageIds.
		String[] parts = descr.split("\\s*[:]\\s*");
		partName = parts[0];
		firstPage = Integer.parseInt(parts[1]);
		lastPage = Integer.parseInt(parts[2]);
		pageIds = (parts.length > 3) ? parts[3] : "";
	}

	public PageRange(CachedFile owner, String partName, int firstPage, int lastPage)
	{
		this.firstPage = firstPage;
		this.lastPage = lastPage;
		this.partName = partName;
		this.owner = owner;
	}

	@Override
	public String toString()
	{
		String rv = partName + ":" + firstPage + ":" + lastPage + ":" + pageIds;
		return rv;
	}
}
