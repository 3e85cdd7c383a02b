/*
 * Hosts a test screen with a styled message and three buttons. onCreate initialises the video
 * editor library, gives the message text bold, clickable and coloured spans, and wires the
 * buttons. One button runs PaletteTask, which builds a colour palette from a video on a background
 * thread; another turns numbered image frames into a GIF directly on the UI thread. The Facebook
 * button asks the Graph API for the stored user's friends and shows the raw reply. It then sends
 * the friends' ids, with the current user's id and token, to the Battle API, and the matched users
 * it returns are only logged.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAFacebookGraphObject;
import com.PrilaTro.BattleApp.entity.BAFacebookUser;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lansosdk.videoeditor.LanSoEditor;
import com.lansosdk.videoeditor.VideoEditor;

import rx.Subscriber;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class Test2Activity extends AppCompatActivity {
    /**
     * Log tag used by every Log call here, including the anonymous listeners and PaletteTask.
     */
    private final String tag = Test2Activity.class.getSimpleName();

    private GifImageView gifView;
    private TextView messageView;
    /**
     * Both are read from CurrentUserUtils in onCreate; the Facebook callback reads the same values
     * from CurrentUserUtils again rather than using these fields.
     */
    String userToken, userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);
        // Initialises the LanSo native library with the named key before any VideoEditor in this
        // class is built or run.
        LanSoEditor.initSo(getApplicationContext(), "Battle.key");
        gifView = (GifImageView) findViewById(R.id.imageViewTest);
        userId = CurrentUserUtils.getUserId(this);
        userToken = CurrentUserUtils.getAccessToken(this);
        messageView = (TextView) findViewById(R.id.txt);
        // The spans below use fixed offsets into the layout's own text, so it needs at least eight
        // characters; with fewer, setSpan throws IndexOutOfBoundsException.
        final CharSequence text = messageView.getText();
        SpannableString builder = new SpannableString(text);
        StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);
        // Characters 0 to 6 become bold and, below, clickable; the end index passed to setSpan is
        // exclusive.
        builder.setSpan(bold, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Toast.makeText(getApplicationContext(), "who hit me", Toast.LENGTH_SHORT).show();
            }
        };
        builder.setSpan(clickableSpan, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Example: for a 20-character text the red span covers indices 12 to 16 (the five
        // characters before the last three), and the gray span covers the last three, 17 to 19.
        builder.setSpan(new ForegroundColorSpan(Color.RED), text.length() - 8, text.length() - 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.LTGRAY), text.length() - 3, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(builder);
        // Without LinkMovementMethod the ClickableSpan gets no taps and its toast never shows.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());


        View buttonGif = findViewById(R.id.gif);
        // Runs PaletteTask so the palette encode happens off the main thread; doInBackground never
        // reads the two string arguments.
        buttonGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoEditor videoEditor = new VideoEditor();
                (new PaletteTask()).execute("","");
            }
        });
        View buttonGif2 = findViewById(R.id.gif2);
        buttonGif2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoEditor videoEditor = new VideoEditor();
                // Unlike the palette, the GIF encode is called directly on the UI thread.
                generateGifFromFrames(videoEditor);
            }
        });

        final TextView textTest = (TextView) findViewById(R.id.textTest);
        View buttonFacebook = findViewById(R.id.facebook);
        buttonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPreferences userPreferences = new UserPreferences(Test2Activity.this);
                // A null id skips the Graph request and shows the toast in the else branch.
                final String facebookUserObjectId = userPreferences.getFacebookId();
                if (facebookUserObjectId != null) {
                    // Asks for the friends edge of the stored id with the SDK's current access
                    // token; executeAsync below sends it, and onCompleted receives the response.
                    GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                            String.format("/%s/friends", facebookUserObjectId),
                            null,
                            HttpMethod.GET,
                            new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {

                                    Log.d(tag, response.toString());

                                    // The raw response is shown before any parsing, so an error
                                    // reply still appears on screen.
                                    textTest.setText(response.toString());

                                    JSONObject jsonObject = response.getJSONObject();
                                    // A failed request has no JSON: only the raw response shows.
                                    if (jsonObject == null) {
                                        return;
                                    }
                                    Type type = new TypeToken<BAFacebookGraphObject>() {
                                    }.getType();
                                    // Gson maps the Graph JSON onto BAFacebookGraphObject, whose
                                    // data list holds the friends.
                                    BAFacebookGraphObject battleAppFacebookUser = new Gson().fromJson(jsonObject.toString(), type);
                                    if (battleAppFacebookUser != null && battleAppFacebookUser.getData() != null) {
                                        ArrayList<BAFacebookUser> facebookUsers = battleAppFacebookUser.getData();
                                        if (facebookUsers != null) {
                                            Toast.makeText(Test2Activity.this, "facebookusers size: " + facebookUsers.size(), Toast.LENGTH_SHORT).show();
                                        }
                                        // Collects each friend's id in list order; an empty
                                        // friends list still sends an empty id list to the server.
                                        ArrayList<String> idList = new ArrayList<>();
                                        for (int i = 0; i < facebookUsers.size(); i++) {
                                            BAFacebookUser obj = facebookUsers.get(i);
                                            idList.add(obj.getId());
                                        }

                                        // Sends the current user's id, the friend ids and the
                                        // access token. Matched users reach onNext and are only
                                        // logged, and errors are only logged as well.
                                        BattleApiClient.getV1Instance().getUsersFromFacebookMatch(new Subscriber<ArrayList<User>>() {
                                            @Override
                                            public void onStart() {
                                                super.onStart();
                                                Log.d(tag, "get match from facebook start");
                                            }

                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                Log.d(tag, e.toString());

                                            }

                                            @Override
                                            public void onNext(ArrayList<User> users) {
                                                logUsers(users);
                                            }

                                            private void logUsers(ArrayList<User> users) {
                                                Log.d(tag, "users from facebook size:" + users.size() + " users string:" + users.toString());
                                            }
                                        }, CurrentUserUtils.getUserId(Test2Activity.this),
                                                idList,
                                                CurrentUserUtils.getAccessToken(Test2Activity.this));
                                    }
                                }
                            }
                    );
                    request.executeAsync();
                } else {
                    Toast.makeText(Test2Activity.this, "connect with facebook first!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Builds ffmpeg-style arguments that read the first three seconds of videoPath, run the
     * palettegen filter on them and write the palette to FilePaths.getPalettePath, with -y
     * overwriting an existing file. -ss and -t come before -i so they apply to the input. The
     * method runs in the caller's thread, which is PaletteTask's background thread.
     */
    private void generatePalette(VideoEditor videoEditor, String videoPath){
        String palettePath = FilePaths.getPalettePath(this);

        String[] arr;

        List<String> list = new ArrayList<String>();
        list.add("-y");
        String start = "0";
        String duration = "3";
        list.add("-ss");
        list.add(start);
        list.add("-t");
        list.add(duration);
        list.add("-i");
        list.add(videoPath);
        list.add("-vf");
        list.add("palettegen");
        list.add(palettePath);

        // Copies the arguments, order kept, into the array executeVideoEditor takes; the order
        // decides which input or output each option applies to.
        arr = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arr[i] = list.get(i);
        }
        videoEditor.executeVideoEditor(arr);

    }

    /**
     * Reads the files matching the frame pattern as an image2 sequence at 10 frames per second and
     * encodes them into CoverNoPalette.gif in the external cache directory; no palette argument is
     * passed.
     */
    private void generateGifFromFrames(VideoEditor videoEditor){
        FilePaths.getPalettePath(this);
        String gifFramePattern = FilePaths.getGifFramePattern(this);
        String gifPath = getExternalCacheDir()+"/CoverNoPalette.gif";

        String[] arr;

        List<String> list = new ArrayList<String>();
        list.add("-f");
        list.add("image2");
        list.add("-framerate");
        list.add("10");
        list.add("-i");
        list.add(gifFramePattern);
        list.add(gifPath);

        arr = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arr[i] = list.get(i);
        }
        videoEditor.executeVideoEditor(arr);

    }

    /**
     * Runs generatePalette on the AsyncTask background thread and logs on the main thread before
     * and after; its String result is always null.
     */
    class PaletteTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(tag, "task palette starts");
        }

        @Override
        protected String doInBackground(String... params) {
            VideoEditor videoEditor = new VideoEditor();
            // The source video is a fixed path on external storage; the execute parameters play no
            // part.
            String videoPath = "/storage/emulated/0/Download/test/64pink.mp4";
            generatePalette(videoEditor, videoPath);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(tag, "task palette finished");
        }
    }
}
