// Stand-in for the FFmpeg wrapper library, which no registry serves: see README.md.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Told on the main thread whether ffmpeg can be run.
 */
public interface FFmpegLoadBinaryResponseHandler
{
    void onStart();

    void onSuccess();

    void onFailure();

    void onFinish();
}
