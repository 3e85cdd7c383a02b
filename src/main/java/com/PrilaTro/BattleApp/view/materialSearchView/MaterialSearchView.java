package com.PrilaTro.BattleApp.view.materialSearchView;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Search result panel driven by an EditText that sits elsewhere in the layout. Typing opens the
 * panel (hidden at first) and reports each change; the keyboard's action or Enter submits the
 * query. While the field has text the clear button shows and its cover hides. The panel holds the
 * result list, a loading spinner and an empty-result text.
 */
public class MaterialSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface OnSearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final ListView listView;
    private final ProgressBar progressBar;
    private final TextView emptyView;
    private EditText editText;
    private View clearButton;
    private View clearButtonCover;
    private OnQueryTextListener queryTextListener;
    private OnSearchViewListener searchViewListener;
    private boolean searchOpen;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText("No results found");
        emptyView.setTextColor(Color.GRAY);
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void setEditTextView(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean hasText = !TextUtils.isEmpty(s);
                if (clearButton != null) {
                    clearButton.setVisibility(hasText ? VISIBLE : GONE);
                }
                if (clearButtonCover != null) {
                    clearButtonCover.setVisibility(hasText ? GONE : VISIBLE);
                }
                if (hasText && !searchOpen) {
                    showSearch();
                }
                if (queryTextListener != null) {
                    queryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                submitQuery();
                return true;
            }
        });
    }

    public void setClearButton(View clearButton) {
        this.clearButton = clearButton;
    }

    /**
     * The view that sits where the clear button shows: hidden while the field has text.
     */
    public void setClearButtonCover(View clearButtonCover) {
        this.clearButtonCover = clearButtonCover;
    }

    public void setOnQueryTextListener(OnQueryTextListener queryTextListener) {
        this.queryTextListener = queryTextListener;
    }

    public void setOnSearchViewListener(OnSearchViewListener searchViewListener) {
        this.searchViewListener = searchViewListener;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void addHeaderView(View header) {
        listView.addHeaderView(header);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }

    /**
     * Puts the query into the field, which opens the panel, and submits it when submit is true.
     */
    public void setQuery(String query, boolean submit) {
        editText.setText(query);
        editText.setSelection(editText.length());
        if (submit) {
            submitQuery();
        }
    }

    private void submitQuery() {
        if (queryTextListener != null) {
            queryTextListener.onQueryTextSubmit(editText.getText().toString());
        }
    }

    private void showSearch() {
        searchOpen = true;
        setVisibility(VISIBLE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    /**
     * Hides the panel with its spinner and empty-result text; the field's text stays.
     */
    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        searchOpen = false;
        setVisibility(GONE);
        progressBar.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }

    public void resetSearch() {
        closeSearch();
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    public boolean isShowing() {
        return isSearchOpen();
    }

    public void hideKeyboard() {
        View target = editText != null ? editText : this;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public void dismissSearch() {
        hideKeyboard();
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        if (editText != null) {
            editText.clearFocus();
        }
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        if (loading) {
            emptyView.setVisibility(GONE);
        }
    }

    public void showResults() {
        listView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
    }

    public void showEmpty() {
        emptyView.setVisibility(VISIBLE);
    }
}
