/*
 * Turns a symbol into its mapped name from a mapping file, parsing each file once and caching the
 * resulting lookup under its path. The one shared reader first has its path set and then reads,
 * filling a new writer whose store is cached before the lookup runs.
 */
package com.aldelio.retrace;

import android.text.TextUtils;

import com.aldelio.store.MappingLookup;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class Retracer {

  private static MappingFileSource fileReader;

  private static ConcurrentHashMap<String, MappingLookup> storeCache;

  static {
    fileReader = new MappingFileSource();
    storeCache = new ConcurrentHashMap<>();
  }

  public static String deobfuscate(String symbol, String mappingFilePath) {
    if (TextUtils.isEmpty(mappingFilePath)) {
      throw new IllegalArgumentException("mappingFilePath can't be null");
    }
    if (TextUtils.isEmpty(mappingFilePath)) {
      return null;
    }

    // A file that does not exist is rejected before any parsing starts.
    File mappingFile = new File(mappingFilePath);
    if (!mappingFile.exists()) {
      throw new IllegalArgumentException("the mapping file isn't exist!");
    }

    MappingLookup store = storeCache.get(mappingFilePath);
    if (null == store) {
      MappingStoreWriter writer = new MappingStoreWriter();
      try {
        fileReader.setPath(mappingFilePath);
        fileReader.read(writer);
        store = writer.getStore();
        storeCache.put(mappingFilePath, store);
      } catch (IOException e) {
        e.printStackTrace();
        return null;
      }
    }
    return store.lookup(symbol);
  }
}
