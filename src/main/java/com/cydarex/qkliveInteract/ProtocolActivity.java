/*
 * Shows the user agreement. The layout is inflated and set as content before view injection, then
 * initContent titles the screen and loads the agreement page into a WebView; the back button
 * closes the screen.
 */
package com.cydarex.qkliveInteract;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.droidparts.annotation.inject.InjectView;

public class ProtocolActivity extends BaseActivity {

    /**
     * click = true routes taps on this button to onClick.
     */
    @InjectView(click = true, id = R.id.btn_left)
    private ImageButton ibBack;

    @InjectView(id = R.id.tv_title)
    private TextView tvTitle;

    @InjectView(id = R.id.wv_protocol_web)
    private WebView webView;

    private View rootView;

    @Override
    public View getRootView()
    {
        // Returns the layout kept from onPreInject instead of looking it up as BaseActivity does.
        return rootView;
    }

    @Override
    public void onPreInject() {
        LayoutInflater inflater = getLayoutInflater();
        rootView = inflater.inflate(R.layout.activity_protocol,
                null);
        setContentView(rootView);
    }

    @Override
    protected void initContent() {
        this.tvTitle.setText("用户使用协议");

        this.webView.loadUrl("http://www.example/html/user_protocol.htm");
    }


    @Override
    public void onClick(View v) {
        if (v == ibBack){
            close();
        }
    }
}
