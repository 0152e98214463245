package com.selnerio.pull_to_refresh;

import android.view.View;

/**
 * Interface that allows setEmptyView calls on AdapterView subclasses, without having to know
 * which type the subclass is.
 *
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls the AdapterView.AdapterView#setEmptyView() method. Useful for when you want to call this method without
	 * knowing the actual className instance.
	 *
	 * @param emptyView - empty View to call setEmptyView with.
	 */
	public void setEmptyViewInternal(View emptyView);
	
	/**
	 * Sets the Empty View to be used by the Adapter View.
	 * <p/>
	 * @param newEmptyView - Empty View to be used
	 */
	public void setEmptyView(View newEmptyView);
}
