package com.taltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import standin.DoorServer;
import standin.lock.DoorLock;

public class DoorJobsTest extends JobTest {

	/** Settings → 蓝牙开门 switch → 门禁管理: the door menu. */
	void openDoorMenu() {
		host.tap("index_6");
		host.tap("lin_switch");
		host.tapText("门禁管理");
	}

	/** The rooms and permissions screens show the user's own doors, fetched from the door server. */
	@Test
	public void doorMenuShowsRoomsAndPermissions() {
		login("13800138000", "abc123");
		openDoorMenu();
		host.tap("bt_rooms");
		assertTrue(host.screen().contains("0: 阳光花园1栋1单元"));
		assertFalse(host.screen().contains("2栋1单元"));
		host.back();
		host.tap("bt_manage");
		assertEquals("阳光花园1栋1单元", host.text("tv_room"));
		assertTrue(host.screen().contains("0: 13700137000"));
		host.type("et_phone", "13500135000");
		host.tap("bt_add");
		assertTrue(host.screen().contains("1: 13500135000"));
	}

	/** 一键开门 logs in to the door server, connects the lock, exchanges the door code, opens, logs TRUE. */
	@Test
	public void openDoorOverBluetooth() {
		DoorLock lock = DoorLock.prepare("AA:BB:CC:DD:EE:01");
		login("13800138000", "abc123");
		openDoorMenu();
		host.tap("bt_opendoor");
		host.allow(); // the first launch fetches the doors, then opens
		assertEquals(1, lock.opened);
		assertEquals("DoorBtControlActivity", host.top().getClass().getSimpleName());
		assertEquals(300, shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		List<Map<String, String>> logs = DoorServer.openLogs();
		assertEquals(1, logs.size());
		assertEquals("AA:BB:CC:DD:EE:01", logs.get(0).get("doorDeviceNum"));
		assertEquals("TRUE", logs.get(0).get("IsOpen"));
	}
}
