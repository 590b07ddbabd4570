// Stand-in for the FFmpeg wrapper library, which no registry serves: see README.md.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Told on the main thread how a command runs: onStart, onProgress for each line ffmpeg prints,
 * onSuccess or onFailure with all it printed, then onFinish.
 */
public interface ExecuteBinaryResponseHandler
{
    void onStart();

    void onProgress(String line);

    void onSuccess(String output);

    void onFailure(String output);

    void onFinish();
}
