package vn.galvevik.mailinhgrab;

import android.os.Looper;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import vn.galvevik.common.BaseAmqp;
import vn.galvevik.utils.Config;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test side of the backend stand-in: its state, outbox and driver control over HTTP, and a wait
 * that runs the main looper until the app has handled an answer.
 */
public final class Backend {

	private Backend() {
	}

	public static String call(String method, String path) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(Config.BASE_URL_ML + path).openConnection();
			c.setRequestMethod(method);
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			throw new AssertionError(method + " " + path, e);
		}
	}

	/**
	 * The server's state back to its data files, no AMQP link left from an earlier test nor
	 * messages it was sent waiting in the queues of the passengers tests start (App.start), and the
	 * stand-in's update notice seen: it would pop up over any screen at any time.
	 */
	public static void reset() {
		BaseAmqp.getInstance(RuntimeEnvironment.getApplication()).killConnection();
		HomeNotify.setNotify(RuntimeEnvironment.getApplication(), Integer.MAX_VALUE);
		call("POST", "control/reset");
		broker(ch -> {
			for (String id : new String[]{"1001", "1002"}) {
				ch.queueDelete("PASSENGER_" + id + "_a1b2c3_QUEUE");
			}
			return null;
		});
	}

	interface BrokerStep<T> {
		T run(Channel ch) throws IOException;
	}

	/** Runs a step on a channel of the broker, as the app's account. */
	static <T> T broker(BrokerStep<T> step) {
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost(Config.HOST_AMQP);
		factory.setPort(Config.PORT_AMQP);
		factory.setUsername(System.getenv("AMQP_USER"));
		factory.setPassword(System.getenv("AMQP_PASSWORD"));
		try {
			Connection c = factory.newConnection();
			try {
				return step.run(c.createChannel());
			} finally {
				c.abort();
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	public static JSONObject state() throws Exception {
		return new JSONObject(call("GET", "state"));
	}

	/** Posts a service request as the app does (e.g. a schedule a test starts from); the answer. */
	public static JSONObject api(JSONObject request) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Config.API_ML_2).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(request.toString().getBytes("UTF-8"));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** The server's answer code to a login with these, sent as UTF-8. */
	public static String login(String user, String pass) throws Exception {
		return api(new JSONObject().put("serviceName", "PASSENGER_LOGIN").put("username", user).put("password", pass))
				.getJSONObject("error").getString("code");
	}

	/** The code last sent "by SMS or e-mail" to the given address. */
	public static String lastCode(String to) throws Exception {
		JSONArray outbox = new JSONArray(call("GET", "outbox"));
		for (int i = outbox.length() - 1; i >= 0; i--) {
			if (to.equals(outbox.getJSONObject(i).optString("to"))) {
				return outbox.getJSONObject(i).getString("code");
			}
		}
		throw new AssertionError("no code sent to " + to);
	}

	/** Runs the main looper until the condition holds; the backend answers on other threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("condition not met in time");
	}
}
