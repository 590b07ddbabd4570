package com.welvanor.valentine.util;

import android.content.Context;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Second render pass: puts the song under the silent video that the first pass wrote into the
 * work folder, cut to the given number of seconds. Runs off the UI thread.
 */
public class AudioMovieMaker
{
    public interface VideoResponse
    {
        void onFinished();

        void onHalfDone();
    }

    private final Context context;
    private final String audioPath;
    private final String outputPath;
    private final long seconds;
    private final VideoResponse response;

    public AudioMovieMaker(Context context, String audioPath, String outputPath, long seconds, VideoResponse response) {
        this.context = context;
        this.audioPath = audioPath;
        this.outputPath = outputPath;
        this.seconds = seconds;
        this.response = response;
    }

    /**
     * Each call starts its own thread. An exception in make is only logged, so neither callback
     * runs and the caller hears nothing more.
     */
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    make();
                } catch (Exception e) {
                    Helper.showLog("AudioMovieMaker", e.toString());
                }
            }
        }).start();
    }

    private void make() throws Exception {
        // Needs the first pass's render, video.mp4 in the work folder; when it is missing the
        // failure ends up in the log through execute.
        Movie movie = MovieCreator.build(Helper.getPath(context) + "/" + Constant.videoName + ".mp4");
        Track audio = readAudio();
        // Keeps the samples that start within the given seconds.
        long[] durations = audio.getSampleDurations();
        // The limit is in the track's timescale units: 3 seconds at 44100 gives 132300.
        long limit = seconds * audio.getTrackMetaData().getTimescale();
        int samples = 0;
        // The sample that crosses the limit is kept, so the audio can run up to one sample past
        // it. With 1152-tick MP3 frames and that limit, 115 samples are kept, ending at 132480.
        // Zero seconds keeps none.
        for (long time = 0; samples < durations.length && time < limit; samples++) {
            time += durations[samples];
        }
        movie.addTrack(new CroppedTrack(audio, 0, samples));
        // Both callbacks run on this worker thread, not on the UI thread.
        response.onHalfDone();

        Container container = new DefaultMp4Builder().build(movie);
        try (FileChannel channel = new FileOutputStream(outputPath).getChannel()) {
            container.writeContainer(channel);
        }
        // Closing the tracks closes the files they read.
        for (Track track : movie.getTracks()) {
            track.close();
        }
        response.onFinished();
    }

    private Track readAudio() throws Exception {
        String name = audioPath.toLowerCase();
        if (name.endsWith(".mp3")) {
            // MP3TrackImpl reads frames from the current position: skip the ID3v2 tag that most
            // songs start with. Its size is stored in 7-bit bytes after the 10-byte header.
            FileDataSourceImpl source = new FileDataSourceImpl(audioPath);
            ByteBuffer header = ByteBuffer.allocate(10);
            source.read(header);
            long start = 0;
            if (header.get(0) == 'I' && header.get(1) == 'D' && header.get(2) == '3') {
                // Each size byte carries 7 bits. Bytes 00 00 02 01 give 2*128+1 = 257, so the
                // frames start at 267.
                start = 10 + ((header.get(6) & 0x7f) << 21 | (header.get(7) & 0x7f) << 14
                        | (header.get(8) & 0x7f) << 7 | header.get(9) & 0x7f);
            }
            source.position(start);
            return new MP3TrackImpl(source);
        }
        if (name.endsWith(".aac")) {
            return new AACTrackImpl(new FileDataSourceImpl(audioPath));
        }
        // An MP4 container such as M4A: its sound track.
        for (Track track : MovieCreator.build(audioPath).getTracks()) {
            // The first sound track found is used; any others are ignored.
            if (track.getHandler().equals("soun")) {
                return track;
            }
        }
        throw new IllegalArgumentException("No sound in " + audioPath);
    }
}
