package com.cydarex.qkliveInteract;

import android.content.Context;

import org.droidparts.b_2;
import org.droidparts.f.a.a_2;

public class DependencyProvider extends b_2 {

	private static DependencyProvider instance = null;
	
	public DependencyProvider(Context context) {
		super(context);
		instance = this;
	}
	
	public static DependencyProvider getInstance(){
		return instance;
	}

	@Override
	public a_2 getDBOpenHelper() {
		return null;
	}

}
