/*
 * Pairs a page CacheItem with the name of the part that added it.
 */
package no.pelnora.m2.core.cache;

public class PageEntry
{
	public String name;
	public CacheItem page;

	public PageEntry(String name, CacheItem page)
	{
		this.name = name;
		this.page = page;
	}
}
