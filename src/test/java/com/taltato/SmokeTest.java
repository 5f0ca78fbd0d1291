package com.taltato;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SmokeTest extends JobTest {

	@Test
	public void loginAsUserOpensHome() {
		login("13800138000", "abc123");
		assertEquals("IndexActivity", host.top().getClass().getSimpleName());
	}
}
