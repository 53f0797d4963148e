/*
 * Full-screen popup base: the constructor takes the subclass's view from setPopview, injects its
 * annotated views, registers the window on the droidparts EventBus and sets the enter/exit
 * animation.
 */
package com.cydarex.qkliveInteract;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.droidparts.bus.EventBus;
import org.droidparts.Injector;

public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {

	private Context context;

	public BasePopupWindow(Context context) {
		super();
		this.context = context;
		// initWindow calls setPopview from inside this constructor, before subclass field
		// initialisers have run, so setPopview must not rely on subclass fields.
		this.initWindow();
	}
	
	public Context getContext(){
		return this.context;
	}
	
	private void initWindow(){
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
	    this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);  
	    this.setContentView(this.setPopview());  
	    // A background drawable is set, even an empty one, rather than leaving none.
	    this.setBackgroundDrawable(new BitmapDrawable());  
	    Injector.inject(this.getContentView(), this);
	    EventBus.unregisterAnnotatedReceiver(this);
	    EventBus.registerAnnotatedReceiver(this);
	    this.setAnimationStyle(R.style.PopupAnimation2);  
	}
	
	public abstract View setPopview();

}
