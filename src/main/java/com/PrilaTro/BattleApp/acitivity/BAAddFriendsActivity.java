/*
 * Runs the add-friends screen: a paged list of recommended users, a user search with follow and
 * unfollow on each row, and entry points to contacts, invites, a QR scanner, a code reader for
 * gallery images, and sharing or saving the user's own battle code. loadData registers for event
 * bus events and onDestroy unregisters. initViews wires the views. afterCreate fetches recommended
 * pages and searchUsers fetches search pages, and each list has its own page counter, loading flag
 * and has-more flag that drive its scroll listener. Actions that need camera and storage first
 * store a pendingAction and request permission, and onRequestPermissionsResult replays that action
 * once both are granted. A decoded code is posted as BAEventBattleCodeScan, and onScanResult,
 * while registered, answers it by finishing the screen.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterFeaturedUser;
import com.PrilaTro.BattleApp.adapter.ViewHolderSearch;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BARecommended;
import com.PrilaTro.BattleApp.entity.BARecommendedResult;
import com.PrilaTro.BattleApp.entity.BASearchAddResult;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventBattleCodeScan;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.HashTagHelper;
import com.PrilaTro.BattleApp.utils.ImageUtils;
import com.PrilaTro.BattleApp.utils.KeyboardUtils;
import com.PrilaTro.BattleApp.utils.PermissionUtils;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.ShareUtils;
import com.PrilaTro.BattleApp.view.BattleCodeUserView;
import com.PrilaTro.BattleApp.view.IconCenterEditText;
import com.PrilaTro.BattleApp.view.dialog.ActionSheetBuilder;
import com.PrilaTro.BattleApp.view.materialSearchView.MaterialSearchView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImage;

import rx.Subscriber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the featured list's action listener: AdapterFeaturedUser calls the on...Click
 * methods further down.
 */
public class BAAddFriendsActivity extends BaseActivity implements AdapterFeaturedUser.OnFeaturedUserActionListener {

    private String tag = BAAddFriendsActivity.class.getSimpleName();

    // Current user credentials

    // Clear search text button
    private LinearLayout clearButtonLayout;

    // Swipe refresh layout for recommended friends feed
    private SwipeRefreshLayout swipeRefreshLayout;

    // Search
    private MaterialSearchView searchView;
    /**
     * Rows of the search results, filled page by page through addUsers and emptied on each new
     * submit.
     */
    private UserSearchAdapter searchAdapter;
    /**
     * Kept so that pages requested by scrolling repeat the last submitted query rather than the
     * text currently typed.
     */
    private String searchQuery;
    /**
     * Next search page to request. It starts at 1, is reset on every submit, and advances only
     * when a page comes back with at least one user.
     */
    private int searchPage = 1;
    /**
     * True only while a page requested by scrolling is in flight. It blocks further scroll
     * requests, and it makes the last row show its footer instead of the search view's own loading
     * indicator.
     */
    private boolean searchLoading;
    /**
     * Latest search request, kept so a new submit can unsubscribe it.
     */
    private Subscriber<BASearchAddResult> searchSubscriber;
    /**
     * True only when the last search page was full, meaning another page may exist.
     */
    private boolean searchHasMore;
    /**
     * Page size reported by the latest search response, compared against each page's size.
     */
    private int searchPerPage;

    // Featured
    private RecyclerView featuredRecyclerView;
    /**
     * Featured list state. featuredPage, featuredLoading and featuredHasMore play the same roles
     * for afterCreate that the search fields play for searchUsers.
     */
    private AdapterFeaturedUser featuredAdapter;
    private LinearLayoutManager featuredLayoutManager;
    private int featuredPage = 1;
    private boolean featuredLoading;
    private boolean featuredHasMore;
    /**
     * Number of rows from the end at which both lists start fetching their next page.
     */
    private int loadMoreThreshold = 5;
    private ProgressBar featuredProgressBar;

    // Search text edit
    private IconCenterEditText addFriendEditText;
    private LinearLayout moreLayout;

    /**
     * Recommended users gathered over all fetched pages. The list is given to the featured adapter
     * and sent as JSON to the contacts screen.
     */
    private List<BARecommended> recommendedUsers = new ArrayList<>();

    /**
     * Codes stored in pendingAction. The switch in onRequestPermissionsResult replays ACTION_SCAN,
     * ACTION_GALLERY and ACTION_SHARE after a grant.
     */
    private final int ACTION_OPEN_SHARE = 4;
    private final int ACTION_SCAN = 1;
    private final int ACTION_GALLERY = 2;
    private final int ACTION_SHARE = 3;
    /**
     * Request code for the camera and storage permission request. Results come back to
     * onRequestPermissionsResult only under this code.
     */
    private final int REQUEST_PERMISSIONS = 4;
    /**
     * Request code for BAQRScanActivity. onActivityResult has no branch for it, so that result
     * goes straight to super.
     */
    private final int REQUEST_QR_SCAN = 17;

    /**
     * Action that was blocked by missing permissions and is to be resumed after a grant.
     */
    private int pendingAction;
    /**
     * Share-or-save choice remembered across the permission request, so ACTION_SHARE resumes with
     * the same button the user tapped.
     */
    private boolean pendingShare;

    /**
     * Any posted BAEventBattleCodeScan closes this screen on the main thread, including the one
     * this activity posts after reading a code from a gallery image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanResult(BAEventBattleCodeScan event) {
        finish();
    }

    @Override
    public void finish() {
        // Every finish, whether from the home button, back, or a scan event, plays the
        // slide-out-to-the-right exit animation.
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    protected void onDestroy() {
        // Balances the registration made in loadData, so events stop reaching an activity that is
        // being destroyed.
        EventBusPoster.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        // Registration makes onScanResult live. Scan events posted before this call do not reach
        // the screen.
        EventBusPoster.register(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_baadd_friends);

        // Construct Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // A transparent title colour hides the title text while the navigation icon stays visible.
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        addFriendEditText = (IconCenterEditText) findViewById(R.id.editTextAddFriend);
        moreLayout = (LinearLayout) findViewById(R.id.layoutMoreAddFriend);

        clearButtonLayout = (LinearLayout)findViewById(R.id.layoutClearEditText);
        // Starts hidden and is handed to the search view below along with the edit text.
        clearButtonLayout.setVisibility(View.GONE);
        clearButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing closes any open results, empties the field and puts the cursor back
                // with the keyboard up, ready for a new query.
                searchView.closeSearch();
                addFriendEditText.setText(null);
                addFriendEditText.requestFocus();
                KeyboardUtils.showKeyboard((Context) BAAddFriendsActivity.this, (View) addFriendEditText);
            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The more button opens the same share-or-save sheet as onOpenProfileClick.
                registerReceivers();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutFeatured);
        // Pull-to-refresh is switched off. New featured pages arrive only through scrolling.
        swipeRefreshLayout.setEnabled(false);

        // Setup search view
        searchView = (MaterialSearchView)findViewById(R.id.search_view);
        // The search view works on this screen's own edit text and clear button.
        searchView.setEditTextView(addFriendEditText);
        searchView.setClearButton(clearButtonLayout);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // An empty submit is consumed without touching the current results or starting a
                // request.
                if (TextUtils.isEmpty(query)) {
                    return true;
                }

                searchView.hideKeyboard();
                searchView.clearFocus();

                // A new query starts over: page 1, no rows, no more pages. For example, submitting
                // "ann" after three pages of "bob" clears those rows and requests page 1 of "ann".
                searchPage = 1;
                searchQuery = query;
                searchAdapter.clearUsers();
                searchHasMore = false;
                // Unsubscribing stops a late response for the previous query from being appended
                // to the new results.
                if (searchSubscriber != null) {
                    searchSubscriber.unsubscribe();
                }
                // With the flag false, the request's onStart shows the search view's full loading
                // indicator instead of the row footer.
                searchLoading = false;

                searchUsers(query, searchPage);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false means typing alone never searches. Only submitting does.
                return false;
            }
        });
        // Setup list view
        searchView.setOnSearchViewListener(new MaterialSearchView.OnSearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // The featured list is hidden while results are shown and comes back when the
                // search view closes.
                featuredRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onSearchViewClosed() {
                addFriendEditText.requestFocus();
                featuredRecyclerView.setVisibility(View.VISIBLE);
            }
        });
        searchView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last visible row is within loadMoreThreshold of the
                // end. With first 10, visible 8 and total 23: 10 + 8 + 5 = 23 >= 23, so page
                // searchPage is requested.
                if (searchHasMore && !searchLoading) {
                    if (firstVisibleItem + visibleItemCount + loadMoreThreshold >= totalItemCount) {
                        searchLoading = true;
                        // Redraws the rows so the last one shows its loading footer, which getView
                        // ties to searchLoading.
                        searchAdapter.notifyDataSetChanged();
                        searchUsers(searchQuery, searchPage);
                    }
                }
            }
        });
        // List item clicks do nothing here. Each row's cellLayout gets its own click listener in
        // getView.
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        searchAdapter = new UserSearchAdapter();
        // A header row is inflated without a parent and added before the adapter is set.
        searchView.addHeaderView(getLayoutInflater().inflate(R.layout.view_header_listview_search, null));
        searchView.setAdapter(searchAdapter);


        // Construct recycler view
        featuredRecyclerView = (RecyclerView)findViewById(R.id.recyclerViewFeatured);
        // Fixed size tells the RecyclerView that its own size does not change when items change.
        featuredRecyclerView.setHasFixedSize(true);

        featuredLayoutManager = new LinearLayoutManager(this);
        featuredLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        featuredRecyclerView.setLayoutManager(featuredLayoutManager);

        featuredAdapter = new AdapterFeaturedUser(this);
        // Empty header and footer entries. The footer is shown with showFooter while a page
        // requested by scrolling loads.
        featuredAdapter.setHeader("");
        featuredAdapter.setFooter("");
        featuredAdapter.setItems(recommendedUsers);
        featuredAdapter.notifyDataSetChanged();
        featuredRecyclerView.setAdapter(featuredAdapter);
        featuredRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = featuredLayoutManager.getItemCount();
                int firstVisibleItemPosition = featuredLayoutManager.findFirstVisibleItemPosition();

                // With 30 items, 6 visible and the first visible at position 19: 30 - 6 = 24 <= 19
                // + 5 = 24, so the end counts as reached.
                boolean endHasBeenReached = totalItemCount - visibleItemCount <= firstVisibleItemPosition + loadMoreThreshold;

                if (featuredHasMore && !featuredLoading && endHasBeenReached) {
                    // The flag is set before afterCreate so its onStart skips the full progress
                    // bar and further scroll events don't fire duplicate requests.
                    featuredLoading = true;
                    featuredAdapter.showFooter();
                    afterCreate();
                }
            }
        });

        // Progress while loading data
        featuredProgressBar = (ProgressBar)findViewById(R.id.progressBarFeatured);
        // MULTIPLY mode tints the indeterminate spinner with the primary colour.
        featuredProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Without camera and storage permission, it records ACTION_OPEN_SHARE and asks for them.
     * Otherwise it shows a cancelable two-button sheet whose buttons call requestShareOrSave with
     * share true (share) or false (save).
     */
    public void registerReceivers() {
        if (!PermissionUtils.hasCameraAndStoragePermission(this)) {
            pendingAction = ACTION_OPEN_SHARE;
            requestStoragePermissions();
        } else {
            ActionSheetBuilder actionSheetBuilder = new ActionSheetBuilder(this);
            actionSheetBuilder.create().setCancelable(true).setCanceledOnTouchOutside(true).
                    addButton(BattleFormatUtils.prependDrawableText(R.string.share_battle_code, R.mipmap.ico_share_ballon), ActionSheetBuilder.ButtonColor.Blue,
                            new ActionSheetBuilder.ActionClickListener() {
                                @Override
                                public void onClick(int which) {
                                    requestShareOrSave(true);
                                }
                            }).
                    addButton(BattleFormatUtils.prependDrawableText(R.string.save_to_camera, R.mipmap.ico_camera_save), ActionSheetBuilder.ButtonColor.Blue,
                            new ActionSheetBuilder.ActionClickListener() {
                                @Override
                                public void onClick(int which) {
                                    requestShareOrSave(false);
                                }
                            }).
                    show();
        }
    }

    public void shareOrSaveImage(final boolean share) {
        // The view draws the battle code for userName and hands back the saved image file through
        // the callback.
        BattleCodeUserView battleView = new BattleCodeUserView(this);
        battleView.showUserCode(userName, new BattleCodeUserView.SaveCallback() {
            @Override
            public void onSaved(File file) {
                // The media scan registers the new file with the device's media store before it is
                // shared or reported as saved.
                ImageUtils.scanMediaFile(getBaseContext(), file);
                if (share) {
                    ShareUtils.shareImage(BAAddFriendsActivity.this, file);
                } else {
                    ProgressHudUtils.showCheckmarkHud(BAAddFriendsActivity.this, ActivityCompat.getColor(BAAddFriendsActivity.this.getBaseContext(), R.color.colorGreen), "Saved to Camera Roll!", null);
                }
            }
        });
    }

    /**
     * Passes the selected index and the whole recommended list, serialized with Gson, to
     * BAContactsActivity.
     */
    private void openContacts(int selectedUser) {
        Intent contactsIntent = new Intent(this, BAContactsActivity.class);
        contactsIntent.putExtra("BA_INTENT_USER_SELECTED", selectedUser);
        contactsIntent.putExtra("BA_INTENT_FEATURED_USER", new Gson().toJson(recommendedUsers));
        startActivity(contactsIntent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
    }

    /**
     * Builds a subscriber that updates the search state, keeps it in searchSubscriber, and
     * requests the given page for userId and userToken.
     */
    private void searchUsers(final String query, int page) {

        Subscriber<BASearchAddResult> subscriber = new Subscriber<BASearchAddResult>() {
            @Override
            public void onStart() {
                super.onStart();
                // Only first-page searches show the search view's loading indicator, because
                // scroll-triggered pages arrive here with searchLoading already true and show the
                // row footer instead.
                if (!searchLoading) {
                    searchView.setLoading(true);
                }

            }

            @Override
            public void onCompleted() {
                searchView.setLoading(false);
                // Both completion and error clear the loading flag, so a failed page can be
                // retried by scrolling again.
                searchLoading = false;
            }

            @Override
            public void onError(Throwable e) {
                searchView.setLoading(false);
                searchLoading = false;
            }

            @Override
            public void onNext(BASearchAddResult result) {
                searchView.setLoading(false);
                searchLoading = false;
                searchAdapter.notifyDataSetChanged();
                // has-more is cleared first, so a null result or null data leaves paging stopped.
                searchHasMore = false;

                if (result != null && result.getData() != null) {
                    searchAdapter.addUsers(result.getData());
                    searchPerPage = result.getPerPage();
                    if (result.getData().size() > 0) {
                        searchPage++;
                        searchView.showResults();
                        // A full page may have a successor. With a per-page of 20, 20 rows allow
                        // another request, while 7 rows end paging.
                        searchHasMore = result.getData().size() == searchPerPage;
                    }
                    else {
                        // An empty page shows the empty state, and searchPage is not advanced.
                        searchView.showEmpty();
                    }
                }
            }
        };

        searchSubscriber = subscriber;
        // The page argument is captured now, and searchPage moves on only in onNext. searchLoading
        // prevents a second scroll request from reusing the same page number.
        BattleApiClient.getV1Instance().getSearchAddResults(subscriber, userId, query, page, userToken);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow first closes any open search, then leaves the screen.
        if (item.getItemId() == android.R.id.home) {
            if (searchView.isSearchOpen()) {
                searchView.closeSearch();
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search first. Only a second press leaves the screen.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Voice search result
        if(requestCode == 9999 && resultCode == RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (results != null && results.size() > 0) {
                String bestRecognizedSpeech = results.get(0);

                if (!TextUtils.isEmpty(bestRecognizedSpeech)) {
                    // The recognized text is placed in the search field with the flag set to
                    // false.
                    searchView.setQuery(bestRecognizedSpeech, false);
                }
            }
            // Returning early keeps voice results away from super.
            return;
        }

        // Image picked from the chooser: decode the battle code from it
        if (requestCode == 200 && resultCode == RESULT_OK) {
            // CropImage resolves the result to either a camera capture or a picked image, and the
            // QR code is then read from that image.
            String encodedCode = decodeQrFromUri(CropImage.getPickImageResultUri(this, data));
            if (TextUtils.isEmpty(encodedCode)) {
                // An image without a readable code only shows a toast, and the screen stays open.
                showToast("Error Code!");
            }
            else {
                // Posting the decoded code also reaches onScanResult here, which finishes this
                // activity.
                EventBusPoster.post(new BAEventBattleCodeScan(encodedCode));
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns null for a null uri or when the bitmap can't be read. Otherwise it returns whatever
     * ImageUtils decodes from the bitmap.
     */
    private String decodeQrFromUri(Uri uri) {
        if (uri == null) return null;
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            return ImageUtils.decodeQrCode(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads the next page of recommended users into the featured list; the list's scroll listener
     * calls it again for later pages.
     */
    @Override
    protected void afterCreate() {
        // Requests page featuredPage, sent as a string, for the current userId and userToken.
        BattleApiClient.getV1Instance().getRecommendedUsers(new Subscriber<BARecommendedResult>() {
            @Override
            public void onStart() {
                super.onStart();
                // A page asked for by scrolling shows the list footer instead.
                if (!featuredLoading) {
                    featuredProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On error the flags are cleared but featuredPage is not advanced, so the next
                // scroll asks for the same page again.
                featuredProgressBar.setVisibility(View.GONE);
                featuredLoading = false;
                featuredAdapter.hideFooter();
            }

            @Override
            public void onNext(BARecommendedResult result) {
                featuredProgressBar.setVisibility(View.GONE);
                featuredLoading = false;
                featuredAdapter.hideFooter();
                featuredPage++;
                // A full page means another may follow. For example, 10 users with a per-page of
                // 10 keep paging on, while 4 users stop it.
                featuredHasMore = result.getData().size() == result.getPerPage();
                // New users are appended rather than replacing the list, so earlier pages stay in
                // place.
                recommendedUsers.addAll(result.getData());
                featuredAdapter.notifyDataSetChanged();
            }
        }, userId, "" + featuredPage, userToken);
    }

    @Override
    public void onFindFriendsClick() {
        // Index 0 is passed as the selected user.
        openContacts(0);
    }

    @Override
    public void onInviteFriendsClick() {
        ShareUtils.shareInviteFriends(this);
    }

    /**
     * Opens BAQRScanActivity for a result once camera and storage are granted. Otherwise it
     * records ACTION_SCAN so a later grant calls this method again.
     */
    @Override
    public void onShareClick() {
        if (!PermissionUtils.hasCameraAndStoragePermission(this)) {
            pendingAction = ACTION_SCAN;
            requestStoragePermissions();
        } else {
            Intent intent = new Intent(this, BAQRScanActivity.class);
            startActivityForResult(intent, REQUEST_QR_SCAN);
            overridePendingTransition(R.anim.in_from_left, R.anim.hold);
        }
    }

    @Override
    public void onScanClick() {

        // Opens the image chooser once permissions are granted. Otherwise ACTION_GALLERY is
        // recorded so the grant replays this method.
        if (!PermissionUtils.hasCameraAndStoragePermission(this)) {
            pendingAction = ACTION_GALLERY;
            requestStoragePermissions();
        } else {
            startImagePicker();
        }
    }

    @Override
    public void onOpenProfileClick() {
        registerReceivers();
    }

    /**
     * Asks only for the permissions still missing. It returns true when both are already granted
     * and no dialog is shown.
     */
    private boolean requestStoragePermissions() {
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_PERMISSIONS);
            return false;
        }

        return true;
    }

    public void requestShareOrSave(boolean share) {
        // Stored before the permission check so a replay after a grant keeps the same
        // share-or-save choice.
        pendingShare = share;
        if (!PermissionUtils.hasCameraAndStoragePermission(this)) {
            pendingAction = ACTION_SHARE;
            requestStoragePermissions();
        } else {
            shareOrSaveImage(share);
        }
    }

    private void startImagePicker() {
        // Request code 200 ties the chooser's result to the matching branch in onActivityResult.
        Intent intent = CropImage.getPickImageChooserIntent(this);
        startActivityForResult(intent, 200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (REQUEST_PERMISSIONS == requestCode) {

            // Both permissions default to granted, because requestStoragePermissions asks only for
            // missing ones. A permission absent from this request was therefore already held.
            Map<String, Integer> perms = new HashMap<>();

            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            // An empty result array, as when the request is interrupted, leaves everything
            // unchanged.
            if (grantResults.length > 0) {
                for (int i=0; i<permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // The action is replayed by calling its original entry method, whose
                    // permission check now passes.
                    switch (pendingAction) {
                        case ACTION_SCAN:
                            onShareClick();
                            break;
                        case ACTION_GALLERY:
                            onScanClick();
                            break;
                        case ACTION_SHARE:
                            requestShareOrSave(pendingShare);
                            break;
                        default:
                            break;
                    }
                } else if (
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ReportHelper.createDialog(this, false, getString(R.string.title_permission_request),
                            PermissionUtils.buildMissingPermissionsMessageNoMic(this),
                            // Positive
                            getString(R.string.btn_permission_allow),
                            "Cancel",
                            // Positive Action
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View openSettingsView) {
                                    requestStoragePermissions();
                                }
                            },
                            // Negative Action
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View cancelView) {
                                }
                            }
                    );

                } else {
                    // When no rationale is due, the permission has been permanently refused, so
                    // the only option offered is to open this package's settings page, in a new
                    // task that stays out of history and recents.
                    ReportHelper.createDialog(this, false, getString(R.string.title_permission_request),
                            PermissionUtils.buildMissingPermissionsMessageNoMic(this),
                            // Positive
                            getString(R.string.btn_permission_allow),
                            null,
                            // Positive Action
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View openSettingsView) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            },
                            // Negative Action
                            null
                    );
                }
            }
        }
    }

    /**
     * Backs the search results list and binds each user row, including the follow and unfollow
     * actions.
     */
    public class UserSearchAdapter extends BaseAdapter {

        private ArrayList<User> users;
        LayoutInflater inflater;

        public UserSearchAdapter() {
            this.users = new ArrayList<>();
            this.inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A ViewHolderSearch keeps references to children views to avoid unneccessary
            // calls to findViewById() on each row.
            ViewHolderSearch holder;

            // When convertView is not null, we can reuse it directly, there is no need to re-inflate it.
            // We only inflate a new View when the convertView supplied by ListView is null.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell_listview_search, parent, false);
                holder = new ViewHolderSearch(convertView);
                convertView.setTag(holder);
            } else {
                // Get the ViewHolderSearch back to get fast access to the ImageView and the TextView.
                holder = (ViewHolderSearch)convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            final User item = (User) getItem(position);
            // Only non-null users are bound. A recycled view for a null item keeps its previous
            // content.
            if (item != null) {
                holder.nameText.setText(item.getUsername());
                holder.fullNameText.setText(item.getFullName());
                holder.infoText.setText(item.getFormatVideoFollows());

                final ViewHolderSearch finalHolder = holder;

                // The avatar is cached on disk, shows a placeholder while loading, and is drawn as
                // a circle.
                Glide.with(BAAddFriendsActivity.this)
                        .load(item.getProfilePictureUrl())
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.mipmap.ico_avatar_50)
                        .into(new BitmapImageViewTarget(holder.circleImage) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                finalHolder.circleImage.setImageDrawable(circularBitmapDrawable);
                            }
                        });

                // The vip badge appears only when the user's type is exactly "vip".
                holder.vipImage.setVisibility("vip".equals(item.getType()) ? View.VISIBLE : View.GONE);
                // The follow button is hidden on the current user's own row.
                holder.followButton.setVisibility(CurrentUserUtils.isCurrentUser(BAAddFriendsActivity.this, item) ? View.GONE : View.VISIBLE);
                holder.followButton.setBackgroundResource(CurrentUserUtils.isFollowedByCurrentUser(BAAddFriendsActivity.this, item) ? R.mipmap.btn_unfollow : R.mipmap.btn_follow);
                holder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The follow state is checked at tap time, not bind time, so a follow made
                        // earlier from this row turns the next tap into an unfollow.
                        if (CurrentUserUtils.isFollowedByCurrentUser(BAAddFriendsActivity.this, item)) {
                            ActionSheetBuilder actionSheetBuilder = new ActionSheetBuilder(BAAddFriendsActivity.this);
                            actionSheetBuilder.create().setCancelable(true).setCanceledOnTouchOutside(true).
                                    addButton("Unfollow", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // Unfollowing first needs confirmation in a red action
                                            // sheet, then goes through the v1 client.
                                            final Subscriber<BAHttpResponse> subscriber = new Subscriber<BAHttpResponse>() {

                                                @Override
                                                public void onCompleted() {
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                }

                                                @Override
                                                public void onNext(BAHttpResponse response) {
                                                    // Only on success are the local follow record reset,
                                                    // the button switched back and the unfollow
                                                    // broadcast. Error and completion do nothing, so the
                                                    // button keeps its state.
                                                    CurrentUserUtils.resetFollowed(item);
                                                    finalHolder.followButton.setBackgroundResource(R.mipmap.btn_follow);
                                                    BroadcastSender.sendUnfollow(BAAddFriendsActivity.this, item.getId());
                                                }
                                            };
                                            BattleApiClient.getV1Instance().unfollow(subscriber, userId, item.getId(), userToken);
                                        }
                                    }).show();
                        } else {
                            // Following happens at once through the v2 client. On success it marks
                            // the user as followed locally and broadcasts the follow, and on error
                            // the button is left unchanged.
                            final Subscriber<BAHttpResponse> subscriber = new Subscriber<BAHttpResponse>() {

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(BAHttpResponse response) {
                                    finalHolder.followButton.setBackgroundResource(R.mipmap.btn_unfollow);
                                    CurrentUserUtils.markFollowedByCurrentUser(BAAddFriendsActivity.this, item);
                                    BroadcastSender.sendFollow(BAAddFriendsActivity.this, item.getId());
                                }
                            };
                            BattleApiClient.getV2Instance().follow(subscriber, userId, item.getId(), userToken);
                        }
                    }
                });

                holder.cellLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user is looked up again at click time and opened by username.
                        User registeredFriend = (User)getItem(position);
                        HashTagHelper.openProfile(BAAddFriendsActivity.this, registeredFriend.getUsername(), registeredFriend);
                    }
                });
                // The loading footer shows only on the last row, and only while a scroll-triggered
                // page is loading.
                holder.loadMoreLayout.setVisibility(searchLoading && position == users.size() - 1 ? View.VISIBLE : View.GONE);
            }

            return convertView;
        }

        /**
         * Appends to any existing rows, so callers must use clearUsers to start a fresh query.
         */
        public void addUsers(ArrayList<User> users) {
            this.users.addAll(users);
            this.notifyDataSetChanged();
        }

        public void clearUsers() {
            this.users.clear();
            this.notifyDataSetChanged();
        }
    }
}
