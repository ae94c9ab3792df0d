import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import processing.core.PApplet;

/** Runs a sketch on camera frames made from data/marcadores, with checks run after its draw(). */
public class Sketches {
	static final StringBuffer out = new StringBuffer();
	static final LinkedBlockingQueue<Runnable> checks = new LinkedBlockingQueue<Runnable>();
	static Path frame;
	static String started;
	static PApplet sketch;

	public static class Hook {
		public void draw() {
			// Runs every task queued so far, each after the sketch's own draw, on the animation
			// thread.
			for (Runnable r; (r = checks.poll()) != null;) r.run();
		}
	}

	static void start(PApplet _s, String _name) throws Exception {
		PrintStream console = System.out;
		PrintStream tee = new PrintStream(new OutputStream() {
			public void write(int b) {
				out.append((char) b);
				console.write(b);
			}
		}, true);
		System.setOut(tee);
		System.setErr(tee);
		frame = Files.createTempDirectory("frames").resolve("frame.png");
		// Capture reads this property in its constructor during setup, so it must be set before
		// runSketch.
		System.setProperty("capture", frame.toString());
		// sketch is still null here, so this only writes a blank white frame and returns without
		// waiting for frames.
		show();
		sketch = _s;
		// Setup runs on the animation thread. Waiting for five frames lets its output, such as
		// pattern loading, reach out before started copies it.
		PApplet.runSketch(new String[] { "--bgcolor=#F0F0F0", _name }, _s);
		while (_s.frameCount < 5) Thread.sleep(50);
		_s.registerMethod("draw", new Hook());
		started = out.toString();
	}

	/** Shows the named markers, side 120, in a row across the frame; returns what the next frames print. */
	static String show(String... _names) throws Exception {
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 640, 480);
		for (int i = 0; i < _names.length; i++) {
			// Spreads the squares evenly across the frame: one name gives x = 320 − 60 = 260, and
			// two names give 153 and 366.
			int x = 640 * (i + 1) / (_names.length + 1) - 60;
			g.setColor(Color.BLACK);
			g.fillRect(x, 180, 120, 120);
			g.drawImage(ImageIO.read(new File("data/marcadores/" + _names[i])), x + 30, 210, 60, 60, null);
		}
		Path tmp = frame.resolveSibling("next.png");
		ImageIO.write(img, "png", tmp.toFile());
		// The atomic move means Capture never loads a half-written image.
		Files.move(tmp, frame, StandardCopyOption.ATOMIC_MOVE);
		if (sketch == null) return "";
		frames(10);
		// The first 10 frames let the new image reach the camera and the detector. Their output is
		// discarded, so the result comes only from frames that show it.
		out.setLength(0);
		frames(10);
		return out.toString();
	}

	static void frames(int _n) throws Exception {
		int end = sketch.frameCount + _n;
		while (sketch.frameCount < end) Thread.sleep(10);
	}

	/** Runs _c in the animation thread, after the sketch's draw(). */
	static <T> T afterDraw(Callable<T> _c) throws Exception {
		FutureTask<T> t = new FutureTask<T>(_c);
		checks.add(t);
		return t.get(20, TimeUnit.SECONDS);
	}

	/** Runs a sketch class in its own JVM, in a folder whose data lacks _omit; returns its exit code and output. */
	static String run(String _omit, String... _main) throws Exception {
		Path dir = Files.createTempDirectory("sketch");
		// The walk lists parent folders before their contents, so each folder is created before
		// its files are copied. The omitted path is matched with "/" separators.
		for (Path p : (Iterable<Path>) Files.walk(Paths.get("data"))::iterator) {
			if (!p.toString().equals("data/" + _omit)) Files.copy(p, dir.resolve(p.toString()));
		}
		List<String> cmd = new ArrayList<String>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path")));
		cmd.addAll(List.of(_main));
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		// All of the output is read before waitFor, so the child cannot block on a full pipe.
		String text = new String(p.getInputStream().readAllBytes());
		return p.waitFor() + " " + text;
	}
}
