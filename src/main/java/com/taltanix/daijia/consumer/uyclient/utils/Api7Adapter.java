package com.taltanix.daijia.consumer.uyclient.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;

import java.util.List;

public class Api7Adapter implements ApiAdapter {

	@Override
	public void enableStrictMode() {
		// Eclair does not support StrictMode
	}

	@Override
	public void configureActionBarHomeAsUp(Activity activity) {
		// Eclair does not have Action Bar
	}

	@Override
	public void invalidMenu(Activity activity) {
		// Eclair does not support action menus
	}

	@Override
	public boolean handleSearchMenuSelection(Activity activity) {
		// Eclair does not use the search widget
		activity.onSearchRequested();
		return true;
	}

	@Override
	public void configureSearchWidget(Activity activity, MenuItem searchItem) {
		// Eclair does not use the search widget
	}

	@Override
	public void disableHardwareAccelerated(View view) {
		// No hardware acceleration in Eclair
	}

	@Override
	public boolean handleSearchKey(MenuItem searchItem) {
		return false;
	}

	@Override
	public byte[] copyByteArray(byte[] original, int from, int to) {
		int newLength = to - from;
		byte[] copy = new byte[newLength];
		System.arraycopy(original, from, copy, 0, newLength);
		return copy;
	}

	@Override
	public <T> void addAllToArrayAdapter(ArrayAdapter<T> adapter, List<T> items) {
		for (T item : items) {
			adapter.add(item);
		}
	}

	@Override
	public void hideTitle(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void applyPreferenceChanges(SharedPreferences.Editor editor) {
		editor.commit();
	}
}
