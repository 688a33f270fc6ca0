/*
 * A Map of cache items keyed by string. It delegates to a ConcurrentHashMap, and its typed methods
 * cast the stored values to CacheItem.
 */
package no.pelnora.m2.core.call;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import no.pelnora.m2.core.cache.CacheItem;

public class MessageMap implements Map
{
  /**
   * ConcurrentHashMap rejects null keys and values, so get, put, remove and containsKey with null
   * throw NullPointerException. The entry, key and value sets returned below are live views of
   * this map.
   */
  private Map messages = new ConcurrentHashMap();
  private String name = "";

  public CacheItem getMessage(Object key)
  {
    return (CacheItem) messages.get(key);
  }

  public CacheItem putMessage(String key, CacheItem value)
  {
    return (CacheItem) messages.put(key, value);
  }

  public CacheItem removeMessage(Object key)
  {
    return (CacheItem) messages.remove(key);
  }

  // ------------------------------------------------- implements Map interface
  @Override
  public void clear()
  {
    messages.clear();
  }

  @Override
  public boolean containsKey(Object key)
  {
    return messages.containsKey(key);
  }

  @Override
  public boolean containsValue(Object value)
  {
    return messages.containsValue(value);
  }

  @Override
  public Set entrySet()
  {
    return messages.entrySet();
  }

  @Override
  public Object get(Object key)
  {
    return getMessage(key);
  }

  @Override
  public boolean isEmpty()
  {
    return messages.isEmpty();
  }

  @Override
  public Set keySet()
  {
    return messages.keySet();
  }

  @Override
  public Object put(Object key, Object value)
  {
    // Casts the key to String and the value to CacheItem, so any other type fails with
    // ClassCastException. putAll passes its entries straight to the inner map without these casts.
    return putMessage((String) key, (CacheItem) value);
  }

  @Override
  public void putAll(Map t)
  {
    messages.putAll(t);
  }

  @Override
  public Object remove(Object key)
  {
    return removeMessage(key);
  }

  @Override
  public int size()
  {
    return messages.size();
  }

  @Override
  public Collection values()
  {
    return messages.values();
  }
}
