/*
 * Runs a screen of test buttons. Each button starts one media or network job on fixed files under
 * the device's Download folder and logs the result and the time it took. Video jobs use LanSo's
 * VideoEditor and MediaInfo for format conversion, ffmpeg-style command arrays, watermarking,
 * cropping, mirroring and YUV decode/encode. Other video jobs use EncoderProfile with a GPUImage
 * lookup filter; in most of these, the completion callback then calls VideoEditor.encoderAddAudio.
 * Most jobs are AsyncTask subclasses: doInBackground makes the heavy call, and onPostExecute logs
 * or starts the next step, as Task1 does with MakeStreamable. Network jobs download through
 * ShareHelper or the system DownloadManager and upload with OkHttp through ProgressRequestBody and
 * SendBufferSocketFactory. The jobs share the startTime and uploadStartTime timers, the editor
 * field, the download id and manager read by the completion receiver, and the headset flag.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAUploadUrlEntity;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.ImageUtils;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.ShareHelper;
import com.PrilaTro.BattleApp.utils.VideoEditorHelper;
import com.PrilaTro.BattleApp.utils.LookupHelper;
import com.lansosdk.videoeditor.LanSoEditor;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.SDKFileUtils;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.video.codec.CompletionListener;
import com.video.codec.EncoderProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import rx.Subscriber;

/**
 * Activity whose onCreate wires every button, registers two broadcast receivers and sets up the
 * shared editor's progress listener. Every other member is either an AsyncTask started by a click
 * or a helper that a click calls.
 */
public class Test5Activity extends AppCompatActivity {
    private final String logTag = Test5Activity.class.getSimpleName();
    /**
     * Absolute input and output locations for the test jobs. Many tasks write one of these and
     * another task reads it, so some buttons expect an earlier button to have produced its file.
     * For example, combine3 writes clipCNewVideoPath and combine4 and combine5 read it.
     */
    private String clipAVideoPath = "/storage/emulated/0/Download/test/clipA.mp4";
    private String clipBVideoPath = "/storage/emulated/0/Download/test/clipB.mp4";
    private String blkVideoPath = "/storage/emulated/0/Download/test/blk.mp4";
    private String compositeVideoPath = "/storage/emulated/0/Download/test/composite.mp4";
    private String finalVideoPath = "/storage/emulated/0/Download/test/final.mp4";
    private String tjbVideoPath = "/storage/emulated/0/Download/test/tjb.mp4";
    private String tjbStreamPath = "/storage/emulated/0/Download/test/tjbstream.mp4";
    private String blkStreamPath = "/storage/emulated/0/Download/test/blkstream.mp4";
    private String clipCVideoPath = "/storage/emulated/0/Download/test/clipC.mp4";
    private String clipC2VideoPath = "/storage/emulated/0/Download/test/clipC_2.mp4";
    private String clipCNewVideoPath = "/storage/emulated/0/Download/test/clipCNew.mp4";
    private String clipC2StreamPath = "/storage/emulated/0/Download/test/clipC2stream.mp4";
    private String video10Path = "/storage/emulated/0/Download/test/10.mp4";
    private String driverVideoPath = "/storage/emulated/0/Download/test/driver.mp4";
    private String a1VideoPath = "/storage/emulated/0/Download/test/a1.mp4";
    private String a3VideoPath = "/storage/emulated/0/Download/test/a3.mp4";
    private String acVideoPath = "/storage/emulated/0/Download/test/ac.mp4";
    private String aaVideoPath = "/storage/emulated/0/Download/test/aa.mp4";
    private String testJPath = "/storage/emulated/0/Download/test/testj.mp4";
    private String testJNewPath = "/storage/emulated/0/Download/test/testjn.mp4";
    private String testBlkNewPath = "/storage/emulated/0/Download/test/testbn.mp4";
    private String testBlkPath = "/storage/emulated/0/Download/test/testb.mp4";
    private String filterStreamPath = "/storage/emulated/0/Download/test/filterStream.mp4";
    private String a22Path = "/storage/emulated/0/Download/a22.mp4";
    private String battleVideoPath = "/storage/emulated/0/Download/BattleVideo.mp4";
    private String mirrorVideoPath = "/storage/emulated/0/Download/Mirror.mp4";
    private String blk1NewPath = "/storage/emulated/0/Download/blk/1new.mp4";
    private String blk2NewPath = "/storage/emulated/0/Download/blk/2new.mp4";
    private String video1Path = "/storage/emulated/0/Download/1.mp4";
    private String video2Path = "/storage/emulated/0/Download/2.mp4";
    private String video3Path = "/storage/emulated/0/Download/3.mp4";
    private String video12Path = "/storage/emulated/0/Download/12.mp4";
    private String video13Path = "/storage/emulated/0/Download/13.mp4";
    private String testVideoPath = "/storage/emulated/0/Download/test.mp4";
    private String video31Path = "/storage/emulated/0/Download/31.mp4";
    private String pbsVideoPath = "/storage/emulated/0/Download/pbs.mp4";
    private String yuv1Path = "/storage/emulated/0/Download/1.yuv";
    private String yuv2Path = "/storage/emulated/0/Download/2.yuv";
    private String yuv12Path = "/storage/emulated/0/Download/12.yuv";
    private String filterVideoStreamPath = "/storage/emulated/0/Download/filterVideoStream.mp4";
    private String originCropPath = "/storage/emulated/0/Download/originCrop.mp4";
    private String resultPath = "/storage/emulated/0/Download/result.mp4";
    private String tempVideoPath = "/storage/emulated/0/Download/tempVideo.mp4";
    private String tempAudioPath = "/storage/emulated/0/Download/tempAudio.m4a";
    private String tempAudio2Path = "/storage/emulated/0/Download/tempAudio2.m4a";
    private String channelInputPath = "/storage/emulated/0/Download/video2.mp4";
    private String channelOutputPath = "/storage/emulated/0/Download/video128.mp4";
    private String battleVideoAltPath = "/storage/emulated/0/Download/BattleVideo.mp4";
    private String combinePath = "/storage/emulated/0/Download/combine.mp4";
    private String oriCompressPath = "/storage/emulated/0/Download/oriCompress.mp4";
    private String originTempPath = "/storage/emulated/0/Download/originTemp.mp4";
    private String originFilterPath = "/storage/emulated/0/Download/originFilter.mp4";
    private String baselinePath = "/storage/emulated/0/Download/baseline.mp4";

    /**
     * Unlike the paths above, these four are package-private. watermark21Path is the
     * EncoderProfile output of the Lanso button and also the watermark output path that
     * CompoundTask21 writes literally.
     */
    String blk12NewPath = "/storage/emulated/0/Download/blk/12new.mp4";
    String blk12NewStreamPath = "/storage/emulated/0/Download/blk/12newStream.mp4";
    String watermarkImagePath = "/storage/emulated/0/Download/tw.png";
    String watermark21Path = "/storage/emulated/0/Download/watermark21.mp4";
    /**
     * Shared VideoEditor used by the mirror, YUV decode, YUV-to-MP4, TaskChannel and Task15 jobs.
     * Its progress listener is installed near the end of onCreate, so those jobs log "2 channel:"
     * percentages. The other tasks build their own VideoEditor instead.
     */
    private VideoEditor editor = new VideoEditor();
    /**
     * Shared start timestamp in milliseconds. Each onPreExecute, applyFilter and the Lanso button
     * overwrite it, so if two timed jobs overlap, the earlier one's elapsed-time log measures from
     * the later start.
     */
    private long startTime;
    /**
     * Set by the Download Manager button from enqueue and read by the completion receiver to pick
     * which download to query.
     */
    private long downloadId;
    /**
     * Null until the Download Manager button is pressed. The completion receiver calls query on
     * it, so the receiver's path depends on that click having happened.
     */
    private DownloadManager downloadManager;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver downloadReceiver;
    /**
     * Created with the activity so the same instance can be registered in onCreate and
     * unregistered in onDestroy.
     */
    HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver();
    /**
     * Written only by HeadsetPlugReceiver from the last headset broadcast. The Plug button ORs it
     * with AudioManager.isWiredHeadsetOn.
     */
    private boolean headsetPlugged;
    /**
     * Builds the toolbar, registers the headset and download-complete receivers, initialises the
     * two native video libraries and attaches a click listener to each test button. No job runs
     * here; each starts only when its button is clicked, after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test5);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // The toolbar's own title is made transparent, and the screen title is shown through the
        // separate textViewTestTitle view set just below.
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        TextView t=(TextView)findViewById(R.id.textViewTestTitle);
        t.setText("PREVIEW");
        t.setTextColor(getResources().getColor(R.color.colorWhite));
        toolbar.setNavigationIcon(R.mipmap.ico_cancel);
        this.setSupportActionBar(toolbar);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering here also delivers the current
        // plug state at once and headsetPlugged is set before any click.
        IntentFilter filter=new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);
        // Both libraries are initialised here, before any click listener can fire. Every
        // EncoderProfile and VideoEditor use below comes from a click, so it runs after this
        // setup.
        com.video.codec.VideoEncoder.init();
        LanSoEditor.initSo(getApplicationContext(), "Battle.key");
        // Mirrors BattleVideo.mp4 into Mirror.mp4 on a background thread with the shared editor,
        // keeping the input's codec name and bitrate. If MediaInfo.prepare fails, nothing is
        // written and only the elapsed time is logged.
        findViewById(R.id.buttonMirror).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AsyncTask<String, Void, String>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Runs on the UI thread before doInBackground, so the timer starts just
                        // before the background work.
                        startTime=System.currentTimeMillis();
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        MediaInfo info = new MediaInfo(battleVideoPath);
                        if (info.prepare()) {
                            // Multiplying by 1.0f and casting truncates toward zero, so the
                            // bitrate is passed unchanged except for any fraction. For example,
                            // 1,234,567.8 becomes 1,234,567.
                            int inputBitRate = (int) (info.vBitRate * 1.0f);
                            editor.executeVideoRotateHorizontally(battleVideoPath,info.vCodecName,inputBitRate, mirrorVideoPath);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        showResult(result);
                    }
                    protected void showResult(String outPath) {
                        // AsyncTask's own onPostExecute has an empty body, so showResult amounts
                        // to the timing log. The same pattern repeats in every task below.
                        super.onPostExecute(outPath);
                        // Elapsed milliseconds from onPreExecute to the end of the background
                        // call, measured from the shared startTime.
                        Log.d(logTag, "time total:"+(System.currentTimeMillis()-startTime));
                    }
                }.execute("", "");
            }
        });
        // The four compound buttons differ only in which two numbered videos are joined, in what
        // order, and which outputs they name. Each runs conversion, join and watermark in the
        // background, then filters and re-adds audio from onPostExecute.
        findViewById(R.id.button12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CompoundTask12().execute("", "");
            }
        });
        findViewById(R.id.button21).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CompoundTask21().execute("", "");
            }
        });
        findViewById(R.id.button13).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CompoundTask13().execute("", "");
            }
        });
        findViewById(R.id.button31).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CompoundTask31().execute("", "");
            }
        });
        // Task1 joins 1.mp4 and 2.mp4 into test.mp4, and its onPostExecute then starts
        // MakeStreamable on that result. The second step therefore starts only after the join
        // returns.
        findViewById(R.id.combine1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Task1().execute("","");
            }
        });
        // applyFilter is called directly on the UI thread. MediaInfo.prepare and the
        // EncoderProfile setup happen there, and no AsyncTask is used.
        findViewById(R.id.combine2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter();
            }
        });
        // Writes clipCNew.mp4, which Task4 and Task5 read, so combine3 has to finish before
        // combine4 or combine5 has that input.
        findViewById(R.id.combine3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TaskDown3().execute(null, null);
            }
        });
        findViewById(R.id.combine4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Task4().execute(null, null);

            }
        });
        findViewById(R.id.combine5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Task5().execute(null, null);

            }
        });
        findViewById(R.id.combine6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Task6().execute(null, null);

            }
        });
        // Assigned after several listeners are attached, but it is read only inside the download
        // progress callback, which can run only after onCreate has finished.
        progressBar = (ProgressBar) findViewById(R.id.progressbarTest);
        // Declared final so the anonymous progress callback below can capture it.
        final TextView processText = (TextView) findViewById(R.id.textViewProcess);
        findViewById(R.id.buttonBaseline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TaskCodecProfile().execute("","");
            }
        });
        findViewById(R.id.buttonDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloads to the temporary name fabTemp1.mp4 and renames to fab.mp4 only in the
                // success branch. This way fab.mp4 only names a file whose download reported
                // completion.
                ShareHelper.downloadFile(Test5Activity.this, "http://videos.example/video/video-708-1478120238282-4da07596-76e1-4b09-80bf-6892ee8386b8.mp4", "/storage/emulated/0/Download/fabTemp1.mp4", new com.koushikdutta.ion.ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        // Shows total before downloaded, in that order. Casting both to int keeps
                        // the bar in range only up to Integer.MAX_VALUE (2,147,483,647) bytes;
                        // larger values wrap to negative.
                        processText.setText(total+"/"+downloaded);
                        progressBar.setMax((int) total);
                        progressBar.setProgress((int) downloaded);
                        com.orhanobut.logger.Logger.d("total:"+total +" downloaded:"+downloaded);
                    }
                }, new com.koushikdutta.async.future.FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File result) {
                        // A non-null exception means the download failed or was cancelled. The
                        // partial temp file is removed, and the method returns before the rename.
                        if (e!=null){
                            com.orhanobut.logger.Logger.d(e);

                            File fab = new File("/storage/emulated/0/Download/fabTemp1.mp4");
                            if (fab.exists()){
                                fab.delete();
                                com.orhanobut.logger.Logger.d("Okay, the file exist even not finished, have to be deleted!");
                            }

                            return;
                        }
                        com.orhanobut.logger.Logger.d(result);
                        File file = new File("/storage/emulated/0/Download/fabTemp1.mp4");
                        if (file.exists()) {
                            Log.d("Rename", "file to rename exist!");
                        }
                        // renameTo reports failure only through its false return, which is logged.
                        // Nothing is retried, and fabTemp1.mp4 stays in place in that case.
                        boolean ret = file.renameTo(new File("/storage/emulated/0/Download/fab.mp4"));
                        if (ret) {
                            Log.d("Rename", "Rename success!");

                        } else {
                            Log.d("Rename", "Rename failed!");
                        }
                    }
                });

            }
        });
        findViewById(R.id.buttonCancelDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels through ShareHelper with this activity as context. A download cancelled
                // this way reaches onCompleted above with an exception, assuming the helper ends
                // it as a failure.
                ShareHelper.cancelDownloads(Test5Activity.this);
            }
        });
        findViewById(R.id.buttonUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the API for an upload URL with the stored user token and id. onNext passes
                // the result to handleUploadUrl, which PUTs O.mp4 through this class's
                // uploadVideo. Errors are logged and end the flow.
                BattleApiClient.getV1Instance().getUploadUrlVideo(new Subscriber<BAUploadUrlEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onNext(BAUploadUrlEntity o) {
                        handleUploadUrl(o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(Test5Activity.this.logTag, e.toString());
                    }

                    public void handleUploadUrl(BAUploadUrlEntity uploadUrl) {
                        // Logs the URL up to its "?AWSAccessKeyId" query. The URL must contain
                        // that marker; otherwise indexOf returns -1 and substring(0, -1) throws
                        // StringIndexOutOfBoundsException before the upload starts.
                        Log.d(logTag, "Video Url: " + uploadUrl.getUrl().substring(0, uploadUrl.getUrl().indexOf("?AWSAccessKeyId")));
                        final String url = uploadUrl.getUrl();
                        File file=new File("/storage/emulated/0/Download/O.mp4");
                        // Hands the URL to uploadVideo below, which sends the file over its own
                        // OkHttp client with a 1 MiB socket send buffer and per-chunk progress
                        // logs.
                        uploadVideo(url,file);
                    }
                }, CurrentUserUtils.getUserToken(Test5Activity.this), CurrentUserUtils.getUserId(Test5Activity.this));

            }
        });
        findViewById(R.id.buttonUpload2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same URL request as the Upload button, but the PUT goes through
                // MediaUploader.uploadVideo instead of this class's uploadVideo, so the two upload
                // paths can be timed against each other.
                BattleApiClient.getV1Instance().getUploadUrlVideo(new Subscriber<BAUploadUrlEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onNext(BAUploadUrlEntity o) {
                        handleUploadUrl(o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(Test5Activity.this.logTag, e.toString());
                    }

                    public void handleUploadUrl(BAUploadUrlEntity uploadUrl) {
                        Log.d(logTag, "Video Url: " + uploadUrl.getUrl().substring(0, uploadUrl.getUrl().indexOf("?AWSAccessKeyId")));
                        final String url = uploadUrl.getUrl();
                        File file=new File("/storage/emulated/0/Download/O.mp4");
                        // uploadStartTime is shared with uploadVideo, so starting either upload
                        // while the other is running resets the timer that the other's success log
                        // reads.
                        uploadStartTime=System.currentTimeMillis();
                        com.PrilaTro.BattleApp.net.retrofit.service.MediaUploader.uploadVideo(file, url, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.d(logTag, "on fail");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The response body is closed in both branches, which OkHttp
                                // requires in order to release the connection. The success log
                                // divides by 1000 in integer arithmetic, so 4,999 ms shows as 4.
                                if (!response.isSuccessful()) {
                                    Log.d(logTag, "onResponse failure");
                                    response.body().close();
                                } else {
                                    Log.d(logTag, "onResponse success! time:"+(System.currentTimeMillis()-uploadStartTime)/1000);
                                    Log.d(Test5Activity.this.logTag, url.substring(0, url.indexOf("?AWSAccessKeyId")));
                                    response.body().close();
                                }
                            }
                        });
                    }
                }, CurrentUserUtils.getUserToken(Test5Activity.this), CurrentUserUtils.getUserId(Test5Activity.this));

            }
        });


        findViewById(R.id.buttonDownloadManager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First assignment of downloadManager. The completion receiver queries it, so a
                // completion broadcast before this click would find it null.
                downloadManager=(DownloadManager)getSystemService(DOWNLOAD_SERVICE);
                DownloadManager.Request request=new DownloadManager.Request(Uri.parse("http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4"))
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                // Overwrites the previous id, so after two clicks the receiver only looks up the
                // latest download.
                downloadId = downloadManager.enqueue(request);
            }
        });
        findViewById(R.id.buttonShowDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system downloads list through an implicit intent; no result is read
                // back.
                Intent intent=new Intent();
                intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                startActivity(intent);
            }
        });
        // registered below, and unregistered in onDestroy
        BroadcastReceiver receiver=new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action=intent.getAction();
                // Reacts only to download-complete broadcasts, even though the filter it is
                // registered with already limits the actions.
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long completeId=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query=new DownloadManager.Query();
                    // The query uses the downloadId field, so a completion from any download makes
                    // the receiver look up the latest enqueued one.
                    query.setFilterById(downloadId);
                    Cursor cursor=downloadManager.query(query);
                    // moveToFirst is false when no row matches, for example if the id is unknown,
                    // and then nothing is shown.
                    if (cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Only a successful download is displayed. Its local URI column is parsed
                        // and loaded into imageView; failed, paused or pending states are ignored.
                        if (DownloadManager.STATUS_SUCCESSFUL == status) {
                            ImageView imageView = (ImageView) findViewById(R.id.imageView);
                            imageView.setImageURI(Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))));
                        }
                    }
                }

            }
        };
        downloadReceiver = receiver;
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        findViewById(R.id.buttonCompress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TaskCompress().execute("","");
            }
        });
        findViewById(R.id.buttonDuration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks VideoEditorHelper for the duration of the temp video path given by
                // FilePaths. The returned value is not read here.
                String path=FilePaths.getTempVideoPath(Test5Activity.this);
                VideoEditorHelper.getVideoDuration(Test5Activity.this, path);
            }
        });
        findViewById(R.id.buttonFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a lookup-filtered encode from the video stream file. The two FilePaths
                // results here become the EncoderProfile's second and last path arguments.
                String outVideoPath = FilePaths.getHashedVideoPath(Test5Activity.this, "9124");
                final String tempFilterVideo = FilePaths.getTempFilterVideoPath(Test5Activity.this);
                FilePaths.getFilterVideoMp4Path(Test5Activity.this);
                MediaInfo info = new MediaInfo(filterVideoStreamPath);
                info.prepare();
                // Codec width, height, frame rate and rotation come from MediaInfo. The casts
                // truncate, so a frame rate like 29.97 becomes 29. The 480, 480 and 697000 that
                // follow are the same literals used in every EncoderProfile in this class.
                EncoderProfile encoderProfile = new EncoderProfile(Test5Activity.this, outVideoPath, info.vCodecWidth, info.vCodecHeight, (int) info.vFrameRate, (int) info.vRotateAngle, 480, 480, 697000, tempFilterVideo);
                GPUImageLookupFilter colorFilter = new GPUImageLookupFilter();
                // Lookup bitmap index 2, whereas applyFilter and the compound tasks use index 12.
                Bitmap bitmap = new LookupHelper(Test5Activity.this).getLookupBitmap(2);
                colorFilter.setBitmap(bitmap);
                encoderProfile.setFilter(colorFilter);
                encoderProfile.setProgressListener(new com.video.codec.ProgressListener() {
                    @Override
                    public void onProgress(EncoderProfile encoderProfile, long pts) {
                        Log.d(logTag, String.valueOf(pts));
                    }
                });
                // On completion, only logs and checks that the last-path file exists; no audio
                // step follows, unlike applyFilter.
                encoderProfile.setCompletionListener(new CompletionListener() {
                    @Override
                    public void onCompleted(EncoderProfile encoderProfile) {
                        Log.d(logTag, "add filter completed<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                        SDKFileUtils.fileExist(tempFilterVideo);
                    }
                });
                encoderProfile.start();
            }
        });
        findViewById(R.id.buttonChannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TaskChannel().execute("","");
            }
        });
        // Installed on the shared editor, so every job that uses the field editor, not just the
        // channel task, logs its percentages under the "2 channel:" label.
        editor.setOnProgessListener(new onVideoEditorProgressListener() {
            @Override
            public void onProgress(VideoEditor v, int percent) {
                Log.d(logTag, "2 channel:"+percent);
            }
        });
        findViewById(R.id.buttonTask15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Task15().execute("","");
            }
        });
        findViewById(R.id.buttonPlug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the headset as on if either the platform check or the last broadcast
                // says so, and as off only when both say unplugged.
                AudioManager audioManager=(AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager.isWiredHeadsetOn() || headsetPlugged) {
                    Log.d(logTag, ">>>>>>>>>headphones on");
                } else {
                    Log.d(logTag, ">>>>>>>>>headphones off");
                }
            }
        });
        findViewById(R.id.buttonCrop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local editor shadows the field, so crop progress is logged as "percent:"
                // rather than through the shared listener.
                VideoEditor editor = new VideoEditor();
                editor.setOnProgessListener(new onVideoEditorProgressListener() {
                    @Override
                    public void onProgress(VideoEditor v, int percent) {
                        Log.d(logTag, "percent:"+percent);
                    }
                });
                File file = new File(originCropPath );
                // Removes the previous crop output before TaskCrop runs, so the file at
                // originCropPath can only be this run's result.
                if (file.exists()) {
                    file.delete();
                }
                new TaskCrop(editor).execute("","");
            }
        });
        findViewById(R.id.buttonTestId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs CurrentUserUtils.needPlayB against each id in this fixed array on the UI
                // thread.
                int [] ids= {721,807,817,870,881,901,912,936,1016,1017,1021,1025,1032,1038,1059,1064,1090,1118,1120,1177,1190,1197,1213,1221,1243,1259,1269,1278,1290,1299,1307,1330,1420,1429,1463,1482,1498,1509,1511,1531,1546,1554,1561,1563,1567,1601,1603,1618,1629,1653,1658,1684,1707,1717,1733,1735,1741,1773,1781,1794,1795,1797,1798,1801,1803,1826,1833,1849,1867,1874,1881,1885,1896,1921,1923,1924,1942,1943,1983,1991,1993,2012,2022,2024,2042,2052,2088,2153,2197,2199,2206,2235,2301,2307,2402,2435,2458,2493,2496,2512,2526,2632,2656,2661,2697,2711,2825,2887,2894,2938,2979,3087,3101,3122,3157,3165,3202,3209,3226,3229,3241,3245,3259,3262,3272,3297,3305,3423,3444,3462,3492,3493,3511,3537,3561,3579,3583,3585,3606,3684,3699,3720,3722,3729,3730,3770,3783,3785,3788,3795,3813,3846,3929,3974,3982,4103,4104,4162,4193,4202,4222,4234,4248,4254,4258,4287,4322,4335,4348,4349,4367,4372,4374,4445,4473,4544,4574,4675,4730,4732,4745,4914,4950,5003,5011,5038,5043,5055,5079,5221,5296,5497,5498,5527,5582,5588,5601,5608,5694,5701,5782,5788,5807,5855,5866,5882,5891,5928,5937,5989,6084,6101,6112,6151,6154,6168,6178,6197,6263,6285,6499,6504,6530,6535,6681,6708,6721,6763,6783,6818,6847,6878,6888,6901,6951,7005,7047,7070,7095,7118,7124,7125,7144,7171,7224,7227,7288,7369,7370,7423,7436,7440,7508,7598,7616,7622,7675,7725,7728,7754,7796,7799,7824,7898,7960,7970,8030,8037,8039,8198,8233,8276,8291,8296,8327,8348,8395,8697,8785,8836,8840,8858,8876,8877,8879,8896,8911,9053,9065,9116,9162,9263,9282,9373,9434,9533,9623,9657,9719,9749,9754,9783,9787,9788,9795,9868,9877,9923,9936,9946,9948,9961,9967,10009,10031,10120,10123,10190,10238,10247,10280,10411,10448,10452,10467,10515,10519,10546,10585,10652,10658,10712,10819,10825,10869,10913,10996,11044,11072,11090,11121,11184,11311,11324,11350,11401,11421,11449,11455,11572,11611,11673,11737,11743,11776,11781,11850,11876,11882,11994,12008,12032,12291,12323,12367,12385,12389,12438,12465,12496,12586,12636,12834,12876,12900,12952,12977,13000,13164,13199,13202,13251,13283,13372,13445,13446,13545,13582,13592,13610,13623,13661,13728,13764,13778,13835,13837,13956,14080,14185,14273,14307,14321,14398,14436,14531,14537,14541,14571,14577,14660,14663,14688,14712,14753,14793,14811,14825,14832,14845,14870,14889,14895,14956,15060,15076,15100,15151,15155,15231,15264,15320,15371,15400,15692,15693,15767,15783,15853,15889,15941,15973,15990,16076,16159,16233,16272,16319,16320,16339,16359,16368,16418,16446,16476,16529,16534,16537,16781,16798,16853,16881,16941,16995,17060,17238,17246,17266,17272,17288,17394,17403,17406,17441,17453,17461,17467,17521,17674,17682,17712,17728,17835,17853,18007,18022,18034,18054,18107,18112,18159,18187,18191,18206,18364,18387,18389,18506,18526,18604,18645,18760,18776,18861,18878,18930,18975,19017,19029,19152,19185,19192,19219,19245,19306,19394,19466,19548,19568,19585,19623,19646,19648,19652,19657,19684,19753,19764,19801,19836,19846,19865,19917,19961,19995,20016,20047,20054,20088,20092,20120,20267,20313,20340,20370,20390,20455,20483,20485,20569,20582,20587,20616,20651,20729,20731,20732,20744,20781,20797,20838,20876,20895,20954,21149,21185,21194,21241,21264,21334,21394,21432,21512,21585,21591,21603,21692,21740,21930,22010,22043,22059,22155,22243,22268,22364,22436,22493,22515,22572,22585,22590,22643,22657,22714,23065,23068,23084,23086,23139,23241,23250,23287,23304,23312,23317,23354,23397,23407,23429,23461,23565,23675,23732,23733,23742,23755,23782,23820,23873,23909,23940,23949,24087,24089,24144,24148,24150,24162,24174,24306,24343,24422,24477,24495,24503,24549,24582,24741,24744,24757,24771,24853,24862,24952,25044,25112,25283,25297,25337,25347,25363,25368,25415,25429,25481,25573,25660,25784,25797,25807,25836,25856,25940,25947,25973,25987,25991,26052,26086,26172,26399,26431,26482,26564,26578,26655,26684,26713,26723,26776,26779,26816,26817,26830,26859,26899,26905,27135,27192,27200,27208,27528,27622,27660,27693,27816,27854,27871,27879,27883,27899,27992,28450,28509,28516,28539,28781,28785,28793,28894,28897,29021,29083,29152,29394,29577,29693,29770,29868,29964,30024,30054,30062,30063,30190,30197,30211,30274,30373,30443,30459,30514,30564,30626,30661,30773,30797,30824,30830,30839,30851,30866,30906,30950,30959,31052,31141,31143,31206,31233,31279,31296,31334,31351,31491,31526,31553,31596,31665,31748,31781,31863,31871,31963,31976,31978,32043,32293,32400,32446,32626,32644,32733,32736,32788,32790,32827,32830,32841,32906,32929,32953,33055,33110,33117,33138,33176,33202,33232,33241,33272,33312,33433,33446,33480,33515,33593,33626,33683,33792,33917,33983,34047,34095,34239,34257,34316,34321,34425,34529,34565,34569,34583,34616,34620,34655,34677,34723,34745,34790,34842,34879,34976,34982,35055,35117,35125,35148,35167,35179,35204,35220,35291,35346,35425,35426,35475,35566,35599,35707,35796,35812,35863,35865,36026,36061,36068,36099,36162,36165,36191,36255,36363,36385,36450,36527,36595,36600,36685,36692,36728,36775,36809,36812,36827,36836,36913,36932,36939,36959,36960,36988,36993,37000,37037,37047,37057,37146,37220,37239,37250,37267,37311,37411,37477,37513,37684,37685,37727,37769,37790,37799,37802,37917,37964,38051,38111,38126,38233,38278,38357,38386,38436,38494,38544,38552,38588,38610,38625,38725,38856,38897,38929,38955,38992,39047,39058,39120,39132,39258,39271,39550,39588,39692,39741,39785,39805,39856,39959,40015,40055,40090,40150,40151,40276,40300,40302,40322,40344,40469,40492,40640,40756,40816,40845,40866,40902,40990,41007,41030,41046,41088,41131,41202,41241,41267,41272,41329,41362,41393,41424,41477,41482,41532,41648,41660,41730,41751,41987,42028,42062,42086,42125,42246,42360,42369,42377,42435,42469,42564,42616,42682,42695,42813,43003,43102,43130,43155,43169,43258,43273,43406,43490,43538,43570,43701,43732,43813,43932,43948,43960,43978,43986,43993,44006,44048,44060,44156,44157,44189,44193,44263,44444,44560,44594,44686,44759,44954,44963,45057,45086,45122,45157,45174,45183,45190,45313,45358,45389,45416,45442,45521,45609,45641,45700,45814,45881,46064,46095,46113,46176,46188,46287,46330,46411,46436,46473,46513,46611,46631,46632,46652,46653,46666,46677,46695,46893,46900,46943,46949,46971,47008,47020,47031,47246,47362,47385,47435,47480,47531,47533,47573,47580,47591,47661,47663,47677,47730,47852,48097,48101,48133,48149,48379,48425,48430,48617,48695,48833,48851,48903,48974,49022,49063,49113,49234,49268,49351,49374,49403,49427,49444,49456,49568,49640,49663,49735,49769,49869,49891,49898,50048,50108,50147,50214,50222,50242,50306,50463,50466,50477,50507,50513,50616,50631,50727,50754,50872,50891,50901,50918,50936,51101,51151,51161,51176,51212,51329,51345,51376,51400,51454,51480,51537,51570,51614,51675,51723,51846,52009,52019,52034,52042,52177,52223,52232,52329,52384,52390,52394,52516,52518,52539,52555,52712,52717,52793,52849,53120,53223,53305,53370,53419,53557,53565,53567,53576,53598,53615,53760,53800,53839,53866,53918,53985,53996,54149,54178,54191,54242,54321,54391,54435,54448,54488,54540,54571,54661,54757,54805,54902,54931,54962,55029,55046,55121,55210,55285,55345,55380,55413,55429,55438,55441,55551,55657,55712,55806,55819,55884,55938,56119,56264,56309,56340,56354,56485,56508,56652,56796,56841,56878,56912,56994,57076,57084,57106,57133,57161,57262,57566,57576,57587,57594,57602,57637,57675,57676,57715,57756,57848,57922,58265,58334,58390,58429,58523,58532,58547,58689,58693,58694,58724,58765,58796,58798,58823,58866,58925,58953,58974,58996,59055,59189,59226,59258,59280,59283,59291,59298,59420,59484,59538,59683,59706,59827,59885,59920,59930,59997,60017,60040,60104,60130,60171,60236,60268,60351,60652,60852,60928,60938,61144,61214,61447,61596,61774,61809,61836,62020,62152,62194,62299,62305,62386,62390,62393,62485,62522,62534,62653,62742,62933,62950,62976,62977,62987,62991,63089,63090,63143,63188,63226,63258,63351,63391,63396,64602,64639,64673,64698,64953,65111,65148,65150,65289,65322,65330,65373,65401,65415,65551,65556,65595,65672,65689,65692,65764,65891,66047,66073,66074,66112,66224,66311,66314,66400,66425,66498,66540,66580,66598,66607,66609,66635,66636,66712,66722,66736,66742,66744,66801,66851,66960,66988,67006,67019,67023,67027,67105,67153,67157,67180,67184,67189,67221,67228,67337,67338,67371,67503,67555,67564,67589,67613,67619,67659,67765,67771,67781,67784,67796,67829,67895,68061,68194,68255,68299,68347,68355,68429,68501,68514,68540,68546,68552,68570,68589,68646,68678,68679,68691,68712,68755,68862,69152,69171,694205,69212,69293,69334,69564,696421,69724,69847,69884,702473,702692,706034,704764};
                for (int i=0;i<ids.length;i++) {
                    if (CurrentUserUtils.needPlayB(ids[i])) {
                        // Logs the array index i, not the id; the matching id is ids[i].
                        Log.d("findid", "need play b:"+i);
                    }
                }

            }
        });
        // Final so the encoder's progress and completion callbacks can capture it.
        final TextView lansoText=(TextView)findViewById(R.id.textViewLanso);
        findViewById(R.id.buttonLanso).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //test lanso

                String pathC = null;
                String pathD = null;
                try {
                    // Creates two overlay images that differ only in the first boolean. An
                    // IOException from either call leaves one or both paths null.
                    pathC = ImageUtils.createTextOverlayImageAlt(Test5Activity.this, "text1", "text2", true,false);
                    pathD = ImageUtils.createTextOverlayImageAlt(Test5Activity.this, "text1", "text2", false,false);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The encode runs only when both image paths are non-null; otherwise the job stops
                // with a log.
                if ((pathC != null) && (pathD != null)) {

                    MediaInfo infoC = new MediaInfo(filterVideoStreamPath);
                    infoC.prepare();
                    // The MediaInfo of the stream file supplies the dimensions, frame rate and
                    // rotation. watermark21Path is the last argument, and the completion callback
                    // passes it to encoderAddAudio.
                    EncoderProfile encoderProfile = new EncoderProfile(Test5Activity.this, filterVideoStreamPath, infoC.vCodecWidth, infoC.vCodecHeight, (int) infoC.vFrameRate, (int) infoC.vRotateAngle, 480, 480, 697000, watermark21Path);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes both overlays with ARGB_8888, keeping an alpha channel for each
                    // pixel.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bmpC = BitmapFactory.decodeFile(pathC, options);
                    Bitmap bmpD = BitmapFactory.decodeFile(pathD, options);
                    startTime = System.currentTimeMillis();
                    encoderProfile.setProgressListener(new com.video.codec.ProgressListener() {
                        @Override
                        public void onProgress(EncoderProfile encoderProfile, long pts) {
                            // The flag starts true and is set false the first time pts exceeds
                            // 10,000,000. Nothing in this class sets it back, so one large pts
                            // keeps it false until the activity is recreated.
                            if (pts>10000000&& sizeWithinLimit) {
                                sizeWithinLimit=false;
                            }
                            lansoText.setText(""+pts);
                            Log.d(logTag, ""+pts);
                        }
                    });
                    encoderProfile.setCompletionListener(new CompletionListener() {
                        @Override
                        public void onCompleted(EncoderProfile encoderProfile) {
                            Log.d(logTag, "finish watermark: " + (System.currentTimeMillis() - startTime));
                            lansoText.setText("time:\n"+(System.currentTimeMillis()-startTime));
                            // The timer is reset so the next log measures only the encoderAddAudio
                            // call, separately from the encode time logged above.
                            startTime = System.currentTimeMillis();
                            // Combines the stream file and the encoder output into resultPath,
                            // using the cache folder FilePaths ensures exists.
                            VideoEditor.encoderAddAudio(filterVideoStreamPath, watermark21Path, FilePaths.getCacheFolderPathEnsured(Test5Activity.this), resultPath);
                            Log.d(logTag, "finish add audio: " + (System.currentTimeMillis() - startTime));
                        }
                    });
                    encoderProfile.start();
                } else {
                    Log.d(logTag, "image path is null");
                }

            }
        });
        findViewById(R.id.button2Channel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the stereo re-encode command in Task2Channel on a background thread.
                new Task2Channel().execute("","");
            }
        });
        findViewById(R.id.buttonYuv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncTask<String, Void, String>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        startTime=System.currentTimeMillis();
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        // Each source is decoded to YUV only if its own prepare succeeds, so one
                        // missing input still lets the other be decoded.
                        MediaInfo info1 = new MediaInfo(video1Path);
                        if (info1.prepare()) {
                            editor.executeDecodeVideoToYUV(video1Path, info1.vCodecName,yuv1Path);
                        }
                        MediaInfo info2 = new MediaInfo(video2Path);
                        if (info2.prepare()) {
                            editor.executeDecodeVideoToYUV(video2Path, info2.vCodecName,yuv2Path);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        showResult(result);
                    }
                    protected void showResult(String outPath) {
                        super.onPostExecute(outPath);
                        Log.d(logTag, "Mp4 to Yuv time:"+(System.currentTimeMillis()-startTime)/(float)1000);
                    }
                }.execute("", "");

            }
        });
        findViewById(R.id.buttonYuvToMp4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncTask<String, Void, String>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        startTime=System.currentTimeMillis();
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        InputStream in1 = null;
                        InputStream in2 = null;
                        OutputStream out = null;
                        try{
                            in1 = new FileInputStream(yuv1Path);
                            in2 = new FileInputStream(yuv2Path);
                            out = new FileOutputStream(yuv12Path);
                            // SequenceInputStream reads in1 to its end before reading in2, so
                            // 12.yuv is 1.yuv's bytes followed directly by 2.yuv's bytes.
                            SequenceInputStream sis = new SequenceInputStream(in1, in2);
                            // Copies in 4096-byte chunks. Only the len bytes actually read are
                            // written, so a short final read does not write stale buffer contents.
                            byte[] buf = new byte[4096];
                            int len;

                            while((len = sis.read(buf)) != -1){
                                out.write(buf, 0, len);
                            }
                            // The streams are closed here in the normal path and again in finally.
                            // closeQuietly swallows any exception from the second close, so the
                            // repeat has no effect on the result.
                            sis.close();
                            in1.close();
                            in2.close();
                            out.close();
                        } catch(Exception e){
                            Log.d(logTag, e.toString());
                            return null;
                        } finally {
                            Util.closeQuietly(in1);
                            Util.closeQuietly(in2);
                            Util.closeQuietly(out);
                        }
                        // Runs only after copying succeeded. 700*1000 =
                        // 700,000 bits per second. video12Path is also the output of
                        // CompoundTask12.
                        editor.executeEncodeYUV2MP4(yuv12Path, 480, 480, 700*1000,video12Path);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        showResult(result);
                    }
                    protected void showResult(String outPath) {
                        super.onPostExecute(outPath);
                        Log.d(logTag, "YUV to mp4 time:"+(System.currentTimeMillis()-startTime)/(float)1000);
                    }
                }.execute("", "");

            }
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    /**
     * Encodes the video stream file through lookup filter 12 into filterTemp.mp4, then, in the
     * completion callback, joins it with the source's audio into filter21.mp4. This runs on the
     * caller's thread; the prepare result is not checked.
     */
    private void applyFilter() {
        final String filterTempOutVideoPath = "/storage/emulated/0/Download" + "/filterTemp.mp4";
        String filter12VideoPath = "/storage/emulated/0/Download" + "/filter12.mp4";
        final String filter21VideoPath = "/storage/emulated/0/Download" + "/filter21.mp4";
        MediaInfo info = new MediaInfo(filterVideoStreamPath);
        info.prepare();
        Log.d(logTag, "width:"+info.vCodecWidth);
        EncoderProfile encoderProfile = new EncoderProfile(this, filterVideoStreamPath, info.vCodecWidth, info.vCodecHeight, (int)info.vFrameRate, (int)info.vRotateAngle, 480, 480, 697000, filterTempOutVideoPath);
        GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
        Bitmap bitmap = new LookupHelper(this).getLookupBitmap(12);
        amatorka.setBitmap(bitmap);
        encoderProfile.setFilter(amatorka);
        Log.d(logTag, "amatorka:"+amatorka);
        encoderProfile.setProgressListener(new com.video.codec.ProgressListener() {
            @Override
            public void onProgress(EncoderProfile encoderProfile, long pts) {
                Log.d(logTag, String.valueOf(pts));
            }
        });
        // Set just before the completion listener, which reads it to log how long the filtered
        // encode took.
        startTime = System.currentTimeMillis();
        encoderProfile.setCompletionListener(new CompletionListener() {
            @Override
            public void onCompleted(EncoderProfile encoderProfile) {
                Log.d(logTag, "add filter completed:" +(System.currentTimeMillis()-startTime));
                // The original stream file supplies the audio and filterTemp.mp4 the filtered
                // video; the result goes to filter21.mp4, the same name CompoundTask21 writes.
                VideoEditor.encoderAddAudio(filterVideoStreamPath, filterTempOutVideoPath, FilePaths.getCacheFolderPathEnsured(Test5Activity.this), filter21VideoPath);
            }
        });
        encoderProfile.start();
    }
    // builds an ffmpeg concat command and only logs it
    private void concatVideos(String[] videoPaths, String outputVideoPath) {
        // Joins the paths with "|" after "concat:". ["a.ts", "b.ts"] gives "concat:a.ts|b.ts", and
        // a single path gives "concat:a.ts". An empty array makes videoPaths[-1] throw
        // ArrayIndexOutOfBoundsException.
        String inputVideoPath = "concat:";
        for (int i=0; i<videoPaths.length - 1; i++){
            inputVideoPath += videoPaths[i];
            inputVideoPath += "|";
        }
        inputVideoPath += videoPaths[videoPaths.length-1];
        List<String> cmd = new ArrayList<String>();
        cmd.add("-i");
        cmd.add(inputVideoPath);
        cmd.add("-c");
        cmd.add("copy");
        // In ffmpeg, aac_adtstoasc rewrites ADTS-framed AAC, as carried in .ts files, into the
        // form MP4 needs when streams are copied with -c copy.
        cmd.add("-bsf:a");
        cmd.add("aac_adtstoasc");
        cmd.add("-y");
        cmd.add(outputVideoPath);
        com.orhanobut.logger.Logger.d(cmd);

        // Copies the list into a String array in order, the argument shape
        // VideoEditor.executeVideoEditor takes elsewhere in this class.
        String[] array = new String[cmd.size()];
        for(int i = 0; i < cmd.size(); i++) {
            array[i] = cmd.get(i);
        }
        com.orhanobut.logger.Logger.d(array);
    }
    /**
     * Inner, non-static receiver, so it can write the activity's headsetPlugged field and use
     * logTag.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // Defaults to -1 when the extra is missing. That, like any value other than 0 or
                // 1, falls into the default branch, which treats the headset as unplugged.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        Log.d(logTag, "Headset is unplugged");
                        headsetPlugged = false;
                        break;
                    case 1:
                        headsetPlugged = true;
                        Log.d(logTag, "Headset is plugged");
                        break;
                    default:
                        headsetPlugged = false;
                        Log.d(logTag, "I have no idea what the headset state is");
                }
            }
        }

    }
    /**
     * Joins 3.mp4 then 1.mp4 into 31.mp4 and watermarks the result in the background.
     * onPostExecute then filters 31.mp4 and re-adds its audio. startTime is set in onPreExecute
     * and logged in showResult.
     */
    class CompoundTask31 extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime=System.currentTimeMillis();
        }

        @Override
        protected String doInBackground(String... params) {
            VideoEditor editor = new VideoEditor();
            String[] videoSource = new String[2];
            videoSource[0] = "/storage/emulated/0/Download/1.ts";
            videoSource[1] = "/storage/emulated/0/Download/3.ts";
            // 3.mp4 is written to 1.ts and 1.mp4 to 3.ts. videoSource lists 1.ts first, so the
            // joined file starts with 3.mp4's content. The same .ts names are reused by
            // CompoundTask12, 13 and 21 and by Task1.
            editor.executeConvertMp4toTs(video3Path, "/storage/emulated/0/Download/1.ts");
            editor.executeConvertMp4toTs(video1Path, "/storage/emulated/0/Download/3.ts");
            editor.executeConvertTsToMp4(videoSource, video31Path);
            MediaInfo info = new MediaInfo(video31Path);
            if (info.prepare()) {
                // Reuses the joined file's own video bitrate, truncated to an int, for the
                // watermarked output.
                int bitRate = (int) (info.vBitRate * 1.0f);
                // Places watermark1.png at offset 0,0. Only if prepare succeeds is watermark31.mp4
                // produced.
                editor.executeAddWaterMark(video31Path, "/storage/emulated/0/Download/watermark1.png", 0, 0,"/storage/emulated/0/Download/watermark31.mp4", bitRate);

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        /**
         * Runs on the UI thread. It filters 31.mp4, the unwatermarked join, not watermark31.mp4,
         * so the filtered result carries no watermark from the background step.
         */
        protected void showResult(String outPath) {
            super.onPostExecute(outPath);
            Log.d(logTag, "TaskCompound31 finished:" + (System.currentTimeMillis() - startTime));
            final String filterTempOutVideoPath = "/storage/emulated/0/Download" + "/filterTemp31.mp4";
            final String filter31VideoPath = "/storage/emulated/0/Download" + "/filter31.mp4";
            MediaInfo info = new MediaInfo(video31Path);
            info.prepare();
            EncoderProfile encoderProfile = new EncoderProfile(Test5Activity.this, video31Path, info.vCodecWidth, info.vCodecHeight, (int)info.vFrameRate, (int)info.vRotateAngle, 480, 480, 697000, filterTempOutVideoPath);
            GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
            Bitmap bitmap = new LookupHelper(Test5Activity.this).getLookupBitmap(12);
            amatorka.setBitmap(bitmap);
            encoderProfile.setFilter(amatorka);
            encoderProfile.setProgressListener(new com.video.codec.ProgressListener() {
                @Override
                public void onProgress(EncoderProfile encoderProfile, long pts) {
                    Log.d(logTag, String.valueOf(pts));
                }
            });
            encoderProfile.setCompletionListener(new CompletionListener() {
                @Override
                public void onCompleted(EncoderProfile encoderProfile) {
                    Log.d(logTag, "add filter completed<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                    // The joined file supplies the audio and filterTemp31.mp4 the filtered frames;
                    // the result is written to filter31.mp4.
                    VideoEditor.encoderAddAudio(video31Path, filterTempOutVideoPath, FilePaths.getCacheFolderPathEnsured(Test5Activity.this), filter31VideoPath);
                }
            });
            encoderProfile.start();

        }
    }
    /**
     * Same pipeline as CompoundTask31 with the order reversed: 1.mp4 goes to 1.ts and 3.mp4 to
     * 3.ts, so 13.mp4 starts with 1.mp4's content.
     */
    class CompoundTask13 extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime=System.currentTimeMillis();
        }

        @Override
        protected String doInBackground(String... params) {
            VideoEditor editor = new VideoEditor();
            String[] videoSource = new String[2];
            videoSource[0] = "/storage/emulated/0/Download/1.ts";
            videoSource[1] = "/storage/emulated/0/Download/3.ts";
            editor.executeConvertMp4toTs(video1Path, "/storage/emulated/0/Download/1.ts");
            editor.executeConvertMp4toTs(video3Path, "/storage/emulated/0/Download/3.ts");
            editor.executeConvertTsToMp4(videoSource, video13Path);
            MediaInfo info = new MediaInfo(video13Path);
            if (info.prepare()) {
                int bitRate = (int) (info.vBitRate * 1.0f);
                editor.executeAddWaterMark(video13Path, "/storage/emulated/0/Download/watermark1.png", 0, 0,"/storage/emulated/0/Download/watermark13.mp4", bitRate);

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String outPath) {
            super.onPostExecute(outPath);
            Log.d(logTag, "TaskCompound13 finished:" + (System.currentTimeMillis() - startTime));
            final String filterTempOutVideoPath = "/storage/emulated/0/Download" + "/filterTemp13.mp4";
            final String filter13VideoPath = "/storage/emulated/0/Download" + "/filter13.mp4";
            MediaInfo info = new MediaInfo(video13Path);
            info.prepare();
            EncoderProfile encoderProfile = new EncoderProfile(Test5Activity.this, video13Path, info.vCodecWidth, info.vCodecHeight, (int)info.vFrameRate, (int)info.vRotateAngle, 480, 480, 697000, filterTempOutVideoPath);
            GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
            Bitmap bitmap = new LookupHelper(Test5Activity.this).getLookupBitmap(12);
            amatorka.setBitmap(bitmap);
            encoderProfile.setFilter(amatorka);
            encoderProfile.setProgressListener(new com.video.codec.ProgressListener() {
                @Override
                public void onProgress(EncoderProfile encoderProfile, long pts) {
                    Log.d(logTag, String.valueOf(pts));
                }
            });
            encoderProfile.setCompletionListener(new CompletionListener() {
                @Override
                public void onCompleted(EncoderProfile encoderProfile) {
                    Log.d(logTag, "add filter completed<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                    VideoEditor.encoderAddAudio(video13Path, filterTempOutVideoPath, FilePaths.getCacheFolderPathEnsured(Test5Activity.this), filter13VideoPath);
                }
            });
            encoderProfile.start();

        }
    }
    /**
     * Joins 2.mp4 then 1.mp4 into test.mp4, the same output Task1 writes. Its watermark output is
     * the same path as watermark21Path, which the Lanso button also writes, and its filtered
     * result shares filter21.mp4 with applyFilter.
     */
    class CompoundTask21 extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime=System.currentTimeMillis();
        }

        @Override
        protected String doInBackground(String... params) {
            VideoEditor editor = new VideoEditor();
            String[] videoSource = new String[2];
            videoSource[0] = "/storage/emulated/0/Download/1.ts";
            videoSource[1] = "/storage/emulated/0/Download/2.ts";
            // 2.mp4 is written to 1.ts and 1.mp4 to 2.ts, so the listed order 1.ts, 2.ts puts
            // 2.mp4 first.
            editor.executeConvertMp4toTs(video2Path, "/storage/emulated/0/Download/1.ts");
            editor.executeConvertMp4toTs(video1Path, "/storage/emulated/0/Download/2.ts");
            editor.executeConvertTsToMp4(videoSource, testVideoPath);
            MediaInfo info = new MediaInfo(testVideoPath);
            if (info.prepare()) {
                int bitRate = (int) (info.vBitRate * 1.0f);
                editor.executeAddWaterMark(testVideoPath, "/storage/emulated/0/Download/watermark1.png", 0, 0, "/storage/emulated/0/Download/watermark21.mp4", bitRate);
                }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String outPath) {
            super.onPostExecute(outPath);
            Log.d(logTag, "TaskCompound21 finished:" + (System.currentTimeMillis() - startTime));
            final String filterTempOutVideoPath = "/storage/emulated/0/Download" + "/filterTemp21.mp4";
            final String filter21VideoPath = "/storage/emulated/0/Download" + "/filter21.mp4";
            MediaInfo info = new MediaInfo(testVideoPath);
            info.prepare();
            EncoderProfile encoderProfile = new EncoderProfile(Test5Activity.this, testVideoPath, info.vCodecWidth, info.vCodecHeight, (int)info.vFrameRate, (int)info.vRotateAngle, 480, 480, 697000, filterTempOutVideoPath);
            GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
            Bitmap bitmap = new LookupHelper(Test5Activity.this).getLookupBitmap(12);
            amatorka.setBitmap(bitmap);
            encoderProfile.setFilter(amatorka);
            encoderProfile.setProgressListener(new com.video.codec.ProgressListener() {
                @Override
                public void onProgress(EncoderProfile encoderProfile, long pts) {
                    Log.d(logTag, String.valueOf(pts));
                }
            });
            encoderProfile.setCompletionListener(new CompletionListener() {
                @Override
                public void onCompleted(EncoderProfile encoderProfile) {
                    Log.d(logTag, "add filter completed<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                    VideoEditor.encoderAddAudio(testVideoPath, filterTempOutVideoPath, FilePaths.getCacheFolderPathEnsured(Test5Activity.this), filter21VideoPath);
                }
            });
            encoderProfile.start();
        }
    }
    /**
     * Joins 1.mp4 then 2.mp4 into 12.mp4, watermarks it, and from onPostExecute filters 12.mp4
     * into filter12.mp4 with its original audio re-added.
     */
    class CompoundTask12 extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime=System.currentTimeMillis();
        }

        @Override
        protected String doInBackground(String... params) {
            VideoEditor editor = new VideoEditor();
            String[] videoSource = new String[2];
            videoSource[0] = "/storage/emulated/0/Download/1.ts";
            videoSource[1] = "/storage/emulated/0/Download/2.ts";
            editor.executeConvertMp4toTs(video1Path, "/storage/emulated/0/Download/1.ts");
            editor.executeConvertMp4toTs(video2Path, "/storage/emulated/0/Download/2.ts");
            editor.executeConvertTsToMp4(videoSource, video12Path);
            MediaInfo info = new MediaInfo(video12Path);
            if (info.prepare()) {
                int bitRate = (int) (info.vBitRate * 1.0f);
                editor.executeAddWaterMark(video12Path, "/storage/emulated/0/Download/watermark1.png", 0, 0, "/storage/emulated/0/Download/watermark12.mp4", bitRate);

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String outPath) {
            super.onPostExecute(outPath);
            Log.d(logTag, "TaskCompound12 finished:" + (System.currentTimeMillis() - startTime));
            final String filterTempOutVideoPath = "/storage/emulated/0/Download" + "/filterTemp12.mp4";
            final String filter12VideoPath = "/storage/emulated/0/Download" + "/filter12.mp4";
            MediaInfo info = new MediaInfo(video12Path);
            info.prepare();
            EncoderProfile encoderProfile = new EncoderProfile(Test5Activity.this, video12Path, info.vCodecWidth, info.vCodecHeight, (int)info.vFrameRate, (int)info.vRotateAngle, 480, 480, 697000, filterTempOutVideoPath);
            GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
            Bitmap bitmap = new LookupHelper(Test5Activity.this).getLookupBitmap(12);
            amatorka.setBitmap(bitmap);
            encoderProfile.setFilter(amatorka);
            encoderProfile.setProgressListener(new com.video.codec.ProgressListener() {
                @Override
                public void onProgress(EncoderProfile encoderProfile, long pts) {
                    Log.d(logTag, String.valueOf(pts));
                }
            });
            encoderProfile.setCompletionListener(new CompletionListener() {
                @Override
                public void onCompleted(EncoderProfile encoderProfile) {
                    Log.d(logTag, "add filter completed<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                    VideoEditor.encoderAddAudio(video12Path, filterTempOutVideoPath, FilePaths.getCacheFolderPathEnsured(Test5Activity.this), filter12VideoPath);
                }
            });
            encoderProfile.start();

        }
    }
    /**
     * Re-encodes video2.mp4 into video128.mp4 with its own editor, so its progress is logged as
     * "percent:" rather than through the shared listener.
     */
    class Task2Channel extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(logTag, "Task2ChannelVideo begin");
        }

        @Override
        protected String doInBackground(String... params) {
            VideoEditor editor = new VideoEditor();
            editor.setOnProgessListener(new onVideoEditorProgressListener() {
                @Override
                public void onProgress(VideoEditor v, int percent) {
                    Log.d(logTag, "percent:"+percent);
                }
            });
            // In ffmpeg, -c:v copy passes video through and -b:a 128k sets the audio bitrate to
            // 128 kbit/s. The command is split on single spaces, so neither path may contain a
            // space, or it would become two arguments.
            String cmd ="-i "+ channelInputPath + " -c:v copy -b:a 128k "+ channelOutputPath;
            String[] newcmd = cmd.split(" ");
            editor.executeVideoEditor(newcmd);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String outPath) {
            super.onPostExecute(outPath);
            Log.d(logTag, "Task2ChannelVideo finished");
        }
    }
    /**
     * Passes the video stream file and a bitrate of 800*1000 = 800,000 to
     * VideoEditorHelper.addWaterMark, which writes oriCompress.mp4.
     */
    class TaskCompress extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime=System.currentTimeMillis();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d(logTag, "TaskCompress do in backgroud");
            VideoEditor editor = new VideoEditor();
            int compBitrate = 800 * 1000;
            VideoEditorHelper.addWaterMark(editor, filterVideoStreamPath, oriCompressPath, compBitrate);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String outPath) {
            super.onPostExecute(outPath);
            Log.d(logTag, "finished TaskCompress:"+(System.currentTimeMillis()-startTime));
        }
    }

    /**
     * Crops the video stream file to a square whose side is the displayed width and writes it to
     * originCrop.mp4, using the editor handed in by the Crop button.
     */
    class TaskCrop extends AsyncTask<String, Void, String> {
        VideoEditor editor;

        @Override
        protected String doInBackground(String... params) {
            Log.d(logTag, "TaskCrop do in backgroud");
            MediaInfo info = new MediaInfo(filterVideoStreamPath);
            if (info.prepare()) {
                int bitRate = (int) (info.vBitRate * 1.0f);
                int width = info.vCodecWidth;
                int height = info.vCodecHeight;
                // A 90° or 270° rotation swaps coded and displayed axes. For example, a 1280×720
                // stream rotated 90° displays as 720×1280, so width becomes 720.
                if (info.vRotateAngle == 90 ||
                        info.vRotateAngle == 270) {
                    width = info.vCodecHeight;
                    height = info.vCodecWidth;
                }
                Log.d(logTag, "width:"+width+" height:"+height);
                // The width is passed for both crop dimensions at offset 0,0, so the 720×1280
                // example gives a 720×720 square from the top-left corner. height is only logged.
                editor.executeVideoFrameCrop(filterVideoStreamPath, width, width,  0, 0, originCropPath, info.vCodecName,bitRate);

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String outPath) {
            super.onPostExecute(outPath);
            Log.d(logTag, "finished TaskCrop");
        }
        /**
         * The editor comes from the caller so its progress listener, set by the Crop button, is
         * the one that fires.
         */
        public TaskCrop(VideoEditor e) {
            editor = e;
        }
    }
    /**
     * Re-encodes the video stream file to baseline.mp4 with an ffmpeg-style command and logs the
     * total time from onPreExecute.
     */
    class TaskCodecProfile extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime=System.currentTimeMillis();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d(logTag, "TaskCodecProfile do in backgroud");
            VideoEditor editor = new VideoEditor();
            editor.setOnProgessListener(new onVideoEditorProgressListener() {
                @Override
                public void onProgress(VideoEditor v, int percent) {
                    Log.d(logTag, "percent:" + percent);
                }
            });
            // lansoh264_dec is placed before -i, so in ffmpeg syntax it selects the decoder for
            // that input. The output options request the H.264 baseline profile, level 3.0,
            // yuv420p pixel format and 15 threads. Paths must not contain spaces because of the
            // split.
            String cmd = "-vcodec lansoh264_dec -i "+ filterVideoStreamPath + " -profile:v baseline -level 3.0 -pix_fmt yuv420p -threads 15 "+baselinePath;
            String[] newcmd = cmd.split(" ");
            editor.executeVideoEditor(newcmd);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String outPath) {
            super.onPostExecute(outPath);
            Log.d(logTag, "finished TaskCodecProfile time:"+(System.currentTimeMillis()-startTime));
        }
    }
    /**
     * Uses the shared editor field, so its progress is logged with the "2 channel:" label set in
     * onCreate.
     */
    class TaskChannel extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.d(logTag, "TaskChannel do in backgroud");
            String inputAudioPath= FilePaths.getTempAudioPath(Test5Activity.this);
            String outputAudioPath = FilePaths.getTempAudio2ChannelPath(Test5Activity.this);
            // In ffmpeg, -ac 2 sets two output audio channels. The input and output paths come
            // from FilePaths and must contain no spaces for the split below.
            String cmd ="-i "+ inputAudioPath + " -ac 2 "+ outputAudioPath;
            String[] newcmd = cmd.split(" ");
            editor.executeVideoEditor(newcmd);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String outPath) {
            super.onPostExecute(outPath);
            Log.d(logTag, "finished TaskChannel");
        }
    }
    /**
     * Copies the music file for id "540" from 7 seconds onward into the temp audio path, using the
     * shared editor.
     */
    class Task15 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.d(logTag, "Task15 do in backgroud");
            String inputPath = FilePaths.getChallengeMusicPath(Test5Activity.this, "540", false);
            String outputPath = FilePaths.getTempAudioOne5thPath(Test5Activity.this);
            StringBuffer cmd = new StringBuffer();
            // Because -ss comes before -i, ffmpeg seeks in the input and drops its first 7
            // seconds.
            cmd.append("-ss ");
            cmd.append("7");
            cmd.append(" -i ");
            cmd.append(inputPath);
            // -vn drops any video stream and -c copy keeps the remaining streams without
            // re-encoding.
            cmd.append(" -vn -c copy ");
            cmd.append(outputPath);
            String newcmd = cmd.toString();
            editor.executeVideoEditor(newcmd.split(" "));
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String outPath) {
            super.onPostExecute(outPath);
            Log.d(logTag, "finished Task15");
        }
    }

    /**
     * Joins 1.mp4 then 2.mp4 into test.mp4 with its own editor, then makes that file streamable
     * from onPostExecute.
     */
    class Task1 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.d(logTag, "task1 do in backgroud");
            VideoEditor editor = new VideoEditor();
            String[] videoSource = new String[2];
            videoSource[0] = "/storage/emulated/0/Download/1.ts";
            videoSource[1] = "/storage/emulated/0/Download/2.ts";
            editor.executeConvertMp4toTs(video1Path, "/storage/emulated/0/Download/1.ts");
            editor.executeConvertMp4toTs(video2Path, "/storage/emulated/0/Download/2.ts");
            editor.executeConvertTsToMp4(videoSource, testVideoPath);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String outPath) {
            super.onPostExecute(outPath);
            Log.d(logTag, "finished task1");
            // Started from onPostExecute, so it runs only after the join has returned. params[0]
            // is the input and params[1] the output, pbs.mp4.
            new MakeStreamable().execute(testVideoPath, pbsVideoPath);
        }
    }
    /**
     * Rewrites params[0] into params[1] with both streams copied. It expects exactly two
     * arguments; fewer makes params[1] throw.
     */
    class MakeStreamable extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.d(logTag, "make streamable1");
            VideoEditor editor = new VideoEditor();
            // In ffmpeg, -movflags faststart moves the MP4 index to the front of the file so
            // playback can begin before the whole file arrives.
            String cmd ="-i "+ params[0] + " -movflags faststart -acodec copy -vcodec copy "+params[1];
            String[] newCmd = cmd.split(" ");
            editor.executeVideoEditor(newCmd);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String outPath) {
            super.onPostExecute(outPath);
            Log.d(logTag, "make streamable1 finished");
        }
    }
    /**
     * Joins clipCNew.mp4 then filterStream.mp4 into clipC2Temp.mp4. It depends on combine3 having
     * written clipCNew.mp4, and it shares test/1.ts and test/2.ts with Task5 and Task6.
     */
    class Task4 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.d(logTag, "task4 do in backgroud");
            VideoEditor editor = new VideoEditor();
            String[] videoSource = new String[2];
            videoSource[0] = "/storage/emulated/0/Download/test/1.ts";
            videoSource[1] = "/storage/emulated/0/Download/test/2.ts";
            editor.executeConvertMp4toTs(clipCNewVideoPath, "/storage/emulated/0/Download/test/1.ts");
            editor.executeConvertMp4toTs(filterStreamPath, "/storage/emulated/0/Download/test/2.ts");
            editor.executeConvertTsToMp4(videoSource, "/storage/emulated/0/Download/test/clipC2Temp.mp4");
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String outPath) {
            super.onPostExecute(outPath);
            Log.d(logTag, "finished task4");
        }
    }
    /**
     * Same inputs as Task4 in the opposite order, filterStream.mp4 first, written to
     * temp2ClipC.mp4.
     */
    class Task5 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.d(logTag, "task5 do in backgroud");
            VideoEditor editor = new VideoEditor();
            String[] videoSource = new String[2];
            videoSource[0] = "/storage/emulated/0/Download/test/1.ts";
            videoSource[1] = "/storage/emulated/0/Download/test/2.ts";
            editor.executeConvertMp4toTs(filterStreamPath, "/storage/emulated/0/Download/test/1.ts");
            editor.executeConvertMp4toTs(clipCNewVideoPath, "/storage/emulated/0/Download/test/2.ts");
            editor.executeConvertTsToMp4(videoSource, "/storage/emulated/0/Download/test/temp2ClipC.mp4");
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String outPath) {
            super.onPostExecute(outPath);
            Log.d(logTag, "finished task5");
        }
    }
    /**
     * Converts clipC.mp4 and blk.mp4 to the shared test .ts files, then passes them to
     * concatVideos. This job therefore ends with the two .ts files and a logged command.
     */
    class Task6 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.d(logTag, "task6 do in backgroud");
            VideoEditor editor = new VideoEditor();
            String[] videoSource = new String[2];
            videoSource[0] = "/storage/emulated/0/Download/test/1.ts";
            videoSource[1] = "/storage/emulated/0/Download/test/2.ts";
            editor.executeConvertMp4toTs(clipCVideoPath, "/storage/emulated/0/Download/test/1.ts");
            editor.executeConvertMp4toTs(blkVideoPath, "/storage/emulated/0/Download/test/2.ts");
            concatVideos(videoSource, "/storage/emulated/0/Download/test/clipCBlk.mp4");
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String outPath) {
            super.onPostExecute(outPath);
            Log.d(logTag, "finished task6");
        }
    }

    /**
     * Re-encodes clipC_2.mp4 into clipCNew.mp4 at H.264 baseline profile, level 3.0. Task4 and
     * Task5 read that output.
     */
    class TaskDown3 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.d(logTag, "taskdown3 do in backgroud");
            // Building the argument list item by item, instead of splitting a string on spaces,
            // keeps a path containing spaces as a single argument.
            List<String> cmd = new ArrayList<>();
            VideoEditor editor = new VideoEditor();
            cmd.add("-i");
            cmd.add(clipC2VideoPath);
            cmd.add("-profile:v");
            cmd.add("baseline");
            cmd.add("-level");
            cmd.add("3.0");
            cmd.add(clipCNewVideoPath);
            String[] array = new String[cmd.size()];
            for(int i = 0; i < cmd.size(); i++) {
                array[i] = cmd.get(i);
            }
            editor.executeVideoEditor(array);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String outPath) {
            super.onPostExecute(outPath);
            Log.d(logTag, "finished taskdown3");
        }
    }

    /**
     * PUTs the file to the given URL on OkHttp's background dispatcher and returns at once.
     * Progress is logged from ProgressRequestBody, and the result is logged in the callback, which
     * reads uploadStartTime and the URL.
     */
    public void uploadVideo(final String url, final File file) {
        uploadStartTime=System.currentTimeMillis();
        // A fresh client per call, with 60-second connect, write and read timeouts, whose sockets
        // come from SendBufferSocketFactory with a 1024 * 1024 = 1,048,576-byte send buffer.
        OkHttpClient client =
                new OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .socketFactory(new SendBufferSocketFactory(1024 * 1024))
                        .build();
        // Logs integer percent from the cumulative byte count. For a 10,000-byte file and num
        // 2048, (100*2048)/10000 = 20. An empty file reads nothing, so this never divides by a
        // zero length.
        RequestBody requestBody = new ProgressRequestBody(file, "video/mp4", new ProgressListener() {
            @Override
            public void onProgress2(long num) {
                Log.d(logTag, "progress: "+(100*num)/file.length()+" num:"+num);
            }
        });
        // Content-Length is set from the same file.length() that contentLength returns, and
        // x-amz-acl asks the storage service to make the uploaded object public-read.
        Request request = new Request.Builder()
                .header("Content-Type", "video/mp4")
                .addHeader("x-amz-acl", "public-read")
                .addHeader("Content-Length", file.length() + "")
                .url(url)
                .put(requestBody)
                .build();
        // enqueue runs the call off the UI thread; both callbacks also run off it, which is why
        // they only log.
        client
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(logTag, "onFailure");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            Log.d(logTag, "onResponse failure");
                            response.body().close();
                        } else {
                            Log.d(logTag, "onResponse success! time:"+(System.currentTimeMillis()-uploadStartTime)/1000);
                            Log.d(logTag, url.substring(0, url.indexOf("?AWSAccessKeyId")));
                            response.body().close();
                        }
                    }
                });
    }




    /**
     * Wraps plain java.net.Socket creation so every socket it returns has SO_SNDBUF set to the
     * size given at construction. It is an inner class only to reach logTag.
     */
    class SendBufferSocketFactory extends SocketFactory {
        private int sendBufferSize;

        /**
         * Opens and closes a throwaway socket just to read the platform's default send buffer, so
         * the log shows the old and new sizes. An IOException only skips that log; the factory
         * still works.
         */
        public SendBufferSocketFactory(int sendBufferSize) {
            this.sendBufferSize = sendBufferSize;
            try {
                Socket s = new Socket();
                int currentlyAllocatedSendBufferSize = s.getSendBufferSize();
                s.close();
                Log.w(logTag, String.format("Changing SO_SNDBUF on new sockets from %d to %d.",
                        currentlyAllocatedSendBufferSize, sendBufferSize));
            } catch (IOException e) {
                // ignore
            }
        }

        /**
         * The no-argument form returns an unconnected socket, so the buffer size is set before any
         * connect is made on it.
         */
        @Override
        public Socket createSocket() throws IOException {
            Socket socket = new Socket();
            return configureSocket(socket);
        }

        @Override
        public Socket createSocket(String s, int i) throws IOException, UnknownHostException {
            Socket socket = new Socket(s, i);
            return configureSocket(socket);
        }

        @Override
        public Socket createSocket(String s, int i, InetAddress inetAddress, int i1) throws IOException, UnknownHostException {
            Socket socket = new Socket(s, i, inetAddress, i1);
            return configureSocket(socket);
        }

        @Override
        public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
            Socket socket = new Socket(inetAddress, i);
            return configureSocket(socket);
        }

        @Override
        public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1, int i1) throws IOException {
            Socket socket = new Socket(inetAddress, i, inetAddress1, i1);
            return configureSocket(socket);
        }

        /**
         * Shared by all five createSocket forms. Any IOException from setSendBufferSize reaches
         * the caller instead of returning a socket.
         */
        private Socket configureSocket(Socket socket) throws IOException {
            socket.setSendBufferSize(sendBufferSize);
            return socket;
        }

    }
    /**
     * Request body that streams a file in chunks and reports the running byte total after each
     * chunk. Its length and media type come from the file and the string it was built with.
     */
    public class ProgressRequestBody extends RequestBody {
        private final String contentType;
        private final File file;
        private final ProgressListener listener;

        public ProgressRequestBody(File file, String contentType, ProgressListener listener) {
            this.file = file;
            this.contentType = contentType;
            this.listener = listener;
        }

        /**
         * Reads the file's current size on each call. A missing file reports 0, and writeTo then
         * fails when it opens the file.
         */
        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public MediaType contentType() {
            // MediaType.parse returns null for a string it cannot parse, and OkHttp then sends the
            // body without a type of its own.
            return MediaType.parse(contentType);
        }

        /**
         * Writes the whole file into the sink, reporting progress after each chunk. The source is
         * closed in finally, even when reading or flushing throws.
         */
        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            Source source = null;
            try {
                long total = 0;
                source = Okio.source(file);
                long read = 0;

                // Each read asks for at most 2048 bytes. With full reads, a 5,000-byte file
                // reports 2048, 4096 and then 5000, and the next read returns -1 and ends the
                // loop.
                while ((read = source.read(sink.buffer(), 2048)) != -1) {
                    total += read;
                    // Flushing after every chunk pushes it to the socket before the next read, so
                    // the reported total tracks bytes handed on rather than bytes only buffered.
                    sink.flush();

                    this.listener.onProgress2(total);
                }
            } finally {
                Util.closeQuietly(source);
            }
        }
    }
    /**
     * Named the same as com.video.codec.ProgressListener, which is why that one is written fully
     * qualified wherever the encoder listeners are created above.
     */
    public interface ProgressListener {
        void onProgress2(long num);
    }
    /**
     * Holds 697000, the same value passed as a literal to every EncoderProfile in this class.
     */
    private	final int bitRate = 697000;
    /**
     * Assigned in onCreate and updated from the download progress callback with total as max and
     * downloaded as progress.
     */
    private ProgressBar progressBar;
    /**
     * Written at the start of each upload, by uploadVideo and by the second upload button, and
     * read when the matching success response is logged.
     */
    long uploadStartTime;
    /**
     * Starts true and is set false once by the Lanso encode's progress callback when pts first
     * exceeds 10,000,000.
     */
    boolean sizeWithinLimit=true;
}
