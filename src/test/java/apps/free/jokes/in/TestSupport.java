package apps.free.jokes.in;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StubServer;

/** Device state, the stub server behind the proxy setting, and waiting for worker threads. */
public class TestSupport {

	public static StubServer startServer() {
		StubServer server = StubServer.start(0);
		pointProxyAt(server.port());
		return server;
	}

	public static void pointProxyAt(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	/** Saves the server's .db of a category where the download saves it (storage mounted). */
	public static void saveCategoryDb(String id, String title) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory(), "Joke/India/Data/" + id);
		folder.mkdirs();
		Files.copy(Paths.get("stubs/server/data/jokes/files/" + title + ".db"),
				new File(folder, title + ".db").toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Idles until the latest alert is one other than a progress dialog, and returns it. */
	public static AlertDialog waitForAlert() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Answers each request behind the proxy setting with body, once it takes a permit of gate. */
	public static HttpServer serve(String body, Semaphore gate) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			gate.acquireUninterruptibly();
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		http.start();
		pointProxyAt(http.getAddress().getPort());
		return http;
	}

	/** Waits until a worker thread has queued the message, leaving it unhandled; fails after ten seconds. */
	public static void waitForMessage(Handler handler, int what) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!handler.hasMessages(what)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
