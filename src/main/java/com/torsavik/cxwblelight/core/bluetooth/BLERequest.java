/*
 * Singleton that turns app actions (switching, brightness, color, timers, modes, fan speed) into
 * byte frames and hands them to a BeaconTransmitter for advertising. sendMessage builds one MSC16
 * frame and one MSC26 frame and alternates them on a Timer. startAdvertising sends only the MSC26
 * frame and stops it through a Handler after three seconds. Both throttled paths share one
 * timestamp, so a quick call from either family is dropped. Each send begins with removeMessages,
 * so a new action cancels the running one, and sequence counters and group id are stamped into
 * every frame.
 */
package com.torsavik.cxwblelight.core.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import com.torsavik.cxwblelight.app.App;
import com.torsavik.cxwblelight.utils.StringUtils;
import com.iflytek.msc16.MSC16;
import com.iflytek.msc26.MSC26;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class BLERequest {

	private static final String TAG = "BLERequest";

	/**
	 * Application context passed in by getInstance; used for the transmitter and the vibrator
	 * service.
	 */
	private Context mContext;
	/**
	 * Created on the thread that first calls getInstance; it runs the delayed three-second stop
	 * posted by startAdvertising.
	 */
	private Handler mHandler;
	/**
	 * Repeating frame timer of the current sendMessage, or null when none is running;
	 * removeMessages cancels and clears it.
	 */
	private Timer mTimer;
	/**
	 * Kept apart from mTimer so that removeMessages, which every new send calls, does not end an
	 * aidLong repeat; only removeAidMessages cancels it.
	 */
	private Timer mAidTimer;

	/**
	 * Empty arrays passed unchanged into the encoders; this class never fills them.
	 */
	private byte[] mMAC;
	private byte[] mMAC1;
	private byte[] mUUID;
	private byte[] mUUID1;
	private byte[] mUID;
	private String mGroupId;
	private String mGroupId1;
	/**
	 * Rolling sequence numbers, one per frame type, advanced each time a frame is built.
	 */
	private int mSN;
	private int mSN1;
	private int mTimestamp;
	/**
	 * Time in ms of the last accepted throttled send; both throttled overloads read and write it.
	 */
	private long mRecordTime;

	private BeaconTransmitter mBeaconTransmitter;
	private int currentIndex;
	private int currentIndex1;
	private int currentIndex2;

	private static final long INTERVAL_CLICK = 80L;
	private static final long VIBRATE_DURATION = 60L;

	private static BLERequest instance;
	/**
	 * Frame counter of the running sendMessage timer, reset to 0 by each new sendMessage.
	 */
	private int currentPos;

	/**
	 * Lazily creates the one instance under the class lock, so concurrent first calls share it.
	 * The constructor builds a Handler with no Looper argument, so the first call must come from a
	 * thread that has a Looper, or the Handler constructor throws.
	 */
	public static synchronized BLERequest getInstance() {
		if (null == instance)
			instance = new BLERequest(App.getApplication());
		return instance;
	}

	private BLERequest(Context context) {
		this.mContext = context;
		// Constructing the transmitter also registers its Bluetooth state receiver and may prompt
		// the user to turn Bluetooth on.
		mBeaconTransmitter = new BeaconTransmitter(this.mContext);
		mMAC = new byte[] {};
		mMAC1 = new byte[] {};
		// MSC16 frames get only the first two ID bytes and MSC26 frames the whole ID, so
		// getAndroidId must return at least two bytes.
		mUUID = new byte[] { App.getAndroidId()[0], App.getAndroidId()[1] };
		mUUID1 = App.getAndroidId();
		mUID = new byte[] {};
		mHandler = new Handler();
	}

	/**
	 * Kept as a hex string and parsed only when a frame is built, so a non-hex value throws
	 * NumberFormatException at the next send rather than here.
	 */
	public void setGroupId(String groupId) {
		this.mGroupId = groupId;
	}

	/**
	 * Group byte for MSC16 frames: null or empty is stored back as "FF" and parses to 255; "1A"
	 * gives 26. The caller's byte cast keeps only the low 8 bits.
	 */
	private int getGroupId() {
		if (null == mGroupId || mGroupId.length() == 0)
			mGroupId = "FF";
		return Integer.valueOf(mGroupId, 16);
	}

	/**
	 * Group byte for MSC26 frames: unset, empty or exactly "FF" map to 127, and mGroupId is left
	 * unchanged. Any other hex parses as usual, e.g. "05" gives 5. The check is case-sensitive, so
	 * "ff" gives 255.
	 */
	private int getGroupId1() {
		if (null != mGroupId && mGroupId.length() != 0 && !mGroupId.equals("FF"))
			return Integer.valueOf(mGroupId, 16);
		else
			return 127;
	}

	/**
	 * Post-increment returns the current value, so the sequence runs 0, 1 … 255, 0. The reset
	 * fires once mSN has reached 256.
	 */
	private int getSN() {
		if (mSN > 255)
			mSN = 0;
		return mSN++;
	}

	/**
	 * Same pattern for MSC26 frames over 0..127.
	 */
	private int getSN1() {
		if (mSN1 > 127)
			mSN1 = 0;
		return mSN1++;
	}

	private int getTimestamp() {
		if (mTimestamp > 16777215)
			mTimestamp = 0;
		return mTimestamp++;
	}

	/**
	 * A call is accepted only if more than interval ms have passed since the last accepted
	 * throttled call of either kind. With 80 ms, calls at 1000, 1050 and 1090 ms send at 1000 and
	 * 1090. Accepted sends run on a new thread so the caller never waits.
	 */
	private void startAdvertising(final byte cmd, final byte[] data, long interval) {
		if (System.currentTimeMillis() - mRecordTime > interval) {
			mRecordTime = System.currentTimeMillis();
			new Thread(new Runnable() {
				@Override
				public void run() {
					startAdvertising(cmd, data);
				}
			}).start();
		}
	}

	/**
	 * Unthrottled MSC26-only send: stops any sendMessage sequence, starts advertising, then posts
	 * a stop for three seconds later.
	 */
	private void startAdvertising(byte cmd, byte[] data) {
		byte[] advData = getAdvData1(cmd, data);
		removeMessages();
		mBeaconTransmitter.startAdvertising(advData);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mBeaconTransmitter.stopAdvertising();
			}
		}, 3000);
	}

	private void sendMessage(final byte cmd, final byte[] data, final byte cmd1, final byte[] data1, long interval) {
		if (System.currentTimeMillis() - mRecordTime > interval) {
			mRecordTime = System.currentTimeMillis();
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendMessage(cmd, data, cmd1, data1);
				}
			}).start();
		}
	}

	/**
	 * Both frames are built once before the timer starts, so each send uses exactly one sequence
	 * number of each type and the timer replays the same bytes.
	 */
	private void sendMessage(final byte cmd, final byte[] data, final byte cmd1, final byte[] data1) {
		final byte[] advData = getAdvData(cmd, data);
		final byte[] advData1 = getAdvData1(cmd1, data1);
		currentPos = 0;
		removeMessages();
		// Period is 120 ms and the first tick runs at once, so the 20 frames take about 2.4 s.
		mTimer = new Timer();
		// alternates both encodings, 20 frames in total
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Even ticks (0, 2, …) send the MSC16 frame and odd ticks the MSC26 frame.
				if (currentPos % 2 != 0) {
					mBeaconTransmitter.startAdvertising(advData1);
				} else {
					mBeaconTransmitter.startAdvertising(advData);
				}
				currentPos++;
				if (currentPos >= 20) {
					// removeMessages cancels this timer from inside its own task and stops
					// advertising.
					removeMessages();
				}
			}
		}, 0, VIBRATE_DURATION * 2);
	}

	/**
	 * Stops the current action; it cancels only mTimer, so an aidLong repeat keeps running.
	 */
	public void removeMessages() {
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
		if (null != mHandler) {
			mHandler.removeMessages(0);
		}
		mBeaconTransmitter.stopAdvertising();
	}

	private byte[] getAdvData(byte cmd, byte[] data) {
		// Stamps the current group byte and the next mSN into the frame; the log shows the frame
		// in hex.
		byte[] advData = MSC16.msc16(mMAC, mUUID, (byte) getGroupId(), cmd, (byte) getSN(), data);
		Log.d(TAG, "Began: " + StringUtils.bytes2HexString(advData));
		return advData;
	}

	private byte[] getAdvData1(byte cmd, byte[] data) {
		// Same for MSC26, with the full device ID, getGroupId1 and the next mSN1.
		byte[] advData = MSC26.msc26(mMAC1, mUUID1, mUID, (byte) getGroupId1(), cmd, (byte) getSN1(), data);
		Log.d(TAG, "Began: " + StringUtils.bytes2HexString(advData));
		return advData;
	}

	/**
	 * Sends a command in both frame types and then vibrates. The vibration happens even when the
	 * throttle drops the send; close, pairCode and clearCode follow the same pattern.
	 */
	public void open() {
		sendMessage((byte) 0xB3, new byte[] {}, (byte) 0xA5, new byte[] {}, INTERVAL_CLICK);
		playVibrate();
	}

	public void close() {
		sendMessage((byte) 0xB2, new byte[] {}, (byte) 0xA6, new byte[] {}, INTERVAL_CLICK);
		playVibrate();
	}

	/**
	 * MSC26-only commands go through startAdvertising with a three-byte zero payload.
	 */
	public void rgbOpen() {
		startAdvertising((byte) 0xC6, new byte[] { 0x00, 0x00, 0x00 }, INTERVAL_CLICK);
		playVibrate();
	}

	public void rgbClose() {
		startAdvertising((byte) 0xC7, new byte[] { 0x00, 0x00, 0x00 }, INTERVAL_CLICK);
		playVibrate();
	}

	public void aidOpen() {
		sendMessage((byte) 0xA6, new byte[] {}, (byte) 0xAF, new byte[] {}, INTERVAL_CLICK);
		playVibrate();
	}

	public void aidClose() {
		sendMessage((byte) 0xA6, new byte[] {}, (byte) 0xB0, new byte[] {}, INTERVAL_CLICK);
		playVibrate();
	}

	/**
	 * Resends the MSC26 frame every 120 ms with no throttle, so it keeps advertising until
	 * removeAidMessages is called.
	 */
	public void aidLong() {
		removeAidMessages();
		mAidTimer = new Timer();
		mAidTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				startAdvertising((byte) 0xB1, new byte[] { 0, 0, 0 });
			}
		}, 0, VIBRATE_DURATION * 2);
		playVibrate();
	}

	/**
	 * Cancels only the aidLong timer and stops advertising; mTimer is left alone.
	 */
	public void removeAidMessages() {
		if (null != mAidTimer) {
			mAidTimer.cancel();
			mAidTimer = null;
		}
		mBeaconTransmitter.stopAdvertising();
	}

	public void pairCode() {
		sendMessage((byte) 0xB4, new byte[] {}, (byte) 0xA2, new byte[] {}, INTERVAL_CLICK);
		playVibrate();
	}

	public void clearCode() {
		sendMessage((byte) 0xB0, new byte[] {}, (byte) 0xA3, new byte[] {}, INTERVAL_CLICK);
		playVibrate();
	}

	/**
	 * Scales brightness 0..1000 to 0..250: 500 gives 125 and 1000 gives 250, sent as byte 0xFA.
	 * The 400 ms throttle lets frequent calls send at most one frame pair per 400 ms, with no
	 * vibration. colorTemp is not used.
	 */
	public void setBeganBrightness(int colorTemp, int brightness) {
		sendMessage((byte) 0xB5, new byte[] {}, (byte) 0xAD, new byte[] { (byte) (brightness / 1000f * 250), 0x00, 0x00 }, 5 * INTERVAL_CLICK);
	}

	/**
	 * Same payload as the Began variant, but with the 80 ms throttle and a vibration.
	 */
	public void setEndedBrightness(int colorTemp, int brightness) {
		sendMessage((byte) 0xB5, new byte[] {}, (byte) 0xAD, new byte[] { (byte) (brightness / 1000f * 250), 0x00, 0x00 }, INTERVAL_CLICK);
		playVibrate();
	}

	public void setBeganRgbBrightness(int value) {
		// MSC26-only, with the same 0..1000 to 0..250 scaling and a 100 ms throttle (80 * 5 / 4).
		startAdvertising((byte) 0xC8, new byte[] { (byte) (value / 1000f * 250), 0x00, 0x00 }, INTERVAL_CLICK * 5 / 4);
	}

	public void setEndedRgbBrightness(int value) {
		startAdvertising((byte) 0xC8, new byte[] { (byte) (value / 1000f * 250), 0x00, 0x00 }, INTERVAL_CLICK);
		playVibrate();
	}

	public void setBeganColorTemperature(int colorTemp, int brightness) {
		// Applies the same 0..250 scaling to colorTemp; the brightness argument is not used.
		sendMessage((byte) 0xB7, new byte[] {}, (byte) 0xAE, new byte[] { (byte) (colorTemp / 1000f * 250), 0x00, 0x00 }, 5 * INTERVAL_CLICK);
	}

	public void setEndedColorTemperature(int colorTemp, int brightness) {
		sendMessage((byte) 0xB7, new byte[] {}, (byte) 0xAE, new byte[] { (byte) (colorTemp / 1000f * 250), 0x00, 0x00 }, INTERVAL_CLICK);
		playVibrate();
	}

	@SuppressWarnings("unused")
	private byte[] getColorTemps(int colorTemp, int brightness) {
		float colorTemperature = colorTemp / 1000f;
		float colorTemperatureProportion = colorTemperature > 0.5 ? colorTemperature : 1 - colorTemperature;
		float brightProportion = brightness / 1000f;
		float red = Math.max(brightProportion, .25f) * (1 / colorTemperatureProportion) * (1 - colorTemperature) * 255;
		float green = Math.max(brightProportion, .25f) * (1 / colorTemperatureProportion) * colorTemperature * 255;
		float blue = 0;
		return new byte[] { (byte) red, (byte) green, (byte) blue };
	}

	public void setBeganRgb(int value) {
		// value is read as 0xRRGGBB by getRgbs.
		startAdvertising((byte) 0xCA, getRgbs(value), INTERVAL_CLICK * 5 / 4);
	}

	public void setEndedRgb(int value) {
		startAdvertising((byte) 0xCA, getRgbs(value), INTERVAL_CLICK);
		playVibrate();
	}

	public void setTiming(int h, int m, int s) {
		// The same h, m and s bytes go into both frames, each cut to its low 8 bits, so 300 would
		// be sent as 44.
		sendMessage((byte) 0xA5, new byte[] { (byte) h, (byte) m, (byte) s }, (byte) 0xB2, new byte[] { (byte) h, (byte) m, (byte) s }, INTERVAL_CLICK);
		playVibrate();
	}

	public void setCancelTiming(int h, int m, int s) {
		sendMessage((byte) 0x55, new byte[] { (byte) h, (byte) m, (byte) s }, (byte) 0xB3, new byte[] { (byte) h, (byte) m, (byte) s }, INTERVAL_CLICK);
		playVibrate();
	}

	/**
	 * Indices 0..4 and 6 go to moreMode, and 7 and 8 are MSC26-only. Any other index sends nothing
	 * but still vibrates.
	 */
	public void setMoreMode(int index) {
		switch (index) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
			moreMode(index);
			break;
		case 7:
			startAdvertising((byte) 0xBC, new byte[] { 0x00, 0x00, 0x00 }, INTERVAL_CLICK);
			break;
		case 8:
			startAdvertising((byte) 0xBE, new byte[] { 0x00, 0x00, 0x00 }, INTERVAL_CLICK);
			break;
		}
		playVibrate();
	}

	/**
	 * Like setMoreMode, plus 9..14, which send fixed colors through getRgbs; 0xff0000 gives {250,
	 * 0, 0}.
	 */
	public void setRgbMoreMode(int index) {
		switch (index) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
			moreMode(index);
			break;
		case 7:
			startAdvertising((byte) 0xBC, new byte[] { 0x00, 0x00, 0x00 }, INTERVAL_CLICK);
			break;
		case 8:
			startAdvertising((byte) 0xBE, new byte[] { 0x00, 0x00, 0x00 }, INTERVAL_CLICK);
			break;
		case 9:
			startAdvertising((byte) 0xCA, getRgbs(0xff0000), INTERVAL_CLICK);
			break;
		case 10:
			startAdvertising((byte) 0xCA, getRgbs(0x00ff00), INTERVAL_CLICK);
			break;
		case 11:
			startAdvertising((byte) 0xCA, getRgbs(0x0000ff), INTERVAL_CLICK);
			break;
		case 12:
			startAdvertising((byte) 0xCA, getRgbs(0xffff00), INTERVAL_CLICK);
			break;
		case 13:
			startAdvertising((byte) 0xCA, getRgbs(0x00ffff), INTERVAL_CLICK);
			break;
		case 14:
			startAdvertising((byte) 0xCA, getRgbs(0xff00ff), INTERVAL_CLICK);
			break;
		}
		playVibrate();
	}

	/**
	 * Like setMoreMode, but 7..12 send dual-frame commands.
	 */
	public void setFanMoreMode(int index) {
		switch (index) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
			moreMode(index);
			break;
		case 7:
			sendMessage((byte) 0xD4, new byte[] {}, (byte) 0xD9, new byte[] {}, INTERVAL_CLICK);
			break;
		case 8:
			sendMessage((byte) 0xD5, new byte[] {}, (byte) 0xD9, new byte[] {}, INTERVAL_CLICK);
			break;
		case 9:
			sendMessage((byte) 0xD6, new byte[] {}, (byte) 0xD9, new byte[] {}, INTERVAL_CLICK);
			break;
		case 10:
			sendMessage((byte) 0xD7, new byte[] {}, (byte) 0xD9, new byte[] {}, INTERVAL_CLICK);
			break;
		case 11:
			sendMessage((byte) 0xDA, new byte[] {}, (byte) 0xDA, new byte[] {}, INTERVAL_CLICK);
			break;
		case 12:
			sendMessage((byte) 0xD9, new byte[] {}, (byte) 0xDB, new byte[] {}, INTERVAL_CLICK);
			break;
		}
		playVibrate();
	}

	/**
	 * Sends only for indices 0..3 and 6; any other index does nothing.
	 */
	private void moreMode(int index) {
		switch (index) {
		case 0:
			sendMessage((byte) 0xA3, new byte[] {}, (byte) 0xA8, new byte[] {}, INTERVAL_CLICK);
			break;
		case 1:
			sendMessage((byte) 0xA2, new byte[] {}, (byte) 0xA8, new byte[] {}, INTERVAL_CLICK);
			break;
		case 2:
			sendMessage((byte) 0xA4, new byte[] {}, (byte) 0xA8, new byte[] {}, INTERVAL_CLICK);
			break;
		case 3:
			sendMessage((byte) 0xA1, new byte[] {}, (byte) 0xA9, new byte[] {}, INTERVAL_CLICK);
			break;
		case 6:
			// cycles through steps 1..3
			if (currentIndex2 >= 3) {
				currentIndex2 = 0;
			}
			currentIndex2++;
			// The step number becomes the first payload byte of the MSC16 frame only; the MSC26
			// frame carries an empty payload.
			sendMessage((byte) 0xA7, new byte[] { (byte) currentIndex2, 0x00, 0x00 }, (byte) 0xA8, new byte[] {}, INTERVAL_CLICK);
			break;
		}
	}

	/**
	 * Sends only for indices 0 and 1, with no vibration.
	 */
	public void setVoiceMoreMode(int index) {
		switch (index) {
		case 0:
			sendMessage((byte) 0xA3, new byte[] {}, (byte) 0xA8, new byte[] {}, INTERVAL_CLICK);
			break;
		case 1:
			sendMessage((byte) 0xA2, new byte[] {}, (byte) 0xA8, new byte[] {}, INTERVAL_CLICK);
			break;
		}
	}

	/**
	 * Any index other than 0..2, including negatives, takes the default command.
	 */
	public void setFanIndex(int index) {
		switch (index) {
		case 0:
			sendMessage((byte) 0xD8, new byte[] {}, (byte) 0xD7, new byte[] {}, INTERVAL_CLICK);
			break;
		case 1:
			sendMessage((byte) 0xD2, new byte[] {}, (byte) 0xD6, new byte[] {}, INTERVAL_CLICK);
			break;
		case 2:
			sendMessage((byte) 0xD1, new byte[] {}, (byte) 0xD5, new byte[] {}, INTERVAL_CLICK);
			break;
		default:
			sendMessage((byte) 0xD0, new byte[] {}, (byte) 0xD4, new byte[] {}, INTERVAL_CLICK);
			break;
		}
		playVibrate();
	}

	public void fanEeOpen() {
		startAdvertising((byte) 0xD1, new byte[] { 0x00, 0x00, 0x00 }, INTERVAL_CLICK);
		playVibrate();
	}

	public void fanEeClose() {
		startAdvertising((byte) 0xD2, new byte[] { 0x00, 0x00, 0x00 }, INTERVAL_CLICK);
		playVibrate();
	}

	public void setFanEeSpeed(int speed) {
		// speed is cut to its low 8 bits.
		startAdvertising((byte) 0xD3, new byte[] { (byte) speed, 0x00, 0x00 }, INTERVAL_CLICK);
		playVibrate();
	}

	/**
	 * Looks up the vibrator service on every call and vibrates for 60 ms.
	 */
	private void playVibrate() {
		Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(VIBRATE_DURATION);
	}

	/**
	 * Takes each 8-bit channel from 0xRRGGBB and rescales 0..255 to 0..250, truncating: 0x80 gives
	 * 128 / 255 * 250 ≈ 125.5, so 125. Bits above the low 24 are masked off.
	 */
	private byte[] getRgbs(int value) {
		byte r = (byte) ((((value & 0xff0000) >> 16) / 255.0f) * 250);
		byte g = (byte) ((((value & 0xff00) >> 8) / 255.0f) * 250);
		byte b = (byte) (((value & 0xff) / 255.0f) * 250);
		return new byte[] { r, g, b };
	}

}
