/*
 * Builds a popup from the dialog_no_freesize_tip layout once, in the constructor, and wires its
 * tv_ok text view as the only control, which dismisses the popup; showing it again reuses the same
 * content view.
 */
package com.cydarex.qkliveInteract.ui.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydarex.qkliveInteract.R;

public class NoFreeSizeTipDialog extends PopupWindow implements View.OnClickListener {

    private TextView okButton;
    private Context context;

    public NoFreeSizeTipDialog(Context act){
        this.context=act;
        initView();
    }


    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_no_freesize_tip, null);
        okButton = (TextView) view.findViewById(R.id.tv_ok);
        okButton.setOnClickListener(this);

        // Height comes from a dimension resource, truncated to whole pixels by the int cast, while
        // width follows the content.
        int h = (int)context.getResources().getDimension(R.dimen.jixing_live_share_popu_width);
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setHeight(h);
        this.setContentView(view);
    }




    @Override
    public void onClick(View v) {
            this.dismiss();
    }


}
