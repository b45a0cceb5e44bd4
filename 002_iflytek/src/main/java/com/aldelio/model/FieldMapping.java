/*
 * Value object pairing a type string with a name string, serialized by Gson under the short keys t
 * and n; value equality lets sets of these drop duplicates.
 */
package com.aldelio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FieldMapping {

  @Expose
  @SerializedName("t")
  public String type;

  @Expose
  @SerializedName("n")
  public String name;

  public FieldMapping(final String type, final String name) {
    this.type = type;
    this.name = name;
  }

  /**
   * Two instances are equal when both strings match, with null matching only null.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FieldMapping that = (FieldMapping) o;
    if (type != null ? !type.equals(that.type) : that.type != null) {
      return false;
    }
    if (name != null ? !name.equals(that.name) : that.name != null) {
      return false;
    }
    return true;
  }

  /**
   * Combines both strings with the usual 31 multiplier and counts a null as 0, so equal objects
   * hash alike.
   */
  @Override
  public int hashCode() {
    int result = type != null ? type.hashCode() : 0;
    result = 31 * result + (name != null ? name.hashCode() : 0);
    return result;
  }
}
