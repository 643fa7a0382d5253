/*
 * Covers LoginActivity as the launcher: the login, register and forgot-password panels, guest
 * login, auto-login from stored credentials, and activation codes. Each case is checked both on
 * screen and against Backend's accounts. setUp resets Backend so that every test starts from the
 * same seeded accounts. assertOpensMain is the shared ending: the activity finishes, and the next
 * activity it started is MainActivity.
 */
package vn.galvevik.mailinhgrab;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.common.MposRestClient;
import vn.galvevik.customview.DialogActiveCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
		// Resolving the launch intent from the package manager checks the manifest's launcher
		// entry before the activity is built from it.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void type(View panel, int id, String text) {
		((TextView) panel.findViewById(id)).setText(text);
	}

	private static void click(View panel, int id) {
		panel.findViewById(id).performClick();
		// Idling the main looper after the click runs any posted work, so a toast or a panel
		// switch is visible to the next assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void login(LoginActivity activity, String user, String pass) {
		type(activity.vLogin, R.id.actv_user_name, user);
		type(activity.vLogin, R.id.edt_password, pass);
		click(activity.vLogin, R.id.btn_login);
	}

	private static void waitForDialog(String text) {
		// Goes on once App.message() equals the expected text.
		Backend.waitFor(() -> text.equals(App.message()));
	}

	private static void assertOpensMain(LoginActivity activity) {
		Backend.waitFor(activity::isFinishing);
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private static DialogFragment activeCodeDialog(LoginActivity activity) {
		// Found by its class-name tag; null means the activation dialog has not been shown.
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(DialogActiveCode.class.getName());
	}

	private static void enterCode(LoginActivity activity, String code) {
		View v = activeCodeDialog(activity).getView();
		type(v, R.id.edtxt_set_name, code);
		click(v, R.id.btnDialogOk);
	}

	private static JSONObject account(String mobile) throws Exception {
		// Returns the first account whose mobile matches, or null; optString keeps an account
		// without a mobile from throwing.
		JSONArray accounts = Backend.state().getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (mobile.equals(accounts.getJSONObject(i).optString("mobile"))) {
				return accounts.getJSONObject(i);
			}
		}
		return null;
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

	@Test
	public void loginOpensMainAndStoresPassenger() {
		LoginActivity activity = launch();
		login(activity, "0912345678", "123456");
		assertOpensMain(activity);
		DataStoreApp store = new DataStoreApp(activity);
		assertEquals("1001", store.getPassengerId());
		assertEquals("Nguyễn Văn An", store.getName());
		assertEquals("0912345678", store.getUserName());
		assertEquals("123456", store.getPass());
		assertFalse(store.isGuestLogin());
		assertEquals("1001", MyApplication.getInstance().getPassengerId());
	}

	@Test
	public void loginErrors() {
		LoginActivity activity = launch();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) MposRestClient.getInstance(activity).getThreadPool();
		// The REST pool's task count before the empty-field attempts. It must be unchanged after
		// them, which shows those checks queue no request.
		long requests = pool.getTaskCount();
		login(activity, "", "123456");
		assertEquals(activity.getString(R.string.error_no_input_mobile), ShadowToast.getTextOfLatestToast());
		login(activity, "0912345678", "");
		assertEquals(activity.getString(R.string.error_no_input_pass), ShadowToast.getTextOfLatestToast());
		assertEquals(requests, pool.getTaskCount());

		// A wrong password does reach the server; its error comes back in a dialog, and the login
		// panel stays up.
		login(activity, "0912345678", "000000");
		waitForDialog(activity.getString(R.string.error_wrong_pass_incorrect));
		assertTrue(activity.vLogin.isShown());
	}

	@Test
	public void autoLoginBehindSplash() {
		DataStoreApp store = new DataStoreApp(RuntimeEnvironment.getApplication());
		// Stored credentials make the launch log in by itself while the splash view shows.
		store.createUserName("0987654321");
		store.createPass("654321");
		LoginActivity activity = launch();
		assertOpensMain(activity);
		assertEquals(View.VISIBLE, activity.vSplashView.getVisibility());
		assertEquals("1002", store.getPassengerId());

		// a password changed elsewhere: the login panel comes up under the error
		store.createPass("111111");
		LoginActivity again = launch();
		waitForDialog(again.getString(R.string.error_wrong_pass_incorrect));
		// When the automatic login fails, the splash view is hidden.
		assertEquals(View.GONE, again.vSplashView.getVisibility());
		assertTrue(again.vLogin.isShown());
	}

	@Test
	public void guestLoginOpensMain() {
		LoginActivity activity = launch();
		// Guest login needs no fields; Backend gives it passenger 5001, and the guest flag is
		// stored.
		click(activity.vLogin, R.id.btn_guest_login);
		assertOpensMain(activity);
		DataStoreApp store = new DataStoreApp(activity);
		assertTrue(store.isGuestLogin());
		assertEquals("5001", store.getPassengerId());
	}

	@Test
	public void registerThenActivate() throws Exception {
		LoginActivity activity = launch();
		click(activity.vLogin, R.id.tv_register);
		View form = activity.vRegister;
		type(form, R.id.edt_name, "Hoàng Thị Mai");
		type(form, R.id.edt_mobile, "0912345678");
		type(form, R.id.edt_password, "abcdef");
		type(form, R.id.edt_re_pass, "abcdef");
		click(form, R.id.btn_register);
		// The mobile belongs to a seeded account, so registration is refused. The form keeps its
		// values, and only the mobile is changed next.
		waitForDialog(activity.getString(R.string.error_mobile_already_registered));

		type(form, R.id.edt_mobile, "0977000111");
		click(form, R.id.btn_register);
		// A new mobile creates an INACTIVE account and shows the activation dialog.
		Backend.waitFor(() -> activeCodeDialog(activity) != null);
		assertEquals("INACTIVE", account("0977000111").getString("status"));
		// Backend.lastCode gives the code sent to that mobile; entering it activates the account
		// and logs in.
		enterCode(activity, Backend.lastCode("0977000111"));
		assertOpensMain(activity);
		assertEquals("ACTIVE", account("0977000111").getString("status"));
		assertEquals(account("0977000111").getString("passengerId"), new DataStoreApp(activity).getPassengerId());
	}

	@Test
	public void inactiveLoginAsksForCode() throws Exception {
		LoginActivity activity = launch();
		login(activity, "0901112223", "123456");
		Backend.waitFor(() -> activeCodeDialog(activity) != null);
		// A wrong code keeps the dialog open under the server's message; the next code is accepted
		// for this seeded inactive account.
		enterCode(activity, "111111");
		waitForDialog("Mã kích hoạt không đúng");
		assertTrue(activeCodeDialog(activity).getDialog().isShowing());

		enterCode(activity, "246810");
		assertOpensMain(activity);
		assertEquals("1003", new DataStoreApp(activity).getPassengerId());
	}

	@Test
	public void forgotThenResetPassword() throws Exception {
		LoginActivity activity = launch();
		click(activity.vLogin, R.id.tv_forget_pass);
		View form = activity.vForgetPass;
		type(form, R.id.edt_email, "0987654321");
		// The same button first requests a code, then resets the password once the code and new
		// password are filled in.
		click(form, R.id.btn_re_get_pass);
		waitForDialog(activity.getString(R.string.alert_success_forgot_pass));

		type(form, R.id.edt_activation_code, Backend.lastCode("0987654321"));
		type(form, R.id.edt_new_pass, "mậtkhẩu7");
		type(form, R.id.edt_renew_pass, "mậtkhẩu7");
		click(form, R.id.btn_re_get_pass);
		waitForDialog(activity.getString(R.string.alert_success_reset_pass));
		// OK on the success dialog brings back the login panel.
		App.click(App.dialog(R.id.btnDialogOk).findViewById(R.id.btnDialogOk));
		assertTrue(activity.vLogin.isShown());

		// Calling Backend.login directly confirms the new password was stored before the app logs
		// in with it.
		assertEquals("1000", Backend.login("0987654321", "mậtkhẩu7"));
		login(activity, "0987654321", "mậtkhẩu7");
		assertOpensMain(activity);
	}
}
