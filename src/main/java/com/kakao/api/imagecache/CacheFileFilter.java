/*
 * Accepts only file names that begin with "cache_", whatever directory they are in.
 */
package com.kakao.api.imagecache;

import java.io.File;
import java.io.FilenameFilter;

final class CacheFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String filename) {
        if (filename.startsWith("cache_")) {
            return true;
        } else {
            return false;
        }
    }
}
