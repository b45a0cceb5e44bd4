/*
 * A node in a package tree of method counts that Gson serializes: each node has a name, an id, its
 * own count and child nodes that are looked up by name. increaseSize changes only this node's
 * count; parent nodes are not updated.
 */
package iflytek.testTech.propertytool.apkinfo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * 方法数按包名统计的Json序列化项
 */
public class MethodEntity {
  @Expose
  private String id;
  /**
   * Null until the first addChild, so getChildren can return null.
   */
  @Expose
  private List<MethodEntity> children;
  @Expose
  private String name;
  @Expose
  private int size = 0;

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public int getSize() {
    return size;
  }

  /**
   * 增加方法数.
   *
   * @param count 增加的方法数
   */
  public void increaseSize(int count) {
    this.size += count;
  }

  public List<MethodEntity> getChildren() {
    return children;
  }

  public void addChild(MethodEntity node) {
    if (children == null) {
      children = new ArrayList<>();
    }
    children.add(node);
  }

  /**
   * 获取指定名称的子包的位置，如果不存在，返回-1.
   */
  public int indexOfChild(String name) {
    // Linear scan; if names are duplicated, the first match wins.
    if ((name == null) || (children == null)) {
      return -1;
    }
    for (int i = 0; i < children.size(); i++) {
      if (name.equals(children.get(i).getName())) {
        return i;
      }
    }
    return -1;
  }

  public MethodEntity getChildAt(int wantedIndex) {
    // A missing list or an out-of-range index gives null instead of throwing.
    if ((children == null) || (wantedIndex < 0) || (wantedIndex >= children.size())) {
      return null;
    }
    return children.get(wantedIndex);
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
