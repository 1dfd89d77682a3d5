/*
 * Part of the Android host stand-in (see AndroidHost): Robolectric's WebView, which also keeps
 * every page and javascript: URL loaded into any WebView, in order, with the URL it was loaded
 * from (the base URL for data), for the host to act on.
 */
package stubs;

import android.webkit.WebView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
	public static final Queue<Object[]> loads = new ConcurrentLinkedQueue<>();
	@RealObject
	private WebView webView;

	@Implementation
	protected void loadUrl(String url) {
		super.loadUrl(url);
		loads.add(new Object[] { webView, url.replace("file:///android_asset/", ""), url });
	}

	@Implementation
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		loads.add(new Object[] { webView, assetNamed(data), baseUrl });
	}

	/** The name of the asset page that holds this text. */
	private static String assetNamed(String data) {
		Path assets = Paths.get("src/main/assets");
		try (Stream<Path> files = Files.walk(assets)) {
			for (Path file : (Iterable<Path>) files::iterator)
				if (file.toString().endsWith("htm") && new String(Files.readAllBytes(file), StandardCharsets.UTF_8).equals(data))
					return assets.relativize(file).toString();
		} catch (IOException e) {
		}
		return "(page not in the assets)";
	}
}
