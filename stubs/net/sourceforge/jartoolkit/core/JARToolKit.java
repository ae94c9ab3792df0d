// Stand-in for the native JARToolKit binding, which can't be had here: BoofCV's square image
// fiducials find the patterns and their pose.
package net.sourceforge.jartoolkit.core;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import boofcv.abst.fiducial.SquareImage_to_FiducialDetector;
import boofcv.alg.distort.pinhole.LensDistortionPinhole;
import boofcv.factory.fiducial.ConfigFiducialImage;
import boofcv.factory.fiducial.FactoryFiducial;
import boofcv.factory.filter.binary.ConfigThreshold;
import boofcv.struct.calib.CameraPinhole;
import boofcv.struct.image.GrayU8;
import georegression.struct.se.Se3_F64;

/**
 * paramLoad, paramChangeSize and initCparam must run before detection, and each returns -1 on
 * failure. paramLoad keeps only the size and the focal and centre entries of the 3x4 matrix, and
 * paramChangeSize scales them, so going from 320 to 640 wide doubles fx and cx. detectMarker
 * rebuilds the BoofCV detector after a pattern is added or when the threshold or maxErrorFraction
 * changes. It keeps the lowest-error sighting for each id. getTransMatrix scales that pose's
 * translation by the marker width.
 */
public class JARToolKit {
	/** Share of pattern cells that may differ; read when the detector is next built. */
	public double maxErrorFraction = new ConfigFiducialImage().maxErrorFraction;

	private int xsize, ysize;
	private double fx, fy, cx, cy;
	private boolean loaded;
	private final List<GrayU8> patterns = new ArrayList<GrayU8>();
	private SquareImage_to_FiducialDetector<GrayU8> detector;
	private int builtThreshold;
	private double builtError;
	private GrayU8 gray;
	private Se3_F64[] poses;

	public static JARToolKit create() throws InstantiationException {
		return new JARToolKit();
	}

	public int paramLoad(String _file) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(_file))) {
			xsize = in.readInt();
			ysize = in.readInt();
			double[] m = new double[12];
			for (int i = 0; i < 12; i++) m[i] = in.readDouble();
			fx = m[0]; cx = m[2]; fy = m[5]; cy = m[6];
			loaded = true;
			return 0;
		} catch (Exception e) {
			System.err.println(e);
			return -1;
		}
	}

	public int paramChangeSize(int _w, int _h) {
		if (!loaded) return -1;
		double sx = (double) _w / xsize, sy = (double) _h / ysize;
		fx *= sx; cx *= sx; fy *= sy; cy *= sy;
		xsize = _w; ysize = _h;
		return 0;
	}

	public int initCparam() {
		if (!loaded) return -1;
		gray = new GrayU8(xsize, ysize);
		detector = null;
		return 0;
	}

	/** OpenGL projection, column-major, for camera coordinates x right, y down, z forward (mm). */
	public double[] getCamTransMatrix() {
		double n = 10, f = 10000;
		return new double[] {
			2 * fx / xsize, 0, 0, 0,
			0, -2 * fy / ysize, 0, 0,
			2 * cx / xsize - 1, 1 - 2 * cy / ysize, (f + n) / (f - n), 1,
			0, 0, -2 * f * n / (f - n), 0 };
	}

	public int loadPattern(String _file) {
		try {
			BufferedImage b = ImageIO.read(new File(_file));
			GrayU8 p = new GrayU8(b.getWidth(), b.getHeight());
			toGray(b.getRGB(0, 0, p.width, p.height, null, 0, p.width), p, false);
			patterns.add(p);
			detector = null;
			return patterns.size() - 1;
		} catch (Exception e) {
			System.err.println(e);
			return -1;
		}
	}

	/** Pixels are ARGB, bottom row first; returns each found pattern id once. */
	public int[] detectMarker(int[] _pixels, int _threshold) {
		if (detector == null || builtThreshold != _threshold || builtError != maxErrorFraction) {
			ConfigFiducialImage config = new ConfigFiducialImage();
			config.maxErrorFraction = builtError = maxErrorFraction;
			detector = FactoryFiducial.squareImage(config, ConfigThreshold.fixed(builtThreshold = _threshold), GrayU8.class);
			for (GrayU8 p : patterns) detector.addPatternImage(p, 128, 1);
			detector.setLensDistortion(new LensDistortionPinhole(new CameraPinhole(fx, fy, 0, cx, cy, xsize, ysize)), xsize, ysize);
		}
		toGray(_pixels, gray, true);
		detector.detect(gray);
		double[] best = new double[patterns.size()];
		java.util.Arrays.fill(best, Double.MAX_VALUE);
		poses = new Se3_F64[best.length];
		for (int i = 0; i < detector.totalFound(); i++) {
			int id = (int) detector.getId(i);
			double error = detector.getAlgorithm().getFound().get(i).encodingError;
			Se3_F64 pose = new Se3_F64();
			if (error < best[id] && detector.getFiducialToCamera(i, pose)) {
				best[id] = error;
				poses[id] = pose;
			}
		}
		return java.util.stream.IntStream.range(0, poses.length).filter(id -> poses[id] != null).toArray();
	}

	private static void toGray(int[] _pixels, GrayU8 _g, boolean _bottomFirst) {
		for (int y = 0; y < _g.height; y++) {
			for (int x = 0; x < _g.width; x++) {
				int c = _pixels[(_bottomFirst ? _g.height - 1 - y : y) * _g.width + x];
				_g.data[y * _g.width + x] = (byte) (((c >> 16 & 255) + (c >> 8 & 255) + (c & 255)) / 3);
			}
		}
	}

	/** Modelview, column-major, of pattern _id as last detected; the marker is _width mm wide, centred at (_cx, _cy). */
	public double[] getTransMatrix(int _id, int _width, float _cx, float _cy) {
		Se3_F64 p = poses[_id];
		double[] m = new double[16];
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) m[c * 4 + r] = p.R.get(r, c);
			m[12 + r] = p.T.getIdx(r) * _width - p.R.get(r, 0) * _cx - p.R.get(r, 1) * _cy;
		}
		m[15] = 1;
		return m;
	}
}
