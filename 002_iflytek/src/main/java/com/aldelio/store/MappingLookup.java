/*
 * Single-method contract that turns a key into its mapped string; Retracer caches implementations
 * of it and calls it.
 */
package com.aldelio.store;

public interface MappingLookup {
  String lookup(String key);
}
