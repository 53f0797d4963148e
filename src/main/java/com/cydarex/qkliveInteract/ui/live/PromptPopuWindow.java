/*
 * Shows one camera-control hint image in a popup whose only content is an ImageView sized to wrap
 * its picture. The constructor builds the view, and setTip then picks which mipmap fills it.
 */
package com.cydarex.qkliveInteract.ui.live;

import android.content.Context;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cydarex.qkliveInteract.R;

/**
 * ClassName:PromptPopuWindow  
 * Function: 相机控制提示图  
 */
public class PromptPopuWindow extends PopupWindow {

    private ImageView imageView;
    Context context;

    public PromptPopuWindow(Context context) {
        super(context);
        this.context=context;
        imageView=new ImageView(context);
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setContentView(imageView);
        // With a null background, the popup draws only the image and nothing behind it.
        this.setBackgroundDrawable(null);
    }

    /**   
     * 相机控制提示
     * 
     * @param type
     */
    public void setTip(int type) { 

        // Codes 1 to 8 each pick one image. Any other code leaves whatever image was set before,
        // or none if no earlier call matched.
        switch (type) {
            case 1:
                imageView.setBackgroundResource(R.mipmap.hauto_focus_tip);
                break;
            case 2:
                imageView.setBackgroundResource(R.mipmap.hmanual_focus_tip);
                break;
            case 3:
                imageView.setBackgroundResource(R.mipmap.hflash_on_tip);
                break;
            case 4:
                imageView.setBackgroundResource(R.mipmap.hflash_off_tip);
                break;
            case 5:
                imageView.setBackgroundResource(R.mipmap.hvoice_off_tip);
                break;
            case 6:
                imageView.setBackgroundResource(R.mipmap.hvoice_on_tip);
                break;
            case 7:
                imageView.setBackgroundResource(R.mipmap.hcamera_back);
                break;
            case 8:
                imageView.setBackgroundResource(R.mipmap.hcamera_front);
                break;
            default:
                break;
        }
    }
}
