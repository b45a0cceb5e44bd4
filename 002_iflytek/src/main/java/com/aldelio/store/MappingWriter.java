/*
 * Callbacks through which a mapping reader reports classes, members, methods and fields;
 * MappingStoreWriter implements them by filling an in-memory store.
 */
package com.aldelio.store;

public interface MappingWriter {
  boolean addClassMapping(String type, String name);

  boolean addMemberMapping(String type, String name, String positionNameMapping);

  void addMethodEntry(
      String type,
      int startLine,
      int endLine,
      String typeMapping,
      String nameMapping,
      String argumentMapping,
      String positionNameMapping);

  void addFieldEntry(
      String type, String typeMapping, String nameMapping, String positionNameMapping);
}
