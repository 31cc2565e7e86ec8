/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, not served here): only the
 * classes and members this project calls, written from its callers.
 * Files live in one directory, named from their key. The secret key of the real class encrypts
 * its index file, which this stand-in does not keep.
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.Arrays;

public final class SimpleCache implements Cache {
    private final File cacheDir;
    private final CacheEvictor evictor;

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        this(cacheDir, evictor, null);
    }

    public SimpleCache(File cacheDir, CacheEvictor evictor, byte[] secretKey) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        cacheDir.mkdirs();
    }

    File fileFor(String key) {
        StringBuilder name = new StringBuilder();
        for (byte b : key.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            name.append(String.format("%02x", b));
        }
        if (name.length() > 200) {
            name.setLength(0);
            name.append(Integer.toHexString(key.hashCode())).append('_').append(key.length());
        }
        return new File(cacheDir, name + ".exo");
    }

    @Override
    public synchronized File startFile(String key, long position, long maxLength) {
        evictor.onStartFile(this, key, position, maxLength);
        cacheDir.mkdirs();
        return fileFor(key);
    }

    @Override
    public synchronized void commitFile(File file) {
        // Only the file's modification time changes here; ExoPlayer's commitFile adds the written
        // file to its index as a new span.
        file.setLastModified(System.currentTimeMillis());
    }

    @Override
    public synchronized long getCachedBytes(String key, long position, long length) {
        long cached = Math.max(fileFor(key).length() - position, 0);
        return length >= 0 ? Math.min(cached, length) : cached;
    }

    @Override
    public synchronized void removeResource(String key) {
        fileFor(key).delete();
    }

    synchronized void evictOldest(String keepKey, long allowedBytes) {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        File keep = fileFor(keepKey);
        for (File f : files) {
            if (total <= allowedBytes) {
                break;
            }
            if (!f.equals(keep)) {
                total -= f.length();
                f.delete();
            }
        }
    }
}
