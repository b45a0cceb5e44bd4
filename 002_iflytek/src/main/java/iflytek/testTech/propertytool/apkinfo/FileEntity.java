package iflytek.testTech.propertytool.apkinfo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * APK文件项的Json序列化项
 *
 */
public class FileEntity {
  @Expose
  private String id;
  @Expose
  private List<FileEntity> children;
  @Expose
  private String name;
  @Expose
  private long size = 0;

  /**
   * 设置当前与文件或者文件夹名称.
   *
   * @param name 文件，文件夹名称.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * 设置当前文件大小.
   *
   * @param size 文件大小
   */
  public void setSize(int size) {
    // The int is widened to the long field; totals beyond int range have to go through addSize.
    this.size = size;
  }

  /**
   * 获取当前名称.
   *
   * @return 文件名称
   */
  public String getName() {
    return name;
  }

  /**
   * 获取文件大小.
   *
   * @return 文件大小
   */
  public long getSize() {
    return size;
  }

  /**
   * 增加指定大小.
   *
   * @param addSize 增加的文件大小
   */
  public void addSize(long addSize) {
    this.size += addSize;
  }

  /**
   * 设置当前子文件列表.
   *
   * @param children 子文件列表
   */
  public void setChildren(List<FileEntity> children) {
    this.children = children;
  }

  /**
   * 获取当前子文件的列表.
   *
   * @return 子文件列表
   */
  public List<FileEntity> getChildren() {
    return children;
  }

  /**
   * 为当前文件项新增孩子项
   *
   * @param node 要增加的子文件项
   */
  public void addChild(FileEntity node) {
    // children stays null until the first child is added, so getChildren may return null.
    if (children == null) {
      children = new ArrayList<>();
    }
    children.add(node);
  }

  /**
   * 获取指定名称的子文件项的位置，如果不存在，返回-1.
   *
   * @param name 子文件名称
   * @return 返回该子文件的位置
   */
  public int indexOfChild(String name) {
    // Linear search returning the first child whose name matches; a null name never matches.
    if ((name == null) || (children == null)) {
      return -1;
    }
    int i = 0;
    while (i < children.size()) {
      if (name.equals(children.get(i).getName())) {
        return i;
      } else {
        i++;
      }
    }
    return -1;
  }

  /**
   * 获取指定位置的子文件项.
   *
   * @param wantedIndex 子文件位置
   * @return 子文件项
   */
  public FileEntity getChildAt(int wantedIndex) {
    // A missing list or an out-of-range index gives null instead of throwing.
    if ((children == null) || (wantedIndex < 0) || (wantedIndex >= children.size())) {
      return null;
    }
    return children.get(wantedIndex);
  }

  /**
   * 设置文件项当前的Id
   * @param id 文件项 Id
   */
  public void setId(String id) {
    this.id = id;
  }

  /**
   * 获取文件的Id
   * @return 返回文件项Id
   */
  public String getId() {
    return this.id;
  }
}
