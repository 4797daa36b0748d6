/*
 * An image-loader disk cache built on BaseDiskCache that adds no eviction of its own. It names
 * files by hash code unless another generator is passed.
 */
package com.telsano.naerguang.tools;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

import java.io.File;

public class UnlimitedDiscCache extends BaseDiskCache {
    public UnlimitedDiscCache(File cacheDir) {
        this(cacheDir, new HashCodeFileNameGenerator());
    }

    public UnlimitedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        // Passing null means there is no reserve cache directory.
        super(cacheDir, null, fileNameGenerator);
    }
}
