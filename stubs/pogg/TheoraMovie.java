// Stand-in for the Ogg Theora player for Processing, which is not served: FFmpeg decodes the movie.
package pogg;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.Java2DFrameConverter;

import processing.core.PApplet;
import processing.core.PImage;

public class TheoraMovie extends PImage {
	private FFmpegFrameGrabber grabber;
	private Java2DFrameConverter converter = new Java2DFrameConverter();
	private long start;

	public TheoraMovie(PApplet _p, String _file) {
		grabber = new FFmpegFrameGrabber(_p.dataPath(_file));
		try {
			grabber.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		init(grabber.getImageWidth(), grabber.getImageHeight(), RGB);
	}

	public void loop() {
		start = System.nanoTime();
	}

	/** Decodes up to the frame that is due by playing time, restarting at the end. */
	public void read() {
		try {
			long due = (System.nanoTime() - start) / 1000;
			Frame frame = null;
			while (grabber.getTimestamp() <= due) {
				Frame f = grabber.grabImage();
				if (f == null) {
					start += grabber.getTimestamp() * 1000;
					due = (System.nanoTime() - start) / 1000;
					grabber.setTimestamp(0);
					continue;
				}
				frame = f;
			}
			if (frame != null) {
				converter.convert(frame).getRGB(0, 0, width, height, pixels, 0, width);
				updatePixels();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
