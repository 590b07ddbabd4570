package com.welvanor.valentine.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.welvanor.valentine.R;
import com.welvanor.valentine.font.VideoApplication;
import com.welvanor.valentine.util.AudioMovieMaker;
import com.welvanor.valentine.util.Constant;
import com.welvanor.valentine.util.Helper;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The share, facebook, whatsapp, insta, delete, option and back methods take a View, so they are
 * reached as click handlers from the layout. Each one reads vidoutpath as it stands at click time.
 */
public class PlayActivity extends AppCompatActivity
{
    private static final String TAG = "TAG";
    VideoView videoView;
    RelativeLayout relvv;
    /**
     * Static and so shared by every instance, but nothing in this class reads or writes it.
     */
    public static String folderpath;
    ProgressBar pbar;
    int height;
    int width;
    Bitmap frame;
    /**
     * Copied from Constant.audioPath in generateVideo. Null or empty means the silent render is
     * final and the audio step is skipped.
     */
    String audioPath = "";
    long vduration;
    int fps=4;

    TextView tvloading, progressTxt;
    LinearLayout lvideo,lprog;
    File file;

    /**
     * Holds the ffmpeg argument array built by executeOnlyVideo. The last element is always the
     * output path.
     */
    String[] command;

    /**
     * Path of the newest file: the silent render, then the render with audio, then the copy in the
     * output folder. In the other mode it is the path from the intent extra.
     */
    String vidoutpath;
    FFmpeg ffmpeg;

    LinearLayout lboth, lsingle;

    ImageView ivshares, ivdeletee;

    ImageView ivshare, ivback, ivdelete, iv_fb, iv_wa, iv_insta, iv_share,ivmore;

    String ntitle, ntext;
    TextView header;
    LinearLayout lheader;
    AppCompatActivity activity;

    /**
     * Zero means render a new video here. Any other value means play an existing file.
     * onBackPressed checks for 1 exactly, so a value of 2 plays a file but goes back through
     * HomeActivity.
     */
    int from = 0;

    Context context;

    boolean isActivityLeft;
    int displayad;
    /**
     * True between onPause and the next onResume or back(). showVideo reads it so that a render
     * finishing while the screen is not showing also posts a notification.
     */
    boolean pause;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets views inflated by this activity get the
        // library's configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        isActivityLeft = false;
        activity = this;
        // Must follow setContentView, since addBanner looks up the ad container in the inflated
        // layout.
        addBanner();


        context = this;

        progressTxt = findViewById(R.id.progress);
        header = findViewById(R.id.my_header_text);
        
        ivmore = findViewById(R.id.ivoption);

        ivback = findViewById(R.id.ivback);
        videoView = findViewById(R.id.videoView);
        pbar = findViewById(R.id.videopbar);
        tvloading = findViewById(R.id.tv);
        lprog = findViewById(R.id.linearProg);
        lvideo = findViewById(R.id.linearVideo);
        ivdelete = findViewById(R.id.ivdelete);
        ivdeletee = findViewById(R.id.ivdeletee);
        ivshare = findViewById(R.id.ivshare);
        ivshares = findViewById(R.id.ivshares);
        iv_fb = findViewById(R.id.iv_fb);
        iv_wa = findViewById(R.id.iv_wa);
        iv_insta = findViewById(R.id.iv_insta);
        iv_share = findViewById(R.id.iv_share);
        relvv = findViewById(R.id.relvv);

        lboth = findViewById(R.id.lineards);
        lsingle = findViewById(R.id.linearsingle);


        // Screen size in pixels is read before forUI, which sizes the video frame from these two
        // fields.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        forUI();
        init();


    }

    /**
     * The frame is square for 720-wide output. Otherwise it is full width with a 1200:1920 share
     * of the height. For a 1080x2340 screen, 2340*1200/1920 gives 1462 after integer division, and
     * the top margin 2340*20/1920 gives 24.
     */
    private void forUI() {
        LinearLayout.LayoutParams lparams;
        if(Constant.VIDEO_WIDTH == 720){
            lparams = new LinearLayout.LayoutParams(width,width);
        }else{
            lparams = new LinearLayout.LayoutParams(width, height* 1200 / 1920);
        }

        lparams.setMargins(0, height * 20 / 1920, 0, 0);
        relvv.setLayoutParams(lparams);
    }

    /**
     * Calls loadFFmpeg before generateVideo because execFFmpegBinary uses the ffmpeg field set
     * there.
     */
    private void init() {
        header.setText(R.string.preview);
        from = Constant.from;
        pause=false;
        loadFFmpeg();
        ntitle=context.getString(R.string.app_name);
        ntext = "Lyrical Video Created SuccessFully";
        // A zero in Constant.fps keeps the default of 4.
        if (Constant.fps != 0) {
            fps = Constant.fps;
        }
        if (from == 0) {
            ivmore.setVisibility(View.INVISIBLE);
            lboth.setVisibility(View.VISIBLE);
            lsingle.setVisibility(View.GONE);

            generateVideo();
        } else {
            ivmore.setVisibility(View.INVISIBLE);
            ivback.setVisibility(View.VISIBLE);
            lboth.setVisibility(View.VISIBLE);
            lsingle.setVisibility(View.GONE);

            // In this branch no rendering happens. The extra must hold a playable path, or
            // setVideoURI gets a null-based URI.
            vidoutpath = getIntent().getStringExtra("path");
            showVideo();
        }
    }

    /**
     * Starts the first stage. The bar shows 30% before ffmpeg starts, and the handlers in
     * execFFmpegBinary and executeWithAudio take it to 100%.
     */
    private void generateVideo() {
        ivmore.setVisibility(View.INVISIBLE);
        lprog.setVisibility(View.VISIBLE);
        lvideo.setVisibility(View.GONE);
        tvloading.setText(R.string.createvid);
        pbar.setProgress(0);
        pbar.setMax(100);

        audioPath = Constant.audioPath;
        frame = Constant.frame;

        // Points at the same temp folder that executeOnlyVideo reads frames from. file itself is
        // not read again in this class.
        file = new File(Helper.getPath(context), "temp");

        progressTxt.setText("30%");
        pbar.setProgress(30);

        executeOnlyVideo();
    }


    public void showVideo()
    {
        Helper.showLog("CCC","Video Making Finished");
        // The rendered file lives inside the work folder. It must be copied out before
        // deleteFolder() runs, or the copy would have no source. If the copy fails, the work
        // folder is kept, as it holds the only video.
        if (from==0){
            // Run only after rendering. In the play-existing mode vidoutpath already names a saved
            // file, so nothing is copied or deleted.
            String savedpath = saveFileinFolder();
            if (!savedpath.equals(vidoutpath)) {
                Helper.deleteFolder(new File(Helper.getPath(context)));
            }
            vidoutpath = savedpath;

            if (pause) {
                showNotification(context , ntitle , ntext );
            }

        }

        // Hides the progress panel and shows the player. Setting the URI triggers preparation, and
        // the listener installed by setListeners starts playback.
        lprog.setVisibility(View.GONE);
        lvideo.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(vidoutpath));
        videoView.requestFocus();
        setListeners();

        MediaController mediacontroller = new MediaController(context);
        mediacontroller.setAnchorView(videoView);
        videoView.setMediaController(mediacontroller);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
    }

    /**
     * Playback starts once prepared and starts again whenever the video size changes. The
     * completion handler does nothing, so the video stops at its end.
     */
    private void setListeners()
    {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
                    {
                        mp.start();
                    }
                });
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });


    }

    /**
     * When requestNewInterstitial returns false, the share runs at once. When it returns true, the
     * share runs only from onAdClosed of the app-wide interstitial. That listener removes itself,
     * clears the ad and its request, and calls LoadAds before sharing.
     */
    public void share(View view){
        if(!VideoApplication.getInstance().requestNewInterstitial()) {

            Uri uri = Uri.parse("file:///" + vidoutpath);
            Helper.shareVideo(context, uri);

        } else {
            VideoApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // The listener is detached before the ad is nulled, so the old ad object keeps
                    // no reference back to this activity.
                    VideoApplication.getInstance().mInterstitialAd.setAdListener(null);
                    VideoApplication.getInstance().mInterstitialAd = null;
                    VideoApplication.getInstance().ins_adRequest = null;
                    VideoApplication.getInstance().LoadAds();

                    // The path is read only when the ad closes, so it is the path at that moment,
                    // not at the click.
                    Uri uri = Uri.parse("file:///" + vidoutpath);
                    Helper.shareVideo(context, uri);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        }
    }

    public void facebook(View view){
        if(!VideoApplication.getInstance().requestNewInterstitial()) {

            Uri v = Uri.parse("file:///" + vidoutpath);
            try {

                if (appInstalledOrNot("com.facebook.katana")) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setPackage("com.facebook.katana");
                    shareIntent.setType("*/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, v);
                    startActivity(Intent.createChooser(shareIntent, "Share File"));
                } else {
                    try {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="
                                        + "com.facebook.katana")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + "com.facebook.katana")));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            VideoApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    VideoApplication.getInstance().mInterstitialAd.setAdListener(null);
                    VideoApplication.getInstance().mInterstitialAd = null;
                    VideoApplication.getInstance().ins_adRequest = null;
                    VideoApplication.getInstance().LoadAds();

                    Uri v = Uri.parse("file:///" + vidoutpath);
                    try {

                        if (appInstalledOrNot("com.facebook.katana")) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setPackage("com.facebook.katana");
                            shareIntent.setType("*/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, v);
                            startActivity(Intent.createChooser(shareIntent, "Share File"));
                        } else {
                            try {
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="
                                                + "com.facebook.katana")));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + "com.facebook.katana")));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        }
    }

    /**
     * Works like facebook, but adds a text line with this app's store link. A missing app shows a
     * toast instead of opening the store.
     */
    public void whatsapp(View view){
        if(!VideoApplication.getInstance().requestNewInterstitial()) {

            Uri v = Uri.parse("file:///" + vidoutpath);
            try {

                if (appInstalledOrNot("com.whatsapp")) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setPackage("com.whatsapp");
                    shareIntent.setType("*/*");
                    // getPackageName() makes the link point at the installed app's own listing.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Lyrical Video Maker \n https://play.google.com/store/apps/details?id=" + getPackageName());
                    shareIntent.putExtra(Intent.EXTRA_STREAM, v);
                    startActivity(Intent
                            .createChooser(shareIntent, "Select"));

                } else {
                    Toast.makeText(getApplicationContext(), "Whatsapp have not been installed", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            VideoApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    VideoApplication.getInstance().mInterstitialAd.setAdListener(null);
                    VideoApplication.getInstance().mInterstitialAd = null;
                    VideoApplication.getInstance().ins_adRequest = null;
                    VideoApplication.getInstance().LoadAds();

                    Uri v = Uri.parse("file:///" + vidoutpath);
                    try {

                        if (appInstalledOrNot("com.whatsapp")) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setPackage("com.whatsapp");
                            shareIntent.setType("*/*");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "Lyrical Video Maker \n https://play.google.com/store/apps/details?id=" + getPackageName());
                            shareIntent.putExtra(Intent.EXTRA_STREAM, v);
                            startActivity(Intent.createChooser(shareIntent, "Select"));

                        }else {
                            Toast.makeText(getApplicationContext(), "Whatsapp have not been installed", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        }
    }

    /**
     * Works like facebook, with the store link text added. It also grants read permission on the
     * URI to the receiving activity.
     */
    public void insta(View view){
        if(!VideoApplication.getInstance().requestNewInterstitial()) {

            Uri mediaURI = Uri.parse("file:///" + vidoutpath);
            try {
                if(appInstalledOrNot("com.instagram.android")) {

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setPackage("com.instagram.android");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, mediaURI);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Lyrical Video Maker \n https://play.google.com/store/apps/details?id=" + getPackageName());
                    shareIntent.setType("*/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "Share Picture"));

                }else {
                    try {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="
                                        + "com.instagram.android")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + "com.instagram.android")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            VideoApplication.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    VideoApplication.getInstance().mInterstitialAd.setAdListener(null);
                    VideoApplication.getInstance().mInterstitialAd = null;
                    VideoApplication.getInstance().ins_adRequest = null;
                    VideoApplication.getInstance().LoadAds();

                    Uri mediaURI = Uri.parse("file:///" + vidoutpath);
                    try {
                        if(appInstalledOrNot("com.instagram.android")) {

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setPackage("com.instagram.android");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, mediaURI);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "Lyrical Video Maker \n https://play.google.com/store/apps/details?id=" + getPackageName());
                            shareIntent.setType("*/*");
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(shareIntent, "Share Picture"));

                        }else {
                            try {
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="
                                                + "com.instagram.android")));
                            } catch (Exception e) {
                                e.printStackTrace();
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + "com.instagram.android")));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        }
    }

    /**
     * Removes only the file vidoutpath names; after rendering, that is the copy in the output
     * folder. The activity closes only when File.delete reports success; otherwise it stays open
     * with a message.
     */
    public void delete(View view){
        File delfile = new File(vidoutpath);
        if (!delfile.exists()) {
            Helper.show(context, "Sorry,Video not Exist");
        }
        else
        {
            if (delfile.delete()) {
                Helper.show(context, "Video Deleted");
                finish();
            }
            else {
                Helper.show(context, "Error while deleting audio");
            }
        }
    }

    /**
     * Saves another copy to the output folder, clears the work folder once the copy is saved, and
     * returns to the home screen.
     */
    public void option(View view){
        // saveFileinFolder returns the old path unchanged when the copy throws, so equality here
        // means failure, and the folder is kept.
        if (!saveFileinFolder().equals(vidoutpath)) {
            Helper.deleteFolder(new File(Helper.getPath(context)));
        }

        // HomeActivity starts without finishing this activity, so it stays on the back stack.
        startActivity(new Intent(context, HomeActivity.class));
    }

    /**
     * Copies vidoutpath to the output folder under a name made from the current millisecond count
     * plus ".mp4". On any exception it logs and returns vidoutpath itself, which callers compare
     * against to detect failure.
     */
    private String saveFileinFolder(){

        String path = vidoutpath;
        try {
            File from = new File(path);
            String outputFolder = Helper.getOutputPath(context);

            String outputName=System.currentTimeMillis() + ".mp4";
            File to = new File(outputFolder, outputName);
            // path is set before the copy runs, but it is returned only if copyFile does not
            // throw. The catch returns vidoutpath, not path.
            path =  to.getAbsolutePath();
            Helper.copyFile(from,to);

            return path;
        }
        catch (Exception e){
            Helper.showLog("EEE",e.toString());
           return vidoutpath;
        }
    }

    /**
     * The first ffmpeg stage writes the silent video to the work folder under Constant.videoName.
     * The same width check as forUI picks the command, so the preview frame and the output shape
     * agree.
     */
    public void executeOnlyVideo() {
        String workFolder = Helper.getPath(context);
        vidoutpath = workFolder + "/" + Constant.videoName + ".mp4";

        File data = new File(workFolder, "temp");
        // ffmpeg treats %d as a frame number, so frames must be named image<n>.jpg in numeric
        // order inside temp.
        String pic = data.getAbsolutePath() + "/image%d.jpg";

        if(Constant.VIDEO_WIDTH == 720){
            // -y lets ffmpeg overwrite an earlier file of the same name. The -r before -i sets the
            // input frame rate given as a fraction. libx264 with yuv420p and the ultrafast preset
            // encodes the H.264 output.
            command = new String[]{"-y", "-r", "272/32", "-i", pic,
                    "-vcodec", "libx264", "-pix_fmt", "yuv420p", "-preset", "ultrafast",vidoutpath};
        }else{
            // Same as the 720 command, plus a scale filter that forces each frame to 1080x1920.
            command = new String[]{"-y", "-r", "272/32", "-i", pic,
                    "-vcodec", "libx264", "-pix_fmt", "yuv420p", "-vf", "scale=1080:1920", "-preset", "ultrafast",vidoutpath};
        }
        execFFmpegBinary(command);
    }

    /**
     * Runs the command on the ffmpeg instance from loadFFmpeg. onStart moves the bar to 45%.
     * onSuccess either finishes with no audio or hands over to executeWithAudio. onFailure only
     * logs, so the progress panel stays visible.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Helper.showLog("TTT", "Error : " + s);
                }

                @Override
                public void onSuccess(String s) {
                    // TextUtils.isEmpty already returns true for null, so the whole test holds for
                    // null or "".
                    if (audioPath == null || TextUtils.isEmpty(audioPath)) {
                        progressTxt.setText("90%");
                        pbar.setProgress(90);
                        tvloading.setText(R.string.vidlast);
                        pbar.setProgress(100);
                        ivmore.setVisibility(View.INVISIBLE);
                        showVideo();
                    } else {
                        progressTxt.setText("60%");
                        pbar.setProgress(60);
                        tvloading.setText(R.string.attachaudio);
                        // The duration is divided by 1000 with integer truncation, so 12500 gives
                        // 12. executeWithAudio then passes 13 to AudioMovieMaker.
                        vduration = Helper.getDuration(context, vidoutpath) / 1000;
                        Helper.showLog("TTT", vduration + " duration");
                        executeWithAudio();
                    }

                }

                @Override
                public void onProgress(String s) {

                }

                @Override
                public void onStart() {
                    progressTxt.setText("45%");
                    pbar.setProgress(45);
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Helper.show(context, "Another video is still being made");
        }
    }

    /**
     * The second stage sends the audio pass to a new name ending in 2.mp4. After this line,
     * vidoutpath no longer names the silent render from the first stage.
     */
    public void executeWithAudio() {

        vidoutpath = Helper.getPath(context) + "/" + Constant.videoName + "2.mp4";

        new AudioMovieMaker(context, audioPath, vidoutpath, vduration + 1, new AudioMovieMaker.VideoResponse() {
            @Override
            public void onFinished() {
                // Both callbacks post through runOnUiThread, so view updates happen on the main
                // thread whichever thread AudioMovieMaker calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressTxt.setText("100%");
                        pbar.setProgress(100);

                        ivmore.setVisibility(View.INVISIBLE);
                        showVideo();
                    }
                });
            }

            @Override
            public void onHalfDone() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressTxt.setText("78%");
                        pbar.setProgress(78);
                        tvloading.setText(R.string.vidlast);
                    }
                });
            }


        }).execute();

    }

    /**
     * Takes the library's instance for this context and asks it to load its binary. Failure,
     * whether by callback or FFmpegNotSupportedException, is only logged.
     */
    private void loadFFmpeg() {
        ffmpeg = FFmpeg.getInstance(context);
        try {
            ffmpeg.loadBinary(new FFmpegLoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Helper.showLog("FFmpeg Load Failed");
                }

                @Override
                public void onSuccess() {
                    Helper.showLog("FFmpeg Load Successful");
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears pause first, so leaving by this button does not count as being paused when a render
     * finishes.
     */
    public void back(View view){
        pause = false;

        onBackPressed();
    }

    /**
     * Marks the activity as left and pauses playback. A render finishing after this posts a
     * notification from showVideo.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        isActivityLeft = true;
        pause = true;
        videoView.pause();
    }
    @Override
    public void onResume()
    {
        // VideoView.resume reopens the current video, and the prepared listener then starts it
        // again.
        super.onResume();
        Log.e(TAG, "onResume: called ");
        isActivityLeft = false;
        pause = false;
        videoView.resume();
    }
    @Override
    public void onStop()
    {
        super.onStop();
        isActivityLeft = true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        isActivityLeft = true;
    }

    /**
     * The existing-file mode (from == 1) returns to whatever launched it. The render mode goes to
     * HomeActivity instead, so the user does not return to the screen that started the render.
     */
    @Override
    public void onBackPressed() {
        if (from == 1) {
            super.onBackPressed();
            finish();
        }
        else {
            Intent i = new Intent(context, HomeActivity.class);
            startActivity(i);
            finish();
        }
    }


    /**
     * The channel is created on Android O and later before notify, because a notification posted
     * on a channel that does not exist is not shown. Earlier versions set the priority on the
     * builder instead.
     */
    public void showNotification(Context context, String title, String body) {
        Intent intent = new Intent(context, HomeActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "notification_id";

        Notification.Builder notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "notification", importance);
            notificationBuilder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.appicon)
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        } else {
            notificationBuilder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.appicon)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true);
        }

        // On Lollipop and later the icon is also tinted with the black color resource. The icon is
        // the same in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            notificationBuilder.setSmallIcon(R.drawable.appicon);
            notificationBuilder.setColor(context.getResources().getColor(R.color.black));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.appicon);
        }
        notificationBuilder.setOnlyAlertOnce(true);
        if (notificationManager != null) {

            // The id comes from casting the current millisecond count to int, which keeps its low
            // 32 bits. Each call therefore gets a new id, and a new notification does not replace
            // an earlier one.
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }
    }


    /**
     * Reports whether the package manager knows the package. Only NameNotFoundException maps to
     * false; other exceptions propagate to the callers' catch blocks.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public void addBanner(){
        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        // The container must be a LinearLayout, since it is cast to one to add the banner view.
        final View adContainer = findViewById(R.id.layoutViewAdd);
        String myadId = getResources().getString(R.string.banner_id);
        adView.setAdUnitId(myadId);
        ((LinearLayout)adContainer).addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("EAB084D3071E8E4E9A5F3FFF0F04A95C")
                .addTestDevice("5CCFF6A0E18DB2A49C41BC56ABB0C94A")
                .addTestDevice("6EBDEC7FBC42F2BEF5DA2F25DEAC65D5")
                .addTestDevice("28A99DFB298BBC5377501E1C5A90E2EE")
                .addTestDevice("3C61AA36003C407DBAE9DF4532246C29")
                .addTestDevice("79B8E876A8F384F41C9E69420F0BDC81")
                .build();
        // The listener is set after loadAd. The container is hidden when loading fails and shown
        // once an ad loads.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);

            }

        });
    }

}
