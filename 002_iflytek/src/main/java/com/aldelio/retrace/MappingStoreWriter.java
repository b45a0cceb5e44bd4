/*
 * Receives a mapping reader's callbacks and records each one in a fresh InMemoryMappingStore,
 * which getStore then hands out for lookups. Field entries pass through the store's enabled check
 * on a default RetraceConfig, while class, member and method entries are stored without that
 * check.
 */
package com.aldelio.retrace;

import com.aldelio.config.RetraceConfig;
import com.aldelio.model.FieldMapping;
import com.aldelio.model.MethodMapping;
import com.aldelio.store.InMemoryMappingStore;
import com.aldelio.store.MappingLookup;
import com.aldelio.store.MappingWriter;

public class MappingStoreWriter implements MappingWriter {

  private InMemoryMappingStore store;

  public MappingStoreWriter() {
    this.store = new InMemoryMappingStore(new RetraceConfig(), null, null, null);
  }

  /**
   * Always reports success, whatever the store returns.
   */
  @Override
  public boolean addClassMapping(String type, String name) {
    store.addClassMapping(type, name);
    return true;
  }

  @Override
  public boolean addMemberMapping(String key, String value, String mappedMembers) {
    store.addMemberMapping(key, value, mappedMembers);
    return true;
  }

  @Override
  public void addFieldEntry(
      String type, String typeMapping, String nameMapping, String positionNameMapping) {
    FieldMapping fieldMapping = new FieldMapping(typeMapping, nameMapping);
    store.addFieldEntry(type, positionNameMapping, fieldMapping);
  }

  @Override
  public void addMethodEntry(
      String type,
      int startLine,
      int endLine,
      String typeMapping,
      String nameMapping,
      String argumentMapping,
      String positionNameMapping) {
    // The callback passes type, name and then arguments, but MethodMapping's constructor takes
    // type, arguments and then name, so the order is swapped here.
    MethodMapping methodMapping =
        new MethodMapping(startLine, endLine, typeMapping, argumentMapping, nameMapping);
    store.addMethodEntry(type, positionNameMapping, methodMapping);
  }

  /**
   * Returns the live store rather than a snapshot, so any entries added later are visible to
   * lookups.
   */
  public MappingLookup getStore() {
    return store;
  }
}
