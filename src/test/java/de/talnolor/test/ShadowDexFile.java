/*
 * Replaces DexFile under Robolectric so that its entries list the class names found beside
 * TalnolorApp's compiled class file. The constructor ignores the file name, and entries walks that
 * class folder again on each call.
 */
package de.talnolor.test;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The host's part of DexFile under Robolectric, where the app has no dex: the entries are the
 * classes compiled into the app's class folder. Registered for every test in robolectric.properties.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    private static final String ANCHOR = "de/talnolor/main/TalnolorApp.class";

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() {
        try {
            // The anchor's resource path ends in its package path, so cutting that off leaves the
            // folder that all compiled classes sit under, for example /out/classes/ from
            // /out/classes/de/talnolor/main/TalnolorApp.class.
            String url = ShadowDexFile.class.getClassLoader().getResource(ANCHOR).toURI().getPath();
            Path root = Paths.get(url.substring(0, url.length() - ANCHOR.length()));
            try (Stream<Path> files = Files.walk(root)) {
                // Each .class file becomes a dotted name without its six-letter suffix; nested
                // classes keep their $ part.
                return Collections.enumeration(files.map(file -> root.relativize(file).toString())
                        .filter(name -> name.endsWith(".class"))
                        .map(name -> name.substring(0, name.length() - 6).replace('/', '.'))
                        .collect(Collectors.toList()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
