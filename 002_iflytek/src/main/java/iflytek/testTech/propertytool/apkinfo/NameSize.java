/*
 * Immutable pair of a file name and its size that Gson serializes through the @Expose fields.
 */
package iflytek.testTech.propertytool.apkinfo;

import com.google.gson.annotations.Expose;

/**
 * 文件名及其大小的Json序列化项(so、dex)
 */
public class NameSize {
  @Expose
  private String name;
  @Expose
  private long size;

  public NameSize(String name, long size) {
    this.name = name;
    this.size = size;
  }

  public String getName() {
    return name;
  }

  public long getSize() {
    return size;
  }
}
