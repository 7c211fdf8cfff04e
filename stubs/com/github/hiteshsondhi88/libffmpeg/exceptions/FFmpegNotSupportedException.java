// Stand-in for the hiteshsondhi88 FFmpeg-Android-Java library (not served by any registry): only the members this app calls.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
