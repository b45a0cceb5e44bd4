/*
 * Value object for one method entry: a start line, an end line and type, argument and name
 * strings, serialized by Gson under single-letter keys. Equality covers all five fields, so the
 * LinkedHashSet in InMemoryMappingStore keeps one copy of each distinct entry.
 */
package com.aldelio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MethodMapping {
  @Expose
  @SerializedName("f")
  public int startLine;

  @Expose
  @SerializedName("l")
  public int endLine;

  @Expose
  @SerializedName("t")
  public String type;

  @Expose
  @SerializedName("a")
  public String arguments;

  @Expose
  @SerializedName("n")
  public String name;

  public MethodMapping(final int startLine, final int endLine, final String type,
      final String arguments, final String name) {
    this.startLine = startLine;
    this.endLine = endLine;
    this.type = type;
    this.arguments = arguments;
    this.name = name;
  }

  /**
   * Compares the line numbers as ints first, then each string null-safely, with null equal only to
   * null.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    MethodMapping that = (MethodMapping) o;
    if (startLine != that.startLine) {
      return false;
    }
    if (endLine != that.endLine) {
      return false;
    }
    if (type != null ? !type.equals(that.type) : that.type != null) {
      return false;
    }
    if (arguments != null ? !arguments.equals(that.arguments) : that.arguments != null) {
      return false;
    }
    if (name != null ? !name.equals(that.name) : that.name != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = startLine;
    result = 31 * result + endLine;
    result = 31 * result + (type != null ? type.hashCode() : 0);
    result = 31 * result + (arguments != null ? arguments.hashCode() : 0);
    result = 31 * result + (name != null ? name.hashCode() : 0);
    return result;
  }
}
