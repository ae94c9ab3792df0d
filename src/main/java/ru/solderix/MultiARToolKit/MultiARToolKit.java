/*
 * Detects markers in camera frames and draws sketch content on each recognised one. The
 * constructor loads camera parameters from the sketch data folder and keeps the camera matrix.
 * addPattern then registers patterns, each linked to a public sketch method that takes this
 * object. Each showObjects call flips the frame vertically into a private buffer and runs
 * detection with a threshold. For every detected id that matches a pattern, it loads the camera
 * and marker matrices into OpenGL and then invokes that pattern's method.
 */
package ru.solderix.MultiARToolKit;

import java.lang.reflect.Method;
import java.util.ArrayList;

import com.jogamp.opengl.GL2;

import net.sourceforge.jartoolkit.core.JARToolKit;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PImage;
import processing.opengl.PGraphicsOpenGL;
import processing.opengl.PJOGL;

public class MultiARToolKit implements PConstants {
	private PImage img2;
     
    private PApplet pa;
 
    private JARToolKit ar;
     
    private int width, height;
    /**
     * Pixel count of one frame and the loop bound in flipV; for example, 640x480 gives 307200.
     */
    private int sum;
 
    //required to calculate object transformation
    private double[] camMat;
	 
	//display function
	Method displayFunc;
	 
    private  ArrayList<ARPattern> patterns;
     
    public MultiARToolKit(PApplet _p, int _w, int _h) {
    	pa=_p;
        width=_w;
        height=_h;
        sum=width*height;
         
        pa.registerMethod("dispose", this);
         
		img2 = pa.createImage(width, height, ARGB);
         
        try {
            ar=JARToolKit.create();
        } catch (InstantiationException e) {
            System.err.println(e.toString());
            pa.exit();
        }
	     
	    // load camera parameters
	    int result=ar.paramLoad(pa.dataPath( "camera_para.dat"));
	    // A negative result means the toolkit step failed, so the sketch is asked to exit.
	    if (result<0) {
	        pa.exit();
	    }
 
	    // Change global camera parameters
	    result=ar.paramChangeSize(width, height);
	    if (result<0) {
	        pa.exit();
	    }  
	     
	    // Initialise camera parameters internally
	    result=ar.initCparam();
	    if (result<0) {
	        pa.exit();
	    }    
	     
	    // get camera calibration matrix
	    camMat=ar.getCamTransMatrix();
	     
        patterns=new ArrayList<ARPattern>();
    }
     
    public void addPattern(String _p, int _s, float _x, float _y, String _mName) {
        int pID=ar.loadPattern(pa.dataPath(_p));
        ARPattern patt=new ARPattern(pID, _s, _x, _y);
         
		 // get method
		  try {
			  // The lookup needs a public sketch method with a single MultiARToolKit parameter. If
			  // none exists, the error is printed and displayFunc stays null, so the pattern is
			  // still detected but nothing is drawn.
			  patt.displayFunc = pa.getClass().getMethod(_mName, new Class[] {MultiARToolKit.class });
			} catch (Exception e) {
			  System.err.println(e.toString());
			}
			 
        patterns.add(patt);
        System.out.println("added pattern "+pID);
    }
     
    public void showObjects(PImage _i, int _t) {
        flipV(_i);
 
        // begin OpenGL
        PGraphicsOpenGL pgl = ((PGraphicsOpenGL)pa.g);
        GL2 gl = ((PJOGL) pgl.beginPGL()).gl.getGL2();
        // Detection reads the flipped buffer, not _i, so flipV must run first; _t is passed as the
        // detection threshold.
        int[] id = ar.detectMarker(img2.pixels, _t);
 
        for(int i=0;i<id.length;i++) {
            if(id.length>0) {
				// Each detected id is compared with every registered pattern, so two patterns
				// sharing an id both get drawn.
				for (int p=0; p<patterns.size(); p++) {
					ARPattern patt=patterns.get(p);
					 
					if (id[i]==patt.id) {
		                patt.objMat=ar.getTransMatrix(patt.id, patt.patt_size, patt.patt_ctr[0], patt.patt_ctr[1]);
				 
		                gl.glMatrixMode(GL2.GL_PROJECTION); 
		                pa.pushMatrix();   
		                pa.resetMatrix();
		                gl.glLoadMatrixd(camMat, 0);
		             
		                // set modelview matrix
		                gl.glMatrixMode(GL2.GL_MODELVIEW);
		                pa.pushMatrix();   
		                pa.resetMatrix();
		             
		                // load the object transformation matrix as the modelview matrix
		                gl.glLoadMatrixd(patt.objMat, 0);
		             
		                if (patt.displayFunc != null) {
							try {
							  patt.displayFunc.invoke(pa, this);
							} catch (Exception e) {
							  System.err.println(e.toString());
							  e.printStackTrace();
							  // A failing display method is cleared, so later frames skip it
							  // instead of repeating the error.
							  patt.displayFunc = null;
							 }
						}                                     
		             
		                // Restore the previous modelview matrix
		                pa.popMatrix();
		                    
						// Restore the previous projection matrix
		                gl.glMatrixMode(GL2.GL_PROJECTION);
		                pa.popMatrix();
					 
		                // Leaves OpenGL in modelview mode before the next match or endPGL.
		                gl.glMatrixMode(GL2.GL_MODELVIEW);
					}
				}                
            }
        }
        pgl.endPGL();     
    }
     
    // necessary function for registerMethod("dispose")
    public void dispose() {
    }
     
    private void flipV(PImage _i) {
        int p,q;
        int h=height-1;
         
        for(int i=0;i<sum;i++) {
            p=i%width;
            q=i/width;
             
            // Output row q takes source row h-q; for example, with height 480, output row 0 comes
            // from row 479.
            img2.pixels[i]=_i.pixels[((h-q)*width)+p];
        }
         
        img2.updatePixels();
    }
}
