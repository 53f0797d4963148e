package com.cydarex.qkliveInteract.ui.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cydarex.clientsdk.jni.CydarexLiveJni;
import com.cydarex.qkliveInteract.bean.LogoInfo;
import com.cydarex.qkliveInteract.bean.UserEnabledLogo;
import com.cydarex.qkliveInteract.util.BitmapUtil;
import com.cydarex.qkliveInteract.util.TaskExecutor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.droidparts.util.L;

/**
 * Singleton that hands logo pixels to native code through CydarexLiveJni.setLogoInfo. Slots 0-2 hold
 * the left logo and slots 3-5 the right logo, in the sizes 32, 64 and 100.
 */
public class LiveHelper {
    /** instance为单例对象 */
    private static LiveHelper instance;
    private String leftLogoUrl;
    private String rightLogoUrl;
    /**
     * Taken from the 32 URL of the last LogoInfo loaded, on either side. toLogoStream picks its
     * encoder from it.
     */
    String imageSuffix ="";

    /**
     * Entries 0-2 hold the 32, 64 and 100 decodes. Entry 3 is never written in this class.
     */
    private Bitmap[] leftBitmaps = new Bitmap[4];
    private Bitmap[] rightBitmaps = new Bitmap[4];

    private String logoPath = "";

    /** Wait in ms before a failed logo size is fetched again. */
    private static final long RETRY_DELAY = 2000;

    /**
     * 获取单例对象
     * @return 单例对象
     */
    public static LiveHelper getInstance(){
        // Creates the instance on first call, with no locking.
        if(null == instance) {
            instance = new LiveHelper();
        }
        return instance;
    }

    /**
     * Decodes a raw resource into native slot index. Any failure is only logged.
     */
    public void setBmpLogo(Context activity, int index, int resId) {
        try {
            uploadLogo(
                    index,
                    activity.getResources().openRawResource(resId)
            );
        } catch (Exception e) {
            Log.e("Live", e.getMessage());
        }
    }

    /**
     * A side whose LogoInfo is null has its three native slots cleared. leftLogoUrl and
     * rightLogoUrl store the 32 URL, so the logo a side already has is not loaded again.
     */
    public void setBmpLogoAll(final UserEnabledLogo userEnabledLogo) {
        if(userEnabledLogo.getLeft()!=null){
            if(!userEnabledLogo.getLeft().getLogo32().equals(leftLogoUrl)){
                leftLogoUrl = userEnabledLogo.getLeft().getLogo32();
                setBmpLogo(userEnabledLogo.getLeft(),leftBitmaps,1);
            }
        }
        else{
            getInstance().clearLeftBmpLogo();
        }

        if(userEnabledLogo.getRight()!=null){
            if(!userEnabledLogo.getRight().getLogo32().equals(rightLogoUrl)) {
                rightLogoUrl = userEnabledLogo.getRight().getLogo32();
                setBmpLogo(userEnabledLogo.getRight(),rightBitmaps,2);
            }
        }
        else {
            getInstance().clearRightBmpLogo();
        }
    }

    /**
     * Runs on TaskExecutor. Index 1 pushes the left set, 2 the right set, and any other value only
     * fills the array.
     */
    public void setBmpLogo(final LogoInfo info, final Bitmap[] bitmaps, final int index){
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Takes everything from the last '.', e.g. ".png" for "a/b.png". A URL with no '.'
                // gives the whole URL, which toLogoStream encodes as PNG.
                imageSuffix = info.getLogo32().substring(Math.max(0, info.getLogo32().lastIndexOf(".")));
                boolean down32 = false;
                boolean down64 = false;
                boolean down100 = false;
                // retries, RETRY_DELAY ms apart, until all three logos have been loaded
                do {
                    if(!down32){
                        bitmaps[0] = BitmapUtil.decodeBitmap(info.getLogo32());
                    }
                    if(!down64){
                        bitmaps[1] = BitmapUtil.decodeBitmap(info.getLogo64());
                    }
                    if(!down100){
                        bitmaps[2] = BitmapUtil.decodeBitmap(info.getLogo100());
                    }
                    // A size that decoded once is not fetched again.
                    if(bitmaps[0] != null){
                        down32 = true;
                    }
                    if(bitmaps[1] != null){
                        down64 = true;
                    }
                    if(bitmaps[2] != null){
                        down100 = true;
                    }
                    if(!down32 || !down64 || !down100){
                        try {
                            Thread.sleep(RETRY_DELAY);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }while (!down32 || !down64 || !down100);

                // All three sizes are loaded, so the upload sends the whole set.
                if(index == 1){
                    setLogoLeft();
                }
                else if(index == 2){
                    setLogoRight();
                }

            }
        });

    }



    /**
     * Re-sends both sides from the cached bitmaps, without downloading again.
     */
    public void setLogo() {
        setUserLogoLeft(leftBitmaps);
        setUserLogoRight(rightBitmaps);
    }

    public void setLogoLeft(){setUserLogoLeft(leftBitmaps);}
    public void setLogoRight(){setUserLogoRight(rightBitmaps);}

    /**
     * Sends 32, 64 and 100 to slots 0, 1 and 2, in that order, and only when all three exist.
     */
    public void setUserLogoLeft(Bitmap[] bitmaps) {
        if (bitmaps[0] != null && bitmaps[1] != null && bitmaps[2] != null) {

            uploadLogo(
                    0,
                    toLogoStream(bitmaps[0])
            );

            uploadLogo(
                    1,
                    toLogoStream(bitmaps[1])
            );

            uploadLogo(
                    2,
                    toLogoStream(bitmaps[2])
            );
        }

    }

    /**
     * Sends 32, 64 and 100 to slots 3, 4 and 5, with the same all-three rule.
     */
    public void setUserLogoRight(Bitmap[] bitmaps) {
        if (bitmaps[0] != null && bitmaps[1] != null && bitmaps[2] != null) {

            uploadLogo(
                    3,
                    toLogoStream(bitmaps[0])
            );

            uploadLogo(
                    4,
                    toLogoStream(bitmaps[1])
            );

            uploadLogo(
                    5,
                    toLogoStream(bitmaps[2])
            );
        }

    }

    /**
     * Decodes as ARGB_8888 and passes the raw pixel bytes, width and height to native. The stream
     * is always closed, and a failure is only logged.
     */
    private void uploadLogo(int index,InputStream is) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
            L.i("setup bmp format: width=%d,height=%d,len=%d,cofmat=%s",
                    bmp.getWidth(),bmp.getHeight(),bmp.getByteCount(),bmp.getConfig());
            // For ARGB_8888, 4 bytes per pixel: a 32 x 32 logo gives 4096 bytes.
            ByteBuffer sharedBuffer = ByteBuffer.allocate(bmp.getByteCount());
            bmp.copyPixelsToBuffer(sharedBuffer);
            // copyPixelsToBuffer advances the position, so the buffer is rewound before reading
            // out.
            sharedBuffer.position(0);
            sharedBuffer.limit(bmp.getByteCount());
            byte[] content = new byte[bmp.getByteCount()];
            sharedBuffer.get(content, 0, bmp.getByteCount());
            CydarexLiveJni.setLogoInfo(index,bmp.getWidth(), bmp.getHeight(), content, 0, bmp.getByteCount());
            L.i(index+" logo设置成功");

            // Only this decoded copy is recycled. The bitmaps cached in the arrays stay usable.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        } catch (Exception e) {
            L.w(e);
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * Accepts null and ignores IOException on close.
     */
    public static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch(IOException e) {
            }
        }
    }

    public static void closeQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch(IOException e) {
            }
        }
    }



    /**
     * Clears all six slots by sending width, height and length 0, and forgets both URLs so the
     * next logo is loaded again. The Context is not used.
     */
    public void clearBmpLogo(Context activity) {
        leftLogoUrl = null;
        rightLogoUrl = null;
        byte[] content = new byte[]{0};
        CydarexLiveJni.setLogoInfo(
                0,0, 0, content, 0, 0);
        CydarexLiveJni.setLogoInfo(
                1, 0, 0, content, 0, 0);
        CydarexLiveJni.setLogoInfo(
                2,0, 0, content, 0, 0);
        CydarexLiveJni.setLogoInfo(
                3,0, 0, content, 0, 0);
        CydarexLiveJni.setLogoInfo(
                4, 0, 0, content, 0, 0);
        CydarexLiveJni.setLogoInfo(
                5,0, 0, content, 0, 0);
    }

    /**
     * Clears slots 0-2 only. leftBitmaps are kept; leftLogoUrl is forgotten so the next left logo
     * is loaded again.
     */
    public void clearLeftBmpLogo() {
        leftLogoUrl = null;
        byte[] content = new byte[]{0};
        CydarexLiveJni.setLogoInfo(
                0,0, 0, content, 0, 0);
        CydarexLiveJni.setLogoInfo(
                1, 0, 0, content, 0, 0);
        CydarexLiveJni.setLogoInfo(
                2,0, 0, content, 0, 0);
    }

    /**
     * Clears slots 3-5 only. rightBitmaps are kept; rightLogoUrl is forgotten so the next right
     * logo is loaded again.
     */
    public void clearRightBmpLogo() {
        rightLogoUrl = null;
        byte[] content = new byte[]{0};

        CydarexLiveJni.setLogoInfo(
                3,0, 0, content, 0, 0);
        CydarexLiveJni.setLogoInfo(
                4, 0, 0, content, 0, 0);
        CydarexLiveJni.setLogoInfo(
                5,0, 0, content, 0, 0);
    }

    /**
     * Re-encodes at quality 100 based on imageSuffix: JPEG for ".jpg", PNG for any other suffix.
     */
    private InputStream toLogoStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if(imageSuffix.equals(".jpg") || imageSuffix.equals(".JPG")){
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        } else
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }



}
