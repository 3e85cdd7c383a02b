/*
 * Keeps the activity's first content child sized to the visible window while the soft keyboard is
 * shown. attach registers a global-layout listener, and each layout pass compares the visible
 * frame height with the one last handled. When the hidden part exceeds a quarter of the root
 * height, the content shrinks to the visible height; otherwise it gets the full root height again.
 */
package com.PrilaTro.BattleApp.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardHeightAdjuster
{

	private View contentView;
	private int usableHeightPrevious;
	private FrameLayout.LayoutParams contentLayoutParams;

	/**
	 * Attach keyboard height adjuster
	 *
	 * @param activity the target activity for keyboard height adjusting
	 */
	public static void attach(Activity activity)
	{

		// The instance is reachable only through the listener it registers, and there is no way to
		// remove that listener.
		new KeyboardHeightAdjuster(activity);
	}

	private KeyboardHeightAdjuster(Activity activity)
	{

		// setContentView must already have run, or the content frame has no child 0.
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);

		contentView
			.getViewTreeObserver()
			.addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						possiblyResizeContent();
					}
				}
			);
		contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
	}

	private void possiblyResizeContent()
	{

		int usableHeight = computeUsableHeight();

		// usableHeightPrevious starts at 0, so the first pass always applies. Skipping unchanged
		// heights stops requestLayout from starting an endless chain of layout passes.
		if (usableHeight != usableHeightPrevious)
		{
			int displayHeight = contentView.getRootView().getHeight();
			int keyboardHeight = displayHeight - usableHeight;

			// Example: a 1920 px root with 1100 visible gives 820 px hidden, which is more than
			// 480, so the height becomes 1100. A 100 px gap, such as a status bar, counts as
			// closed.
			if (keyboardHeight > (displayHeight / 4))
			{
				// keyboard open
				contentLayoutParams.height = (displayHeight - keyboardHeight);
			}
			else
			{
				// keyboard closed
				contentLayoutParams.height = displayHeight;
			}

			contentView.requestLayout();
			usableHeightPrevious = usableHeight;
		}
	}

	private int computeUsableHeight()
	{

		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top);
	}
}
