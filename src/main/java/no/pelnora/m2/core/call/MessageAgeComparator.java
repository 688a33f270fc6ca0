/*
 * Orders cache items in ascending order of one long key: the item's size when it is positive,
 * otherwise its creation time. For example, size 0 with creation time 100 gives key 100, and size
 * 5 with creation time 200 gives key 5, so the second item sorts first.
 */
package no.pelnora.m2.core.call;

import java.util.Comparator;

import no.pelnora.m2.core.cache.CacheItem;

public class MessageAgeComparator implements Comparator
{
  final Conversation client;

  public MessageAgeComparator(Conversation _client)
  {
    client = _client;
  }

  public int compareByTime(CacheItem o1, CacheItem o2)
  {
    long time1 = (o1.getSize() > 0 ? o1.getSize() : o1.getCreatedAt());
    long time2 = (o2.getSize() > 0 ? o2.getSize() : o2.getCreatedAt());
    return (time1 > time2) ? 1 : (time1 == time2 ? 0 : -1);
  }

  @Override
  public int compare(Object o1, Object o2)
  {
    return compareByTime((CacheItem) o1, (CacheItem) o2);
  }
}
