// Stand-in for the FFmpeg wrapper library, which no registry serves: see README.md.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception
{
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
