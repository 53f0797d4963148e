/*
 * Transparent overlay that turns touches into camera-style gestures. A single-finger release
 * starts a shrinking focus ring at the tap point and reports that point to the FocusListener. A
 * two-finger pinch maps finger spread to a zoom clamped to 0..maxZoom and reports it as a
 * fraction. Vertical drags post show or hide bar events, and two releases within 300 ms post a
 * double-click event. A Timer ticks every 100 ms into FocusAnimationHandler, which calls back into
 * scaleFocusBitmap, stopTimer and the recycle methods. onDraw paints only the current scaled
 * bitmap.
 */
package com.cydarex.qkliveInteract.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.event.MessageBus;

import org.droidparts.util.L;

import java.util.Timer;
import java.util.TimerTask;

public class FocusImageView extends ImageView {

    private Context context;

    /**
     * FocusAnimationHandler clears this flag at the end of the animation. While it is true, taps
     * start no new ring.
     */
    boolean focusing = false;
    int currentFrame = 0;
    /**
     * Divisor of the ring scale. Only half the frames play, so the ring ends at half size.
     */
    int frameCount = 32;

    private boolean manualFocusEnabled = true;

    private Timer timer;
    private TimerTask timerTask;
    private Bitmap focusBitmap;
    private Bitmap scaledBitmap;

    private float focusX;
    private float focusY;
    private float lastY;

    /**
     * Time of the last single release. It is reset to 0 after a double click, so a third quick tap
     * is not counted as another double click.
     */
    private long lastClickTime = 0;

    /**
     * Zoom stays within 0..maxZoom and is divided by maxZoom before it reaches the listener; for
     * example, zoom 4 is reported as 0.25.
     */
    private double maxZoom = 16;
    /**
     * Zoom reached by the previous pinch; the next pinch continues from it.
     */
    private volatile double baseZoom = 0;
    private volatile double zoom = 0;
    /**
     * Finger distance when the pinch began, compared against the current distance in spread.
     */
    private double startSpread = 0;
    private double spread = 0;

    private boolean multiTouch = false;

    /**
     * Without a listener, pinches change no zoom state at all, because the zoom math sits inside
     * the null check.
     */
    private FocusListener focusListener;

    public FocusImageView(Context context) {
        super(context);
        this.context = context;
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FocusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * When false, taps stop starting the focus ring; pinch zoom and the bus events still work.
     */
    public void setManulFocus(boolean enabled) {
        this.manualFocusEnabled = enabled;
    }

    /**
     * Created during construction, so it binds to the constructing thread's Looper. FocusTimerTask
     * posts to it from the Timer thread.
     */
    Handler handler = new FocusAnimationHandler(this);

    final void recycleFocusBitmap() {
        // The field is nulled after recycling so that onDraw and later calls skip it.
        if (focusBitmap != null && !focusBitmap.isRecycled()) {
            focusBitmap.recycle();
            focusBitmap = null;
        }
    }

    final void recycleScaledBitmap() {
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clears the whole canvas on each draw so the previous ring frame does not remain.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            // Shifting by half the bitmap size centres the ring on the tap point.
            float startX = focusX - scaledBitmap.getWidth() / 2;
            float startY = focusY - scaledBitmap.getHeight() / 2;
            canvas.drawBitmap(scaledBitmap, startX, startY, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Masking drops the pointer index, so pointer down and up events match for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                L.i("onTouch = ACTION_MOVE many");
                // Skipped once a second finger has landed. lastY is set only on ACTION_DOWN, so
                // every move is compared with the touch-down point: below it posts show, above it
                // posts hide.
                if (!multiTouch) {
                    if (event.getY() > lastY) {
                        MessageBus.send("FocusImageView.EVT_SHOW", "show_bar");
                    } else if (event.getY() < lastY) {
                        MessageBus.send("FocusImageView.EVT_HIDE", "hide_bar");
                    }
                }

                if (event.getPointerCount() > 1) {
                    spread = spacing(event);

                    if (focusListener != null) {
                        // Spreading adds the growth ratio to the base: start 100 px, now 200 px,
                        // base 2 gives 200/100 - 1 + 2 = 3. Pinching subtracts the inverse ratio:
                        // now 50 px gives 2 - (100/50 - 1) = 1.
                        if (spread > startSpread) {
                            zoom = spread / startSpread - 1 + baseZoom;
                        } else {
                            zoom = baseZoom - (startSpread / spread - 1);
                        }
                        if (zoom < 0) {
                            zoom = 0;
                        } else if (zoom > maxZoom) {
                            zoom = maxZoom;
                        }
                        if (spread > startSpread) {
                            L.i("virtual zoom out = " + zoom);
                        } else {
                            L.i("virtual zoom in = " + zoom);
                        }

                        focusListener.ZoomOut(zoom / maxZoom);

                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                L.i("onTouch = ACTION_DOWN");
                multiTouch = false;
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                L.i("onTouch = ACTION_POINTER_UP");
                // The count still includes the finger being lifted. The current zoom is saved as
                // the base for the next pinch.
                if (event.getPointerCount() > 1) {
                    baseZoom = zoom;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                L.i("onTouch = ACTION_POINTER_DOWN");
                // Marks the gesture as multi-touch, which suppresses drag events and the tap focus
                // until the next ACTION_DOWN.
                multiTouch = true;
                if (event.getPointerCount() > 1) {
                    startSpread = spacing(event);
                    // Each pinch starts from the saved base, so the zoom does not jump when the
                    // fingers land.
                    zoom = baseZoom;
                }
                break;
            case MotionEvent.ACTION_UP:
                L.i("onTouch = ACTION_UP");
                // Two releases less than 300 ms apart post a double click. The same release can
                // still start focusing below.
                if (System.currentTimeMillis() - lastClickTime < 300) {
                    MessageBus.send("FocusImageView.EVT_DOUBLE_CLICK", "double_click");
                    lastClickTime = 0;
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
                // The timer fires at once on its own thread, but its message is handled on the
                // handler's thread. When the view was built on the UI thread, that happens after
                // this method returns, so focusBitmap and the tap point are set before the first
                // scale step.
                if (!multiTouch &&!focusing && manualFocusEnabled) {
                    startTimer();
                    focusing = true;
                    focusBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.iv_foucs_mode_bg);

                    focusX = event.getX();
                    focusY = event.getY();

                    if (null != focusListener) {
                        focusListener.manualFocus(focusX, focusY);
                    }
                }
        }
        // Always consumes the event so that later moves and pointer events keep arriving.
        return true;
    }

    final void scaleFocusBitmap() {
        if (focusBitmap != null && !focusBitmap.isRecycled()) {
            int imgWidth = focusBitmap.getWidth();
            int imgHeight = focusBitmap.getHeight();

            // The scale drops by 1/frameCount per frame: frame 1 gives 31/32, frame 16 gives 16/32
            // = 0.5.
            float scaleWidth = (float) (frameCount - currentFrame) / frameCount;
            float scaleHeight = (float) (frameCount - currentFrame) / frameCount;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            // The matrix yields a scaled copy of the source. The previous scaled frame is recycled
            // to free its memory before the field is replaced.
            Bitmap bp = Bitmap.createBitmap(focusBitmap, 0, 0, imgWidth, imgHeight, matrix, false);
            recycleScaledBitmap();
            scaledBitmap = bp;
        }
    }

    private void startTimer() {
        // A fresh Timer is needed on each start because a cancelled Timer cannot schedule again.
        // The first tick runs immediately, then one every 100 ms.
        timer = new Timer();
        timerTask = new FocusTimerTask(this);
        timer.schedule(timerTask, 0, 100);  //每隔100ms执行一次
    }

    final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    //设置聚焦模式监听器
    public void setFocusMode(FocusListener listener) {
        this.focusListener = listener;
    }

    /**
     * Euclidean distance between the first two pointers; callers check that at least two are down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
}
