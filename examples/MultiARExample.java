// Example sketch for ru.solderix.MultiARToolKit: two patterns, each drawn by its own display method.
import com.jogamp.opengl.GL2;

import processing.core.PApplet;
import processing.opengl.PGraphicsOpenGL;
import processing.opengl.PJOGL;
import processing.video.Capture;

import ru.solderix.MultiARToolKit.MultiARToolKit;

public class MultiARExample extends PApplet {
	Capture cam;
	MultiARToolKit mar;

	public void settings() {
		size(640, 480, P3D);
	}

	public void setup() {
		cam = new Capture(this, width, height, 24);
		mar = new MultiARToolKit(this, width, height);
		mar.addPattern("marcadores/sol2", 80, 0, 0, "sol");
		mar.addPattern("marcadores/tierra2", 80, 0, 0, "tierra");
	}

	public void draw() {
		if (cam.available()) {
			cam.read();
		}
		hint(DISABLE_DEPTH_TEST);
		image(cam, 0, 0, width, height);
		hint(ENABLE_DEPTH_TEST);
		mar.showObjects(cam, 110);
	}

	public void sol(MultiARToolKit _m) {
		glSquare(1, 0.8f, 0);
	}

	public void tierra(MultiARToolKit _m) {
		glSquare(0.2f, 0.4f, 1);
	}

	// A square of the marker's size, under the GL matrices that the library sets.
	void glSquare(float _r, float _g, float _b) {
		GL2 gl = ((PJOGL) ((PGraphicsOpenGL) g).pgl).gl.getGL2();
		gl.glColor3f(_r, _g, _b);
		gl.glBegin(GL2.GL_QUADS);
		gl.glVertex3f(-40, -40, 0);
		gl.glVertex3f(40, -40, 0);
		gl.glVertex3f(40, 40, 0);
		gl.glVertex3f(-40, 40, 0);
		gl.glEnd();
	}

	public static void main(String[] args) {
		PApplet.main(new String[] { "MultiARExample" });
	}
}
