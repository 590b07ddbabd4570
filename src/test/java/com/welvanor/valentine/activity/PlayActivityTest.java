/*
 * Robolectric tests of PlayActivity in its two modes: rendering a video from frames (Constant.from
 * 0) and playing a given file (Constant.from 1 with a "path" extra). The render tests use the
 * machine's ffmpeg to write JPEG frames into the work folder's temp/. They then start the screen
 * and pump the main looper until the video layout shows, because the render passes run on
 * background threads and report through posts to the main thread. The share, delete and option
 * tests read the intents the screen started from the shadow application, one at a time in start
 * order, and simulate installed apps through the shadow package manager.
 */
package com.welvanor.valentine.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.welvanor.valentine.R;
import com.welvanor.valentine.font.VideoApplication;
import com.welvanor.valentine.util.Constant;
import com.welvanor.valentine.util.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest
{
    private Application app;
    private File clip;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Constant's fields are static and last for the whole JVM, so a value left by an earlier
        // test (playClip sets from to 1) would leak; resetting them puts every test back on the
        // render path with no song and a square video.
        Constant.from = 0;
        Constant.audioPath = "";
        Constant.VIDEO_WIDTH = 720;
        clip = new File(app.getFilesDir(), "clip.mp4");
        // Three bytes are not a playable video, but the playback tests only check the URI handed
        // to the VideoView, byte copies and file removal, so the content never has to decode.
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
    }

    // Rendering

    @Test
    public void rendersFramesIntoSavedVideoAndPlaysIt() throws Exception {
        // The 17 frames are expected to give the 2.0 s video asserted below, so changing the frame
        // count or the screen's frame rate changes that number.
        makeFrames(17, "64x48");
        File work = new File(Helper.getPath(app));
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // Right after setup the render has started but not finished, so the progress layout is
        // still the one showing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearProg).getVisibility());

        awaitVideo(activity);
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.videopbar)).getProgress());
        File saved = onlySavedVideo();
        assertTrue(saved.getName().matches("\\d+\\.mp4"));
        Track video = MovieCreator.build(saved.getPath()).getTracks().get(0);
        TrackMetaData meta = video.getTrackMetaData();
        assertEquals(64, (int) meta.getWidth());
        assertEquals(48, (int) meta.getHeight());
        assertEquals(2.0, (double) video.getDuration() / meta.getTimescale(), 0.01);
        // A successful save is expected to remove the whole work folder, frames and render
        // included.
        assertFalse(work.exists());
        assertEquals(saved.getPath(), shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoURIString());
        // The screen stays in the foreground, so no notification is expected; compare the paused
        // case further down.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void rendersWithSongCutToTheVideoAndTallFormat() throws Exception {
        // The frames are 36x64, yet the output is expected at 1080x1920, so the size comes from
        // VIDEO_WIDTH and not from the frames.
        makeFrames(17, "36x64");
        File song = new File(app.getFilesDir(), "song.mp3");
        // A 5-second song is longer than the video, so the cut to the video's length is visible in
        // the result.
        ffmpeg("-f", "lavfi", "-i", "sine=duration=5", "-c:a", "libmp3lame", song.getPath());
        Constant.audioPath = song.getPath();
        Constant.VIDEO_WIDTH = 1080;
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();

        awaitVideo(activity);
        Movie movie = MovieCreator.build(onlySavedVideo().getPath());
        Track video = movie.getTracks().get(0);
        assertEquals("vide", video.getHandler());
        assertEquals(1080, (int) video.getTrackMetaData().getWidth());
        assertEquals(1920, (int) video.getTrackMetaData().getHeight());
        // AudioMovieMaker builds the movie from the silent video and then adds the song, so the
        // sound track comes second.
        Track audio = movie.getTracks().get(1);
        assertEquals("soun", audio.getHandler());
        // The video is 2 s long; the song is cut to one second more.
        assertEquals(3.0, (double) audio.getDuration() / audio.getTrackMetaData().getTimescale(), 0.05);
    }

    @Test
    public void renderIsKeptAndPlayedFromWorkFolderWhenSavingFails() throws Exception {
        makeFrames(9, "64x48");
        // A file in the output folder's place makes the copy fail.
        new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "saved").createNewFile();
        // Helper's folder() ignores the result of mkdirs, so getOutputPath still returns the path
        // that the file occupies, and copying into it fails.
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();

        awaitVideo(activity);
        File render = new File(Helper.getPath(app), Constant.videoName + ".mp4");
        assertTrue(render.length() > 0);
        assertEquals(render.getPath(), shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void renderFinishedWhilePausedPostsNotificationThatOpensHome() throws Exception {
        makeFrames(9, "64x48");
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class).setup();
        // Pausing before the render completes means the finished render sees a paused screen.
        controller.pause();

        awaitVideo(controller.get());
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lyrical Video Created SuccessFully", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent is a PendingIntent; the shadow exposes the intent it wraps, which is
        // expected to open HomeActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void failedRenderIsLoggedAndKeepsProgressThenBackGoesHome() throws Exception {
        // No frames are made, so the render is expected to fail.
        final PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();

        // The wait is on the log, since after a failure the video layout never becomes visible.
        await(() -> !ShadowLog.getLogsForTag("TTT").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("TTT").get(0).msg.startsWith("Error : "));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearProg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linearVideo).getVisibility());

        // In render mode, back starts HomeActivity and finishes; after playback, back only
        // finishes (see below).
        activity.findViewById(R.id.ivback).performClick();
        assertStarted(HomeActivity.class);
        assertTrue(activity.isFinishing());
    }

    // Playback of a given file

    @Test
    public void playsGivenFileInSquarePreviewWithoutCopyingOrDeleting() {
        PlayActivity activity = playClip().get();

        int width = app.getResources().getDisplayMetrics().widthPixels;
        // A preview height equal to the screen width makes it square.
        assertEquals(width, activity.findViewById(R.id.relvv).getLayoutParams().height);

        assertEquals(clip.getPath(), shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoURIString());
        assertTrue(clip.exists());
        // getOutputPath creates the folder, so list() returns an empty array rather than null.
        assertEquals(0, new File(Helper.getOutputPath(app)).list().length);
    }

    @Test
    public void videoPausesAndResumesWithTheScreen() {
        ActivityController<PlayActivity> controller = playClip();
        ShadowVideoView video = shadowOf((VideoView) controller.get().findViewById(R.id.videoView));

        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        controller.resume();
        assertEquals(ShadowVideoView.RESUME, video.getCurrentVideoState());
    }

    @Test
    public void backAfterPlaybackReturnsToPreviousScreen() {
        PlayActivity activity = playClip().get();

        activity.findViewById(R.id.ivback).performClick();
        assertTrue(activity.isFinishing());
        // Null means the screen started no other activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bannerIsShownOnceLoaded() {
        PlayActivity activity = playClip().get();

        LinearLayout container = activity.findViewById(R.id.layoutViewAdd);
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    // Sharing and the interstitial

    @Test
    public void shareOpensChooserAtOnceWithoutLoadedInterstitial() {
        PlayActivity activity = playClip().get();
        // LoadAds swaps in a fresh ad that has not loaded before the looper runs, so
        // requestNewInterstitial returns false and sharing goes on at once.
        VideoApplication.getInstance().LoadAds();

        activity.findViewById(R.id.ivshares).performClick();
        Intent send = chooserTarget();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(clipUri(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareWaitsForInterstitialToCloseThenLoadsNewOne() {
        PlayActivity activity = playClip().get();
        InterstitialAd shown = VideoApplication.getInstance().mInterstitialAd;
        assertTrue(shown.isLoaded());

        activity.findViewById(R.id.ivshares).performClick();
        // While the loaded ad is showing, nothing is started; sharing waits for it to close.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Idling runs the close callback, which is expected to start the chooser and call LoadAds
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(clipUri(), chooserTarget().getParcelableExtra(Intent.EXTRA_STREAM));
        // A different instance, already loaded, shows that LoadAds ran on close.
        assertNotSame(shown, VideoApplication.getInstance().mInterstitialAd);
        assertTrue(VideoApplication.getInstance().mInterstitialAd.isLoaded());
    }

    @Test
    public void facebookSharesToTheAppOrOpensItsStorePage() {
        PlayActivity activity = playClip().get();
        VideoApplication.getInstance().LoadAds();

        activity.findViewById(R.id.iv_fb).performClick();
        // With the app not installed, the screen opens its store page through the market scheme.
        assertStoreView("market://details?id=com.facebook.katana");

        install("com.facebook.katana");
        activity.findViewById(R.id.iv_fb).performClick();
        Intent send = chooserTarget();
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals(clipUri(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void facebookFallsBackToWebStoreWhenNothingHandlesMarket() {
        PlayActivity activity = playClip().get();
        VideoApplication.getInstance().LoadAds();
        String web = "https://play.google.com/store/apps/details?id=com.facebook.katana";
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so the market URI fails and the screen falls back to the web
        // address, which the fake browser resolves.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);

        activity.findViewById(R.id.iv_fb).performClick();
        assertStoreView(web);
    }

    @Test
    public void whatsappSharesWithStoreTextOrSaysItIsMissing() {
        PlayActivity activity = playClip().get();
        VideoApplication.getInstance().LoadAds();

        activity.findViewById(R.id.iv_wa).performClick();
        assertEquals("Whatsapp have not been installed", ShadowToast.getTextOfLatestToast());
        // A missing app only gives the toast; no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        install("com.whatsapp");
        activity.findViewById(R.id.iv_wa).performClick();
        Intent send = chooserTarget();
        assertEquals("com.whatsapp", send.getPackage());
        // The text is expected to end with a store link to this app's own package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.welvanor.valentine"));
        assertEquals(clipUri(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void instaSharesWithReadPermissionOrOpensItsStorePage() {
        PlayActivity activity = playClip().get();
        VideoApplication.getInstance().LoadAds();

        activity.findViewById(R.id.iv_insta).performClick();
        assertStoreView("market://details?id=com.instagram.android");

        install("com.instagram.android");
        activity.findViewById(R.id.iv_insta).performClick();
        Intent send = chooserTarget();
        assertEquals("com.instagram.android", send.getPackage());
        // The read-grant flag lets the receiving app open the shared file URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(clipUri(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // Delete, option, home

    @Test
    public void deleteSaysWhenVideoIsMissingElseRemovesItAndClosesScreen() throws Exception {
        PlayActivity activity = playClip().get();
        clip.delete();
        activity.findViewById(R.id.ivdeletee).performClick();
        assertEquals("Sorry,Video not Exist", ShadowToast.getTextOfLatestToast());
        // A missing file gives the toast and keeps the screen open.
        assertFalse(activity.isFinishing());

        clip.createNewFile();
        activity.findViewById(R.id.ivdeletee).performClick();
        assertFalse(clip.exists());
        assertEquals("Video Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionSavesCopyClearsWorkFolderAndOpensHome() throws Exception {
        PlayActivity activity = playClip().get();
        File work = new File(Helper.getPath(app));
        // A leftover file shows that the whole work folder is cleared, not just the render.
        new File(work, "leftover.jpg").createNewFile();

        activity.findViewById(R.id.ivoption).performClick();
        File saved = onlySavedVideo();
        // The saved video must be a byte-for-byte copy of the played file.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(saved.toPath()));
        assertFalse(work.exists());
        assertStarted(HomeActivity.class);
    }

    @Test
    public void homeIsTheLauncherAndOpens() {
        // The launcher intent comes from the manifest, so this checks that HomeActivity is the
        // launch entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        assertEquals(app.getString(R.string.app_name), home.getSupportActionBar().getTitle().toString());
    }

    private ActivityController<PlayActivity> playClip() {
        // Playback mode reads the file to play from the "path" extra.
        Constant.from = 1;
        Intent intent = new Intent(app, PlayActivity.class).putExtra("path", clip.getPath());
        return Robolectric.buildActivity(PlayActivity.class, intent).setup();
    }

    private Uri clipUri() {
        // Uri equality compares the full string, so this has to build exactly the string the
        // screen puts in EXTRA_STREAM.
        return Uri.parse("file:///" + clip.getPath());
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Once a package is installed in the shadow package manager, package lookups for it
        // succeed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Intent chooserTarget() {
        // Each call takes the next started intent, so helpers that read started activities must
        // run in the order the screen started them.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void assertStoreView(String uri) {
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getDataString());
    }

    private void assertStarted(Class<?> activity) {
        assertEquals(activity.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private File onlySavedVideo() {
        File[] saved = new File(Helper.getOutputPath(app)).listFiles();
        // Exactly one saved file is expected; a second file would mean an earlier save was left
        // behind or the same video was saved twice.
        assertEquals(1, saved.length);
        return saved[0];
    }

    /** Frames image1.jpg..imageN.jpg in the work folder's temp/, as the earlier screens leave them. */
    private void makeFrames(int count, String size) throws Exception {
        // This is the temp/ subfolder of the work folder, where Helper.getPath says the frames are
        // kept.
        File temp = new File(Helper.getPath(app), "temp");
        temp.mkdirs();
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=" + size, "-frames:v", String.valueOf(count),
                new File(temp, "image%d.jpg").getPath());
    }

    private static void ffmpeg(String... arguments) throws Exception {
        // -y overwrites existing outputs, -nostdin stops ffmpeg from waiting on the terminal, and
        // -loglevel error prints only errors.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin", "-loglevel", "error"));
        command.addAll(Arrays.asList(arguments));
        // A nonzero exit fails the test; when there is no ffmpeg on the machine, start() throws
        // instead.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    private static void awaitVideo(PlayActivity activity) throws InterruptedException {
        await(() -> activity.findViewById(R.id.linearVideo).getVisibility() == View.VISIBLE);
    }

    /** Runs the main thread's tasks until done holds: FFmpeg and the audio pass report there. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The wait gives up after 60 seconds.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping gives the background threads time to work; idle then runs the callbacks
            // they posted, which the paused main looper only runs when told to.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
