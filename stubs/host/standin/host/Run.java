// Stand-in for a phone running the app: starts the stand-in server, launches the app under
// Robolectric (AppHost) and lets a person act on it by typed commands, one a line, from stdin or
// a file (-Dcommands=file or the first argument); after each it prints what the screen shows.
package standin.host;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Run {
	static final String HELP = "commands: tap <id> | tapText <text> | item <list id> <n> | type <id> <text> | back | ok | cancel"
			+ " | allow | deny | camera | scan <text> | location <lat> <lng> [place...] | push <id> <text> | wait <ms> | screen | quit";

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

	@Test
	public void run() throws Exception {
		StandInServer server = StandInServer.start(80, new File("stubs/seed.json"));
		String file = System.getProperty("commands");
		InputStream src = file == null ? System.in : new FileInputStream(file);
		BufferedReader in = new BufferedReader(new InputStreamReader(src, StandardCharsets.UTF_8));
		System.out.println(HELP);
		AppHost h = new AppHost();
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
				case "wait": h.advance(Long.parseLong(a)); break;
				case "screen": break;
				case "quit": server.stop(); return;
				default: System.out.println(HELP); continue;
				}
			} catch (IllegalStateException | IllegalArgumentException e) {
				System.out.println("!! " + e.getMessage() + "\n");
				continue;
			} catch (RuntimeException | Error e) {
				e.printStackTrace(System.out);
			}
			show(h);
		}
		server.stop();
	}

	void show(AppHost h) {
		System.out.print(h.screen());
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			File png = new File(System.getProperty("screens", "target/screens"), String.format("%03d.png", step++));
			if (h.png(png)) {
				System.out.println("(picture: " + png + ")");
			}
		}
		System.out.println();
	}
}
