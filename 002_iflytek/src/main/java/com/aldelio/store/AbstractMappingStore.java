/*
 * Base for lookup stores that holds the config together with a mapping's file path, name and hash
 * for subclasses, and leaves lookup itself to them.
 */
package com.aldelio.store;

import com.aldelio.config.RetraceConfig;

public abstract class AbstractMappingStore implements MappingLookup {
  protected RetraceConfig config;
  protected String filePath;
  protected String mappingName;
  protected String mappingHash;

  public AbstractMappingStore(
      final RetraceConfig config,
      String filePath, String mappingName, String mappingHash) {
    this.config = config;
    this.filePath = filePath;
    this.mappingName = mappingName;
    this.mappingHash = mappingHash;
  }
}
