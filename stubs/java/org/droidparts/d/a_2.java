// Stand-in for the obfuscated DroidParts fragment base (org.droidparts.d.a_2).
// Hands on to org.droidparts.fragment.Fragment (droidparts 2.9.6, an android.app.Fragment),
// whose view-building hook onCreateView(Bundle, LayoutInflater, ViewGroup) is bridged to the
// onPreCreateView(Bundle, LayoutInflater, ViewGroup) that subclasses override.
package org.droidparts.d;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.droidparts.fragment.Fragment;

public abstract class a_2 extends Fragment {

	@Override
	protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
		return onPreCreateView(savedInstanceState, inflater, container);
	}

	public View onPreCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
		return super.onCreateView(savedInstanceState, inflater, container);
	}
}
