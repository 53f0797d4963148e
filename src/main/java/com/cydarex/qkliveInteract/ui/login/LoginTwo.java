/*
 * Hosts the two login pages and their page indicators, and handles the back key. onCreate lets
 * BaseLoginActivity set up the window, account tracking and dialog, then sets the layout and
 * builds the pager. The indicator icons follow page selection. Back must be pressed twice within
 * two seconds to exit through AccountManager.
 */
package com.cydarex.qkliveInteract.ui.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.cydarex.qkliveInteract.AccountManager;
import com.cydarex.qkliveInteract.AppSession;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Login host whose ViewPager holds LoginFragment1 and LoginFragment2. Both login fragments cast
 * their host to this class.
 */
public class LoginTwo extends BaseLoginActivity {

    private ViewPager viewPager;

    private FragmentAdapter adapter;
    /**
     * Index 0 is the account login and index 1 the live-code page; onPageSelected depends on this
     * order.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    ImageView indicatorOne;
    ImageView indicatorTwo;

    private LoginFragment1 loginFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Base setup, including the initView hook, runs before the layout is set, so views are
        // looked up after this call.
        super.onCreate(savedInstanceState);

        setContentView(getLayoutInflater().inflate(R.layout.activity_login_two, null));

        viewPager = (ViewPager) findViewById(R.id.vp_login);
        indicatorOne = (ImageView) findViewById(R.id.iv_login_page1);
        indicatorTwo = (ImageView) findViewById(R.id.iv_login_page2);

        initViewPager();
    }

    public void initViewPager() {
        loginFragment = new LoginFragment1();
        fragments.add(loginFragment);
        fragments.add(new LoginFragment2());
        adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The listener is attached after this call, so the first page's indicator icons come from
        // the layout, not from onPageSelected.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist; any other position would leave both icons
                // unchanged.
                if (position == 0) {
                    indicatorOne.setImageResource(R.mipmap.login_circle_selected);
                    indicatorTwo.setImageResource(R.mipmap.login_circle_unselect);
                } else if (position == 1) {
                    indicatorOne.setImageResource(R.mipmap.login_circle_unselect);
                    indicatorTwo.setImageResource(R.mipmap.login_circle_selected);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always toasts.
     */
    long lastBackPressTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms toasts and records the time. A press at 11500 (1500 ms
            // later) exits, while one at 12500 (2500 ms later) would toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtil.show(this, getResources().getString(R.string.press_again_exit));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // Keep-alive state is reset before AccountManager exits the app.
                AppSession.getInstance().resetKeepAlive();
                AccountManager.getInstance().exit(this, false);
            }
            // Back is consumed in both branches; other keys return false without calling super.
            return true;
        }
        return false;
    }
}
