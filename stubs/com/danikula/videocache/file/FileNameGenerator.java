// Stand-in for the danikula AndroidVideoCache library (not served by any registry): only the members this app calls.
package com.danikula.videocache.file;

/**
 * Maps a url to the name of its cache file.
 */
public interface FileNameGenerator {
    String generate(String url);
}
