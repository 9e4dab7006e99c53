/* Stand-in for Glide's disk cache strategies (not served); the stand-in keeps no disk cache. */
package com.bumptech.glide.load.engine;

public enum DiskCacheStrategy {
    ALL, NONE, DATA, RESOURCE, AUTOMATIC
}
