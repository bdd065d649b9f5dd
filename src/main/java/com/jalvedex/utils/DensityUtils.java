package com.jalvedex.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.social.internal.dialog.RecommendDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** The SDK's UI helpers: dp sizes, the toast, main-thread and background posting, views and pictures. */
public final class DensityUtils {
   /**
    * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
    */
   private static final Handler mainHandler = new Handler(Looper.getMainLooper());
   /**
    * Created by the first postToBackground and dropped by release, both under the class lock.
    */
   private static Handler backgroundHandler;
   /**
    * Stays 0 until init runs, and until then dpToPx gives 0 for every size.
    */
   private static float density;
   /**
    * showToast sets this only on the main thread.
    */
   private static Toast toast;

   private DensityUtils() {
   }

   /** Reads the screen density of the application; dpToPx needs it. */
   public static void init() {
      density = PapayaApp.getApplication().getResources().getDisplayMetrics().density;
   }

   /** Drops the UI work posted here that has not run yet, and hides the toast. */
   public static void reset() {
      // The null token removes every pending task on the main handler, including tasks posted
      // through runOnUiThread and postDelayed.
      mainHandler.removeCallbacksAndMessages(null);
      hideToast();
   }

   /** Stops the background thread; the next postToBackground starts a new one. */
   public static synchronized void release() {
      if (backgroundHandler != null) {
         // Quitting ends the thread, and tasks still queued on it are dropped.
         backgroundHandler.getLooper().quit();
         backgroundHandler = null;
      }
   }

   public static int dpToPx(int dp) {
      return toPx(density, dp);
   }

   public static int contextDpToPx(Context context, int dp) {
      return toPx(context.getResources().getDisplayMetrics().density, dp);
   }

   private static int toPx(float density, int dp) {
      // Rounds half up. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which is 5 px.
      return (int) (dp * density + 0.5f);
   }

   public static boolean isMainThread() {
      return Looper.myLooper() == Looper.getMainLooper();
   }

   /** Posts the task to the main thread; it runs later even when called there. */
   public static void runOnUiThread(Runnable task) {
      mainHandler.post(task);
   }

   public static void postDelayed(Runnable task, long delayMillis) {
      mainHandler.postDelayed(task, delayMillis);
   }

   public static synchronized void postToBackground(Runnable task) {
      if (backgroundHandler == null) {
         HandlerThread thread = new HandlerThread("papaya-background");
         thread.start();
         backgroundHandler = new Handler(thread.getLooper());
      }
      backgroundHandler.post(task);
   }

   /** Runs the call on the main thread and waits for its result; a failed call gives the default. */
   public static Object callOnUiThread(Callable<?> call, Object defaultValue) {
      FutureTask<?> task = new FutureTask<>(call);
      // On the main thread the task runs directly. Posting it there and then waiting would block
      // the very loop that has to run it.
      if (isMainThread()) {
         task.run();
      } else {
         mainHandler.post(task);
      }
      try {
         // Waits with no timeout. An exception from the call or an interrupt gives the default.
         return task.get();
      } catch (Exception e) {
         Logger.warn(e, "Failed in callOnUiThread");
         return defaultValue;
      }
   }

   /** Shows the text in place of the toast shown before; from other threads (socket, requests) it is posted. */
   public static void showToast(final String text, final int duration) {
      if (!isMainThread()) {
         // Re-enters on the main thread, since a Toast has to be made on a looper thread.
         runOnUiThread(() -> showToast(text, duration));
         return;
      }
      // Cancelling the previous toast makes messages replace each other instead of queuing.
      hideToast();
      toast = Toast.makeText(PapayaApp.getApplication(), text, duration);
      toast.show();
   }

   public static void hideToast() {
      if (toast != null) {
         toast.cancel();
         toast = null;
      }
   }

   public static void removeFromParent(View view) {
      // A null view, or a view with no parent, is left alone.
      if (view != null && view.getParent() instanceof ViewGroup) {
         ((ViewGroup) view.getParent()).removeView(view);
      }
   }

   /** Moves the child from its parent into this one, on top; fill makes it fill the parent. */
   public static void attachChild(ViewGroup parent, View child, boolean fill) {
      // A view may have only one parent, and addView throws while the view still has one.
      removeFromParent(child);
      if (fill) {
         parent.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.MATCH_PARENT));
      } else {
         parent.addView(child);
      }
   }

   public static View findViewByName(View root, String name) {
      return root.findViewById(ResourceHelper.getViewId(name));
   }

   /** Absolute-layout params for a page's rectangle, given in dp. */
   public static ViewGroup.LayoutParams createLayoutParams(Context context, int width, int height, int x, int y) {
      return new AbsoluteLayout.LayoutParams(contextDpToPx(context, width), contextDpToPx(context, height),
            contextDpToPx(context, x), contextDpToPx(context, y));
   }

   public static int getStatusBarHeight(Activity activity) {
      Rect frame = new Rect();
      activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
      return frame.top;
   }

   public static void prepareWebLoad() {
      Logger.notImplemented();
   }

   public static Drawable createDrawable(CacheEntry entry) {
      return Drawable.createFromStream(entry.getInputStream(), "icon");
   }

   /** Opens the market page of the package. */
   public static void openMarket(Context context, String packageName) {
      // Throws ActivityNotFoundException when nothing handles market: links; supportsMarket in
      // DeviceInfo tests for that.
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
   }

   /** Overlay 1 asks the user to recommend the app to friends. */
   public static void openOverlay(Context context, int type, boolean cancelable) {
      // Any other overlay type does nothing.
      if (type == 1) {
         RecommendDialog dialog = new RecommendDialog(context, null);
         dialog.setCancelable(cancelable);
         dialog.show();
      }
   }

   public static void startCamera(Activity activity, int requestCode) {
      activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
   }

   public static void startGallery(Activity activity, int requestCode) {
      activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
   }

   /** The camera's picture: from the returned uri, or else the bitmap in the "data" extra. */
   public static Bitmap loadBitmap(Activity activity, Intent data, int maxWidth, int maxHeight, boolean filter)
         throws IOException {
      if (data.getData() != null) {
         return loadBitmap(activity.getContentResolver(), data.getData(), maxWidth, maxHeight, filter);
      }
      // A camera app may return no uri, only a small bitmap in the extras.
      return fit((Bitmap) data.getExtras().get("data"), maxWidth, maxHeight, filter);
   }

   /** Decodes the picture at uri to fit maxWidth x maxHeight; null when it is not a picture. */
   public static Bitmap loadBitmap(ContentResolver resolver, Uri uri, int maxWidth, int maxHeight, boolean filter)
         throws IOException {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The first pass reads only the size into outWidth and outHeight, without decoding any
      // pixels.
      options.inJustDecodeBounds = true;
      decode(resolver, uri, options);
      options.inJustDecodeBounds = false;
      options.inSampleSize = 1;
      // Doubles the sample size while half the current size still covers both limits. For
      // 4000x3000 into 800x600: 2 gives 2000x1500, 4 gives 1000x750, and 8 would give 500x375, so
      // 4 is kept. fit then scales 1000x750 down to 800x600.
      while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
            && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
         options.inSampleSize *= 2;
      }
      return fit(decode(resolver, uri, options), maxWidth, maxHeight, filter);
   }

   private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
      // Each pass opens its own stream, because the first pass uses its stream up reading the
      // size.
      try (InputStream in = resolver.openInputStream(uri)) {
         return BitmapFactory.decodeStream(in, null, options);
      }
   }

   private static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight, boolean filter) {
      // A picture that already fits is returned unchanged and is never scaled up.
      if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
         return bitmap;
      }
      // One scale for both sides keeps the aspect ratio. Math.max(1, ...) keeps a thin side at one
      // pixel or more: 1000x10 into 100x100 gives 100x1.
      float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
      return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
            Math.max(1, Math.round(bitmap.getHeight() * scale)), filter);
   }
}
