/*
 * Disk store for downloaded tiles under the shared tiles directory, with a running byte total in a
 * static field. The constructor starts a low-priority scan that recounts the total. Each save adds
 * the copied bytes and starts a trim thread once the total exceeds 5 MiB. Trimming deletes files
 * in FileAgeComparator order until the total is at most 2 MiB.
 */
package de.rendavia.mticket.response;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TileFileCache implements TileSink {
    /**
     * Shared by every instance; additions and subtractions happen under the TileFileCache.class
     * lock.
     */
    static long totalSize;
    TalnolorContext context;

    public TileFileCache(TalnolorContext context) {
        super();
        this.context = context;
        Thread initThread = new CacheSizeScanThread(this);
        initThread.setPriority(Thread.MIN_PRIORITY);
        initThread.start();
    }

    @Override
    public boolean save(TileProvider provider, MapMarker tile, InputStream in) {
        boolean success = false;
        File outFile = new File(FilesystemTileModule.getCacheDirectory(context), provider.getCacheKey(tile) + ".tile");
        File outDirectory = outFile.getParentFile();
        // If the directory is missing and can't be created, nothing is written and false is
        // returned.
        if (outDirectory.exists() || outDirectory.mkdirs()) {
            BufferedOutputStream output = null;
            try {
                output = new BufferedOutputStream(new FileOutputStream(outFile.getPath()), 8192);
                long copied = StreamUtil.copy(in, output);
                synchronized (TileFileCache.class) {
                    totalSize += copied;
                }
                // 5 << 20 = 5,242,880 bytes. Every save over the limit starts another thread;
                // trimToLimit locks the cache directory, so the trims run one after another.
                if (totalSize > 5 << 20) {
                    Thread thread = new CacheTrimThread(this);
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.start();
                }
                // Set only after the copy completes; an IOException is logged and false is
                // returned.
                success = true;
            } catch (IOException e) {
                Log.e("FileWriterCache", "@saveFile: " + e.getMessage());
            } finally {
                StreamUtil.close(output);
            }
        }
        return success;
    }

    /**
     * Recurses into subdirectories and adds to totalSize rather than setting it, so the caller
     * must zero the total first, as CacheSizeScanThread does.
     */
    final void measureSize(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    long length = f.length();
                    synchronized (TileFileCache.class) {
                        totalSize += length;
                    }
                }
                if (f.isDirectory()) {
                    measureSize(f);
                }
            }
        }
    }

    private List<File> collectFiles(File directory) {
        final List<File> files = new ArrayList<File>();
        File entries[] = directory.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (entry.isFile()) {
                    files.add(entry);
                }
                if (entry.isDirectory()) {
                    files.addAll(collectFiles(entry));
                }
            }
        }
        return files;
    }

    final void trimToLimit() {
        // getCacheDirectory returns the same File object each time, so it serves as a lock across
        // instances.
        synchronized (FilesystemTileModule.getCacheDirectory(context)) {
            // 2 << 20 = 2,097,152 bytes. Example: a 5,767,168-byte total with 102,400-byte files
            // needs 36 deletions to drop to the limit.
            if (totalSize > 2 << 20) {
                List<File> files = collectFiles(FilesystemTileModule.getCacheDirectory(context));
                File[] array = files.toArray(new File[files.size()]);
                Arrays.sort(array, new FileAgeComparator(this));
                for (File f : array) {
                    if (totalSize <= 2 << 20) {
                        break;
                    }
                    long size = f.length();
                    // The length is read before deleting; a failed delete leaves the total
                    // unchanged.
                    if (f.delete()) {
                        synchronized (TileFileCache.class) {
                            totalSize -= size;
                        }
                    }
                }
            }
        }
    }
}
