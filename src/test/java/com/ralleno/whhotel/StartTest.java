/*
 * With no saved phone and password, the launch cannot auto-login, so the first screen after the
 * cover must be the login activity.
 */
package com.ralleno.whhotel;

import static org.junit.Assert.assertEquals;

import com.ralleno.whhotel.ui.LoginActivity;

import org.junit.Test;

public class StartTest extends AppHarness {

	@Test
	public void withoutSavedLoginTheStartOpensLogin() {
		launch();
		assertEquals(LoginActivity.class, next().getClass());
	}
}
