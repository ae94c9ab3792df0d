// Stand-in for the 3DS loader for Processing, which is not served: LWJGL's Assimp reads the file,
// and draw() hands its triangles to the sketch's own Processing calls.
package mri;

import static org.lwjgl.assimp.Assimp.*;

import org.lwjgl.assimp.AIColor4D;
import org.lwjgl.assimp.AIFace;
import org.lwjgl.assimp.AIMaterial;
import org.lwjgl.assimp.AIMesh;
import org.lwjgl.assimp.AIScene;
import org.lwjgl.assimp.AIVector3D;

import processing.core.PApplet;

/**
 * Assimp imports the file as triangles with its transforms baked in. Each mesh is copied to nine
 * floats per triangle, along with its diffuse colour. draw replays the meshes through the parent's
 * shape calls and fills them only after useMaterial(true).
 */
public class V3dsScene {
	private PApplet parent;
	private float[][] triangles;
	private int[] colors;
	private boolean material;

	public V3dsScene(PApplet _p, String _file) {
		parent = _p;
		String path = _p.dataPath(_file);
		AIScene scene = aiImportFile(path, aiProcess_Triangulate | aiProcess_PreTransformVertices);
		if (scene == null) throw new RuntimeException(path + ": " + aiGetErrorString());
		triangles = new float[scene.mNumMeshes()][];
		colors = new int[triangles.length];
		AIColor4D c = AIColor4D.create();
		for (int m = 0; m < triangles.length; m++) {
			AIMesh mesh = AIMesh.create(scene.mMeshes().get(m));
			AIVector3D.Buffer v = mesh.mVertices();
			float[] t = triangles[m] = new float[mesh.mNumFaces() * 9];
			for (int f = 0, k = 0; f < mesh.mNumFaces(); f++) {
				AIFace face = mesh.mFaces().get(f);
				for (int i = 0; i < 3; i++) {
					AIVector3D p = v.get(face.mIndices().get(i));
					t[k++] = p.x(); t[k++] = p.y(); t[k++] = p.z();
				}
			}
			AIMaterial mat = AIMaterial.create(scene.mMaterials().get(mesh.mMaterialIndex()));
			aiGetMaterialColor(mat, AI_MATKEY_COLOR_DIFFUSE, aiTextureType_NONE, 0, c);
			colors[m] = _p.color(c.r() * 255, c.g() * 255, c.b() * 255);
		}
		aiReleaseImport(scene);
	}

	public void useMaterial(boolean _b) {
		material = _b;
	}

	public void draw() {
		for (int m = 0; m < triangles.length; m++) {
			if (material) parent.fill(colors[m]);
			parent.beginShape(PApplet.TRIANGLES);
			for (int k = 0; k < triangles[m].length; k += 3) {
				parent.vertex(triangles[m][k], triangles[m][k + 1], triangles[m][k + 2]);
			}
			parent.endShape();
		}
	}
}
