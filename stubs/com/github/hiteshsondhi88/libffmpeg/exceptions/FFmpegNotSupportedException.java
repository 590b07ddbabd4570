// Stand-in for the FFmpeg wrapper library, which no registry serves: see README.md.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception
{
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
