/*
 * Selects which member queue sendQueue drains and which modes it waits for.
 */
package no.pelnora.m2.core.call;

enum SendMode
{
  text,
  stream,
  file
}
