package com.taltanix.daijia.consumer.uyclient.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.List;

public interface ApiAdapter {
	/**
	 * Enables StrictMode
	 */
	public void enableStrictMode();

	/**
	 * Enables the Home button as Up on the Action Bar
	 * 
	 * @param activity
	 *            The Activity where the Action Bar is implemented
	 */
	public void configureActionBarHomeAsUp(Activity activity);

	/**
	 * Invalidates the options menu
	 * 
	 * @param activity
	 *            The Activity where the options menu exists
	 */
	public void invalidMenu(Activity activity);

	/**
	 * Manually goes through the needed steps to show a search widget
	 * 
	 * @param activity
	 *            The Activity where to display the search widget
	 */
	public boolean handleSearchMenuSelection(Activity activity);

	/**
	 * Configures the search widget in the menu
	 * 
	 * @param activity
	 *            The activity where the menu is located
	 * @param searchItem
	 *            The menu item for the search widget
	 */
	public void configureSearchWidget(Activity activity, MenuItem searchItem);

	/**
	 * Disables hardware acceleration for a certain view
	 * 
	 * @param view
	 *            The view to change
	 */
	public void disableHardwareAccelerated(View view);

	/**
	 * Handles a search event from a menu key or search button
	 * 
	 * @param searchItem
	 *            The menu item for the search widget
	 * @return true if the search button was handled, false otherwise
	 */
	public boolean handleSearchKey(MenuItem searchItem);

	/**
	 * Copies an array of bytes between two points
	 * 
	 * @param original
	 *            The original array
	 * @param from
	 *            The start index
	 * @param to
	 *            The end index
	 * @return A copy of the given range of the array
	 */
	public byte[] copyByteArray(byte[] original, int from, int to);

	/**
	 * Adds all items to an ArrayAdapter. This is needed because the addAll()
	 * method in ArrayAdapter is not available in Eclair or Froyo
	 * 
	 * @param adapter
	 *            The ArrayAdapter
	 * @param items
	 *            A List with items to add to the adapter
	 */
	public <T> void addAllToArrayAdapter(ArrayAdapter<T> adapter,
                                         List<T> items);

	/**
	 * Hide the title bar where it is present - only before the activity has
	 * been shown
	 */
	public void hideTitle(Activity activity);

	/**
	 * Apply changes made to an editor
	 * 
	 * @param editor
	 *            The editor holding the changes
	 */
	public void applyPreferenceChanges(SharedPreferences.Editor editor);
}
