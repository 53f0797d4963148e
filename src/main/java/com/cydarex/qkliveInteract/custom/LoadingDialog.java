/*
 * Modal loading dialog with a spinning icon and an optional message. show and showMessage each
 * restart the rotation, reset the auto-dismiss Timer, post message 1 to a LoadingHandler and open
 * the window. dismiss stops the rotation and the Timer. The views are looked up from the
 * constructor, so later calls can rely on them.
 */
package com.cydarex.qkliveInteract.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydarex.qkliveInteract.R;

import java.util.Timer;

/**
 * Spinner dialog that ignores back and outside taps. Every show or showMessage also schedules an
 * AutoDismissTask five seconds later, in place of the one an earlier show scheduled.
 */
public class LoadingDialog extends Dialog {

    /**
     * Mirrors the last value passed to setCancelable. initView passes false during construction,
     * so the field ends up false despite its initializer.
     */
    boolean cancelable = true;
    private ImageView routeIcon;
    private TextView messageText;

    private RotateAnimation rotateAnimation;
    private Timer timer;

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog_bocop);

        initView();
    }

    private void initView() {
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        View view = View.inflate(getContext(), R.layout.dialog_custom_loading, null);
        setContentView(view);

        // Clicks on the root view go to LoadingClickListener, which receives this dialog.
        view.setOnClickListener(new LoadingClickListener(this));
        routeIcon = (ImageView) findViewById(R.id.iv_route);
        messageText = (TextView) findViewById(R.id.tv);
        // pointText is declared at the end of the class but is assigned here alongside the other
        // views.
        pointText = (TextView) findViewById(R.id.tv_point);
        initAnimation();


        getWindow().setWindowAnimations(R.anim.alpha_in);
    }

    private void initAnimation() {
        // Pivot at 0.5, 0.5 relative to the icon, so it spins in place, one turn every 1.5 s.
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);//-1代表一直转,整数为具体转动次数
        rotateAnimation.setRepeatMode(Animation.RESTART);
        // The start time is taken at the first drawn frame after startAnimation.
        rotateAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
    }

    public void showMessage(int messageId) {
        // Every call cancels the Timer of the previous show and starts its own.
        scheduleAutoDismiss();

        // The id is resolved as a string resource.
        messageText.setText(messageId);
        messageText.setVisibility(View.VISIBLE);
        pointText.setVisibility(View.VISIBLE);
        routeIcon.startAnimation(rotateAnimation);
        // The work behind message 1 is done by LoadingHandler.
        handler.sendEmptyMessage(1);
        try {
            // Any exception from opening the window is printed and swallowed, and the auto-dismiss
            // Timer is already running by then.
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void show() {
        scheduleAutoDismiss();

        routeIcon.startAnimation(rotateAnimation);
        // Both text views are hidden here; showMessage makes them visible again.
        messageText.setVisibility(View.GONE);

        pointText.setVisibility(View.GONE);
        handler.sendEmptyMessage(1);
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling the earlier Timer leaves only one AutoDismissTask pending: shows at 0 s and 3 s
     * leave a single task due at 8 s. The method is public, so callers can also extend the
     * timeout.
     */
    public void scheduleAutoDismiss() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new AutoDismissTask(this), 5 * 1000);
    }

    @Override
    public void dismiss() {
        // Stops the rotation and the auto-dismiss Timer before the window goes away.
        rotateAnimation.cancel();
        // timer is still null if dismiss runs before any show.
        if (timer != null) {
            timer.cancel();
        }
        super.dismiss();
    }

    @Override
    public void setCancelable(boolean flag) {
        this.cancelable = flag;
        super.setCancelable(flag);
    }

    /**
     * Writes into the message view rather than a window title and does not touch its visibility,
     * so after show() the text stays hidden.
     */
    public void setTitle(CharSequence title) {
        messageText.setText(title);
    }
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    /**
     * Created during construction, so it binds to the constructing thread's Looper.
     */
    Handler handler = new LoadingHandler(this);
    TextView pointText;
}
