/*
 * Tests the password and language entries of the drawer. fill types into FragmentChangePass's
 * three fields and saves. The tests check the toasts, the login code the backend gives for the new
 * password, and, after a language pick, the restart intent and the Vietnamese login screen.
 */
package vn.galvevik.mailinhgrab;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.galvevik.mailinhgrab.App.click;
import static vn.galvevik.mailinhgrab.App.menu;

/**
 * The drawer's password and language entries after the start with a stored login.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	MainActivity main;

	@Before
	public void setUp() {
		Backend.reset();
		main = App.start();
	}

	static void fill(FragmentChangePass f, String old, String pass, String again) {
		f.edtOldPass.setText(old);
		f.edtNewPass.setText(pass);
		f.edtReNewPass.setText(again);
		click(f.btnSave);
	}

	@Test
	public void passwordIsChangedAndTheOldOneRefused() throws Exception {
		FragmentChangePass f = (FragmentChangePass) menu(main, MainActivity.MENU_CHANGE_PASS, FragmentChangePass.class);
		// The new password has non-ASCII letters, so logging in with it below checks that they
		// reach the server intact.
		fill(f, "123456", "mậtkhẩu", "mậtkhẩu");
		Backend.waitFor(() -> main.getString(R.string.txt_success_default).equals(ShadowToast.getTextOfLatestToast()));
		// Both fields are joined so that one assertion shows each was cleared after success.
		assertEquals("", f.edtOldPass.getText().toString() + f.edtNewPass.getText());
		assertEquals("1000", Backend.login("0912345678", "mậtkhẩu"));
		// the server holds the new password: the old one is refused with its message
		fill(f, "123456", "qwerty", "qwerty");
		Backend.waitFor(() -> "Mật khẩu cũ không đúng".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newPasswordsThatDifferAreRefused() {
		FragmentChangePass f = (FragmentChangePass) menu(main, MainActivity.MENU_CHANGE_PASS, FragmentChangePass.class);
		fill(f, "123456", "abcdef", "abcdeg");
		// Checked without waiting, so the screen itself refuses unequal new passwords.
		assertEquals(main.getString(R.string.error_pass_not_equal), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void vietnameseRestartsAtLoginInVietnamese() {
		FragmentChangeLanguage f = (FragmentChangeLanguage) menu(main, MainActivity.MENU_LANGUAGE, FragmentChangeLanguage.class);
		f.lv.performItemClick(f.lv.getAdapter().getView(0, null, f.lv), 0, 0);
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
		// The flags must match exactly: the login opens in a new task that replaces the old one,
		// so nothing is left behind it.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
		assertTrue(main.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, restart).setup().get();
		// The button text shows that the new locale took effect for row 0.
		assertEquals("Đăng nhập", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
	}
}
