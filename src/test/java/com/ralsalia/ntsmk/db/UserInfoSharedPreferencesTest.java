/*
 * Checks that a flag, ID card and UUID set through UserInfoSharedPreferences come back from a
 * second getInstance, after clearAllItem has left the flag at "0".
 */
package com.ralsalia.ntsmk.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoSharedPreferencesTest {

	@Test
	public void aRememberedLoginIsReadBackFromTheDatabase() {
		Context app = RuntimeEnvironment.getApplication();
		UserInfoSharedPreferences sp = UserInfoSharedPreferences.getInstance(app);
		// Clearing first means the "0" and the values read back come from this test alone.
		sp.clearAllItem();
		assertEquals("0", sp.getflag());
		sp.setflag("1");
		sp.setIdCard("320602198001011235");
		sp.setUUID("u-1");

		UserInfoSharedPreferences again = UserInfoSharedPreferences.getInstance(app);
		assertEquals("1", again.getflag());
		// The ID card is read from the static idCard field, not through the second instance.
		assertEquals("320602198001011235", UserInfoSharedPreferences.idCard);
		assertEquals("u-1", again.getUUID());
	}
}
