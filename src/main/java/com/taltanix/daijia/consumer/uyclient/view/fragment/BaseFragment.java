/*
 * Gives subclasses the host activity's private "em" preferences file and an editor for it,
 * yielding null whenever the fragment has no activity attached.
 */
package com.taltanix.daijia.consumer.uyclient.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	public SharedPreferences getMyPreferences(){
		Activity activity = getActivity();
		return activity != null ? activity.getSharedPreferences("em", Context.MODE_PRIVATE) : null;
	}

	/**
	 * Callers must commit or apply the returned editor themselves, since nothing here saves it.
	 */
	@SuppressLint("CommitPrefEdits")
	public SharedPreferences.Editor getPreferencesEditor(){
		return getMyPreferences() != null ? getMyPreferences().edit() : null;
	}


}
