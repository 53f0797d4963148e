package com.cydarex.qkliveInteract;

import static org.junit.Assert.assertNotNull;


import com.cydarex.qkliveInteract.ui.MainT2Activity;
import com.cydarex.qkliveInteract.ui.login.LoginTwo;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void freshStartReachesLoginScreen() {
		TestSupport.server();
		TestSupport.hostDevice();
		MainT2Activity main = Robolectric.buildActivity(MainT2Activity.class).setup().get();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		TestSupport.waitFor("the version check", () -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
		LoginTwo login = TestSupport.next(main);
		assertNotNull(login.findViewById(R.id.edt_account));
		assertNotNull(login.findViewById(R.id.edt_password));
	}
}
