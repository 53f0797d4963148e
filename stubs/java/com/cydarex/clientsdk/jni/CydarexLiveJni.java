/*
 * All state is static and every method locks the class. initEncoder sets the size the recording
 * header reports, startRtmp and stopRtmp switch the connection that getSendQuality and the byte
 * count depend on, and putVideoFrame counts and records only between startEncode and stopEncode.
 */
package com.cydarex.clientsdk.jni;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the SDK's native encoder/streamer library (video/audio encoding, logo overlay,
 * RTMP push, local recording), which needs a device and a renderer that can't be had here.
 * It does plain work only: keeps the state, counts the bytes of the frames handed to it while
 * the stream is up, takes a push URL as a connection without reaching a server, and writes a
 * one-line header and the raw frames it gets into the recording file (not a playable video).
 */
public final class CydarexLiveJni
{
	private static final byte[][] logos = new byte[6][];
	private static int videoWidth;
	private static int videoHeight;
	private static int videoBitrate;
	private static int frameRate;
	private static boolean recordLogo;
	private static boolean audioMute;
	private static int audioGain;
	private static String rtmpUrl;
	private static boolean encoding;
	private static OutputStream recordStream;
	private static long sentBytes;
	private static long speedBytes;
	private static long speedTime;

	/** 0, or -1 for a size it cannot encode */
	public static synchronized int initEncoder(int width, int height, int bitrate)
	{
		if (width <= 0 || height <= 0) {
			return -1;
		}
		videoWidth = width;
		videoHeight = height;
		videoBitrate = bitrate;
		return 0;
	}

	/** 0 when the URL is taken as the connection, -1 for an empty one */
	public static synchronized int startRtmp(String url, int timeoutMs)
	{
		if (url == null || url.length() == 0) {
			return -1;
		}
		rtmpUrl = url;
		return 0;
	}

	public static synchronized void stopRtmp()
	{
		rtmpUrl = null;
	}

	/** recordPath null records nothing; -1 when the recording file cannot be written */
	public static synchronized int startEncode(int fps, boolean logoInRecord, String recordPath)
	{
		frameRate = fps;
		recordLogo = logoInRecord;
		encoding = true;
		if (recordPath == null) {
			return 0;
		}
		try {
			recordStream = new BufferedOutputStream(new FileOutputStream(recordPath));
			String header = "CYDAREX-STANDIN-RECORDING " + videoWidth + "x" + videoHeight + " "
					+ frameRate + "fps " + videoBitrate + "kbps logo=" + recordLogo + "\n";
			recordStream.write(header.getBytes("UTF-8"));
			return 0;
		} catch (IOException e) {
			recordStream = null;
			return -1;
		}
	}

	public static synchronized void stopEncode()
	{
		encoding = false;
		if (recordStream != null) {
			try {
				recordStream.close();
			} catch (IOException e) {
			}
			recordStream = null;
		}
	}

	public static synchronized void putVideoFrame(byte[] data, int length)
	{
		if (!encoding) {
			return;
		}
		if (rtmpUrl != null) {
			sentBytes += length;
		}
		if (recordStream != null) {
			try {
				recordStream.write(data, 0, length);
			} catch (IOException e) {
			}
		}
	}

	public static synchronized void setAudioMute(boolean mute)
	{
		audioMute = mute;
	}

	public static synchronized void setAudioGain(int gain)
	{
		audioGain = gain;
	}

	/** slots 0-2 the left logo, 3-5 the right one; length 0 clears the slot */
	public static synchronized void setLogoInfo(int index, int width, int height, byte[] content, int offset, int length)
	{
		byte[] pixels = null;
		if (length > 0) {
			pixels = new byte[length];
			System.arraycopy(content, offset, pixels, 0, length);
		}
		logos[index] = pixels;
	}

	/** bits per second counted since the previous call */
	public static synchronized double getSendSpeed()
	{
		long now = System.currentTimeMillis();
		double speed = 0;
		if (speedTime != 0 && now > speedTime) {
			speed = (sentBytes - speedBytes) * 8 * 1000.0 / (now - speedTime);
		}
		speedBytes = sentBytes;
		speedTime = now;
		return speed;
	}

	/** 100 while the stand-in connection is up, 0 otherwise */
	public static synchronized int getSendQuality()
	{
		return rtmpUrl != null ? 100 : 0;
	}
}
