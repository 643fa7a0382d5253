package vn.galvevik.mailinhgrab;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The launcher and the account jobs, through LoginActivity and its three panels against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		Backend.reset();
	}

	private LoginActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	@Test
	public void launcherOpensOnLoginForm() {
		LoginActivity activity = launch();
		Backend.waitFor(() -> activity.vLogin.isShown());
		for (int id : new int[]{R.id.actv_user_name, R.id.edt_password, R.id.btn_login,
				R.id.btn_guest_login, R.id.tv_forget_pass, R.id.tv_register}) {
			assertTrue(activity.findViewById(id).isShown());
		}
		assertEquals(View.GONE, activity.vSplashView.getVisibility());
		assertEquals(View.GONE, activity.vRegister.getVisibility());
	}
}
