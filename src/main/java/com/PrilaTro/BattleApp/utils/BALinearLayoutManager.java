/*
 * A LinearLayoutManager whose constructors pass straight to the parent; its only change is that
 * predictive item animations are turned off.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class BALinearLayoutManager extends LinearLayoutManager
{

	public BALinearLayoutManager(Context context)
	{
		super(context);
	}

	public BALinearLayoutManager(Context context, int orientation, boolean reverseLayout)
	{
		super(context, orientation, reverseLayout);
	}

	public BALinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Returning false tells RecyclerView not to run predictive animations for items laid out by
	 * this manager.
	 */
	@Override
	public boolean supportsPredictiveItemAnimations() {
		return false;
	}
}
