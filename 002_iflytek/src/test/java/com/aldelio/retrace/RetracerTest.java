package com.aldelio.retrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.aldelio.model.MethodMapping;
import com.aldelio.store.InMemoryMappingStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RetracerTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void readsClassFieldAndMethodLines() throws Exception {
    File mapping = tmp.newFile("mapping.txt");
    // The lines mix a '#' comment, class lines ending in ':', a field line, a method line with
    // line ranges and one without, and a nested class whose right-hand name extends its outer
    // class's.
    Files.write(mapping.toPath(), Arrays.asList(
        "# compiler: R8",
        "com.example.Player -> a.a:",
        "    int volume -> a",
        "    12:20:void play(java.lang.String,int):33:41 -> b",
        "    java.lang.String toString() -> toString",
        "com.example.Player$Track -> a.a$a:",
        "    long length -> a"), StandardCharsets.UTF_8);
    String path = mapping.getAbsolutePath();

    assertEquals("com.example.Player", Retracer.deobfuscate("a.a", path));
    assertEquals("com.example.Player$Track", Retracer.deobfuscate("a.a$a", path));
    // "a.b" appears nowhere on a right-hand side, so the lookup yields null.
    assertNull(Retracer.deobfuscate("a.b", path));

    MappingFileSource source = new MappingFileSource();
    source.setPath(path);
    MappingStoreWriter writer = new MappingStoreWriter();
    source.read(writer);
    InMemoryMappingStore store = (InMemoryMappingStore) writer.getStore();
    // The leading "12:20:" becomes the first two MethodMapping values; the trailing ":33:41" is
    // not part of the expected entry, and the argument list keeps its comma without spaces.
    assertEquals(Collections.singleton(new MethodMapping(12, 20, "void", "java.lang.String,int", "play")),
        store.methodEntries.get("com.example.Player").get("b"));
    // A method line without a range gives 0 and 0 and an empty argument string.
    assertEquals(Collections.singleton(new MethodMapping(0, 0, "java.lang.String", "", "toString")),
        store.methodEntries.get("com.example.Player").get("toString"));
  }
}
