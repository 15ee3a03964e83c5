package com.galdarix.staff.client.util.io;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {

    /**
     * Copies the whole input file into the output through their channels, then closes both.
     */
    public static void copyFileFast(FileInputStream in, FileOutputStream out) throws IOException {
        try {
            FileChannel from = in.getChannel();
            FileChannel to = out.getChannel();
            long size = from.size();
            // transferTo may move fewer bytes than asked, so it repeats until size is reached. An
            // empty file copies nothing.
            for (long done = 0; done < size; ) done += from.transferTo(done, size - done, to);
        } finally {
            // Both streams are closed here, even when the copy throws.
            in.close();
            out.close();
        }
    }
}
