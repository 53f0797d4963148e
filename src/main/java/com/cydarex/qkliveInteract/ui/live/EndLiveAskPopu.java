/*
 * Confirmation popup shown before a live broadcast ends. Cancel only dismisses it, while OK
 * dismisses it and calls liveActivity.close(). The view is inflated and sized in the constructor.
 */
package com.cydarex.qkliveInteract.ui.live;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydarex.qkliveInteract.R;

import org.droidparts.util.L;

public class EndLiveAskPopu extends PopupWindow implements View.OnClickListener{
	private LiveActivity liveActivity;
	private LinearLayout rootLayout;
	private TextView cancelButton;
	private TextView okButton;
	
	public EndLiveAskPopu(LiveActivity liveActivity) {
		this.liveActivity = liveActivity;
		
		initView();
	}

	private void initView() {
		// Inflated with no parent, so the size comes from the setWidth and setHeight calls below.
		View viewPopuView = LayoutInflater.from(liveActivity).inflate(R.layout.popup_end_live_ask, null);
		rootLayout = (LinearLayout) viewPopuView.findViewById(R.id.root);
		cancelButton = (TextView) viewPopuView.findViewById(R.id.btn_cancel);
		okButton = (TextView) viewPopuView.findViewById(R.id.btn_ok);
		
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		// The height comes from a dimension resource, while the width wraps the content.
		int popuWidthHeight = (int) liveActivity.getResources().getDimension(R.dimen.jixing_live_share_popu_width);
		setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(popuWidthHeight);
		
		setContentView(viewPopuView);
	}

	@Override
	public void onClick(View v) {
		if(v == cancelButton){
			this.dismiss();
		}else if(v == okButton){
			// The popup is dismissed before the activity is closed.
			EndLiveAskPopu.this.dismiss();
			liveActivity.close();
		}else{
			// Only the two buttons register this listener, so any other view here is just logged.
			L.w("unknown view,%s", v.toString());
		}
		
	}

}
