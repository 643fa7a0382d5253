/*
 * Drives the prepaid card screens through their views under Robolectric. After Backend.reset() and
 * a fresh MainActivity with the card-code fragment open, enter submits that form. lookUp builds
 * the ActivityOcc it starts and returns its info fragment, and changePin fills the PIN form
 * reached from there. Tests check the shown fields, toasts and App.message().
 */
package vn.galvevik.mailinhgrab;

import android.content.Intent;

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

/**
 * The prepaid (OCC) card from the drawer (menu 5): look-up by number and PIN, the card's details,
 * and the PIN change.
 */
@RunWith(RobolectricTestRunner.class)
public class OccTest {

	MainActivity main;
	FragmentOccInputCode input;

	@Before
	public void setUp() {
		Backend.reset();
		main = App.start();
		input = (FragmentOccInputCode) App.menu(main, MainActivity.MENU_OCC, FragmentOccInputCode.class);
	}

	private void enter(String pan, String pin) {
		input.edtCard.setText(pan);
		input.edtPass.setText(pin);
		input.btnView.performClick();
	}

	/** The card's screen that a look-up opens. */
	private FragmentOccInfo lookUp(String pan, String pin) {
		enter(pan, pin);
		// The activity starts only once the look-up is answered, so the peek is awaited;
		// getNextStartedActivity then removes the intent, so a later look-up sees only its own.
		Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityOcc.class.getName(), open.getComponent().getClassName());
		// Started activities are only recorded, so ActivityOcc is built from the intent; once it
		// is set up, its container holds the info fragment.
		ActivityOcc occ = Robolectric.buildActivity(ActivityOcc.class, open).setup().get();
		return (FragmentOccInfo) occ.getFragmentManager().findFragmentById(R.id.container);
	}

	private static FragmentOccChangePass changePin(FragmentOccInfo info, String old, String pin, String again) {
		// After a refused save the form is still in the container, so a repeated call refills it
		// instead of pressing the info screen's action button again.
		if (!(info.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentOccChangePass)) {
			click(info.getView().findViewById(R.id.btn_action));
		}
		FragmentOccChangePass change = (FragmentOccChangePass) info.getFragmentManager().findFragmentById(R.id.container);
		change.edtOldPass.setText(old);
		change.edtNewPass.setText(pin);
		change.edtReNewPass.setText(again);
		change.btnSave.performClick();
		return change;
	}

	@Test
	public void lookUpShowsCardAndNewPinWorks() {
		FragmentOccInfo info = lookUp("9704000000000001", "123456");
		assertEquals("9704000000000001", info.tvCard.getText().toString());
		assertEquals("PREPAID", info.tvCardType.getText().toString());
		assertEquals("ACTIVE", info.tvStatus.getText().toString());
		assertEquals(main.getString(R.string.occ_balance), info.tvTitleAmount.getText().toString());
		assertEquals("500.000 VND", info.tvAmoutUse.getText().toString());
		assertEquals("0 VND", info.tvAmountLimit.getText().toString());
		assertEquals("0 VND", info.tvAmountRemaining.getText().toString());
		assertTrue(info.tvTime.getText().toString(), info.tvTime.getText().toString().matches(".*/2023 - .*/2028"));
		Backend.waitFor(() -> info.imvQrCode.getDrawable() != null);

		// success goes back a screen (Robolectric's onBackPressed finishes the activity instead)
		changePin(info, "123456", "111111", "111111");
		Backend.waitFor(() -> main.getString(R.string.txt_success_default).equals(ShadowToast.getTextOfLatestToast()));
		// A fresh look-up that accepts 111111 proves the backend stored the new PIN.
		assertEquals("9704000000000001", lookUp("9704000000000001", "111111").tvCard.getText().toString());
	}

	@Test
	public void wrongPinAndPinErrors() {
		enter("9704000000000001", "654321");
		Backend.waitFor(() -> App.message().equals(main.getString(R.string.error_1055)));

		FragmentOccInfo info = lookUp("9704000000000002", "654321");
		assertEquals(main.getString(R.string.occ_amount_use), info.tvTitleAmount.getText().toString());
		FragmentOccChangePass change = changePin(info, "654321", "111111", "222222");
		// Unequal new PINs are refused by the form itself: the error sits on the repeat field and
		// is checked without waiting.
		assertEquals(main.getString(R.string.error_pin_not_equal), change.edtReNewPass.getError().toString());
		changePin(info, "654321", "654321", "654321");
		// A new PIN equal to the old one gives error_1056; the form stays for the next changePin.
		Backend.waitFor(() -> App.message().equals(main.getString(R.string.error_1056)));
		// A wrong old PIN gives error_1055, the same as the refused look-up above.
		changePin(info, "000000", "111111", "111111");
		Backend.waitFor(() -> App.message().equals(main.getString(R.string.error_1055)));
	}
}
