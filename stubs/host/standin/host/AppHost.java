// Stand-in for the device around the app under Robolectric: the launcher, the activity stack, the
// permission prompts, the camera app and camera, location, the push service, the screen and a
// person's taps and keys. Used by the runner (Run) and by the tests.
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public class AppHost {
	public static final String PREFS = "taltato_base_pre";
	/** Code of these packages on a running worker thread means the app is still busy. */
	static final String[] APP = { "com.taltato.", "com.calribex.", "com.example.", "com.androidkun.",
			"com.pulltorefresh.", "cn.jpush.", "com.baidu.", "com.nostra13.", "pub.devrel.", "standin.pay.", "standin.lock." };
	public static long quietMs = 300, capMs = 10000;
	static final String ASK_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

	public final Application app = RuntimeEnvironment.getApplication();
	final List<Entry> stack = new ArrayList<>();
	final List<Ask> questions = new ArrayList<>();
	final List<String> handed = new ArrayList<>();
	/** The camera app's open request (ACTION_IMAGE_CAPTURE), or null. */
	Ask camera;
	int toastMark, handedMark;
	volatile boolean exited;

	static class Entry {
		ActivityController<? extends Activity> ctrl;
		Activity act;
		int code;
		Entry from;
		boolean resumed, stopped;
		PermissionsRequest asked;
		final List<Object[]> results = new ArrayList<>();
	}

	/** A question put to the person: a permission request or the camera app. */
	static class Ask {
		Entry e;
		PermissionsRequest r;
		Intent intent;
		int code;
	}

	/**
	 * The settings: the app's server address preference; the device's media scanner and SD card;
	 * animation frames only as the clock moves (else each frame an animated view asks for moves it).
	 */
	public AppHost() {
		ShadowChoreographer.setPaused(true);
		pref("serverip", "127.0.0.1");
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The device's media store, as far as starting the camera needs it: Android scans a file:// photo
	 * target of an app below target 30 (Intent.maybeConvertFileToContentUri); it keeps the file's URI.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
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

	/** Sets an app preference (file taltato_base_pre) before launch. */
	public AppHost pref(String key, String value) {
		app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
		return this;
	}

	/** Grants every permission the manifest asks for, so the app asks nothing. */
	public AppHost grantAll() {
		try {
			shadowOf(app).grantPermissions(app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	/** Starts the manifest's launcher activity and settles. */
	public Activity launch() {
		act(() -> start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1, null));
		return top();
	}

	// ---------------------------------------------------------------- the activity stack

	/** The activity on top, or null when none is left. */
	public Activity top() {
		Entry t = topEntry();
		return t == null ? null : t.act;
	}

	/** The running activities, bottom first. */
	public List<Activity> activities() {
		List<Activity> l = new ArrayList<>();
		for (Entry e : stack) {
			l.add(e.act);
		}
		return l;
	}

	Entry topEntry() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** Starts what the app started, drops what finished, answers what needs no person; true if anything changed. */
	boolean sync() {
		boolean any = false;
		for (int n = 0; n < 100; n++) {
			List<IntentForResult> started = new ArrayList<>();
			for (IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null;) {
				started.add(0, r); // the shadow hands out the newest first
			}
			Entry from = topEntry();
			for (IntentForResult r : started) {
				start(r.intent, r.requestCode, from);
			}
			boolean did = !started.isEmpty();
			did |= removeFinished(true);
			did |= askPermissions();
			if (!did) {
				break;
			}
			any = true;
		}
		resumeTop();
		return any;
	}

	void start(Intent intent, int code, Entry from) {
		String cls = classOf(intent);
		if (cls == null) {
			if (ASK_PERMISSIONS.equals(intent.getAction())) {
				return; // a permission question, see askPermissions
			} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && from != null) {
				camera = new Ask();
				camera.e = from;
				camera.intent = intent;
				camera.code = code;
				leave(from);
			} else {
				handed.add(describe(intent));
			}
			return;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).act.getClass().getName().equals(cls)) {
					for (int j = stack.size() - 1; j >= i; j--) {
						stack.get(j).act.finish();
					}
					removeFinished(false);
					break;
				}
			}
		}
		Entry below = topEntry();
		if (below != null && below.resumed) {
			below.ctrl.pause();
			below.resumed = false;
		}
		Entry e = new Entry();
		e.code = code;
		e.from = from;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls, true, app.getClassLoader());
			e.ctrl = Robolectric.buildActivity(c, intent);
		} catch (ClassNotFoundException x) {
			throw new IllegalStateException(x);
		}
		e.act = e.ctrl.get();
		stack.add(e);
		try {
			e.ctrl.create();
			if (!e.act.isFinishing()) {
				e.ctrl.start().postCreate(null).resume().visible();
				e.resumed = true;
			}
		} catch (RuntimeException x) {
			stack.remove(e);
			throw x;
		}
		if (below != null) {
			leave(below);
		}
	}

	/** The app's own activity class that the intent opens, or null when it is meant for another program. */
	String classOf(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent().getPackageName().equals(app.getPackageName())
					? intent.getComponent().getClassName() : null;
		}
		ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
		return ri != null && ri.activityInfo != null && app.getPackageName().equals(ri.activityInfo.packageName)
				? ri.activityInfo.name : null;
	}

	void leave(Entry e) {
		if (e.resumed) {
			e.ctrl.pause();
			e.resumed = false;
		}
		if (!e.stopped) {
			e.ctrl.stop();
			e.stopped = true;
			e.act.getWindow().getDecorView().setVisibility(View.INVISIBLE); // its window hides
		}
	}

	boolean removeFinished(boolean resume) {
		List<Entry> gone = new ArrayList<>();
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (!e.act.isFinishing()) {
				continue;
			}
			if (e.resumed) {
				e.ctrl.pause();
				e.resumed = false;
			}
			stack.remove(i);
			gone.add(e);
			if (e.code >= 0 && e.from != null && stack.contains(e.from)) {
				e.from.results.add(new Object[] { e.code, shadowOf(e.act).getResultCode(), shadowOf(e.act).getResultIntent() });
			}
		}
		if (gone.isEmpty()) {
			return false;
		}
		if (camera != null && !stack.contains(camera.e)) {
			camera = null;
		}
		if (resume) {
			resumeTop();
		}
		for (Entry e : gone) {
			if (!e.stopped) {
				e.ctrl.stop();
			}
			e.ctrl.destroy();
		}
		return true;
	}

	/** Brings the top activity back: restart, results it waits for, resume. */
	void resumeTop() {
		Entry t = topEntry();
		if (t == null || camera != null || t.act.isFinishing()) {
			return;
		}
		boolean restarted = t.stopped;
		if (t.stopped) {
			t.ctrl.restart();
			t.stopped = false;
		}
		while (!t.results.isEmpty()) {
			Object[] r = t.results.remove(0);
			shadowOf(t.act).callOnActivityResult((Integer) r[0], (Integer) r[1], (Intent) r[2]);
		}
		if (!t.resumed && !t.act.isFinishing()) {
			t.ctrl.resume();
			t.resumed = true;
		}
		if (restarted && !t.act.isFinishing()) {
			t.ctrl.visible(); // its window shows again
		}
	}

	static String describe(Intent i) {
		StringBuilder b = new StringBuilder();
		if (i.getAction() != null) {
			b.append(i.getAction());
		}
		if (i.getData() != null) {
			b.append(' ').append(i.getData());
		}
		if (i.getType() != null) {
			b.append(" type=").append(i.getType());
		}
		if (i.getComponent() != null) {
			b.append(' ').append(i.getComponent().flattenToShortString());
		}
		if (i.getExtras() != null) {
			for (String k : i.getExtras().keySet()) {
				b.append(' ').append(k).append('=').append(i.getExtras().get(k));
			}
		}
		return b.toString().trim();
	}

	// ---------------------------------------------------------------- permissions

	boolean askPermissions() {
		boolean did = false;
		for (Entry e : new ArrayList<>(stack)) {
			PermissionsRequest r = shadowOf(e.act).getLastRequestedPermission();
			if (r == null || r == e.asked) {
				continue;
			}
			e.asked = r;
			did = true;
			if (questions.stream().anyMatch(q -> q.e == e)) {
				continue; // Android cancels a request made while one is open
			}
			Ask q = new Ask();
			q.e = e;
			q.r = r;
			boolean all = true;
			for (String p : r.requestedPermissions) {
				all &= app.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
			}
			if (all) {
				answer(q, true);
			} else {
				questions.add(q);
			}
		}
		return did;
	}

	void answer(Ask q, boolean grant) {
		String[] p = q.r.requestedPermissions;
		for (String s : p) {
			if (grant) {
				shadowOf(app).grantPermissions(s);
			} else if (app.checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
				shadowOf(app).denyPermissions(s);
			}
		}
		int[] res = new int[p.length];
		for (int i = 0; i < p.length; i++) {
			res[i] = app.checkSelfPermission(p[i]);
		}
		Intent data = new Intent(ASK_PERMISSIONS);
		data.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", p);
		data.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", res);
		shadowOf(q.e.act).internalCallDispatchActivityResult("@android:requestPermissions:", q.r.requestCode, Activity.RESULT_OK, data);
	}

	/** The permission names asked and not yet answered. */
	public List<String> permissionQuestions() {
		List<String> l = new ArrayList<>();
		for (Ask q : questions) {
			l.add(String.join(", ", q.r.requestedPermissions).replace("android.permission.", ""));
		}
		return l;
	}

	/** Answers the oldest permission question: granted. */
	public void allow() {
		act(() -> answer(next(), true));
	}

	/** Answers the oldest permission question: denied. */
	public void deny() {
		act(() -> answer(next(), false));
	}

	Ask next() {
		if (questions.isEmpty()) {
			throw new IllegalStateException("no permission question is open");
		}
		return questions.remove(0);
	}

	// ---------------------------------------------------------------- the camera app, the camera, location, push

	/** Whether the camera app is open (the app asked for a photo). */
	public boolean cameraOpen() {
		return camera != null;
	}

	/** The camera app takes the photo: a small JPEG at EXTRA_OUTPUT, RESULT_OK to the app. */
	public void camera() {
		act(() -> {
			if (camera == null) {
				throw new IllegalStateException("the camera app is not open");
			}
			Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.rgb(90, 140, 200));
			File f = new File(out.getPath());
			f.getParentFile().mkdirs();
			try (FileOutputStream o = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, o);
			} catch (Exception x) {
				throw new IllegalStateException(x);
			}
			closeCamera(Activity.RESULT_OK);
		});
	}

	void closeCamera(int resultCode) {
		if (camera.code >= 0) {
			camera.e.results.add(new Object[] { camera.code, resultCode, null });
		}
		camera = null;
		resumeTop();
	}

	/** Shows the running scanner (CaptureActivity) a camera frame holding a Code128 barcode of text. */
	public void scan(String text) {
		act(() -> {
			Camera cam = findCamera(top(), 0, Collections.newSetFromMap(new IdentityHashMap<>()));
			if (cam == null) {
				throw new IllegalStateException("no open camera in " + top());
			}
			Camera.Size s = cam.getParameters().getPreviewSize();
			shadowOf(cam).invokePreviewCallback(frame(text, s.width, s.height));
		});
	}

	/** An NV21 preview frame (w x h) with a Code128 barcode of text across its middle third. */
	static byte[] frame(String text, int w, int h) {
		byte[] f = new byte[w * h * 3 / 2];
		Arrays.fill(f, 0, w * h, (byte) 255);
		Arrays.fill(f, w * h, f.length, (byte) 128);
		BitMatrix m = new Code128Writer().encode(text, BarcodeFormat.CODE_128, w, h / 3);
		for (int y = 0; y < m.getHeight() && y + h / 3 < h; y++) {
			for (int x = 0; x < m.getWidth() && x < w; x++) {
				if (m.get(x, y)) {
					f[(y + h / 3) * w + x] = 0;
				}
			}
		}
		return f;
	}

	static Camera findCamera(Object o, int depth, Set<Object> seen) {
		if (o == null || depth > 3 || !seen.add(o)) {
			return null;
		}
		for (Class<?> c = o.getClass(); c != null && isApp(c.getName()); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType().isPrimitive()) {
					continue;
				}
				try {
					f.setAccessible(true);
					Object v = f.get(Modifier.isStatic(f.getModifiers()) ? null : o);
					if (v instanceof Camera) {
						return (Camera) v;
					}
					Camera x = v != null && isApp(v.getClass().getName()) ? findCamera(v, depth + 1, seen) : null;
					if (x != null) {
						return x;
					}
				} catch (Exception ignored) {
				}
			}
		}
		return null;
	}

	/**
	 * Sets the device's last known location (GPS and network) and the place names the Geocoder
	 * answers near it (the one the location stand-in asks).
	 */
	public void location(double lat, double lng, String... places) {
		act(() -> {
			LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				Location l = new Location(p);
				l.setLatitude(lat);
				l.setLongitude(lng);
				l.setAccuracy(10);
				l.setTime(System.currentTimeMillis());
				l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				shadowOf(lm).setProviderEnabled(p, true);
				shadowOf(lm).setLastKnownLocation(p, l);
			}
			List<Address> l = new ArrayList<>();
			for (String p : places) {
				Address a = new Address(Locale.CHINA);
				a.setFeatureName(p);
				a.setAddressLine(0, p);
				a.setLatitude(lat);
				a.setLongitude(lng);
				l.add(a);
			}
			Geocoder g = new Geocoder(app);
			shadowOf(g).setFromLocation(l);
			LocationClient.geocoder = g;
		});
	}

	/** The push service opens a notification: its broadcast to the app's receivers (parcel id, notice text). */
	public void pushOpen(String id, String text) {
		act(() -> {
			Intent i = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
			i.setPackage(app.getPackageName());
			i.putExtra("cn.jpush.android.EXTRA", "{\"id\":\"" + id + "\"}");
			i.putExtra("cn.jpush.android.ALERT", text);
			for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(i, 0)) {
				try {
					((BroadcastReceiver) Class.forName(r.activityInfo.name, true, app.getClassLoader())
							.getDeclaredConstructor().newInstance()).onReceive(app, i);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	// ---------------------------------------------------------------- a person's actions

	/** The visible view with this id name (dialogs and popups first), or null. */
	public View view(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		if (id == 0) {
			throw new IllegalArgumentException("no id named " + name);
		}
		for (View root : roots()) {
			View v = root.findViewById(id);
			if (v != null && shown(v, root)) {
				return v;
			}
		}
		return null;
	}

	View need(String name) {
		View v = view(name);
		if (v == null) {
			throw new IllegalStateException("#" + name + " is not on the screen");
		}
		return v;
	}

	/** The text a view shows (TextView, EditText, Button). */
	public String text(String name) {
		return ((TextView) need(name)).getText().toString();
	}

	/** Taps the view with this id name; false if nothing took the tap. */
	public boolean tap(String name) {
		View v = need(name);
		boolean[] r = new boolean[1];
		act(() -> r[0] = click(v));
		return r[0];
	}

	/** Taps the first tappable view showing this text (exactly, else containing it), dialogs first. */
	public boolean tapText(String text) {
		View v = null;
		for (int exact = 1; exact >= 0 && v == null; exact--) {
			for (View root : roots()) {
				List<View> l = new ArrayList<>();
				findText(root, text, exact == 1, l);
				for (View f : l) {
					if (v == null || target(v) == null && target(f) != null) {
						v = f;
					}
				}
				if (v != null) {
					break;
				}
			}
		}
		if (v == null) {
			throw new IllegalStateException("no \"" + text + "\" on the screen");
		}
		View t = v;
		boolean[] r = new boolean[1];
		act(() -> r[0] = click(t));
		return r[0];
	}

	/** Taps row n of a list (ListView, GridView, Spinner or RecyclerView) by its id name. */
	public boolean tapItem(String listName, int n) {
		View l = need(listName);
		boolean[] r = new boolean[1];
		act(() -> {
			if (l instanceof Spinner) {
				((Spinner) l).setSelection(n);
				r[0] = true;
			} else if (l instanceof AdapterView) {
				AdapterView<?> a = (AdapterView<?>) l;
				View row = a.getChildAt(n - a.getFirstVisiblePosition());
				if (row == null) {
					row = a.getAdapter().getView(n, null, a);
				}
				r[0] = a.performItemClick(row, n, a.getItemIdAtPosition(n));
				View part = r[0] ? null : clickablePart(row);
				r[0] = r[0] || part != null && part.performClick();
			} else if (l instanceof RecyclerView) {
				RecyclerView rv = (RecyclerView) l;
				RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(n);
				if (h == null) {
					rv.scrollToPosition(n);
					layout(rv.getRootView());
					h = rv.findViewHolderForAdapterPosition(n);
				}
				r[0] = h != null && click(h.itemView);
			} else {
				throw new IllegalStateException("#" + listName + " is not a list");
			}
		});
		return r[0];
	}

	/** Types text into the field with this id name (replacing what it held). */
	public void type(String name, String text) {
		View v = need(name);
		act(() -> {
			v.requestFocus();
			((TextView) v).setText(text);
			if (v instanceof EditText) {
				((EditText) v).setSelection(text.length());
			}
		});
	}

	/** Sets the stars of the rating bar with this id name, as a finger on that star does. */
	public void rate(String name, float stars) {
		View v = need(name);
		act(() -> ((RatingBar) v).setRating(stars));
	}

	/** Pulls the view with this id name down at its top (down) or up at its end, past the refresh threshold, and lets go. */
	public void pull(String name, boolean down) {
		View v = need(name);
		act(() -> {
			toEdge(v, down);
			layout(v.getRootView());
			float x = v.getWidth() / 2f, y = v.getHeight() / 2f, d = 300 * v.getResources().getDisplayMetrics().density * (down ? 1 : -1);
			long t = SystemClock.uptimeMillis();
			for (int i = 0; i <= 5; i++) {
				int a = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				MotionEvent e = MotionEvent.obtain(t, t + i * 20, a, x, y + d * Math.min(i, 4) / 4, 0);
				v.dispatchTouchEvent(e);
				e.recycle();
			}
		});
	}

	/** Scrolls the lists under v to their first (top) or last row. */
	static void toEdge(View v, boolean top) {
		if (v instanceof AdapterView && ((AdapterView<?>) v).getCount() > 0) {
			((AdapterView<?>) v).setSelection(top ? 0 : ((AdapterView<?>) v).getCount() - 1);
		} else if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
			((RecyclerView) v).scrollToPosition(top ? 0 : ((RecyclerView) v).getAdapter().getItemCount() - 1);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				toEdge(((ViewGroup) v).getChildAt(i), top);
			}
		}
	}

	/** The back key: to an open dialog or popup, to the camera app, else to the top activity. */
	public void back() {
		act(() -> {
			List<Dialog> ds = dialogs();
			PopupWindow pw = popup();
			if (!ds.isEmpty()) {
				key(ds.get(ds.size() - 1)::dispatchKeyEvent);
			} else if (pw != null) {
				pw.dismiss();
			} else if (camera != null) {
				closeCamera(Activity.RESULT_CANCELED);
			} else if (top() != null) {
				key(top()::dispatchKeyEvent);
			}
		});
	}

	static void key(java.util.function.Predicate<KeyEvent> to) {
		long t = SystemClock.uptimeMillis();
		to.test(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		to.test(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
	}

	/** Taps a button (DialogInterface.BUTTON_POSITIVE/NEGATIVE/NEUTRAL) of the latest open dialog. */
	public boolean dialogButton(int which) {
		Dialog d = dialog();
		if (d == null) {
			throw new IllegalStateException("no dialog is open");
		}
		View b = ReflectionHelpers.callInstanceMethod(d, "getButton", ReflectionHelpers.ClassParameter.from(int.class, which));
		if (b == null || !shown(b, d.getWindow().getDecorView())) {
			throw new IllegalStateException("the dialog has no such button");
		}
		boolean[] r = new boolean[1];
		act(() -> r[0] = click(b));
		return r[0];
	}

	/** A tap as a finger gives it: the view or the nearest ancestor that takes clicks, or a list row. */
	boolean click(View v) {
		View c = target(v);
		if (c == null || !c.isEnabled()) {
			return false;
		} else if (c.getParent() instanceof AdapterView && !c.hasOnClickListeners()) {
			AdapterView<?> a = (AdapterView<?>) c.getParent();
			int pos = a.getPositionForView(c);
			return a.performItemClick(c, pos, a.getItemIdAtPosition(pos));
		}
		return c.performClick();
	}

	/** The part of a list row that takes a finger's tap when the list takes no item click. */
	static View clickablePart(View v) {
		if (v.hasOnClickListeners()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = clickablePart(((ViewGroup) v).getChildAt(i));
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	static View target(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.getParent() instanceof AdapterView || c.hasOnClickListeners() || c instanceof CompoundButton) {
				return c;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- time

	/**
	 * Runs main-looper work while the app's threads work, until the clock has moved 100 ms in all
	 * (frames, short posts) and no work was done for quietMs of real time (at most capMs). Work that
	 * a thread posts later and that waits for the next frame (behind its barrier) gets that frame.
	 */
	public void settle() {
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		long t0 = System.currentTimeMillis(), quiet = t0, advanced = 0;
		while (true) {
			long now = System.currentTimeMillis();
			boolean work = !l.isIdle();
			l.idle();
			if (advanced < 100) {
				l.idleFor(Duration.ofMillis(10));
				advanced += 10;
			} else if (heldForFrame()) {
				l.idleFor(ShadowChoreographer.getFrameDelay());
				work = true;
			}
			work |= sync();
			if (work || busy()) {
				quiet = System.currentTimeMillis();
			} else if (advanced >= 100 && now - quiet >= quietMs) {
				break;
			}
			if (now - t0 >= capMs) {
				break;
			}
			sleep(10);
		}
	}

	/** Whether the main queue's first message is a frame's barrier with due work behind it. */
	static boolean heldForFrame() {
		MessageQueue q = Looper.getMainLooper().getQueue();
		synchronized (q) {
			Message m = ReflectionHelpers.getField(q, "mMessages");
			Message next = m == null || m.getTarget() != null ? null : ReflectionHelpers.getField(m, "next");
			return next != null && next.getWhen() <= SystemClock.uptimeMillis();
		}
	}

	/** Runs main-looper work (the clock stands) until cond holds or timeoutMs of real time pass; returns cond. */
	public boolean waitFor(Supplier<Boolean> cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!cond.get()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			sync();
			sleep(10);
		}
		return true;
	}

	/**
	 * Moves the clock on by ms, a frame's time at a time (delayed posts and frames run as they fall
	 * due; one long jump would stop at a layout's wait for the next frame), then settles.
	 */
	public void advance(long ms) {
		long frame = ShadowChoreographer.getFrameDelay().toMillis();
		act(() -> {
			for (long t = 0; t < ms; t += frame) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(frame, ms - t)));
			}
		});
	}

	/** One step of a person: marks the toasts and handed intents as old, does it, settles. */
	void act(Runnable r) {
		toastMark = shadowOf(app).getShownToasts().size();
		handedMark = handed.size();
		r.run();
		settle();
	}

	/** Whether an app thread runs (or sleeps a moment between its steps). */
	static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] s = e.getValue();
			boolean sleeps = e.getKey().getState() == Thread.State.TIMED_WAITING && s.length > 0
					&& s[0].getClassName().equals("java.lang.Thread") && s[0].getMethodName().startsWith("sleep");
			if (e.getKey() == Thread.currentThread() || e.getKey().getState() != Thread.State.RUNNABLE && !sleeps) {
				continue;
			}
			for (StackTraceElement f : s) {
				if (isApp(f.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	static boolean isApp(String cls) {
		for (String p : APP) {
			if (cls.startsWith(p)) {
				return true;
			}
		}
		return false;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Runs r with System.exit trapped (a SecurityManager; Java 17 allows it with a warning):
	 * returns whether the app called it. The activities it finished before are then gone.
	 */
	public boolean trapExit(Runnable r) {
		SecurityManager old = System.getSecurityManager();
		exited = false;
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkPermission(Permission p, Object context) {
			}

			@Override
			public void checkExit(int status) {
				exited = true;
				throw new SecurityException("System.exit(" + status + ") trapped by the host");
			}
		});
		try {
			r.run();
		} catch (RuntimeException e) {
			if (!exited) {
				throw e;
			}
		} finally {
			System.setSecurityManager(old);
		}
		if (exited) {
			settle();
		}
		return exited;
	}

	/** Whether the app called System.exit inside trapExit. */
	public boolean exited() {
		return exited;
	}

	// ---------------------------------------------------------------- what shows

	/** The open dialogs over the top activity, oldest first. */
	public List<Dialog> dialogs() {
		List<Dialog> l = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (d.isShowing() && !l.contains(d) && (c == top() || !(c instanceof Activity) && top() != null)) {
				l.add(d);
			}
		}
		return l;
	}

	/** The latest open dialog, or null. */
	public Dialog dialog() {
		List<Dialog> l = dialogs();
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	PopupWindow popup() {
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		return p != null && p.isShowing() && p.getContentView() != null ? p : null;
	}

	/** Where a person looks, topmost first: a popup, the dialogs (newest first), the top activity. */
	List<View> roots() {
		List<View> l = new ArrayList<>();
		if (popup() != null) {
			l.add(popup().getContentView());
		}
		List<Dialog> ds = dialogs();
		for (int i = ds.size() - 1; i >= 0; i--) {
			l.add(ds.get(i).getWindow().getDecorView());
		}
		if (top() != null) {
			l.add(top().getWindow().getDecorView());
		}
		for (View v : l) {
			layout(v);
		}
		return l;
	}

	static void layout(View root) {
		if (root.isLayoutRequested() || root.getWidth() == 0) {
			int w = root.getWidth() > 0 ? root.getWidth() : root.getResources().getDisplayMetrics().widthPixels;
			int h = root.getHeight() > 0 ? root.getHeight() : root.getResources().getDisplayMetrics().heightPixels;
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			root.layout(0, 0, w, root.getMeasuredHeight());
		}
	}

	static boolean shown(View v, View root) {
		for (View c = v; c != null; c = c != root && c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	static void findText(View v, String text, boolean exact, List<View> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().trim();
			if (exact ? t.equals(text) : t.contains(text)) {
				out.add(v);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				findText(((ViewGroup) v).getChildAt(i), text, exact, out);
			}
		}
	}

	/** Texts of the toasts shown since the last step. */
	public List<String> toasts() {
		List<String> l = new ArrayList<>();
		List<Toast> all = shadowOf(app).getShownToasts();
		for (Toast t : all.subList(Math.min(toastMark, all.size()), all.size())) {
			l.add(toastText(t));
		}
		return l;
	}

	/** The text of the latest toast ever shown, or null. */
	public String lastToast() {
		List<Toast> all = shadowOf(app).getShownToasts();
		return all.isEmpty() ? null : toastText(all.get(all.size() - 1));
	}

	static String toastText(Toast t) {
		String s = ReflectionHelpers.getField(shadowOf(t), "text");
		if (s == null && t.getView() != null) {
			StringBuilder b = new StringBuilder();
			texts(t.getView(), b);
			s = b.toString();
		}
		return s == null ? "" : s;
	}

	/** Intents handed to the host (meant for other programs), all of them. */
	public List<String> handed() {
		return handed;
	}

	/** A text dump of what shows: activity, texts, lists, dialogs, toasts, questions. */
	public String screen() {
		StringBuilder b = new StringBuilder();
		if (exited) {
			b.append("(the app called System.exit)\n");
		}
		List<View> roots = roots();
		if (camera != null) {
			b.append("== the camera app (another program): take the photo (camera) or back\n");
		} else if (top() == null) {
			b.append("(no activity: the app is closed)\n");
		} else {
			b.append("== ").append(top().getClass().getSimpleName()).append('\n');
			dump(roots.get(roots.size() - 1), b, "  ");
		}
		if (popup() != null) {
			b.append("-- popup\n");
			dump(popup().getContentView(), b, "  ");
		}
		for (Dialog d : dialogs()) {
			b.append("-- dialog\n");
			dump(d.getWindow().getDecorView(), b, "  ");
		}
		for (String t : toasts()) {
			b.append("toast: ").append(t.isEmpty() ? "(empty)" : t).append('\n');
		}
		for (String q : permissionQuestions()) {
			b.append("permission question: ").append(q).append("  (allow / deny)\n");
		}
		for (String h : handed.subList(Math.min(handedMark, handed.size()), handed.size())) {
			b.append("handed to the host: ").append(h).append('\n');
		}
		return b.toString();
	}

	String idName(View v) {
		int id = v.getId();
		if (id == android.R.id.button1) {
			return "ok";
		} else if (id == android.R.id.button2) {
			return "cancel";
		}
		try {
			return id != View.NO_ID && (id >>> 24) == 0x7f ? app.getResources().getResourceEntryName(id) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	void dump(View v, StringBuilder b, String ind) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(v);
		String head = ind + (id == null ? "" : "#" + id + " ");
		String tap = v.hasOnClickListeners() || v instanceof CompoundButton ? "  (tap)" : "";
		if (!v.isEnabled()) {
			tap += "  (disabled)";
		}
		if ("iv_showCode".equals(id)) { // the picture captcha: the text its image shows
			b.append(head).append("picture: ").append(com.taltato.utils.Code.getInstance().getCode()).append(tap).append('\n');
		} else if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
			b.append(head).append("page ").append(((ViewPager) v).getCurrentItem() + 1).append(" of ")
					.append(((ViewPager) v).getAdapter().getCount()).append(tap).append('\n');
		} else if (v instanceof RatingBar) {
			b.append(head).append("stars ").append(((RatingBar) v).getRating()).append(" of ")
					.append(((RatingBar) v).getNumStars()).append("  (rate)\n");
		} else if (v instanceof WebView) {
			b.append(head).append("web page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
		} else if ((v instanceof AdapterView && !(v instanceof Spinner)) || v instanceof RecyclerView) {
			ViewGroup g = (ViewGroup) v;
			int count = v instanceof RecyclerView
					? (((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount())
					: ((AdapterView<?>) v).getCount();
			b.append(head).append("list, ").append(count).append(" rows\n");
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = g.getChildAt(i);
				int pos = v instanceof RecyclerView ? ((RecyclerView) v).getChildAdapterPosition(c)
						: ((AdapterView<?>) v).getFirstVisiblePosition() + i;
				StringBuilder r = new StringBuilder();
				texts(c, r);
				b.append(ind).append("  ").append(pos).append(": ").append(r).append('\n');
			}
		} else if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().replace('\n', ' ');
			if (v instanceof EditText) {
				CharSequence hint = ((TextView) v).getHint();
				b.append(head).append('[').append(t).append(']')
						.append(t.isEmpty() && hint != null ? " hint: " + hint : "").append(tap.replace("  (tap)", "")).append('\n');
			} else if (v instanceof CompoundButton) {
				b.append(head).append(((CompoundButton) v).isChecked() ? "(x) " : "( ) ").append(t).append(tap).append('\n');
			} else if (!t.isEmpty() || id != null) {
				b.append(head).append(t).append(tap).append('\n');
			}
		} else {
			if (id != null && !tap.isEmpty()) {
				b.append(head.trim().isEmpty() ? ind : head).append(tap.trim()).append('\n');
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					dump(((ViewGroup) v).getChildAt(i), b, ind);
				}
			}
		}
	}

	/** The visible texts under v, joined with " | " (a list row, a custom toast). */
	static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().replace('\n', ' ');
			if (v instanceof CompoundButton) {
				t = (((CompoundButton) v).isChecked() ? "(x) " : "( ) ") + t;
			}
			if (!t.isEmpty()) {
				b.append(b.length() > 0 ? " | " : "").append(t);
			}
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() > 0) { // a picture: its name
			b.append(b.length() > 0 ? " | " : "").append("picture ").append(v.getResources()
					.getResourceEntryName(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId()));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** Saves a PNG of the screen (top activity and its dialogs); false where graphics can't draw. */
	public boolean png(File file) {
		try {
			View d = top().getWindow().getDecorView();
			Bitmap bmp = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			d.draw(c);
			for (Dialog g : dialogs()) {
				View v = g.getWindow().getDecorView();
				c.save();
				c.translate((d.getWidth() - v.getWidth()) / 2f, (d.getHeight() - v.getHeight()) / 2f);
				v.draw(c);
				c.restore();
			}
			file.getParentFile().mkdirs();
			try (FileOutputStream o = new FileOutputStream(file)) {
				return bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
		} catch (Throwable e) {
			return false;
		}
	}
}
