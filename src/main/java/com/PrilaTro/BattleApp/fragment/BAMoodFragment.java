/*
 * Shows a grid of mood emoji with an optional row of recently used ones above them. onCreateView
 * inflates the layout, binds the RecyclerView, fills four parallel lists and hands them to
 * AdapterMoodFragment. Mood titles and images come from resource arrays; the recent strings and
 * image ids come from UserPreferences as comma-separated text. An 8-column GridLayoutManager lets
 * the section-title rows fill the whole width, while every emoji takes one cell.
 */
package com.PrilaTro.BattleApp.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterMoodFragment;
import com.PrilaTro.BattleApp.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Arrays;

public class BAMoodFragment extends Fragment {

    @BindView(R.id.recyclerViewMood)
    RecyclerView recyclerViewMood;

    Unbinder unbinder;

    private ArrayList<String> moodTitles;
    private ArrayList<Integer> moodImageIds;
    private ArrayList<String> moodSubtitles;
    private ArrayList<Integer> moodSubtitleImageIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_bamood, container, false);

        // Binding must come before initRecyclerView, which dereferences recyclerViewMood.
        unbinder = ButterKnife.bind(this, rootView);

        loadMoods();
        initRecyclerView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the bound RecyclerView field once the view is gone.
        unbinder.unbind();
    }

    /** The mood set comes from res/values/arrays.xml, the recents from what IdListSaveTask saved. */
    private void loadMoods() {
        // Titles and images come from two separate arrays and are paired by index, so both arrays
        // need the same order and length.
        moodTitles = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.mood_names)));
        moodImageIds = new ArrayList<>();
        TypedArray images = getResources().obtainTypedArray(R.array.mood_images);
        for (int i = 0; i < images.length(); i++) {
            moodImageIds.add(images.getResourceId(i, 0));
        }
        // Image ids are copied out before the TypedArray is recycled; an entry that is not a
        // resource becomes 0.
        images.recycle();

        moodSubtitles = new ArrayList<>();
        moodSubtitleImageIds = new ArrayList<>();
        // Recents are only read when the stored id string is non-empty; otherwise both recent
        // lists stay empty. Text and ids are each split on commas and paired by position.
        if (!TextUtils.isEmpty(UserPreferences.getRecentEmojiId())) {
            moodSubtitles.addAll(Arrays.asList(UserPreferences.getRecentEmojiStr().split(",")));
            for (String id : UserPreferences.getRecentEmojiId().split(",")) {
                moodSubtitleImageIds.add(Integer.valueOf(id));
            }
        }
    }

    private void initRecyclerView() {

        this.recyclerViewMood.setHasFixedSize(true);

        AdapterMoodFragment adapter =
                new AdapterMoodFragment(this.moodSubtitles, this.moodSubtitleImageIds, moodTitles, moodImageIds);
        // Eight columns: a span of 8 fills a row and a span of 1 is one cell, so eight emoji fit
        // per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 8);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title positions return the full span count so each header sits on its own row.
                if(adapter.isRecentTitle(position)){
                    return layoutManager.getSpanCount();
                }
                else if(adapter.isRecentItem(position)){
                    return 1;
                }
                else if(adapter.isMoodTitle(position)){
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });

        recyclerViewMood.setLayoutManager(layoutManager);
        recyclerViewMood.setAdapter(adapter);
    }
}
