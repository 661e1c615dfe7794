package com.elmerio.xicheclient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * The program's start: the replacement server, then the launcher activity, then the steps of the file named by
 * -Dsteps (tap ID, row ID N, type ID TEXT, enter ID, swipe ID PAGE, back, push JSON, wait, scan TEXT, shot NAME). Prints the
 * screen after each step, and each intent that left the app during it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	@Test
	public void run() throws Exception {
		String file = System.getProperty("steps", "");
		List<String> steps = file.isEmpty() ? Collections.emptyList() : Files.readAllLines(Paths.get(file));
		Host host = new Host(System.getProperty("xiche.location", "39.9087,116.3975,北京市")).launch();
		print(host, "start");
		int left = 0;
		for (String line : steps) {
			String[] w = line.trim().split("\\s+", 3);
			if (w[0].isEmpty() || w[0].startsWith("#")) continue;
			switch (w[0]) {
				case "tap": host.tap(w[1]); break;
				case "row": host.row(w[1], Integer.parseInt(w[2])); break;
				case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
				case "enter": host.view(w[1]).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER)); host.settle(); break;
				case "swipe": ((android.support.v4.view.ViewPager) host.view(w[1])).setCurrentItem(Integer.parseInt(w[2]), false); host.settle(); break;
				case "back": host.back(); break;
				case "push": host.push(10001, line.trim().substring(4).trim()); break;
				case "wait": host.settle(); break;
				case "scan": host.scan(line.trim().substring(4).trim()); break;
				case "shot": System.out.println("screenshot " + host.shot(w[1])); break;
				default: throw new IllegalArgumentException("unknown step " + line);
			}
			print(host, line.trim());
			for (; left < host.external.size(); left++) System.out.println("   left the app: " + host.external.get(left).toUri(0));
		}
		host.close();
	}

	private static void print(Host host, String step) {
		System.out.println("== " + step + " -> " + host.top().getClass().getSimpleName() + " " + host.texts(true)
				+ (host.toast() == null ? "" : " toast: " + host.toast()));
	}
}
