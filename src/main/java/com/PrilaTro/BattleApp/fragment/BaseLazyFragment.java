/*
 * Defers a subclass's data loading until its view exists and it is visible to the user, then loads
 * exactly once per instance. Both onCreateView and setUserVisibleHint record their half of the
 * condition and call the same check, so loading starts whichever of the two comes last. Subclasses
 * supply the view through createContentView, put the load in onLazyLoad, and can use onBeforeLoad
 * as a hook that runs on every check.
 */
package com.PrilaTro.BattleApp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseLazyFragment extends android.support.v4.app.Fragment {
    private boolean userVisible = false;
    private boolean viewCreated = false;
    /**
     * Never set back to true, so onLazyLoad runs at most once per fragment instance.
     */
    private boolean needsLoad = true;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = createContentView(inflater, container, savedInstanceState);
        rootView = view;
        viewCreated = true;
        // Covers the case where the fragment was marked visible before its view existed.
        onOpenTabSelected();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            userVisible = true;
            // Covers the case where the view already exists when the fragment becomes visible.
            onOpenTabSelected();
        } else {
            userVisible = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    // Loads once, when the view exists and the fragment is visible.
    private void onOpenTabSelected() {
        // Runs on every check, even when no load follows.
        onBeforeLoad();
        if (needsLoad && userVisible && viewCreated) {
            onLazyLoad();
            needsLoad = false;
        }
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void onBeforeLoad() {
    }

    protected void onLazyLoad() {
    }

    protected void showToast(final String text) {
        if (getActivity() == null)
            return;
        // Posting moves the toast onto the view's thread. The activity is checked again inside
        // because the fragment may detach before the post runs. rootView must already be set by
        // onCreateView.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                Context context = getActivity();
                if (context == null)
                    return;
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
