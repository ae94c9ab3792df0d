/*
 * Checks the sistemasolar sketch through one running instance: what setup loads, which "marker"
 * lines it prints for the markers placed in the camera frame, the pixels it draws, its animation
 * fields, and its movie and music. A child JVM covers the case of a missing model file.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.opengl.PGraphics3D;

public class SistemaSolarTest extends Sketches {
	static sistemasolar s = new sistemasolar();

	@BeforeClass
	public static void startSketch() throws Exception {
		start(s, "sistemasolar");
	}

	@Test
	public void startsWithEverythingLoaded() {
		assertTrue(s.g instanceof PGraphics3D);
		assertEquals(640, s.width);
		assertEquals(11, s.nya.markers.length);
		assertNotNull(s.luna);
		assertEquals(320, s.myMovie.width);
		assertNotNull(s.musica);
	}

	@Test(timeout = 60000)
	public void missingModelEndsSketch() throws Exception {
		// run prefixes the output with the exit code, so the sketch must exit with 0 and print the
		// name of the missing file.
		String r = run("planetas/luna.3ds", "sistemasolar");
		assertTrue(r, r.startsWith("0 ") && r.contains("luna.3ds"));
	}

	@Test
	public void drawsTheCameraFrameAndFindsItsMarker() throws Exception {
		String printed = show("sol2");
		assertTrue(printed.contains("marker sol") && !printed.contains("marker sistema"));
		// (270,190) is inside the black square show draws (260..380 × 180..300) but outside the
		// marker image (290..350 × 210..270). It must stay black both in the camera frame and on
		// screen after draw.
		assertEquals(0xFF000000, s.cam.get(270, 190));
		assertEquals(0xFF000000, (int) afterDraw(() -> s.get(270, 190)));
	}

	@Test
	public void frameWithoutMarkerDrawsNoScene() throws Exception {
		assertFalse(show().contains("marker"));
	}

	@Test
	public void solarSystemMoves() throws Exception {
		float before = s.angMercurio;
		assertTrue(show("ss").contains("marker sistema solar"));
		assertTrue(s.angMercurio > before && s.angNeptuno > 0);
	}

	@Test
	public void eachBodySpinsOnItsMarker() throws Exception {
		String[] bodies = { "sol", "mercurio", "venus", "tierra", "marte", "jupiter", "saturno", "urano", "neptuno" };
		for (String b : bodies) {
			float rot = s.Rot;
			// Each marker file is the body's name plus "2". The trailing newline makes the match
			// exact, so for example "marker sol" cannot match inside a longer line.
			assertTrue(b, show(b + "2").toLowerCase().contains("marker " + b + "\n"));
			assertTrue(b, s.Rot > rot);
		}
		// the sun stands on its marker, right of and below its centre
		show("sol2");
		int yellow = afterDraw(() -> {
			int n = 0;
			// Counts the pixels in the 20×20 window at x 340..359, y 260..279 whose colour is
			// exactly color(255,200,0). More than 250 of these 400 pixels must match.
			for (int x = 340; x < 360; x++) for (int y = 260; y < 280; y++) n += s.get(x, y) == s.color(255, 200, 0) ? 1 : 0;
			return n;
		});
		assertTrue("" + yellow, yellow > 250);
	}

	@Test
	public void videoPlaysAndMusicStartsOnce() throws Exception {
		show("video");
		// The clone keeps the old frame, because the comparison must hold up if read() overwrites
		// pixels in place.
		int[] movie = s.myMovie.pixels.clone();
		frames(20);
		assertFalse(java.util.Arrays.equals(movie, s.myMovie.pixels));
		assertEquals(1, s.interruptor);
		assertTrue(s.musica.isPlaying() && s.musica.isLooping());
		assertTrue("" + s.musica.position(), s.musica.position() > 500);
	}

	@Test
	public void twoMarkersDrawTheirOwnScenes() throws Exception {
		String printed = show("tierra2", "video");
		// With two names, show puts tierra2 at x 153 and video at x 366. The lines must appear in
		// that order, one right after the other.
		assertTrue(printed.contains("marker tierra\nmarker video"));
	}

	@Test
	public void drawMarkerPosDotsTheCorners() throws Exception {
		show();
		int c = afterDraw(() -> {
			s.drawMarkerPos(new int[][] { { 100, 100 }, { 200, 100 }, { 200, 200 }, { 100, 200 } });
			return s.get(200, 200);
		});
		assertEquals(s.color(100, 0, 0), c);
	}
}
