/*
 * Wraps the Android BLE advertiser so that a raw byte frame can be broadcast as manufacturer data
 * and stopped again. The constructor looks up the adapter and advertiser, builds fixed advertising
 * settings, and registers a receiver. That receiver refetches the advertiser when Bluetooth turns
 * on and prompts the user again when it turns off. Each start stops and restarts through one
 * shared AdvertiseCallback, so a new frame replaces the old one. On API levels below 21, start and
 * stop return at once.
 */
package com.torsavik.cxwblelight.core.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

@SuppressLint("NewApi")
public class BeaconTransmitter {

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Stays null until fetched while Bluetooth is on; the receiver retries on STATE_ON.
	 */
	private BluetoothLeAdvertiser mBluetoothLeAdvertiser;
	/**
	 * Optional caller callback, set by the two-argument startAdvertising and cleared by
	 * stopAdvertising.
	 */
	private AdvertiseCallback mAdvertisingClientCallback;
	/**
	 * Created once by getAdvertiseCallback and used for every start and stop.
	 */
	private AdvertiseCallback mAdvertiseCallback;
	private AdvertiseSettings mAdvertiseSettings;

	// the context
	private Context context = null;

	public BeaconTransmitter(Context context) {
		this.context = context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			// When Bluetooth is off, the user is asked through the discoverable request rather
			// than Bluetooth being switched on directly.
			if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				requestDiscoverable();
				System.out.println("Bluetooth STATE_ON");
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (this.mBluetoothManager != null) {
				this.mBluetoothAdapter = this.mBluetoothManager.getAdapter();
				// getBluetoothLeAdvertiser returns null while Bluetooth is off, so the field may
				// stay null until the STATE_ON handler calls this again.
				bluetoothLeAdvertiser();
			}
			// Low latency, high power and a timeout of 0 mean an advertisement runs until
			// stopAdvertising is called.
			AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
			settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
			settingsBuilder.setConnectable(true);
			settingsBuilder.setTimeout(0);
			settingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
			mAdvertiseSettings = settingsBuilder.build();
		}
		start();
	}

	/**
	 * Fetches the advertiser only while the field is null; a null adapter leaves it null.
	 */
	private void bluetoothLeAdvertiser() {
		if (mBluetoothAdapter != null) {
			if (mBluetoothLeAdvertiser == null) {
				mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
			}
		}
	}

	/**
	 * registers the receiver for bluetooth state and discovery events
	 */
	public void start() {
		// handle bluetooth on and off events
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(receiver, intentFilter);
	}

	/**
	 * asks the user to make the device discoverable, which also turns bluetooth on
	 */
	private void requestDiscoverable() {
		// The request starts an activity from a context that may not be an Activity, which Android
		// allows only with FLAG_ACTIVITY_NEW_TASK.
		Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		enableBluetoothIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(enableBluetoothIntent);
	}

	/**
	 * The client callback stays set across later one-argument starts until stopAdvertising clears
	 * it.
	 */
	public void startAdvertising(byte[] data, AdvertiseCallback advertiseCallback) {
		mAdvertisingClientCallback = advertiseCallback;
		startAdvertising(data);
	}

	/**
	 * receiver to handle events
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// Integer.MIN_VALUE as the default marks a missing extra, reported below as an
				// error.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
				if (state != Integer.MIN_VALUE) {
					switch (state) {
					case BluetoothAdapter.STATE_ON:
						System.out.println("Bluetooth STATE_ON");
						bluetoothLeAdvertiser();
						break;
					case BluetoothAdapter.STATE_OFF:
						System.out.println("Bluetooth STATE_OFF");
						// Prompts the user again each time Bluetooth goes off.
						requestDiscoverable();
						break;
					case BluetoothAdapter.STATE_TURNING_ON:
						System.out.println("Bluetooth STATE_TURNING_ON");
						break;
					case BluetoothAdapter.STATE_TURNING_OFF:
						System.out.println("Bluetooth STATE_TURNING_OFF");
						break;
					default:
						break;
					}
				} else {
					System.out.println("Bluetooth ERROR");
				}
			}
		}
	};

	public void startAdvertising(byte[] data) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}

		try {
			// The advertiser identifies an advertisement by its callback, so stopping with the
			// shared callback first replaces any frame already being sent.
			mBluetoothLeAdvertiser.stopAdvertising(getAdvertiseCallback());
			mBluetoothLeAdvertiser.startAdvertising(mAdvertiseSettings, buildData(data), getAdvertiseCallback());
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null advertiser or a frame under two bytes rejected in
			// buildData, is passed on as an internal error to the client callback if one is set.
			getAdvertiseCallback().onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR);
		}
	}

	/**
	 * The first two bytes become the manufacturer ID, little-endian, and the rest the payload:
	 * {0x34, 0x12, 0xAA} gives ID 0x1234 with payload {0xAA}. The device name is left out.
	 */
	private AdvertiseData buildData(byte[] data) {
		AdvertiseData.Builder builder = new AdvertiseData.Builder();
		builder.setIncludeDeviceName(false);
		byte[] beaconData = new byte[data.length - 2];
		int manufacturerId = data[0] & 0xFF | (data[1] & 0xFF) << 8;
		System.arraycopy(data, 2, beaconData, 0, beaconData.length);
		builder.addManufacturerData(manufacturerId, beaconData);
		return builder.build();
	}

	public void stopAdvertising() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		// Clearing the client callback first means results that arrive later are no longer passed
		// on.
		mAdvertisingClientCallback = null;
		try {
			mBluetoothLeAdvertiser.stopAdvertising(getAdvertiseCallback());
		} catch (Exception e) {
			// Failures such as a null advertiser are only printed.
			e.printStackTrace();
		}
	}

	/**
	 * Builds the forwarding callback once; reusing the same object is what lets a stop find the
	 * running advertisement.
	 */
	private AdvertiseCallback getAdvertiseCallback() {
		if (mAdvertiseCallback == null) {
			mAdvertiseCallback = new AdvertiseCallback() {
				@Override
				public void onStartFailure(int errorCode) {
					if (mAdvertisingClientCallback != null) {
						mAdvertisingClientCallback.onStartFailure(errorCode);
					}
				}

				@Override
				public void onStartSuccess(AdvertiseSettings advertiseSettings) {
					if (mAdvertisingClientCallback != null) {
						mAdvertisingClientCallback.onStartSuccess(advertiseSettings);
					}
				}
			};
		}
		return mAdvertiseCallback;
	}

}
