/*
 * Tests the login flow and the push client id against a StubServer. TestSupport.login performs the
 * code login and returns the session; the stored user id, the consumer and the client id are then
 * compared with the server's records. Other tests send the push SDK's broadcast with a new client
 * id and watch it arrive at consumer/setClientId, and check that a malformed phone and a wrong
 * code are refused. The last test fails every consumer/setClientId through an interceptor on the
 * app's shared HTTP client, to show the resends stop and a later id still gets through.
 */
package cn.daltetia.user.login;

import static cn.daltetia.user.TestSupport.click;
import static cn.daltetia.user.TestSupport.lastToast;
import static cn.daltetia.user.TestSupport.login;
import static cn.daltetia.user.TestSupport.newPhone;
import static cn.daltetia.user.TestSupport.type;
import static cn.daltetia.user.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicInteger;

import android.content.Intent;
import android.text.TextUtils;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.daltetia.user.TestSupport;
import cn.daltetia.user.application.YYCUserApplication;
import cn.daltetia.user.home.YYCHomeManager;
import cn.daltetia.user.utils.PrefHelper;
import cn.daltetia.user.utils.YYCUserClient;
import cn.daltetia.user.welcome.YYCWelcomeActivity;
import stubserver.StubServer;

import com.garlero.xchell.user.R;

/** The login job: a code asked for and confirmed, the next start logging in by itself, and the push client id. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private StubServer server;
	private YYCUserApplication app;

	@Before
	public void setUp() {
		server = TestSupport.start();
		app = YYCUserApplication.getInstance();
	}

	@Test
	public void loginStoresTheSessionAndTheNextStartLogsInByItself() {
		String phone = newPhone();
		String session = login(phone);
		assertFalse(TextUtils.isEmpty(session));
		// The stored user id must match the id the server gave the consumer, not just be present.
		assertEquals(server.consumer(phone).getString("id"), PrefHelper.getUserId(app));
		assertEquals(phone, app.getmConsumerDomain().getPhone());
		// The push SDK's client id went with the login.
		assertEquals(PrefHelper.getUserClientId(app), server.clientId(phone));

		// With the in-memory consumer cleared, only the stored session can bring it back, which
		// the assertNotNull below checks.
		app.setmConsumerDomain(null);
		PrefHelper.setFirstInto(app);
		final YYCWelcomeActivity welcome = Robolectric.buildActivity(YYCWelcomeActivity.class).setup().get();
		// peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity that
		// follows still returns it.
		waitUntil("the home screen", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(YYCHomeManager.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertNotNull("logged in again", app.getmConsumerDomain());
		assertEquals(phone, app.getmConsumerDomain().getPhone());
	}

	@Test
	public void aNewClientIdFromThePushSdkReachesTheServer() {
		final String phone = newPhone();
		login(phone);
		// setPackage keeps the broadcast to receivers in the app's own package.
		Intent push = new Intent("com.igexin.sdk.action.yycUserPush").setPackage(app.getPackageName());
		push.putExtra("action", 10002);
		push.putExtra("clientid", "cid-" + phone);
		app.sendBroadcast(push);
		waitUntil("consumer/setClientId", () -> ("cid-" + phone).equals(server.clientId(phone)));
		// The new id is also stored locally, so a later login sends it again.
		assertEquals("cid-" + phone, PrefHelper.getUserClientId(app));
	}

	@Test
	public void aWrongCodeIsRefusedWithTheServersMessageAndAMalformedPhoneGetsItsToast() {
		String phone = newPhone();
		final YYCLoginActivity activity = Robolectric.buildActivity(YYCLoginActivity.class,
				new Intent().putExtra("login_type", 6)).setup().get();
		// The malformed phone is refused as soon as it is typed, before any button is pressed.
		type(activity, R.id.login_phone, "12345678901");
		assertEquals(activity.getString(R.string.login_phone_error), lastToast());

		type(activity, R.id.login_phone, phone);
		click(activity, R.id.login_get_passward);
		waitUntil("the verify code", () -> server.lastCode(phone) != null);
		// Whatever code the server sent, the typed code is the other of these two values, so it
		// never matches.
		type(activity, R.id.login_passward, "000000".equals(server.lastCode(phone)) ? "111111" : "000000");
		click(activity, R.id.login_sure_layout);
		waitUntil("the server's answer", () -> "验证码错误".equals(lastToast()));
		assertFalse(activity.isFinishing());
		// A refused code leaves no session stored.
		assertTrue(TextUtils.isEmpty(PrefHelper.getUserSession(activity)));
	}

	@Test
	public void aServerThatKeepsFailingIsAskedForTheClientIdAFewTimesNotForever() {
		final String phone = newPhone();
		login(phone);
		// Counts the consumer/setClientId requests that actually leave the client.
		final AtomicInteger sent = new AtomicInteger();
		// Every consumer/setClientId fails, with code 1 and HTTP 500 in turn.
		HttpRequestInterceptor down = (request, context) -> {
			if (request.getRequestLine().getUri().endsWith("consumer/setClientId"))
				server.failNext("consumer/setClientId", sent.incrementAndGet() % 2 == 0);
		};
		DefaultHttpClient http = (DefaultHttpClient) YYCUserClient.getClient().getHttpClient();
		// The interceptor sits on the client the app itself uses, so every resend is counted.
		http.addRequestInterceptor(down);
		Intent push = new Intent("com.igexin.sdk.action.yycUserPush").setPackage(app.getPackageName());
		push.putExtra("action", 10002);
		push.putExtra("clientid", "cid-" + phone);
		try {
			app.sendBroadcast(push);
			final long end = System.currentTimeMillis() + 2000;
			waitUntil("two seconds", () -> System.currentTimeMillis() > end);
			// Sends are sampled after two seconds, and the count must not grow during one more
			// second.
			int sends = sent.get();
			waitUntil("one more", () -> System.currentTimeMillis() > end + 1000);
			assertEquals("sends after the first two seconds", sends, sent.get());
		} finally {
			// Removed in finally because the client is shared; left in place, the interceptor
			// would keep failing requests after the test.
			http.removeRequestInterceptorByClass(down.getClass());
		}
		// The next client id is sent again, and now it gets through.
		app.sendBroadcast(push);
		waitUntil("consumer/setClientId", () -> ("cid-" + phone).equals(server.clientId(phone)));
	}
}
