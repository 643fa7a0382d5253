/*
 * Exercises the linked-card screen opened from MainActivity's menu, working against Backend. setUp
 * waits until the list shows the single seeded card. One test toggles that card and then deletes
 * it through confirm dialogs. The add tests go through DialogAddLinkCard in one of two ways:
 * posting the gateway form with HttpURLConnection and feeding the redirected page to the dialog's
 * WebView client, or filling in the dialog's own fields. waitForRows renders the list as one
 * pan:status string, so each expected state is a single literal.
 */
package vn.galvevik.mailinhgrab;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import vn.galvevik.common.DataStoreApp;
import vn.galvevik.common.json.LinkCardJson;
import vn.galvevik.customview.DialogAddLinkCard;
import vn.galvevik.utils.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static vn.galvevik.mailinhgrab.App.click;

/**
 * Linked cards from the drawer (menu 4): list, activate/deactivate, delete, and adding a card
 * through the gateway page and through the app's own form.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentLinkCardTest {

	/**
	 * Set afresh by setUp before each test; every helper reads the list and the fragment manager
	 * through these two fields.
	 */
	MainActivity main;
	FragmentLinkCard fragment;

	@Before
	public void setUp() {
		Backend.reset();
		main = App.start();
		fragment = (FragmentLinkCard) App.menu(main, MainActivity.MENU_LINK_CARD, FragmentLinkCard.class);
		// Waiting here keeps a list that has not loaded yet from being read as empty.
		waitForRows("411111xxxxxx1111:ACTIVE");
	}

	/** The rows shown, "pan:status" joined by spaces, once they match. */
	private void waitForRows(String rows) {
		Backend.waitFor(() -> {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < fragment.lvContent.getCount(); i++) {
				LinkCardJson c = (LinkCardJson) fragment.lvContent.getItemAtPosition(i);
				// Joins rows with single spaces, in adapter order; two rows give, for example,
				// "411111xxxxxx1111:INACTIVE 555555xxxxxx4444:ACTIVE".
				b.append(i > 0 ? " " : "").append(c.pan).append(':').append(c.status);
			}
			return rows.equals(b.toString());
		});
	}

	/** Clicks OK on the newest confirm dialog. */
	private static void confirm() {
		click(App.dialog(R.id.btnDialogOk).findViewById(R.id.btnDialogOk));
	}

	private DialogAddLinkCard openAddDialog() {
		click(fragment.btnSave);
		// The dialog is added as a fragment tagged with its class name; waiting on the tag covers
		// a show that is applied later.
		Backend.waitFor(() -> main.getFragmentManager().findFragmentByTag(DialogAddLinkCard.class.getName()) != null);
		return (DialogAddLinkCard) main.getFragmentManager().findFragmentByTag(DialogAddLinkCard.class.getName());
	}

	/** The gateway page the dialog's WebView shows; the platform's WebView would run it. */
	private static WebView webView(DialogAddLinkCard dialog) {
		return (WebView) dialog.getDialog().findViewById(R.id.webview);
	}

	/** A browser's form post; answers the page it is sent on to (the Location). */
	private static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read; that
		// Location is the page the WebView is then given.
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// The form goes as UTF-8 bytes; writing the body before getResponseCode sends it with the
		// POST.
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// Any answer other than a redirect fails the test here.
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	/** The WebView follows the gateway to a page; its client hears of it as on a device. */
	private static void pageLoaded(WebView web, String url) {
		// Under the shadow, loadUrl only records the URL, so the client's start and finish
		// callbacks are called by hand, in the order a device would call them.
		web.loadUrl(url);
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
	}

	@Test
	public void activateDeactivateAndDelete() {
		// Clicking row 0 and confirming makes it INACTIVE; the same click and confirm make it
		// ACTIVE again.
		fragment.lvContent.performItemClick(null, 0, 0);
		confirm();
		waitForRows("411111xxxxxx1111:INACTIVE");
		fragment.lvContent.performItemClick(null, 0, 0);
		confirm();
		waitForRows("411111xxxxxx1111:ACTIVE");
		// The delete button belongs to the row view, so a row is built from the adapter and its
		// v_delete is clicked.
		fragment.lvContent.getAdapter().getView(0, null, fragment.lvContent).findViewById(R.id.v_delete).performClick();
		confirm();
		Backend.waitFor(() -> fragment.lvContent.getCount() == 0 && fragment.tvEmptyView.getVisibility() == View.VISIBLE);
	}

	@Test
	public void addThroughGatewayPage() throws Exception {
		DialogAddLinkCard dialog = openAddDialog();
		WebView web = webView(dialog);
		// The first page carries the passenger id and the stored language, so a change in either
		// alters the URL the dialog loads.
		String page = Config.BASE_URL_ML + "cybs/signed?passengerId=1001&lang=" + new DataStoreApp(main).getMyLanguage();
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// a card number the gateway refuses: the retry dialog loads the form again
		pageLoaded(web, post(Config.BASE_URL_ML + "cybs/signed", "passengerId=1001&pan=1234"));
		Dialog retry = App.dialog(R.id.txtDesDialog);
		// The retry dialog's context wraps main itself, not the application.
		assertSame(main, ((ContextWrapper) retry.getContext()).getBaseContext());
		assertEquals(main.getString(R.string.error_default_server), ((TextView) retry.findViewById(R.id.txtDesDialog)).getText().toString());
		confirm();
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// With active=1 the new card becomes ACTIVE and the seeded card INACTIVE, as the next wait
		// expects.
		String finish = post(Config.BASE_URL_ML + "cybs/signed", "passengerId=1001&pan=5555555555554444&expiryMonth=12"
				+ "&expiryYear=30&cvNumber=123&firstname=An&lastname=Nguyen&active=1");
		pageLoaded(web, finish);
		waitForRows("411111xxxxxx1111:INACTIVE 555555xxxxxx4444:ACTIVE");
		assertEquals(main.getString(R.string.txt_success_default), ShadowToast.getTextOfLatestToast());
		// The dialog fragment is gone once the card has been added.
		assertNull(main.getFragmentManager().findFragmentByTag(DialogAddLinkCard.class.getName()));
	}

	/**
	 * Fills the ten fields of the own form; ids and values must stay the same length and in the
	 * same order. Only the card number varies between tests.
	 */
	private static void fillForm(DialogAddLinkCard dialog, String pan) {
		int[] ids = {R.id.edt_card_number, R.id.edt_mm, R.id.edt_yy, R.id.edt_cvv, R.id.edt_phone, R.id.edt_first_name,
				R.id.edt_last_name, R.id.edt_address, R.id.edt_city, R.id.edt_country};
		String[] values = {pan, "12", "30", "123", "0912345678", "An", "Nguyen", "1 Trang Tien", "Ha Noi", "VN"};
		for (int i = 0; i < ids.length; i++) {
			((EditText) dialog.getDialog().findViewById(ids[i])).setText(values[i]);
		}
	}

	@Test
	public void addThroughOwnFormAndThreeDSecure() throws Exception {
		DialogAddLinkCard dialog = openAddDialog();
		fillForm(dialog, "4012888888881881");
		// The toggle is clicked before OK in this run, and the new card comes out ACTIVE; in the
		// run below the toggle is not clicked, and the new card comes out INACTIVE.
		dialog.getDialog().findViewById(R.id.togglebutton).performClick();
		click(dialog.getDialog().findViewById(R.id.btn_ok));
		waitForRows("411111xxxxxx1111:INACTIVE 401288xxxxxx1881:ACTIVE");

		dialog = openAddDialog();
		fillForm(dialog, "5555555555554444");
		click(dialog.getDialog().findViewById(R.id.btn_ok));
		WebView web = webView(dialog);
		// Without the toggle, OK sends the WebView to cybs/auth with the id of a card Backend
		// keeps under pendingCards.
		Backend.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("/cybs/auth?id="));
		JSONArray pending = Backend.state().getJSONArray("pendingCards");
		String id = pending.getJSONObject(0).getString("id");
		assertEquals(Config.BASE_URL_ML + "cybs/auth?id=" + id, shadowOf(web).getLastLoadedUrl());
		// Posting that id to cybs/auth and loading the page it redirects to makes the list reload
		// with the third card.
		pageLoaded(web, post(Config.BASE_URL_ML + "cybs/auth", "id=" + id));
		waitForRows("411111xxxxxx1111:INACTIVE 401288xxxxxx1881:ACTIVE 555555xxxxxx4444:INACTIVE");
	}

	@Test
	public void formFieldsMissing() throws Exception {
		DialogAddLinkCard dialog = openAddDialog();
		// OK on an empty form reports the first missing field, the card number, as the error text
		// followed by that field's hint.
		click(dialog.getDialog().findViewById(R.id.btn_ok));
		assertEquals(main.getString(R.string.error_no_input_field) + main.getString(R.string.hint_card_number),
				ShadowToast.getTextOfLatestToast());
		fillForm(dialog, "4111111111111111");
		((EditText) dialog.getDialog().findViewById(R.id.edt_city)).setText("");
		click(dialog.getDialog().findViewById(R.id.btn_ok));
		assertEquals(main.getString(R.string.error_no_input_field) + main.getString(R.string.hint_city),
				ShadowToast.getTextOfLatestToast());
		// Neither attempt added a card; only the seeded card remains.
		assertEquals(1, Backend.state().getJSONArray("cards").length());
	}
}
