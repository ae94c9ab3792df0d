// Stand-in for the sound card: one mixer whose lines take PCM at real-time pace and, with
// -Daudio.sink=FILE, write the raw PCM they receive to FILE.
package soundcard;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SoundCardProvider extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("Sound card stand-in", "stubs", "PCM at real-time pace", "1") {};
	static OutputStream sink;

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info _info) {
		return (Mixer) proxy(Mixer.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getMixerInfo": return INFO;
			case "isLineSupported": return SourceDataLine.class.isAssignableFrom(((Line.Info) a[0]).getLineClass());
			case "getLine": return proxy(SourceDataLine.class, new PcmLine());
			default: return none(m);
			}
		});
	}

	static Object proxy(Class<?> _type, InvocationHandler _h) {
		return Proxy.newProxyInstance(SoundCardProvider.class.getClassLoader(), new Class[] { _type }, _h);
	}

	static Object none(Method _m) {
		Class<?> r = _m.getReturnType();
		if (r.isArray()) return Array.newInstance(r.getComponentType(), 0);
		if (r == boolean.class) return false;
		if (r == int.class) return 0;
		if (r == long.class) return 0L;
		return r == float.class ? (Object) 0f : null;
	}

	static class PcmLine implements InvocationHandler {
		AudioFormat format;
		int bufferSize;
		boolean open;
		long start, written;

		public Object invoke(Object _p, Method _m, Object[] _a) throws Exception {
			switch (_m.getName()) {
			case "open":
				format = _a != null ? (AudioFormat) _a[0] : new AudioFormat(44100, 16, 2, true, false);
				bufferSize = _a != null && _a.length > 1 ? (Integer) _a[1] : (int) (format.getFrameRate() * format.getFrameSize() / 2);
				open = true;
				synchronized (SoundCardProvider.class) {
					String file = System.getProperty("audio.sink");
					if (sink == null && file != null) sink = new FileOutputStream(file);
				}
				return null;
			case "start": start = System.nanoTime(); written = 0; return null;
			case "close": open = false; return null;
			case "isOpen": return open;
			case "getFormat": return format;
			case "getBufferSize": case "available": return bufferSize;
			case "getLineInfo": return new Line.Info(SourceDataLine.class);
			case "write":
				int len = (Integer) _a[2];
				synchronized (SoundCardProvider.class) {
					if (sink != null) sink.write((byte[]) _a[0], (Integer) _a[1], len);
				}
				written += len;
				double perByte = 1e9 / (format.getFrameRate() * format.getFrameSize());
				long ahead = (long) ((written - bufferSize) * perByte) - (System.nanoTime() - start);
				if (ahead > 0) Thread.sleep(ahead / 1000000, (int) (ahead % 1000000));
				return len;
			// Any other line method, such as stop, drain or getFramePosition, does nothing here
			// and returns zero, false or null, whereas a real Java Sound SourceDataLine acts on
			// playback and reports its state.
			default: return none(_m);
			}
		}
	}
}
