/*
 * Holds one manifest component's name and its remaining attributes as a string map for Gson; both
 * fields carry @Expose, so they are kept when Gson filters on that annotation.
 */
package iflytek.testTech.propertytool.apkinfo;

import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * 四大组件的Json序列化项：组件名及其在AndroidManifest.xml中的其余属性
 */
public class ComponentEntity {
  @Expose
  private String name;
  @Expose
  private Map<String, String> params;

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setParams(Map<String, String> params) {
    this.params = params;
  }

  public Map<String, String> getParams() {
    return params;
  }
}
