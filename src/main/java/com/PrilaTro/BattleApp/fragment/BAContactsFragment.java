package com.PrilaTro.BattleApp.fragment;

import android.Manifest;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterAddFriend;
import com.PrilaTro.BattleApp.entity.BAContactInfo;
import com.PrilaTro.BattleApp.entity.BAContactPost;
import com.PrilaTro.BattleApp.entity.BAFacebookGraphObject;
import com.PrilaTro.BattleApp.entity.BAFacebookUser;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BARecommended;
import com.PrilaTro.BattleApp.entity.BARecommendedResult;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.DeviceInfo;
import com.PrilaTro.BattleApp.utils.PermissionUtils;
import com.PrilaTro.BattleApp.utils.ShareUtils;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import rx.Subscriber;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BAContactsFragment extends BaseLazyFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_FEATURED_USERS = "ARG_FEATURED_USERS";
    private final String logTag = BAContactsFragment.class.getSimpleName();
    private final int modeFacebook = 1;
    private final int modeRecommended = 2;
    private String sourceType;
    private String sourceExtra;
    private List<BAContactInfo> emailContacts = new ArrayList<>();
    private List<BAContactInfo> phoneContacts = new ArrayList<>();
    private RecyclerView recyclerView;
    private AsyncQueryHandler phoneQueryHandler;
    private AsyncQueryHandler emailQueryHandler;
    private AdapterAddFriend adapter;
    private ProgressBar progressBar;
    private String userId;
    private int page = 1;
    private String accessToken;
    private String featuredUsersJson;
    private int perPage;
    private boolean hasMoreResults;
    private boolean loadingMore;
    private List<User> featuredUsers = new ArrayList<>();
    private Handler messageHandler;
    private boolean emailLoaded;
    private boolean phoneLoaded;
    private TextView emptyHintView;
    private final int permissionRequestCode = 3;

    /**
     * Returns a new instance of this fragment with the given arguments.
     */
    public static BAContactsFragment newInstance(String param1, String param2, String featuredJson) {
        BAContactsFragment fragment = new BAContactsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The key is left out when featuredJson is null, so onCreate reads null and the
        // recommended tab fetches from the server.
        if (featuredJson != null) {
            args.putString(ARG_FEATURED_USERS, featuredJson);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public BAContactsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sourceType = getArguments().getString(ARG_PARAM1);
            sourceExtra = getArguments().getString(ARG_PARAM2);
            featuredUsersJson = getArguments().getString(ARG_FEATURED_USERS);
        }
        // Joins the two contact queries: what 1 means phones are read, what 2 means emails are
        // read. The upload task starts only once both flags are set. Each query handler always
        // sends its message, even for a null or empty cursor, so the join still completes when one
        // source has no rows. Created in onCreate, this Handler runs on the main thread.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 2) {
                    emailLoaded = true;
                }
                if (msg.what == 1) {
                    phoneLoaded = true;
                }
                if (emailLoaded && phoneLoaded) {
                    Log.d(logTag, "Start to match conacts");
                    BuildContactsTask buildContactsTask = new BuildContactsTask();
                    buildContactsTask.execute("");
                }
            }
        };
        // The user id and token are read once here, and are later used for recommended paging and
        // for the contacts upload.
        UserPreferences preference = new UserPreferences(getActivity());
        userId = preference.getUserId();
        accessToken = preference.getToken();
    }

    public void bindFacebookAccount(String accessToken, String userName, final String id) {
        BattleApiClient.getV1Instance().connectAccountWithFacebook(new Subscriber() {
            @Override
            public void onNext(Object o) {
                onFacebookBound((BAHttpResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
            }

            public void onFacebookBound(BAHttpResponse response) {
                Log.d(logTag, "connect account with facebook:" + response.getMessage());
                UserPreferences preferences = new UserPreferences(getActivity());
                // The Facebook id and name are saved before the friends fetch, so later visits use
                // loadFacebookFriends directly.
                preferences.saveFacebookCredentials(id, userName);
                fetchFacebookFriends(id);
            }

            @Override
            public void onCompleted() {
            }
        }, id, accessToken, userName, CurrentUserUtils.getUserId(getActivity()), DeviceInfo.getDeviceModel(), DeviceInfo.getCountryCode(getActivity()), CurrentUserUtils.getAccessToken(getActivity()));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_bacontacts, container, false);
        recyclerView = (RecyclerView) fragView.findViewById(R.id.recyclerViewAddFriend);
        progressBar = (ProgressBar) fragView.findViewById(R.id.progressBarFeatured);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new AdapterAddFriend(getActivity(), featuredUsers);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                // Loads the next page when the end of the list is within 3 items. For example,
                // with 20 items, 5 on screen and the first visible at 12, the check is 15 <= 15,
                // so it loads.
                boolean shouldLoadMore = (totalItemCount - visibleItemCount) <= (pastVisiblesItems + 3);
                // loadingMore keeps scroll events from firing a second request for the same page.
                // hasMoreResults starts false, so nothing loads on scroll until a fetched page has
                // come back full.
                if (shouldLoadMore && !loadingMore && hasMoreResults) {
                    loadingMore = true;
                    adapter.setShowFooter(true);
                    fetchRecommendedUsers();
                }

            }
        });
        emptyHintView = (TextView) fragView.findViewById(R.id.textViewHinEmpty);
        emptyHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.share(getActivity());
            }
        });
        return fragView;
    }

    @Override
    protected void onLazyLoad() {
        // sourceType selects the tab: "0" device contacts, "1" Facebook, "2" recommended. Any
        // other value loads nothing.
        if ("0".equals(sourceType)) {
            //device contacts
            emptyHintView.setText(getString(R.string.hint_empty_contacts));
            // Without permission only the request is made. The queries then start from
            // onRequestPermissionsResult once the permission is granted.
            if (!PermissionUtils.hasContactsPermission(getActivity())) {
                onOpenTabSelected();
            } else {
                initContactQueries();
            }
        } else if ("1".equals(sourceType)) {
            //facebook
            emptyHintView.setText(getString(R.string.hint_empty_facebook));
            loadFacebookFriends();
        } else if ("2".equals(sourceType)) {
            emptyHintView.setText("");
            loadRecommendedUsers();
        }
    }

    private void onOpenTabSelected() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, permissionRequestCode);
        }
    }

    private void initContactQueries() {
        phoneQueryHandler = new PhoneQueryHandler(getActivity().getContentResolver());
        emailQueryHandler = new EmailQueryHandler(getActivity().getContentResolver());
        queryContacts();
    }

    private void loadFacebookFriends() {
        UserPreferences preferences = new UserPreferences(getActivity());
        String facebookId = preferences.getFacebookId();
        // Friends are fetched only when a stored Facebook id and a current access token both
        // exist. Otherwise the login flow is started.
        if (facebookId == null || AccessToken.getCurrentAccessToken() == null) {
            Log.d(logTag, "Connect facebook first");
            LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile"));
        } else {
            Log.d(logTag, "facebook id:" + facebookId);
            fetchFacebookFriends(facebookId);
        }
    }

    private void fetchFacebookFriends(String id) {
        progressBar.setVisibility(View.VISIBLE);
        Log.d(logTag, "facebook token present:" + (AccessToken.getCurrentAccessToken() != null));
        // limit=1000 asks for up to 1000 friends in one response. Only that first response is
        // read, and no further pages are requested.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), String.format("/%s/friends?limit=1000", id), null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.d(logTag, response.toString());
                JSONObject responseJson = response.getJSONObject();
                if (responseJson == null) {
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                Type type = new TypeToken<BAFacebookGraphObject>() {
                }.getType();
                BAFacebookGraphObject facebookGraphObject = new Gson().fromJson(responseJson.toString(), type);
                // A response without a data array is treated as no friends, and the empty hint is
                // shown.
                if (facebookGraphObject == null || facebookGraphObject.getData() == null) {
                    progressBar.setVisibility(View.GONE);
                    emptyHintView.setVisibility(View.VISIBLE);
                    return;
                }
                ArrayList<BAFacebookUser> datas = facebookGraphObject.getData();
                if (datas != null) {
                    ArrayList<String> ids = new ArrayList<>();
                    for (int i = 0; i < datas.size(); i++) {
                        ids.add(datas.get(i).getId());
                    }
                    BattleApiClient.getV1Instance().getUsersFromFacebookMatch(new Subscriber() {
                        @Override
                        public void onNext(Object o) {
                            ArrayList<User> users = (ArrayList<User>) o;
                            onFacebookMatches(users);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            Log.d(logTag, "get match from facebook start");
                        }

                        @Override
                        public void onCompleted() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(logTag, e.toString());
                            progressBar.setVisibility(View.GONE);
                        }

                        public void onFacebookMatches(ArrayList<User> users) {
                            Log.d(logTag, "users from facebook size:" + users.size() + " users string:" + users.toString());
                            // The signed-in user is removed before matching, so they never appear
                            // in their own list.
                            ArrayList<User> availableUsers = excludeCurrentUser(users);
                            if (availableUsers == null || availableUsers.size() == 0) {
                                progressBar.setVisibility(View.GONE);
                                emptyHintView.setVisibility(View.VISIBLE);

                                return;
                            } else {
                                emptyHintView.setVisibility(View.GONE);
                            }
                            MatchUsersTask matchUsersTask = new MatchUsersTask(availableUsers);
                            matchUsersTask.execute("", "");
                        }
                    }, CurrentUserUtils.getUserId(getActivity()), ids, CurrentUserUtils.getAccessToken(getActivity()));
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        request.executeAsync();
    }


    /**
     * Returns a new list that is never null and keeps the input order. Users whose id equals the
     * stored current user id are dropped.
     */
    private ArrayList<User> excludeCurrentUser(ArrayList<User> users) {
        String currentUserId = CurrentUserUtils.getUserId(MyApplication.getAppContext());
        ArrayList<User> availableUsers = new ArrayList<>();
        for (User user : users) {
            if (!currentUserId.equals(user.getId())) {
                availableUsers.add(user);
            }
        }
        return availableUsers;
    }

    private void loadRecommendedUsers() {
        //try to load from data json
        if (featuredUsersJson != null) {
            Type type = new TypeToken<ArrayList<BARecommended>>() {
            }.getType();
            ArrayList<BARecommended> recommended = new Gson().fromJson(featuredUsersJson, type);
            ArrayList<User> featured = new ArrayList<>();
            for (BARecommended bar : recommended) {
                featured.add(bar.getUser());
            }
            if (featured.size() > 0) {
                featuredUsers.addAll(featured);
                adapter.notifyDataSetChanged();
                Log.d(logTag, "recommended featured users size:" + featuredUsers.size());
                return;
            }
        }
        fetchRecommendedUsers();
    }

    private void fetchRecommendedUsers() {
        BattleApiClient.getV1Instance().getRecommendedUsers(new Subscriber() {
            @Override
            public void onNext(Object o) {
                onContactMatches((BARecommendedResult) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                // During a scroll-triggered load the adapter footer shows progress, so the central
                // spinner stays hidden.
                if (loadingMore) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBar.setVisibility(View.GONE);
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                loadingMore = false;
                adapter.setShowFooter(false);
            }

            public void onContactMatches(BARecommendedResult result) {
                progressBar.setVisibility(View.GONE);
                loadingMore = false;
                adapter.setShowFooter(false);
                if (result == null || result.getData() == null) {
                    return;
                }
                // The page number advances only when data arrives, so an error or a null result
                // requests the same page again.
                page++;
                perPage = result.getPerPage();
                ArrayList<BARecommended> users = result.getData();
                // More pages are assumed only when this page was full. With perPage 20, a page of
                // 20 asks for the next page and a page of 7 stops paging.
                hasMoreResults = users.size() == perPage;
                ArrayList<User> recommended = new ArrayList<>();
                for (BARecommended bar : users) {
                    recommended.add(bar.getUser());
                }
                featuredUsers.addAll(recommended);
                adapter.notifyDataSetChanged();
            }
        }, userId, "" + page, accessToken);
    }

    private void uploadContacts(ArrayList<Map<String, String>> contactsList) {
        Log.d(logTag, "contacts size:" + contactsList.size() + " contacts:" + contactsList);
        //create contacts model

        BAContactPost post = new BAContactPost(contactsList, CurrentUserUtils.getUserId(getActivity()));
        // onCompleted leaves the spinner alone. It is hidden in the empty branch or once
        // MatchUsersTask finishes.
        BattleApiClient.getV1Instance().postContacts(new Subscriber() {
            @Override
            public void onNext(Object o) {
                onContactMatches((ArrayList<User>) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.d(logTag, "onStart");
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d(logTag, e.toString());
                progressBar.setVisibility(View.GONE);
            }

            public void onContactMatches(ArrayList<User> users) {
                Log.d(logTag, "get users from contacts size:" + users.size());
                ArrayList<User> availableUsers = excludeCurrentUser(users);
                if (availableUsers == null || availableUsers.size() == 0) {
                    emptyHintView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    return;
                } else {
                    emptyHintView.setVisibility(View.GONE);
                }
                MatchUsersTask matchUsersTask = new MatchUsersTask(availableUsers);
                matchUsersTask.execute("", "");
            }
        }, userId, post, accessToken);
    }

    private void queryContacts() {

        //uri of phone contact
        Uri phoneContactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // column names array which you want to retrive
        String[] projectionPhone = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY
        };

        //uri of email contact
        Uri emailContactsUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        String[] projectionEmail = new String[]{
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.SORT_KEY_PRIMARY};
        // The spinner shown here is hidden by the upload error path, the empty-result path or
        // MatchUsersTask.
        progressBar.setVisibility(View.VISIBLE);
        // Each query has its own handler, so both can use token 0 without their results being
        // confused. Rows are ordered by the localized sort key, ascending.
        phoneQueryHandler.startQuery(0, null, phoneContactsUri, projectionPhone, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
        emailQueryHandler.startQuery(0, null, emailContactsUri, projectionEmail, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequestCode == requestCode) {
            Map<String, Integer> perms = new HashMap();
            perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
            // An empty grantResults array leads to no query and no dialog. READ_CONTACTS is seeded
            // as granted, so its value changes only when the returned arrays include it.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    initContactQueries();
                } else {
                    // If a rationale may be shown, the dialog asks again. Otherwise, for example
                    // after the user chose not to be asked again, it sends the user to the app's
                    // settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                        ReportHelper.createDialog(getActivity(), false, getString(R.string.title_permission_request), getString(R.string.msg_contact_permission), getString(R.string.btn_permission_allow), "Cancel", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //request the permission again
                                onOpenTabSelected();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    } else {
                        ReportHelper.createDialog(getActivity(), false, getString(R.string.title_permission_request), getString(R.string.msg_contact_permission), getString(R.string.btn_permission_allow), "Cancel", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Open app details settings
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The "package:" scheme opens the details screen for this app.
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }

                }
            }
        }
    }

    private class PhoneQueryHandler extends AsyncQueryHandler {
        public PhoneQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Column indexes follow projectionPhone: 1 is the name, 2 the number, 3 the sort key,
            // 4 the contact id, 5 the photo id and 6 the lookup key. Only the name and number go
            // into the contact.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int index = 0; index < cursor.getCount(); index++) {
                    cursor.moveToPosition(index);
                    //Get the user name.
                    String name = cursor.getString(1);
                    // Get the user phone number
                    String pNumber = cursor.getString(2);
                    //Get the phone number sort key
                    String sortKey = cursor.getString(3);

                    // Get the user phone contact id
                    int contactId = cursor.getInt(4);
                    //Get user photo id related with current phone.
                    Long photoId = cursor.getLong(5);
                    //Get user lookup key.
                    String lookUpKey = cursor.getString(6);

                    BAContactInfo contactInfo = new BAContactInfo(name, pNumber);

                    phoneContacts.add(contactInfo);
                }
            }
            // Sent even when the cursor is null or empty, so the join in messageHandler can still
            // fire.
            messageHandler.sendEmptyMessage(1);
            super.onQueryComplete(token, cookie, cursor);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private class EmailQueryHandler extends AsyncQueryHandler {
        public EmailQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Column indexes follow projectionEmail: 0 is the display name, 1 the address and 2
            // the sort key. The sort key is what is stored as the contact's name.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int currentEmailCursorIndex = 0; currentEmailCursorIndex < cursor.getCount(); currentEmailCursorIndex++) {
                    // Get current email cursor.
                    cursor.moveToPosition(currentEmailCursorIndex);

                    //Get the sort key.
                    String sortKey = cursor.getString(2);

                    //Get the email address.
                    String emailAddress = cursor.getString(1);

                    BAContactInfo contactInfo = new BAContactInfo(sortKey, emailAddress);
                    emailContacts.add(contactInfo);
                }
            }
            messageHandler.sendEmptyMessage(2);
            super.onQueryComplete(token, cookie, cursor);
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Runs only after both query handlers have filled emailContacts and phoneContacts. The
     * combined list is uploaded on the main thread in onPostExecute.
     */
    class BuildContactsTask extends AsyncTask<String, String, ArrayList<Map<String, String>>> {

        @Override
        protected ArrayList<Map<String, String>> doInBackground(String... uri) {
            return buildContactList(uri);
        }

        protected ArrayList<Map<String, String>> buildContactList(String... uri) {
            ArrayList<Map<String, String>> contactsList = new ArrayList<>();

            // Email entries are added as read. Phone entries are formatted first and kept only if
            // isValid passes.
            for (BAContactInfo contactInfo : emailContacts) {
                contactsList.add(contactInfo.toMap());
            }

            for (BAContactInfo contactInfo : phoneContacts) {
                contactInfo.formatPhoneNumber(getActivity());
                if (contactInfo.isValid()) {
                    contactsList.add(contactInfo.toMap());
                }
            }
            return contactsList;
        }

        @Override
        protected void onPostExecute(ArrayList<Map<String, String>> result) {
            super.onPostExecute(result);
            uploadContacts(result);
        }
    }

    /**
     * Splits candidates by whether userId already follows them and appends them, reordered, to the
     * adapter's list.
     */
    class MatchUsersTask extends AsyncTask<String, String, String> {

        private ArrayList<User> otherUsers = new ArrayList<>();
        private ArrayList<User> matchedUsers = new ArrayList<>();
        private ArrayList<User> candidates;

        public MatchUsersTask(ArrayList<User> users) {
            candidates = users;
        }

        @Override
        protected String doInBackground(String... uri) {
            return matchUsers(uri);
        }

        protected String matchUsers(String... uri) {
            // Runs on a background thread and only reads candidates, filling this task's own
            // lists.
            for (User user : candidates) {
                if (CurrentUserUtils.isFollowedBy(userId, user)) {
                    matchedUsers.add(user);
                } else {
                    otherUsers.add(user);
                }
            }
            // Users not yet followed come first and followed users last, each group in server
            // order.
            otherUsers.addAll(matchedUsers);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            showMatchedUsers(result);
        }

        protected void showMatchedUsers(String result) {
            progressBar.setVisibility(View.GONE);
            // Appends to the same list the adapter was built with. onPostExecute runs on the main
            // thread, so the notify call is allowed here.
            featuredUsers.addAll(otherUsers);
            adapter.notifyDataSetChanged();
        }
    }
}
