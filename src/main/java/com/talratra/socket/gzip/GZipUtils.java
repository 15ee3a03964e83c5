package com.talratra.socket.gzip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP for the UDP datagrams.
 */
public class GZipUtils {

    /** One GZIP member holding data; sdk (the Android version) makes no difference. */
    public static byte[] compress(byte[] data, int sdk) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(data);
        // Closing finishes the deflater and writes the GZIP trailer, so the bytes must be taken
        // only after this call.
        gzip.close();
        return bytes.toByteArray();
    }

    /**
     * Unpacks the first GZIP member; whatever follows it (the rest of a receive buffer) is ignored.
     */
    public static byte[] decompress(byte[] data) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            // read blocks for at least one byte or returns -1 at the end, so the > 0 test stops
            // only at the end of the data.
            for (int n; (n = gzip.read(buf)) > 0; ) bytes.write(buf, 0, n);
        } finally {
            // Runs as well when the data is not valid GZIP and read throws.
            gzip.close();
        }
        return bytes.toByteArray();
    }
}
