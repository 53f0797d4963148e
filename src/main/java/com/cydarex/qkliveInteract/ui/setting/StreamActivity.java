/*
 * Lets the user choose resolution, bitrate and frame rate for the live stream and saves them to
 * AppPrefs. initContent fills three labels from the stored values. Tapping a label loads the one
 * shared picker with that label's value list and preselects its current text, and each selection
 * is written back into a label. Picking a resolution also sets a matching bitrate. Save parses the
 * labels and stores frame rate, bitrate and a resolution size code, using the codes
 * SettingActivity shows.
 */
package com.cydarex.qkliveInteract.ui.setting;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cydarex.qkliveInteract.BaseActivity;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.bean.QRcodePickers;
import com.cydarex.qkliveInteract.custom.scroll.PickerSelectListener;
import com.cydarex.qkliveInteract.custom.scroll.QRPickerScrollView;
import com.cydarex.qkliveInteract.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;

/**
 * Package名称：com.cydarex.qkliveInteract.ui.setting
 * <p>
 *
 * 视频质量设置
 */
public class StreamActivity extends BaseActivity {
    @InjectView(id = R.id.btn_left, click = true)
    ImageButton btnLeft;
    @InjectView(id = R.id.pickerscrlllview)
    private QRPickerScrollView pickerscrlllview;
    @InjectView(id = R.id.tv_title, click = true)
    TextView tvTitle;
    @InjectView(id = R.id.btn_right, click = true)
    TextView btnRight;
    @InjectView(id = R.id.tv_resolution, click = true)
    TextView tvResolution;
    @InjectView(id = R.id.tv_code_rate, click = true)
    TextView tvCodeRate;
    @InjectView(id = R.id.tv_frame_rate, click = true)
    TextView tvFrameRate;
    /**
     * Read from the prefs in initContent; after that, the labels hold the user's choice, and Save
     * reads the labels, not these fields.
     */
    int bitRate;
    int cameraSize;
    int frameRate;
    /**
     * Rebuilt by showPicker on every label tap, so it holds the list for the label tapped last.
     */
    private List<QRcodePickers> pickers;
    String codeRate1200="1200kbps";
    String codeRate1000="1000kbps";
    String codeRate800="800kbps";
    String codeRate600="600kbps";
    String codeRate400="400kbps";
    /**
     * Final with literal values, so these are compile-time constants, which the string switch
     * statements below need for their case labels.
     */
    private final String resolution512x288="512x288";
    private final String resolution640x480="640x480";
    private final String resolution768x432="768x432";
    private final String resolution1024x576="1024x576";
    private final String resolution1280x720="1280x720";
    String defaultFrameRate="20fps";
    @Override
    public void onPreInject() {
        super.setContentView(R.layout.activity_stream);
    }

    @Override
    protected void initContent() {

        tvTitle.setText("直播视频质量");
        btnRight.setText("保存");
        //读取配置过的码率
         bitRate = AppPrefs.getBitRate(this);
        L.i("debug", "mBitRate:" + bitRate + "kbps");
        //读取配置的分辨率
        cameraSize = AppPrefs.getCameraSize(this);
        L.i("debug", "mCameraSize:" + cameraSize + " ");
        //读取画面帧率
        frameRate = AppPrefs.getFrameRate(this);
        pickerscrlllview.setOnSelectListener(pickerListener);
        // Size codes 8, 7, 6, 2 and 4 map to the five resolution labels, the reverse of the Save
        // mapping; any other code leaves the layout's own text.
        if (cameraSize == 8) {//分辨率控制框的值初始化
            tvResolution.setText(resolution1280x720);
        } else if (cameraSize == 7) {
            tvResolution.setText(resolution1024x576);
        } else if (cameraSize == 6) {
            tvResolution.setText(resolution768x432);
        } else if (cameraSize == 2) {
            tvResolution.setText(resolution640x480);
        } else if (cameraSize == 4) {
            tvResolution.setText(resolution512x288);
        }
        // Labels carry a unit suffix that Save strips again; e.g. 800 is shown as 800kbps and
        // saved back as 800.
        tvCodeRate.setText(bitRate + "kbps");
        tvFrameRate.setText(frameRate + "fps");
    }


    /**
     * Routes a selection by its id: ids containing c go to the bitrate label, ids containing f go
     * to the frame-rate label, and the r ids go to the resolution label.
     */
    PickerSelectListener pickerListener = new PickerSelectListener() {

        @Override
        public void onSelect(QRcodePickers item) {//获取选择器的值

            if (item.getShowId().contains("c")) {
                tvCodeRate.setText(item.getShowConetnt());
            } else if (item.getShowId().contains("f")) {
                tvFrameRate.setText(item.getShowConetnt());
            } else if (item.getShowId().contains("")) {
                String res=item.getShowConetnt();
                tvResolution.setText(res);
                // A new resolution resets the bitrate to its paired value; e.g. 768x432 sets
                // 800kbps and 1280x720 sets 1200kbps. The user can still change the bitrate
                // afterwards.
                switch (res){
                    case resolution512x288:
                        tvCodeRate.setText(codeRate400);
                        break;
                    case resolution640x480:
                        tvCodeRate.setText(codeRate600);
                        break;
                    case resolution768x432:
                        tvCodeRate.setText(codeRate800);
                        break;
                    case resolution1024x576:
                        tvCodeRate.setText(codeRate1000);
                        break;
                    case resolution1280x720:
                        tvCodeRate.setText(codeRate1200);
                        break;

                    default:
                        break;
                }

            } else {

                Log.w("CreateQRcode", "选择器类型出错");
            }
            System.out.println("选择：" + item.getShowId() + "数据：" + item.getShowConetnt());
        }
    };
    /**
     * Ids and values are parallel arrays that showPicker pairs by index, so each pair must keep
     * the same length and order.
     */
    String[] codeRateIds = {"c1", "c2", "c3", "c4", "c5", "c6", "c7", "c8", "c9", "c10", "c11", "c12", "c13", "c14", "c15", "c16", "c17", "c18", "c19", "c20"};// 控制类型
    String[] codeRateValues = {"100kbps", "200kbps", "300kbps", "400kbps", "500kbps", "600kbps", "700kbps", "800kbps", "900kbps", "1000kbps", "1100kbps", "1200kbps", "1300kbps", "1400kbps", "1500kbps", "1600kbps", "1700kbps", "1800kbps", "1900kbps", "2000kbps"};

    String[] frameRateIds = {"f1", "f2", "f3", "f4", "f5"};
    String[] frameRateValues = {"10fps", "15fps", "20fps", "25fps", "30fps"};
    String[] resolutionIds = {"r1", "r2", "r3", "r4", "r5"};
    String[] resolutionValues = {resolution512x288,resolution640x480,resolution768x432,resolution1024x576,resolution1280x720};

    @Override
    public void onClick(View v) {
        if (v == btnLeft) {

            close();
        } else if (v == btnRight) {
            //根据需求保存配置项
            String strFrame = tvFrameRate.getText().toString().replace("fps", "");
            String strCode = tvCodeRate.getText().toString().replace("kbps", "");
            // Parsing needs each label to be a number plus its suffix, as the picker values and
            // initContent produce them; e.g. 25fps gives 25.
            int intStrFrame = Integer.valueOf(strFrame);
            int intStrCode = Integer.valueOf(strCode);
            // Stays 0 if the resolution label matches none of the five, and 0 is then stored.
            int size = 0;
            switch (tvResolution.getText().toString()) {
                case resolution512x288:
                    size = 4;
                    break;
                case resolution640x480:
                    size = 2;
                    break;
                case resolution768x432:
                    size = 6;
                    break;
                case resolution1024x576:
                    size = 7;
                    break;
                case resolution1280x720:
                    size = 8;
                    break;

                default:
                    break;
            }
            // All three prefs are written together and then the screen closes; the back button
            // closes without saving.
            AppPrefs.setFrameRate(this, intStrFrame);
            AppPrefs.setBitRate(this, intStrCode);
            AppPrefs.setCameraSize(this, size);
            close();
        } else if (v == tvCodeRate) {
            String codeRate = tvCodeRate.getText().toString();
            showPicker(codeRateValues, codeRateIds, codeRate);
            // Every label tap reuses the same picker view, so the label tapped last decides which
            // list it shows.
            pickerscrlllview.setVisibility(View.VISIBLE);
        } else if (v == tvFrameRate) {
            String frameRate = tvFrameRate.getText().toString();
            showPicker(frameRateValues, frameRateIds, frameRate);
            pickerscrlllview.setVisibility(View.VISIBLE);
        } else if (v == tvResolution) {
            String resolution = tvResolution.getText().toString();
            showPicker(resolutionValues, resolutionIds, resolution);
            pickerscrlllview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh item list from the parallel arrays, sets it on the view and selects the item
     * whose text equals value, or the first item if none does. E.g. 1000kbps selects index 9,
     * while a stored 1050 would start the picker at 100kbps.
     */
    private void showPicker(String[] values, String[] ids, String value) {//显示选择器
        int defaultPosition = 0;
        if (pickers != null) {
            pickers.clear();
        }
        pickers = new ArrayList<QRcodePickers>();
        for (int i = 0; i < values.length; i++) {//显示选择器项
            pickers.add(new QRcodePickers(values[i], ids[i]));

        }
        pickerscrlllview.setData(pickers);
        for (QRcodePickers item : pickers) {//默认选中哪一项
            if (item.getShowConetnt().equals(value)) {
                defaultPosition = pickers.indexOf(item);
                break;

            }
        }
        pickerscrlllview.setSelected(defaultPosition);
    }

}
