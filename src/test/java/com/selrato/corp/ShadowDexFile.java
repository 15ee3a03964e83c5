package com.selrato.corp;

import dalvik.system.DexFile;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of ARouter under Robolectric: there is no dex, so a DexFile lists the classes in
 * the classpath's folders, where the generated route classes are.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    /**
     * No dex file exists to open, so the constructor ignores the name it is given.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() {
        Vector<String> names = new Vector<>();
        // Only directory entries are walked; a jar on the classpath adds no names.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File dir = new File(entry);
            if (dir.isDirectory()) {
                collect(dir, "", names);
            }
        }
        return names.elements();
    }

    private static void collect(File dir, String prefix, Vector<String> names) {
        File[] files = dir.listFiles();
        // listFiles gives null when a folder can't be read, and that folder then adds nothing.
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                collect(file, prefix + file.getName() + ".", names);
            } else if (file.getName().endsWith(".class")) {
                // Drops the six characters of ".class": com/x/Foo.class under a root becomes
                // "com.x.Foo".
                names.add(prefix + file.getName().substring(0, file.getName().length() - 6));
            }
        }
    }

    @Implementation
    protected void close() {
    }
}
