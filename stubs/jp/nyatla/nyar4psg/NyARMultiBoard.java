// Stand-in for NyARToolkit for Processing's multi-marker tracker, which is not served: it runs on
// the JARToolKit stand-in's detection.
package jp.nyatla.nyar4psg;

import net.sourceforge.jartoolkit.core.JARToolKit;
import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PMatrix3D;
import processing.opengl.PGraphicsOpenGL;

/**
 * Loads the camera parameters and one pattern per entry through JARToolKit. Each detect call flips
 * the frame to bottom row first and maps cfThreshold to a cell error share (the default 0.5 gives
 * 0.25). It then resets every marker's detected flag and pose. beginTransform and endTransform
 * must be called in pairs.
 */
public class NyARMultiBoard {
	public int gsThreshold = 100;
	public double cfThreshold = 0.5;
	public Marker[] markers;

	private JARToolKit ar;
	private int width, height;
	private int[] flipped;
	private PMatrix3D projection;

	public class Marker {
		public boolean detected;
		int id;
		double size;
		PMatrix3D pose;
		PGraphicsOpenGL g;

		public void beginTransform(PGraphicsOpenGL _g) {
			g = _g;
			g.pushProjection();
			g.setProjection(projection);
			g.pushMatrix();
			g.resetMatrix();
			g.applyMatrix(pose);
		}

		public void endTransform() {
			g.popMatrix();
			g.popProjection();
		}
	}

	public NyARMultiBoard(PApplet _p, int _w, int _h, String _camera, String[] _patterns, double[] _sizes) {
		width = _w;
		height = _h;
		flipped = new int[_w * _h];
		try {
			ar = JARToolKit.create();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		}
		if (ar.paramLoad(_p.dataPath(_camera)) < 0 || ar.paramChangeSize(_w, _h) < 0 || ar.initCparam() < 0) {
			throw new RuntimeException("can't load camera parameters " + _camera);
		}
		projection = matrix(ar.getCamTransMatrix());
		markers = new Marker[_patterns.length];
		for (int i = 0; i < markers.length; i++) {
			markers[i] = new Marker();
			markers[i].id = ar.loadPattern(_p.dataPath(_patterns[i]));
			markers[i].size = _sizes[i];
			if (markers[i].id < 0) throw new RuntimeException("can't load pattern " + _patterns[i]);
		}
	}

	public boolean detect(PImage _img) {
		_img.loadPixels();
		for (int y = 0; y < height; y++) {
			System.arraycopy(_img.pixels, y * width, flipped, (height - 1 - y) * width, width);
		}
		ar.maxErrorFraction = (1 - cfThreshold) / 2;
		int[] found = ar.detectMarker(flipped, gsThreshold);
		boolean any = false;
		for (Marker m : markers) {
			m.detected = false;
			for (int id : found) {
				if (id == m.id) {
					m.detected = any = true;
					m.pose = matrix(ar.getTransMatrix(id, (int) m.size, 0, 0));
				}
			}
		}
		return any;
	}

	/** Column-major GL matrix to Processing's row-major one. */
	private static PMatrix3D matrix(double[] _m) {
		float[] f = new float[16];
		for (int i = 0; i < 16; i++) f[i] = (float) _m[(i % 4) * 4 + i / 4];
		PMatrix3D p = new PMatrix3D();
		p.set(f);
		return p;
	}
}
