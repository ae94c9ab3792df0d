// Stand-in for the webcam: frames come from -Dcapture=PATH, one image file or a folder of images
// played in name order and looped. With no setting the frame stays blank and none is available.
package processing.video;

import java.io.File;
import java.util.Arrays;

import processing.core.PApplet;
import processing.core.PImage;

public class Capture extends PImage {
	private PApplet parent;
	private File[] files = {};
	private int next, fps;
	private long due;

	public Capture(PApplet _p, int _w, int _h, int _fps) {
		super(_w, _h, RGB);
		parent = _p;
		fps = _fps;
		String path = System.getProperty("capture");
		if (path != null) {
			File f = new File(path);
			files = f.isDirectory() ? f.listFiles((d, n) -> n.matches("(?i).*\\.(png|jpe?g|gif|tga)")) : new File[] { f };
			Arrays.sort(files);
		}
	}

	public boolean available() {
		return files.length > 0 && System.currentTimeMillis() >= due;
	}

	public void read() {
		due = System.currentTimeMillis() + 1000 / fps;
		PImage img = parent.loadImage(files[next++ % files.length].getPath());
		img.resize(width, height);
		img.loadPixels();
		System.arraycopy(img.pixels, 0, pixels, 0, pixels.length);
		updatePixels();
	}
}
