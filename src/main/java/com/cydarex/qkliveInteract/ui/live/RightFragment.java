/*
 * Fills a layout with the course name and the start and end times from the launching Intent, a
 * running live-time counter, and the online, reward and like counts from server events. Timing
 * runs through the message bus: startTimer schedules a Timer that posts EVT_DISPLAY_LIVE_TIME each
 * second, and the handler for that event advances the counter, blinks the red dot, shows send
 * speed, and raises signal-failure and time-up events. onPause cancels the Timer but keeps
 * displayTimeLong, so a later startTimer continues from the same count.
 */
package com.cydarex.qkliveInteract.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydarex.clientsdk.ClientSdk;
import com.cydarex.qkliveInteract.BaseFragment;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.bean.ActivityInfoBean;
import com.cydarex.qkliveInteract.bean.Comment;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.event.EventMessage;
import com.cydarex.qkliveInteract.event.MessageBus;
import com.cydarex.qkliveInteract.util.StorageUtil;
import com.cydarex.qkliveInteract.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.annotation.inject.InjectParentActivity;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;

public class RightFragment extends BaseFragment {

    /**
     * Null whenever no schedule is active; cancelTimer and scheduleTimer keep it that way, so at
     * most one Timer ticks at a time.
     */
    private Timer timer = null;
    private boolean isPublish = false;
    /**
     * Counts ticks, one per second, taken while the live is open; it is shown through
     * StorageUtil.formatDuration with ':' as separator.
     */
    private volatile int displayTimeLong = 0;
    private volatile int clickWaitCounter = 0;
    private boolean isLiveStarted = false;
    /**
     * Guards EVT_TIME_UP so it is sent only once per fragment instance; nothing here resets it.
     */
    private boolean timeUpSent = false;

    public static final String EVT_DISPLAY_LIVE_TIME = "TopFragment.DISPLAY_LIVE_TIME";
    public static final String EVT_CLICK_STOP = "TopFragment.EVT_CLICK_STOP";
    public static final String EVT_TIME_UP = "TopFragment.EVT_TIME_UP";
    public int getDisplayTimeLong() {
        return displayTimeLong;
    }

    /**
     * 是否隐藏课程名称,和图片
     */
    boolean isNameHidden = false;
    @InjectView(id = R.id.tv_online_people)
    private TextView tvOnlinePeople;
    @InjectView(id = R.id.tv_money)
    private TextView tvMoney;
    @InjectView(id = R.id.tv_like)
    private TextView tvLike;
    @InjectView(id = R.id.rl_live_time)
    private RelativeLayout rlLiveTime;
    @InjectView(id = R.id.rl_live_online_state)
    private RelativeLayout rlLiveOnlineState;
    @InjectView(id = R.id.tv_ver_NetSpeed)
    private TextView tvVerNetSpeed;
    @InjectView(click = true, id = R.id.iv_hidelivename)
    private ImageView ivHideLivename;
    @InjectView(id = R.id.ll_live_name)
    private LinearLayout llLiveName;
    @InjectView(id = R.id.tv_live_name)
    private TextView tvLiveName;
    @InjectView(id = R.id.tv_live_start_time)
    private TextView tvLiveStartTime;
    @InjectView(id = R.id.tv_live_end_time)
    private TextView tvLiveEndTime;
    @InjectView(id = R.id.tv_play_timelong1)
    private TextView tvPlayTimelong1;
    @InjectView(id = R.id.ll_live_name_time)
    private LinearLayout llLiveNameTime;
    /**
     * 直播信息：开始时间，结束时间，课程名
     */
    private long startTime;
    private long endTime;
    private String liveName;
    private ActivityInfoBean<Comment> activityInfo = new ActivityInfoBean<>();
    @InjectView(id = R.id.tv_divide)
    private TextView tvDivide;

    @InjectParentActivity
    private LiveActivity activity;
    private Intent intent;
    @InjectView(id = R.id.iv_live_red_dot)
    private ImageView ivLiveRedDot;

    long praiseCount, onlineCount;
    double rewardCash;

    @Override
    public View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(R.layout.fragment_live_topbar_new, root, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only an exact "pub" live type sets isPublish; any other value, or null, leaves the
        // previous value in place.
        if (activity.getLiveType() != null && activity.getLiveType().equals("pub")) {
            isPublish = true;
        }
        intent = getActivity().getIntent();
        // A missing extra gives 0, which formatTime shows as the start of the epoch in the
        // device's time zone.
        endTime = intent.getLongExtra("endTime", 0);
        startTime = intent.getLongExtra("startTime", 0);
        liveName = intent.getStringExtra("liveName");
        tvLiveName.setText(liveName);
        tvLiveStartTime.setText(formatTime(startTime));
        tvLiveEndTime.setText(formatTime(endTime));
    }

    private String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        return format.format(new Date(time));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the ticks while paused. onResume does not restart them, so startTimer must be
        // called again.
        cancelTimer();
    }

    @Override
    public void onClick(View view) {
        if (view == ivHideLivename) {
            toggleLiveName();
        }
    }

    /**
     * 隐藏课程名称,和图片
     */
    private void toggleLiveName() {
        if (!isNameHidden) {
            // INVISIBLE keeps the block's space in the layout, and the online-state background is
            // swapped to match the hidden or shown state.
            llLiveNameTime.setVisibility(View.INVISIBLE);
            isNameHidden = true;
            rlLiveOnlineState.setBackgroundResource(R.drawable.rnd_corner_half_trans_one);
        } else {
            llLiveNameTime.setVisibility(View.VISIBLE);
            isNameHidden = false;
            rlLiveOnlineState.setBackgroundResource(R.drawable.rnd_corner_half_trans);
        }
    }

    public void startTimer() {
        scheduleTimer();
        // Shows the current count at once, since the first tick only arrives after one second.
        setTimeLongText(StorageUtil.formatDuration(displayTimeLong, ":"));
    }

    @ReceiveEvents(name = EVT_DISPLAY_LIVE_TIME)
    private void onDisplayLiveTime(String event) {
        // Ticks while the live is closed change no display, but they still advance the click
        // counter below.
        if (activity.isLiveOpen()) {
            displayTimeLong++;
            setTimeLongText(StorageUtil.formatDuration(displayTimeLong, ":"));
            // Even counts show the red dot and odd counts hide it, so it blinks with a two-second
            // period.
            if (displayTimeLong % 2 == 0) {
                ivLiveRedDot.setVisibility(View.VISIBLE);
            } else {
                ivLiveRedDot.setVisibility(View.INVISIBLE);
            }
            double speed = ClientSdk.getCurrDataSendSpeed();
            // The SDK value is divided by 1024 and shown with two decimals, e.g. 2048 becomes
            // "2.00 kbps".
            speed = speed / 1024;
            tvVerNetSpeed.setText(String.format("%.2f kbps", speed));
            // 显示网络信号
            int liveSignal = ClientSdk.getNetworkSendQuality();
            L.d("liveSignal=%s", liveSignal);
            // Each tick with quality below 20 sends EVT_SIGN_FAILURE again, so a weak signal
            // raises it once a second.
            if (liveSignal < 20) {
                MessageBus.send("EVT_SIGN_FAILURE", "");
            }
            // The event's end has passed: EVT_TIME_UP is sent once.
            if (!timeUpSent && activity.getLiveEnd() > 0 && System.currentTimeMillis() > activity.getLiveEnd()) {
                timeUpSent = true;
                MessageBus.send(EVT_TIME_UP);
            }
        }

        updateClickWaitCounter();
    }

    /**
     * 接收来自服务器的 直播间 评论,送钻,点赞,直播间人数 的信息
     */
    @ReceiveEvents(name = "EVT_ACTIVITY_ACTIVITY_INFO")
    private void onActivityInfo(String event, Object object) {
        EventMessage eventMessage = (EventMessage) object;
        // On failure, the event's tag is used as the toast text.
        if (eventMessage.getMessage().equals("HTTP_RESPONSE_FAIL")) {
            ToastUtil.show(activity, eventMessage.getTag());
        } else {
            Code<ActivityInfoBean<Comment>> code = (Code<ActivityInfoBean<Comment>>) eventMessage.getData();
            if (code == null) {
                L.i("code == null");
            } else {
                // A non-"0" code shows its message, but the value is still applied below.
                if (!"0".equals(code.getCode())) {
                    ToastUtil.show(activity, code.getMsg());
                }
                ActivityInfoBean<Comment> mActivityInfoBean = code.getValue();
                if (mActivityInfoBean == null) {
                    L.i("ActivityInfoBean == null");
                } else {
                    // activityInfo is replaced even when the comment list is null, but the
                    // on-screen counters only change when the list is present.
                    activityInfo = mActivityInfoBean;
                    if (activityInfo.getCommentList() == null) {
                        L.i("mActivityInfoBean.getCommentList()");
                    } else {
                        updateActivityInfo(activityInfo);//更新直播间信息
                    }
                }
            }
        }
    }

    private void updateActivityInfo(ActivityInfoBean<Comment> activityInfo) {

        praiseCount = activityInfo.getPraiseCount();
        onlineCount = activityInfo.getOnlineCount();
        rewardCash = activityInfo.getRewardCash();

        tvOnlinePeople.setText(String.valueOf(onlineCount));
        tvMoney.setText(String.valueOf(rewardCash));
        tvLike.setText(String.valueOf(praiseCount));
    }

    private void updateClickWaitCounter() {
        // While nonzero, each tick adds one until the old value exceeds 3. For example, from 1 it
        // goes to 2, 3 and 4, and on the fourth tick it returns to 0, which stops the counting.
        if (clickWaitCounter != 0) {
            L.d("clickWaitCounter=%d", clickWaitCounter);
            if (clickWaitCounter++ > 3) {
                clickWaitCounter = 0;
            }
        }
    }

    public void setTimeLongText(String timeLong) {
        tvPlayTimelong1.setText(timeLong);
    }

    private void scheduleTimer() {
        // Cancels any earlier Timer first, so repeated startTimer calls do not stack tick sources.
        cancelTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread and only posts the event; the display work
                // is done in onDisplayLiveTime.
                MessageBus.send(EVT_DISPLAY_LIVE_TIME);
            }
        }, 1000, 1000);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
