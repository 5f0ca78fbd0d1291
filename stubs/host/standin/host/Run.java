// Stand-in for a phone running the app: starts the stand-in server, launches the app under
// Robolectric (AppHost) and lets a person act on it by typed commands, one a line, from stdin or
// a file (-Dcommands=file or the first argument); after each it prints what the screen shows.
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.os.Vibrator;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import standin.lock.DoorLock;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xxhdpi") // a phone: 1080 x 1920 px
public class Run {
	static final String HELP = "commands: tap <id> | tapText <text> | item <list id> <n> | type <id> <text> | back | ok | cancel"
			+ " | allow | deny | camera | scan <text> | location <lat> <lng> [place...] | push <id> <text> | pull <id> [up] | rate <id> <stars>"
			+ " | post <path> [name=value...] | lock silent|on | wait <ms> | screen | quit";

	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("commands", args[0]);
		}
		String arch = System.getProperty("os.arch");
		if (System.getProperty("robolectric.graphicsMode") == null && System.getProperty("os.name").startsWith("Linux")
				&& (arch.equals("amd64") || arch.equals("x86_64"))) {
			System.setProperty("robolectric.graphicsMode", "NATIVE");
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			if (!done) {
				System.out.println("== the app called System.exit: the program ends");
			}
		}));
		boolean ok = true;
		for (Failure f : JUnitCore.runClasses(Run.class).getFailures()) {
			System.out.println(f.getTrace());
			ok = false;
		}
		done = true;
		System.exit(ok ? 0 : 1);
	}

	static volatile boolean done;
	int step;
	long vibratingUntil;

	@Test
	public void run() throws Exception {
		StandInServer server = StandInServer.start(80, new File("stubs/seed.json"));
		String file = System.getProperty("commands");
		InputStream src = file == null ? System.in : new FileInputStream(file);
		BufferedReader in = new BufferedReader(new InputStreamReader(src, StandardCharsets.UTF_8));
		System.out.println(HELP);
		AppHost h = new AppHost();
		// the door locks of the seeded doors, answering when the app connects or scans
		List<DoorLock> locks = new ArrayList<>();
		for (JsonElement d : server.seed.getAsJsonObject("door").getAsJsonArray("doors")) {
			locks.add(DoorLock.prepare(d.getAsJsonObject().get("door_device_num").getAsString()));
		}
		h.launch();
		show(h);
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] w = line.split("\\s+", 3);
			String a = w.length > 1 ? w[1] : "", rest = line.substring(w[0].length()).trim();
			try {
				switch (w[0]) {
				case "tap": h.tap(a); break;
				case "tapText": h.tapText(rest); break;
				case "item": h.tapItem(a, Integer.parseInt(w[2])); break;
				case "type": h.type(a, w.length > 2 ? w[2] : ""); break;
				case "back": h.back(); break;
				case "ok": h.dialogButton(DialogInterface.BUTTON_POSITIVE); break;
				case "cancel": h.dialogButton(DialogInterface.BUTTON_NEGATIVE); break;
				case "allow": h.allow(); break;
				case "deny": h.deny(); break;
				case "camera": h.camera(); break;
				case "scan": h.scan(rest); break;
				case "location": {
					String[] p = rest.split("\\s+");
					h.location(Double.parseDouble(p[0]), Double.parseDouble(p[1]), Arrays.copyOfRange(p, 2, p.length));
					break;
				}
				case "push": h.pushOpen(a, w.length > 2 ? w[2] : ""); break;
				case "rate": h.rate(a, Float.parseFloat(w[2])); break;
				case "pull": h.pull(a, !rest.endsWith(" up")); break;
				case "post": System.out.println(post(rest)); break;
				case "lock": for (DoorLock l : locks) l.silent = a.equals("silent"); break;
				case "wait": h.advance(Long.parseLong(a)); break;
				case "screen": break;
				case "quit": server.stop(); return;
				default: System.out.println(HELP); continue;
				}
			} catch (IllegalStateException | IllegalArgumentException | IOException e) {
				System.out.println("!! " + e.getMessage() + "\n");
				continue;
			} catch (RuntimeException | Error e) {
				e.printStackTrace(System.out);
			}
			boolean scanning = false;
			for (DoorLock l : locks) {
				scanning |= l.advertise();
			}
			if (scanning) {
				h.settle();
			}
			show(h);
		}
		server.stop();
	}

	/** Another device's request to the stand-in server (the locker, another courier's phone); returns the reply. */
	static String post(String line) throws IOException {
		String[] p = line.split("\\s+");
		StringBuilder body = new StringBuilder();
		for (int i = 1; i < p.length; i++) {
			String[] kv = p[i].split("=", 2);
			body.append(i > 1 ? "&" : "").append(URLEncoder.encode(kv[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(kv.length > 1 ? kv[1] : "", "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + p[0]).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return "<< " + new String(in.readAllBytes(), StandardCharsets.UTF_8) + "\n";
		}
	}

	void show(AppHost h) {
		System.out.print(h.screen());
		Vibrator v = (Vibrator) h.app.getSystemService(Context.VIBRATOR_SERVICE);
		if (shadowOf(v).isVibrating() && SystemClock.uptimeMillis() >= vibratingUntil) {
			System.out.println("(the phone vibrates: " + shadowOf(v).getMilliseconds() + " ms)");
			vibratingUntil = SystemClock.uptimeMillis() + shadowOf(v).getMilliseconds();
		}
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			File png = new File(System.getProperty("screens", "target/screens"), String.format("%03d.png", step++));
			if (h.png(png)) {
				System.out.println("(picture: " + png + ")");
			}
		}
		System.out.println();
	}
}
