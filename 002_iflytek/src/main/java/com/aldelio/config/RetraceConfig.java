/*
 * Holds retrace settings: a properties file name, a fixed set of key strings, and mutable settings
 * that start at built-in defaults. Only isEnabled exposes any state, and InMemoryMappingStore
 * calls it to decide whether field entries are kept.
 */
package com.aldelio.config;

public class RetraceConfig {

  /**
   * Every key string is fixed here, while the paths start null, the mapping cache limit starts at
   * 100 and the native, Java and ANR switches start on.
   */
  public RetraceConfig() {
    propertiesFileName = "retrace.properties";
    addr2lineKey = "addr2line";
    mappingDirKey = "mappdingdir";
    mappingCacheSizeKey = "mappingcachesize";
    ftpHostKey = "ftphost";
    ftpPortKey = "ftpport";
    ftpUsernameKey = "ftpusername";
    ftpPasswordKey = "ftppassword";
    ftpParentDirKey = "ftpparentdir";
    usingFtpMappingKey = "usingftpmapping";
    enableNativeKey = "enablenative";
    enableJavaKey = "enablejava";
    enableAnrKey = "enableanr";
    usingRedisKey = "usingredis";
    redisAddrKey = "redisaddr";
    redisPortKey = "redisport";
    redisDatabaseKey = "redisdatabase";
    cacheFieldKey = "cachefield";
    checkMappingIntervalKey = "checkmappinginteval";

    ftpMappingPath = null;
    mappingFilePath = null;
    mappingCacheLimit = 100;
    nativeEnabled = true;
    javaEnabled = true;
    anrEnabled = true;
  }

  private final String propertiesFileName;
  private final String addr2lineKey;
  private final String mappingDirKey;
  private final String mappingCacheSizeKey;
  private final String ftpHostKey;
  private final String ftpPortKey;
  private final String ftpUsernameKey;
  private final String ftpPasswordKey;
  private final String ftpParentDirKey;
  private final String usingFtpMappingKey;
  private final String enableNativeKey;
  private final String enableJavaKey;
  private final String enableAnrKey;
  private final String usingRedisKey;
  private final String redisAddrKey;
  private final String redisPortKey;
  private final String redisDatabaseKey;
  private final String cacheFieldKey;
  private final String checkMappingIntervalKey;

  private String ftpMappingPath;
  private String mappingFilePath;
  private int mappingCacheLimit;
  private boolean nativeEnabled;
  private boolean javaEnabled;
  private boolean anrEnabled;
  /**
   * The constructor does not assign this, so it starts at 0 and a new instance reports isEnabled
   * as false.
   */
  private int flag;

  /**
   * True only when flag is exactly 1; any other value, including the default 0, means disabled.
   */
  public boolean isEnabled() {
    return flag == 1;
  }
}
