/*
 * Runs one live sketch for all tests and binds three patterns to display methods by name: shown
 * counts its calls and copies the GL projection and modelview then in force, fails counts its
 * calls and throws, and missing names no method of the sketch. The sketch starts once before the
 * class runs. Each test then puts markers in the camera frame through show and checks the
 * counters, the copied matrices or the printed output. Counters carry over from test to test, so
 * most checks compare against a value read first.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jogamp.opengl.GL2;

import processing.core.PApplet;
import processing.opengl.PGraphicsOpenGL;
import processing.opengl.PJOGL;
import processing.video.Capture;
import ru.solderix.MultiARToolKit.MultiARToolKit;

public class MultiARToolKitTest extends Sketches {
	public static class ARSketch extends PApplet {
		Capture cam;
		MultiARToolKit mar;
		int shown, failed;
		/**
		 * Both are filled column-major by glGetDoublev on every call of shown, so they hold the
		 * matrices from the last frame in which sol2 was found.
		 */
		double[] projection = new double[16], modelview = new double[16];

		public void settings() {
			size(640, 480, P3D);
		}

		public void setup() {
			cam = new Capture(this, width, height, 24);
			mar = new MultiARToolKit(this, width, height);
			mar.addPattern("marcadores/sol2", 80, 0, 0, "shown");
			mar.addPattern("marcadores/video", 80, 0, 0, "fails");
			mar.addPattern("marcadores/tierra2", 80, 0, 0, "missing");
		}

		public void draw() {
			if (cam.available()) cam.read();
			image(cam, 0, 0);
			mar.showObjects(cam, 110);
		}

		public void shown(MultiARToolKit _m) {
			shown++;
			GL2 gl = ((PJOGL) ((PGraphicsOpenGL) g).pgl).gl.getGL2();
			gl.glGetDoublev(GL2.GL_PROJECTION_MATRIX, projection, 0);
			gl.glGetDoublev(GL2.GL_MODELVIEW_MATRIX, modelview, 0);
		}

		public void fails(MultiARToolKit _m) {
			failed++;
			throw new IllegalStateException("display failed");
		}
	}

	static ARSketch s = new ARSketch();

	@BeforeClass
	public static void startSketch() throws Exception {
		start(s, ARSketch.class.getName());
	}

	@Test(timeout = 60000)
	public void missingCameraParametersEndProgram() throws Exception {
		// A child JVM starts the sketch through PApplet's main, in a copy of data that has no
		// camera_para.dat. Only the output is checked, for the file's name; the exit code is not.
		String r = run("camera_para.dat", PApplet.class.getName(), ARSketch.class.getName());
		assertTrue(r, r.contains("camera_para.dat"));
	}

	@Test
	public void missingMethodStillAddsPattern() throws Exception {
		assertTrue(started.contains("NoSuchMethodException") && started.contains("added pattern 2"));
		assertFalse(show("tierra2").contains("Exception"));
	}

	@Test
	public void foundPatternDrawsOnItsCorners() throws Exception {
		int shown = s.shown;
		show("sol2");
		assertTrue(s.shown > shown);
		// Each row holds a pattern point in pattern units, then the screen pixel it must land on.
		// The 80-unit pattern spans the 120-pixel black square that show draws at 260 to 380
		// across and 180 to 300 down, and pattern +y is at the top.
		double[][] corners = { { -40, 40, 260, 180 }, { 40, 40, 380, 180 }, { 40, -40, 380, 300 }, { -40, -40, 260, 300 } };
		for (double[] c : corners) {
			double[] v = { c[0], c[1], 0, 1 }, clip = new double[4];
			for (int r = 0; r < 4; r++) {
				double eye = 0;
				for (int k = 0; k < 4; k++) eye += s.modelview[k * 4 + r] * v[k];
				// This adds column r of the projection times eye, so clip ends up as projection ·
				// (modelview · v).
				for (int i = 0; i < 4; i++) clip[i] += s.projection[r * 4 + i] * eye;
			}
			// Clip coordinates are mapped to window pixels. For x, x/w of -1 gives 0 and +1 gives
			// 640, so -0.1875 gives 0.8125 · 320 = 260. For y the axis is flipped. The tolerance
			// is 3 pixels.
			assertEquals(c[2], (clip[0] / clip[3] + 1) * 320, 3);
			assertEquals(c[3], (1 - clip[1] / clip[3]) * 240, 3);
		}
	}

	@Test
	public void failingDisplayIsDroppedAfterFirstFailure() throws Exception {
		show("video");
		show("video");
		assertEquals(1, s.failed);
	}

	@Test
	public void frameWithoutPatternCallsNoDisplay() throws Exception {
		// show has already waited 20 frames on the blank image, so the 10 frames counted next all
		// have no pattern in view.
		show();
		int shown = s.shown;
		frames(10);
		assertEquals(shown, s.shown);
	}
}
