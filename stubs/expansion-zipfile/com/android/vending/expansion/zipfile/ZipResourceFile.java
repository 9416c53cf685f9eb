// Stand-in for the Play expansion library's ZipResourceFile
// (com.android.vending.expansion.zipfile): a small working zip reader over java.util.zip.ZipFile,
// with the members the app uses.
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    /** One entry of the zip file. */
    public static final class ZipEntryRO {
        public final File mFile;
        public final String mFileName;
        /** -1 when the zip gives none. */
        public long mCRC32;
        public long mCompressedLength;
        public long mUncompressedLength;

        ZipEntryRO(File file, ZipEntry entry) {
            mFile = file;
            mFileName = entry.getName();
            mCRC32 = entry.getCrc();
            mCompressedLength = entry.getCompressedSize();
            mUncompressedLength = entry.getSize();
        }

        public String getZipFileName() {
            return mFile.getPath();
        }
    }

    private final ZipFile zip;
    private final List<ZipEntryRO> entries = new ArrayList<>();

    public ZipResourceFile(String zipFileName) throws IOException {
        File file = new File(zipFileName);
        zip = new ZipFile(file);
        for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
            entries.add(new ZipEntryRO(file, e.nextElement()));
        }
    }

    public ZipEntryRO[] getAllEntries() {
        return entries.toArray(new ZipEntryRO[0]);
    }

    /** The entry's uncompressed data, or null when there is no such entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zip.getEntry(assetPath);
        return entry != null ? zip.getInputStream(entry) : null;
    }
}
