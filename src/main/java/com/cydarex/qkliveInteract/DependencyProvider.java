/*
 * Dependency provider for droidparts that also publishes the most recently constructed instance
 * through a static getter, which returns null until one exists. It supplies no database helper.
 */
package com.cydarex.qkliveInteract;

import android.content.Context;

import org.droidparts.AbstractDependencyProvider;
import org.droidparts.persist.sql.AbstractDBOpenHelper;

public class DependencyProvider extends AbstractDependencyProvider {

	private static DependencyProvider instance = null;
	
	public DependencyProvider(Context context) {
		super(context);
		instance = this;
	}
	
	public static DependencyProvider getInstance(){
		return instance;
	}

	@Override
	public AbstractDBOpenHelper getDBOpenHelper() {
		return null;
	}

}
