package com.taltato;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.StandInServer;
import standin.host.AppHost;

/**
 * Base of the job tests: a fresh stand-in server (seeded from stubs/seed.json) and a fresh host for
 * each test; the app is driven through its real screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	protected StandInServer server;
	protected AppHost host;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(80, new File("stubs/seed.json"));
		host = new AppHost();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the app as a person would and logs in; ends on the home screen. */
	protected void login(String phone, String pwd) {
		host.launch();
		host.allow();
		for (int i = 0; i < 4 && host.view("edTel") == null; i++) {
			host.tap("ad_view");
		}
		host.advance(2000);
		host.type("edTel", phone);
		host.type("edPassword", pwd);
		host.tap("btnLogin");
	}
}
