package com.jalvedex.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvedex.CacheManager;
import com.jalvedex.TestWait;
import com.jalvedex.server.ServerRule;
import com.jalvedex.view.CustomDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Photos a page asks for: picked into the page, posted to a url, uploaded to Picasa. */
@RunWith(RobolectricTestRunner.class)
public class PagePhotoTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** papaya://changehp: the camera's photo, saved into the disk cache, reaches the page's changehp('url'). */
	@Test
	public void changeHeadPhotoHandsTheTakenPhotoToThePage() {
		WebActivity activity = TestPages.start("static_home");
		PPYWebView view = activity.controller.getCurrentView();
		assertTrue(activity.controller.shouldOverrideUrlLoading(view, "papaya://changehp"));
		CustomDialog chooser = (CustomDialog) ShadowDialog.getLatestDialog();
		// The chooser's first item leads to the camera, as the request code 13 that follows shows.
		shadowOf((ListView) ((ViewGroup) chooser.findView("dialog_content")).getChildAt(0)).performItemClick(0);

		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(13, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));

		String script = shadowOf(view).getLastLoadedUrl();
		assertTrue(script, script.startsWith("javascript:changehp('" + ScriptPrefix.prefix));
		// Cuts off the prefix and the closing "')" (2 characters), leaving the photo's name in the
		// disk cache.
		String name = script.substring(("javascript:changehp('" + ScriptPrefix.prefix).length(), script.length() - 2);
		assertTrue(CacheManager.getDiskCache().getFile(name).length() > 0);
	}

	/**
	 * The host's media store, which Robolectric lacks: the platform has it scan the file a camera is to write into
	 * (for apps of this target), and a scanned file keeps its file URI here.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			// Each path is reported as scanned under its own file URI, so the camera's output URI
			// stays a plain file path.
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The bridge's takePhoto(url): the photo the camera wrote is posted to url on the SDK's web base. */
	@Test
	public void takePhotoPostsThePhotoToTheUrl() throws Exception {
		// This has to be registered before the page asks for the photo, because the scan call goes
		// to this authority.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		WebActivity activity = TestPages.start("static_home");
		activity.controller.getCurrentView().getWebScript().takePhoto("photo_post");
		// The camera launch is posted to the main looper, so it runs only after the looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(13, camera.requestCode);
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The camera's output folder may not exist yet.
		photo.getParentFile().mkdirs();
		// JPEG start and end markers around three bytes; the post has to carry these bytes
		// unchanged.
		byte[] taken = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
		Files.write(photo.toPath(), taken);

		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		TestWait.until(() -> posted("POST social/photo_post") != null);
		// The "photo" field holds the file's bytes in Base64.
		assertArrayEquals(taken, Base64.getDecoder().decode(posted("POST social/photo_post").get("photo")));
	}

	/** papaya://uploadtopicasa: the page's image goes to the Google account's album; the page gets its Picasa URL. */
	@Test
	public void picasaUploadTellsThePageWherePicasaShowsThePhoto() throws Exception {
		// The upload goes to this Google account on the device, so one has to be present.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("player@example.com", "com.google"));
		WebActivity activity = TestPages.start("static_home");
		PPYWebView view = activity.controller.getCurrentView();
		// The relative avatar URL is resolved against the page's url, so that url has to be set
		// first.
		TestWait.until(() -> view.getPapayaUrl() != null);
		assertTrue(activity.controller.shouldOverrideUrlLoading(view, "papaya://uploadtopicasa~Me?avatar?uid=7"));

		String prefix = "javascript:picasaupload(1, '";
		TestWait.until(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith(prefix));
		String script = shadowOf(view).getLastLoadedUrl();
		// Strips the closing "')" to leave the Picasa URL.
		URL picasa = new URL(script.substring(prefix.length(), script.length() - 2));
		assertTrue(picasa.getPath(), picasa.getPath().startsWith("/picasa/photo/"));
		// Picasa must serve exactly the bytes of the page's image.
		assertArrayEquals(new URL(view.getPapayaUrl(), "avatar?uid=7").openStream().readAllBytes(),
				picasa.openStream().readAllBytes());
	}

	private Map<String, String> posted(String request) {
		// The server's thread adds requests while the test reads them, so the list is locked while
		// it is searched.
		synchronized (server.get().requests) {
			for (Map<String, String> r : server.get().requests)
				if (request.equals(r.get("request")))
					return r;
		}
		return null;
	}
}
