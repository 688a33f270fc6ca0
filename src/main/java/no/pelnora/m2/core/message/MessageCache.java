/*
 * Gives access to a map cache; MessageCodec implements it.
 */
package no.pelnora.m2.core.message;

import java.util.Map;

public abstract interface MessageCache
{
  public abstract Map getCache();
}
