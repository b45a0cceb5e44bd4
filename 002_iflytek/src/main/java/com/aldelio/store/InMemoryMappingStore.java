/*
 * Keeps a parsed mapping in hash maps: names for lookup, extra member data, and per-type field and
 * method entries grouped by a position key. Writers fill the store through the add methods, and
 * lookup then answers from mappedNames alone.
 */
package com.aldelio.store;

import com.aldelio.config.RetraceConfig;
import com.aldelio.model.FieldMapping;
import com.aldelio.model.MethodMapping;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class InMemoryMappingStore extends AbstractMappingStore {
  public Map<String, String> extraValues;

  /**
   * Keyed by the second argument of addClassMapping or the value argument of addMemberMapping,
   * pointing back to the first argument; a later put with the same key replaces the earlier one.
   */
  public Map<String, String> mappedNames;

  public Map<String, Map<String, Set<FieldMapping>>> fieldEntries;

  public Map<String, Map<String, Set<MethodMapping>>> methodEntries;

  public InMemoryMappingStore(final RetraceConfig config,
      String filePath, String mappingName, String mappingHash) {
    super(config, filePath, mappingName, mappingHash);
    extraValues = new HashMap<>();
    mappedNames = new HashMap<>();
    fieldEntries = new HashMap<>();
    methodEntries = new HashMap<>();
  }

  /**
   * For example, addClassMapping("com.x.Foo", "a") makes lookup("a") return "com.x.Foo".
   */
  public boolean addClassMapping(String type, String name) {
    mappedNames.put(name, type);
    return true;
  }

  public boolean addMemberMapping(String key, String value, String mappedMembers) {
    // Member mappings share the class map, so a member value equal to an earlier class name
    // overwrites it.
    mappedNames.put(value, key);
    extraValues.put(value, mappedMembers);
    return true;
  }

  public void addFieldEntry(
      String type, String positionNameMapping, FieldMapping fieldMapping) {
    // Field entries are dropped unless the config's flag is 1, while method entries have no such
    // check.
    if (!config.isEnabled()) return;

    Map<String, Set<FieldMapping>> fieldEntryMap = fieldEntries.get(type);
    if (fieldEntryMap == null) {
      fieldEntryMap = new HashMap<>();
      fieldEntries.put(type, fieldEntryMap);
    }
    Set<FieldMapping> fieldMappings = fieldEntryMap.get(positionNameMapping);
    if (fieldMappings == null) {
      // An insertion-ordered set keeps entries in arrival order and drops any entry equal in type
      // and name to one already held.
      fieldMappings = new LinkedHashSet<>();
      fieldEntryMap.put(positionNameMapping, fieldMappings);
    }
    fieldMappings.add(fieldMapping);
  }

  public void addMethodEntry(
      String type, String positionNameMapping, MethodMapping methodMapping) {
    Map<String, Set<MethodMapping>> methodEntryMap = methodEntries.get(type);
    if (methodEntryMap == null) {
      methodEntryMap = new HashMap<>();
      methodEntries.put(type, methodEntryMap);
    }
    Set<MethodMapping> methodMappings = methodEntryMap.get(positionNameMapping);
    if (methodMappings == null) {
      methodMappings = new LinkedHashSet<>();
      methodEntryMap.put(positionNameMapping, methodMappings);
    }
    methodMappings.add(methodMapping);
  }

  /**
   * Returns null for any key that was never added.
   */
  @Override
  public String lookup(String key) {
    return mappedNames.get(key);
  }
}
