/*
 * Base fragment that runs initContent once the host activity is created (the default does nothing)
 * and closes by finishing the host activity through AccountManager, like BaseActivity.close.
 */
package com.cydarex.qkliveInteract;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import org.droidparts.fragment.Fragment;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(getClass().getName(), "onActivityCreated()");
		this.initContent();
	}


	protected  void initContent(){}


	public void close(){
		AccountManager.getInstance().finishActivity(getActivity());
	}
}
