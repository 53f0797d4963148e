/*
 * Shows a popup whose single OK button closes both the popup and the LiveActivity it belongs to.
 * The view is inflated and sized in the constructor, so the popup can be shown as soon as it is
 * built.
 */
package com.cydarex.qkliveInteract.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.ui.live.LiveActivity;

import org.droidparts.util.L;

public class CommonTimeUpPop extends PopupWindow implements View.OnClickListener {

	private LiveActivity activity;

	private LinearLayout rootLayout;
	private TextView okButton;

	public CommonTimeUpPop(LiveActivity activity) {
		this.activity = activity;
		initView();
	}


	private void initView() {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_time_up, null);
		rootLayout = (LinearLayout) contentView.findViewById(R.id.root);
		okButton = (TextView) contentView.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);

		// The height comes from this dimension resource, and the width wraps the content.
		int popupWidth = (int) activity.getResources().getDimension(R.dimen.jixing_live_share_popu_width);

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(popupWidth);
		setContentView(contentView);

	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			dismiss();
			activity.close();
		} else {
			// Only the OK button has this listener, so any other view just gets logged.
			L.w("unknown view,%s", v.toString());
		}
	}
}
