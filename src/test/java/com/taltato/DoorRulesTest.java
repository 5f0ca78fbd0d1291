package com.taltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Vibrator;

import com.calribex.bluetoothcontrol.util.CommandCodec;
import com.calribex.bluetoothcontrol.util.DataCache;
import com.calribex.bluetoothcontrol.util.ProtocolResult;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.Map;

import standin.DoorServer;
import standin.StandInServer;
import standin.lock.DoorLock;

public class DoorRulesTest extends JobTest {

	/** Kept open logs live in a static cache: none goes on to the next test. */
	@After
	public void dropKeptLogs() {
		DataCache.put("openfalselog", null);
	}

	/** Logs in and opens the door screen (its first launch fetches the doors and starts it again). */
	void openDoorScreen(String phone) {
		login(phone, "abc123");
		host.tap("bt_opendoor");
		host.allow();
	}

	/** The lock sends a frame (hex) to the app. */
	void lockSends(DoorLock lock, String hex) {
		List<BluetoothGatt> gatts = shadowOf(lock.device).getBluetoothGatts();
		BluetoothGatt g = gatts.get(gatts.size() - 1);
		BluetoothGattCharacteristic c = g.getService(DoorLock.SERVICE).getCharacteristic(DoorLock.CHARACTERISTIC);
		c.setValue(CommandCodec.hexToBytes(hex));
		shadowOf(g).getGattCallback().onCharacteristicChanged(g, c);
		host.settle();
	}

	/** Frames: padding, XOR byte, sum byte, length, DES body (known answers checked with openssl), result byte. */
	@Test
	public void framesAreBuiltAndParsed() {
		assertEquals("020a00A1001100000000b06203", CommandCodec.buildCommand("A1", "0011", "00").getData());
		assertEquals("020a016759d20d699e175a1803", CommandCodec.buildCommand("03", "00", "01").getData().toLowerCase());
		assertFalse(CommandCodec.buildCommand("", "00", "00").isSuccess());
		String doorCode = "020a00030000123456780b2203";
		assertEquals("03000012345678", CommandCodec.parseResponse(doorCode).getData());
		assertEquals("03000012345678", CommandCodec.parseResponse(doorCode + "0D0A").getData());
		assertEquals("03000000000000", CommandCodec.parseResponse("020A016759D20D699E175A1803").getData());
		ProtocolResult refused = CommandCodec.parseResponse("020a0004010000000000050a03");
		assertFalse(refused.isSuccess());
		assertEquals("", refused.getErrorMessage());
		assertEquals("应答位不正确5", CommandCodec.parseResponse("020a0004050000000000010a03").getErrorMessage());
		assertFalse(CommandCodec.parseResponse(doorCode + "FFFF").isSuccess()); // neither 03 nor 0D0A at the end
	}

	/** The app's answers to the lock's replies; a lock that goes quiet: after 15 s the screen closes, log FALSE. */
	@Test
	public void lockRepliesAndTimeout() {
		DoorLock lock = DoorLock.prepare("AA:BB:CC:DD:EE:01");
		lock.silent = true;
		openDoorScreen("13800138000");
		assertEquals(1, lock.frames.size()); // the door-code request
		lockSends(lock, "020a0005000000000000050a03");
		assertEquals("无法识别指令05000000000000", host.lastToast());
		lockSends(lock, "020a0004010000000000050a03");
		assertEquals("", host.lastToast());
		lockSends(lock, "020a00030000123456780b2203"); // door code 12345678
		assertEquals("020A01DC4669527E5BC045BC03", lock.frames.get(1)); // open with DES("BLUEDOOR") of it
		assertEquals("BluDevControlActivity", host.top().getClass().getSimpleName());
		host.advance(15000);
		assertEquals("IndexActivity", host.top().getClass().getSimpleName());
		assertEquals(1000, shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		Map<String, String> log = DoorServer.openLogs().get(0);
		assertEquals("AA:BB:CC:DD:EE:01", log.get("doorDeviceNum"));
		assertEquals("FALSE", log.get("IsOpen"));
	}

	/** The door screen paused, resumed and paused again (the screen turned off twice) goes on. */
	@Test
	public void pausedTwice() {
		DoorLock.prepare("AA:BB:CC:DD:EE:01").silent = true;
		openDoorScreen("13800138000");
		Activity door = host.top();
		Instrumentation i = InstrumentationRegistry.getInstrumentation();
		i.callActivityOnPause(door);
		i.callActivityOnResume(door);
		i.callActivityOnPause(door);
		assertFalse(door.isFinishing());
	}

	/** With several doors the app scans and connects the first lock that is one of the user's doors. */
	@Test
	public void severalDoorsScanForTheLock() {
		DoorLock other = DoorLock.prepare("AA:BB:CC:DD:EE:01"), mine = DoorLock.prepare("AA:BB:CC:DD:EE:03");
		openDoorScreen("13900139000");
		other.advertise();
		mine.advertise();
		host.settle();
		assertEquals(0, other.frames.size());
		assertEquals(1, mine.opened);
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty()); // the scan stopped
		assertEquals("AA:BB:CC:DD:EE:03", DoorServer.openLogs().get(0).get("doorDeviceNum"));
	}

	/** A log the server can't take is kept; sent later it meets an unknown token (999999999): log in again. */
	@Test
	public void failedLogIsKeptAndSentAfterLoggingInAgain() throws Exception {
		DoorLock lock = DoorLock.prepare("AA:BB:CC:DD:EE:01");
		openDoorScreen("13800138000");
		server.stop();
		host.tap("bt_opendoor");
		assertEquals(2, lock.opened);
		host.advance(100); // the failed upload's answer may wait for the next frame
		assertEquals(1, ((List<?>) DataCache.get("openfalselog")).size());
		server = StandInServer.start(80, new File("stubs/seed.json")); // knows no token
		lock.silent = true;
		host.tap("bt_opendoor");
		assertTrue(DoorServer.openLogs().isEmpty());
		host.advance(15000); // the timeout's log goes with the new token
		assertEquals("FALSE", DoorServer.openLogs().get(0).get("IsOpen"));
		lock.silent = false;
		host.tap("bt_opendoor"); // the kept log, and this opening's
		List<Map<String, String>> logs = DoorServer.openLogs();
		assertEquals(3, logs.size());
		assertEquals("TRUE", logs.get(1).get("IsOpen"));
		assertEquals("TRUE", logs.get(2).get("IsOpen"));
		assertTrue(((List<?>) DataCache.get("openfalselog")).isEmpty());
	}
}
