/*
 * Test screen whose buttons each exercise one media feature: reading a stream file's duration,
 * applying GPUImage lookup filters to saved thumbnails, showing a share popup, playing a bundled
 * audio resource, and rendering two short texts and two icons into a PNG. onCreate loads the LanSo
 * native library, resolves the filter stream and mp4 paths into fields and wires every listener.
 * renderTextBitmap does the text image layout. onActivityResult handles only request code
 * defaultMode: it logs the returned data on success and otherwise closes the activity.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.ImageUtils;
import com.PrilaTro.BattleApp.view.SharePopup;
import com.lansosdk.videoeditor.LanSoEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TestActivity extends AppCompatActivity {

    private final String TAG = TestActivity.class.getSimpleName();
    private String cacheDir;
    private String moviesDir;
    /**
     * A final int initialised with a constant counts as a constant expression, which lets
     * onActivityResult use it as a case label.
     */
    private final int defaultMode = 1;
    String firstText="";
    String secondText="";
    boolean firstEnabled=false;
    boolean secondEnabled=false;
    String sampleText = "@alpha @bravo@charlie#sf123#14j#187!fdds #fds@delta@echo#in$&%^8@Foxtrot@#f";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        LanSoEditor.initSo(getApplicationContext(), "Battle.key");
        cacheDir = FilePaths.getFilterVideoStreamPath(this);
        moviesDir = FilePaths.getFilterVideoMp4Path(this);
        EditText editText = (EditText) findViewById(R.id.editTextInput);


        findViewById(R.id.download)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

        findViewById(R.id.test)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

        // Reads the duration of the filter video stream file and logs it in seconds.
        findViewById(R.id.buttonPattern)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Log.d(TAG,"test");
                        // Any RuntimeException is caught and logged. This covers a bad path in
                        // setDataSource and a null or non-numeric duration string in
                        // Long.parseLong (NumberFormatException). The retriever is released in
                        // finally either way.
                        MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
                        try {
                        mRetriever.setDataSource(FilePaths.getFilterVideoStreamPath(TestActivity.this));
                        String durationString = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                        // Metadata returns milliseconds as text, for example "4500" parses to
                        // 4500.0 and divides to 4.5 seconds.
                        float durationInMilliSecond = (float) Long.parseLong(durationString);
                        float durationInSecond = durationInMilliSecond / (float)1000;
                        Log.d(TAG,"duration:" + durationInSecond);
                        } catch (RuntimeException e) {
                            Log.d(TAG, e.toString());
                        } finally {
                            try {
                                // release has its own catch so that a failure while releasing
                                // cannot escape the click handler.
                                mRetriever.release();
                            } catch (Exception e) {
                                Log.d(TAG, e.toString());
                            }
                        }


                    }
                });

        Intent intentToPick = new Intent(Intent.ACTION_PICK)
                .setType("image/*");


        // The frame file path is parsed as a Uri only to be logged.
        Uri uri = Uri.parse(FilePaths.getTempFrameFile(this,1).getAbsolutePath());
        Log.d(TAG,"uri:" + uri.toString());

        // Only a missing frame file is logged; an existing one takes no action.
        File file0 = FilePaths.getTempFrameFile(this,0);
        if(file0.exists()){

        }else{
            Log.d(TAG,"Fuck!!!!!!!!!!!!!!!!!! file is not exist");
        }
        // Loads the default thumbnail and builds four lookup filters from drawable lookup tables.
        // It applies the first filter to the thumbnail and saves the result asynchronously to the
        // pictures folder.
        findViewById(R.id.buttonFilter)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Log.d(TAG,"add filter");
                        final Bitmap bitmap = ImageUtils.loadThumbnail(TestActivity.this);
                        String path = FilePaths.getTempFramePath(TestActivity.this,0);
                        Log.d(TAG,path);
                        GPUImage filterChain = new GPUImage(TestActivity.this);

                        GPUImageLookupFilter lookupDope = new GPUImageLookupFilter();
                        Bitmap dopeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_dope);
                        lookupDope.setBitmap(dopeBitmap);

                        GPUImageLookupFilter lookupChill = new GPUImageLookupFilter();
                        Bitmap chillBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_chill);
                        lookupChill.setBitmap(chillBitmap);

                        GPUImageLookupFilter lookupRebel = new GPUImageLookupFilter();
                        Bitmap rebelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_rebel);
                        lookupRebel.setBitmap(rebelBitmap);

                        GPUImageLookupFilter lookupNight = new GPUImageLookupFilter();
                        Bitmap nightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lookup_1990s);
                        lookupNight.setBitmap(nightBitmap);

                        // GPUImage applies the current filter when saving, so the image and filter
                        // must be set before saveToPictures.
                        filterChain.setImage(bitmap);
                        filterChain.setFilter(lookupDope);
                        // The callback runs once the file is written and only then recycles the
                        // source bitmap, because the save still reads it until that point.
                        filterChain.saveToPictures("GPUImage", "BravoImageWithFilter0.png", new GPUImage.OnPictureSavedListener() {
                                    @Override
                                    public void onPictureSaved(Uri uri, String fileName) {
                                        Log.d(TAG, "0fuck uri:" + uri);
                                        bitmap.recycle();
                                    }
                                        });

                        // Thumbnails 1 to 8 are loaded, but only the first result is kept, for a
                        // second chain that gets the second lookup filter set on it.
                        Bitmap bitmap1 = ImageUtils.loadThumbnail(TestActivity.this,1);
                        ImageUtils.loadThumbnail(TestActivity.this,2);
                        ImageUtils.loadThumbnail(TestActivity.this,3);
                        ImageUtils.loadThumbnail(TestActivity.this,4);
                        ImageUtils.loadThumbnail(TestActivity.this,5);
                        ImageUtils.loadThumbnail(TestActivity.this,6);
                        ImageUtils.loadThumbnail(TestActivity.this,7);
                        ImageUtils.loadThumbnail(TestActivity.this,8);
                        GPUImage filterChain1 = new GPUImage(TestActivity.this);
                        filterChain1.setImage(bitmap1);
                        filterChain1.setFilter(lookupChill);
                            }
                });

        findViewById(R.id.buttonFilterPreview)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

        findViewById(R.id.buttonPopup)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shows the popup, cancelable by back and by outside taps.
                        new SharePopup(TestActivity.this)
                                .show2()
                                .setCancelable(true)
                                .setCanceledOnTouchOutside(true)
                                .show();

                    }
                });

        findViewById(R.id.play)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The path and Uri are built but the player below plays the bundled raw
                        // resource instead.
                        String path = FilePaths.getCacheFolderPathEnsured(TestActivity.this) + "/blue.m4a";
                        Uri uri = Uri.parse(path);

                        // The player releases itself on completion, or right away if start throws;
                        // no field keeps it, so a player still running cannot be stopped from this
                        // activity.
                        final MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.freestyle);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        try {
                            mediaPlayer.start();

                        }catch (Exception e){
                            Log.d(TAG,e.toString());
                            mediaPlayer.release();
                        }
                    }
                });
        findViewById(R.id.text)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Fixed sample texts passed to renderTextBitmap; an IOException from
                        // writing the PNG is only printed.
                        String trimmedString = "@PIG";
                        String trimmedString2 = "@DOG";

                        try {
                            renderTextBitmap(trimmedString, trimmedString2);
                        }catch (IOException e){
                            e.printStackTrace();
                        }


                    }
                });
    }

    /**
     * Measures both strings at text size 20 and sizes the bitmap to fit them side by side, with 20
     * px of padding between them. Bitmap width is w1+w2+20 and height is h1+26. For w1=50, w2=45,
     * h1=15 the bitmap is 115x41. The first text starts at x 0 and the second at x 70, both on
     * baseline y 20. The vs icon fills the gap, x 50 to 70 and y 4 to 20. The watermark sits
     * bottom right, x 47 to 115 and y 25 to 39.
     */
    void renderTextBitmap(String first,String second) throws IOException {

        Paint p = new Paint();
        p.setTextAlign(Paint.Align.LEFT);
        p.setTextSize(20);
        p.setAntiAlias(true);
        //Measure the width of text displayed with specified font
        Rect bounds1=new Rect();
        Rect bounds2=new Rect();
        p.getTextBounds(first,0,first.length(),bounds1);
        p.getTextBounds(second,0,second.length(),bounds2);
        int padding = 20;
        Log.d(TAG,"bounds1 size:" + bounds1.width() + " height:" + bounds1.height());
        Log.d(TAG,"bounds2 size:" + bounds2.width() + " height:" + bounds2.height());

        // ARGB_4444 keeps 4 bits per channel, so the white text and icons are stored at reduced
        // colour precision.
        Bitmap b = Bitmap.createBitmap(bounds1.width() + bounds2.width() + padding, bounds1.height()  + 6 + padding, Bitmap.Config.ARGB_4444);

        Canvas c = new Canvas(b);
        p.setColor(Color.WHITE);
        //Don't forget to set padding inside canvas accordingly
        c.drawText(first, 0, padding, p);
        // The second text's x is the first text's width plus the padding, leaving exactly the gap
        // that the vs icon is drawn into.
        c.drawText(second, bounds1.width() + padding, padding, p);
        Drawable indicator = getResources().getDrawable(R.drawable.ico_water_mark);
        // The watermark's right edge equals the bitmap width and its left edge is 68 px in from
        // it. Its top is 10 px below the first text's height and it is 14 px tall.
        indicator.setBounds(bounds1.width() + bounds2.width() + padding - 68,bounds1.height()  + 10,bounds1.width() + bounds2.width() + padding,bounds1.height()  + 14 + 10);
        indicator.draw(c);
        Drawable indicator2 = getResources().getDrawable(R.drawable.ico_vs);
        indicator2.setBounds(bounds1.width(),4,bounds1.width() + padding ,20);
        indicator2.draw(c);
        FileOutputStream out = new FileOutputStream("/storage/emulated/0/textImage.png");

        // PNG is lossless, so the quality value 85 has no effect on the output. The bitmap is
        // recycled only after compress has finished reading it.
        b.compress(Bitmap.CompressFormat.PNG, 85, out);
        b.recycle();
        out.close();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // Only a result for defaultMode is handled here; a non-OK result for it finishes the
            // activity.
            case defaultMode:

                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "on result:" + data.getData());
                } else {
                    finish();
                }

                break;

            default:
                // Every other request code goes to the superclass, which lets fragments receive
                // their own results.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
