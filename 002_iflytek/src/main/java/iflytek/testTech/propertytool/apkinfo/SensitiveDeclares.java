/*
 * Holds one sensitive-declaration rule: a type, the option value that triggers it ("*" matches
 * any), a description, and the names recorded each time XmlProcessor matches the rule. Gson
 * serializes the four exposed fields under the given names.
 */
package iflytek.testTech.propertytool.apkinfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 敏感权限声明
 *
 */
public class SensitiveDeclares {
  /**
   * The list starts empty, so XmlProcessor can drop the rule from the app's list if nothing is
   * ever recorded.
   */
  public SensitiveDeclares(String type, String sensitiveOption, String description) {
    mType = type;
    mSensitiveOption = sensitiveOption;
    mDescription = description;
    mSensitiveDeclares = new ArrayList<>();
  }

  public void addSensitiveDeclare(String sensitiveDec) {
    mSensitiveDeclares.add(sensitiveDec);
  }

  public String getType() {
    return mType;
  }

  public String getSensitiveOption() {
    return mSensitiveOption;
  }

  public String getDescription() {
    return mDescription;
  }

  public List<String> getSensitiveDeclares() {
    return mSensitiveDeclares;
  }

  @Expose
  @SerializedName(value = "type")
  private String mType;

  @Expose
  @SerializedName(value = "sensitiveOption")
  private String mSensitiveOption;

  @Expose
  @SerializedName(value = "description")
  private String mDescription;

  @Expose
  @SerializedName(value = "sensitiveDeclares")
  private List<String> mSensitiveDeclares;
}
