/*
 * Checks that a fresh start, with the stub server and host set up, reaches the login screen with
 * its account and password fields.
 */
package com.cydarex.qkliveInteract;

import static org.junit.Assert.assertNotNull;


import com.cydarex.qkliveInteract.ui.login.LoginTwo;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@After
	public void closeScreens() {
		TestSupport.closeScreens();
	}

	@Test
	public void freshStartReachesLoginScreen() {
		TestSupport.server();
		TestSupport.hostDevice();
		// The cast to LoginTwo fails if the start screen opens any other screen.
		LoginTwo login = TestSupport.next(TestSupport.launch());
		assertNotNull(login.findViewById(R.id.edt_account));
		assertNotNull(login.findViewById(R.id.edt_password));
	}
}
