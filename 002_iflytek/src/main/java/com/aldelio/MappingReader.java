package com.aldelio;

import com.aldelio.config.RetraceConfig;
import com.aldelio.store.MappingWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a ProGuard/R8 mapping file line by line and hands its class, field and method entries to
 * a writer. Member entries are keyed by the original name of the class they follow. Comment lines
 * and lines of no known form are skipped.
 */
public abstract class MappingReader {
  protected RetraceConfig config;
  protected String filePath;
  protected String mappingName;
  protected String mappingHash;

  protected MappingReader(
      RetraceConfig config, String filePath, String mappingName, String mappingHash) {
    this.config = config;
    this.filePath = filePath;
    this.mappingName = mappingName;
    this.mappingHash = mappingHash;
  }

  public abstract InputStream openInputStream() throws IOException;

  public void read(MappingWriter writer) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(openInputStream(), "UTF-8"));
    try {
      // Null while outside a class block, or when the writer is not interested in the class.
      String className = null;
      String line;
      while ((line = reader.readLine()) != null) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
          continue;
        }
        if (line.endsWith(":")) {
          className = readClassLine(line, writer);
        } else if (className != null) {
          readMemberLine(className, line, writer);
        }
      }
    } finally {
      reader.close();
    }
  }

  /** "com.example.Foo -> a.b:" gives com.example.Foo, or null when skipped. */
  private String readClassLine(String line, MappingWriter writer) {
    int arrow = line.indexOf("->");
    if (arrow < 0) {
      return null;
    }
    String className = line.substring(0, arrow).trim();
    String newClassName = line.substring(arrow + 2, line.length() - 1).trim();
    if (className.isEmpty() || newClassName.isEmpty()) {
      return null;
    }
    return writer.addClassMapping(className, newClassName) ? className : null;
  }

  /**
   * "int count -> a" is a field; "12:34:void run(int,java.lang.String):56:78 -> b" a method, its
   * line range and its original line numbers (R8) optional.
   */
  private void readMemberLine(String className, String line, MappingWriter writer) {
    int arrow = line.indexOf("->");
    if (arrow < 0) {
      return;
    }
    String newName = line.substring(arrow + 2).trim();
    String member = line.substring(0, arrow).trim();
    int open = member.indexOf('(');
    if (open < 0) {
      int space = member.lastIndexOf(' ');
      if (space > 0) {
        writer.addFieldEntry(className, member.substring(0, space).trim(),
            member.substring(space + 1), newName);
      }
      return;
    }
    int close = member.indexOf(')', open);
    if (close < 0) {
      return;
    }
    String arguments = member.substring(open + 1, close).replace(" ", "");
    String head = member.substring(0, open).trim();
    int first = 0;
    int last = 0;
    String[] range = head.split(":");
    if (range.length == 3) {
      try {
        first = Integer.parseInt(range[0].trim());
        last = Integer.parseInt(range[1].trim());
      } catch (NumberFormatException e) {
        return;
      }
      head = range[2].trim();
    } else if (range.length != 1) {
      return;
    }
    int space = head.lastIndexOf(' ');
    if (space <= 0) {
      return;
    }
    writer.addMethodEntry(className, first, last, head.substring(0, space).trim(),
        head.substring(space + 1), arguments, newName);
  }
}
