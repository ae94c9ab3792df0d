/*
 * Holds one marker's settings: the loaded pattern id, marker size and centre offsets, its latest
 * object matrix, and the sketch method drawn on it.
 */
package ru.solderix.MultiARToolKit;

import java.lang.reflect.Method;

public class ARPattern {
	// pattern
	public int id;
	public String fName;
	public int patt_size;
	public float [] patt_ctr;
	 
	// transformation matrix
	public double [] camMat;   
	public double[] objMat;
	 
	// display function
	public Method displayFunc;
	 
	public boolean found;
	 
	public ARPattern(int _id, int _s, float _x, float _y) {
		id = _id;
		patt_size=_s;
		patt_ctr= new float [2];
		patt_ctr[0]=_x;
		patt_ctr[1]=_y;
		found = false;
	}
}
