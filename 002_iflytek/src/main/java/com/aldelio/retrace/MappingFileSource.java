/*
 * Supplies the mapping reader's input by opening the file at the path set beforehand, so setPath
 * must be called before each read.
 */
package com.aldelio.retrace;

import com.aldelio.MappingReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MappingFileSource extends MappingReader {
  private String path;

  public MappingFileSource() {
    super(null, null, null, null);
  }

  public void setPath(String path) {
    this.path = path;
  }

  @Override
  public InputStream openInputStream() throws IOException {
    return new FileInputStream(new File(this.path));
  }
}
