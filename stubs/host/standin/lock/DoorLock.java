package standin.lock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.calribex.bluetoothcontrol.util.CommandCodec;
import com.calribex.bluetoothcontrol.util.DesCipher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the Bluetooth LE door lock (a device), over Robolectric's shadowed Bluetooth. It offers the
 * service 0000ffe0-... with one characteristic 0000ffe1-... (write + notify), accepts the app's connectGatt
 * by itself a moment later, collects each frame the app writes (in chunks of up to 20 bytes) and answers
 * through the gatt callback's onCharacteristicChanged, by the protocol of CommandCodec/DesCipher:
 * frame = 02 len key body sum 03; body = cmd data xor, DES-encrypted with "KEY_PLACEHOLDER" when key is 01.
 * <pre>
 *   03 00            door-code request -> 03 00 00 c1c2c3c4 (a fresh random code)
 *   04 01 d1d2d3d4   open, d = first 4 bytes of DES("BLUEDOOR", c1c2c3c4 00000000) -> 04 00 (opened) or 04 01
 * </pre>
 * A silent lock answers nothing. Use: {@code DoorLock.prepare(mac)} before the app connects;
 * {@link #advertise()} answers a running LE scan (the app scans when the user has several doors).
 */
public class DoorLock {
	public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

	public final String mac;
	public final BluetoothDevice device;
	/** When true, frames are collected but not answered. */
	public volatile boolean silent;
	/** Every frame the app wrote, as hex. */
	public final List<String> frames = new CopyOnWriteArrayList<String>();
	/** How many times the door opened. */
	public volatile int opened;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final StringBuilder buffer = new StringBuilder();
	private String code;

	/** Prepares the lock with this MAC ("AA:BB:CC:DD:EE:FF" form) before the app connects to it. */
	public static DoorLock prepare(String mac) {
		final DoorLock lock = new DoorLock(mac);
		shadowOf(lock.device).setGattConnectionInterceptor(lock::connected);
		return lock;
	}

	private DoorLock(String mac) {
		this.mac = mac;
		this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
	}

	/** Answers every running LE scan with this device; false when none runs. */
	public boolean advertise() {
		List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
		for (BluetoothAdapter.LeScanCallback cb : scans) {
			cb.onLeScan(device, -60, new byte[0]);
		}
		return !scans.isEmpty();
	}

	private void connected(final BluetoothGatt gatt) {
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(c);
		final ShadowBluetoothGatt sg = shadowOf(gatt);
		sg.addDiscoverableService(service);
		sg.allowCharacteristicNotification(c);
		final BluetoothGattCallback app = sg.getGattCallback();
		// the shadow keeps only the latest written bytes: see each write on its way to the app's callback
		sg.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
				app.onCharacteristicRead(g, ch, status);
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
				app.onCharacteristicChanged(g, ch);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
				written(g, ch);
				app.onCharacteristicWrite(g, ch, status);
			}
		});
		synchronized (this) {
			buffer.setLength(0);
			code = null;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						sg.notifyConnection(mac);
					}
				});
			}
		}).start();
	}

	private synchronized void written(final BluetoothGatt gatt, final BluetoothGattCharacteristic c) {
		String hex = DesCipher.bytesToHex(c.getValue());
		if (hex.startsWith("02")) {
			buffer.setLength(0);
		}
		buffer.append(hex);
		if (buffer.length() < 4 || buffer.length() < (Integer.parseInt(buffer.substring(2, 4), 16) + 3) * 2) {
			return;
		}
		String frame = buffer.toString();
		buffer.setLength(0);
		frames.add(frame);
		final String reply = silent ? null : answer(frame);
		if (reply != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					byte[] bytes = CommandCodec.hexToBytes(reply);
					for (int i = 0; i < bytes.length; i += 20) {
						c.setValue(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
						shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
					}
				}
			});
		}
	}

	/** The reply frame to a frame, or null for a frame the lock ignores. */
	private String answer(String frame) {
		try {
			String key = frame.substring(4, 6);
			String body = frame.substring(6, frame.length() - 4);
			if (key.equals("01")) {
				body = DesCipher.decrypt(body, "KEY_PLACEHOLDER");
			}
			String cmd = body.substring(0, 2);
			String data = body.substring(2, body.length() - 2);
			if (!CommandCodec.buildCommand(cmd, data, key).getData().equalsIgnoreCase(frame)) {
				return null;
			}
			if (cmd.equals("03")) {
				code = String.format("%08X", new Random().nextInt());
				return CommandCodec.buildCommand("03", "0000" + code, key).getData();
			}
			if (cmd.equals("04") && code != null) {
				boolean ok = data.startsWith("01") && data.substring(2, 10)
						.equalsIgnoreCase(DesCipher.encryptToHex(code + "00000000", "BLUEDOOR").substring(0, 8));
				if (ok) {
					opened++;
				}
				return CommandCodec.buildCommand("04", ok ? "00" : "01", key).getData();
			}
		} catch (Exception e) {
			// not a frame of this protocol: ignored
		}
		return null;
	}
}
