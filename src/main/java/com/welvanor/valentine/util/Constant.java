package com.welvanor.valentine.util;

import android.graphics.Bitmap;

/**
 * State shared between the screens. The screens before PlayActivity set it; PlayActivity reads it.
 */
public class Constant
{
    // 0 renders a new video; any other value plays the file given in the "path" extra.
    public static int from = 0;
    // Frames per second; 0 means not set.
    public static int fps = 0;
    // The song to put under the video; empty for none.
    public static String audioPath = "";
    public static Bitmap frame;
    // 720 gives a square video; any other value gives 1080x1920.
    public static int VIDEO_WIDTH = 720;
    /**
     * Base name of the first pass's render in the work folder; the file is read as video.mp4.
     */
    public static String videoName = "video";
}
