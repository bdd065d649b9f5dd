/*
 * Picks an EGL frame-buffer configuration for a GLSurfaceView. The constructor records the wanted
 * colour, depth and stencil sizes and builds an attribute list. chooseConfig asks EGL for every
 * config meeting that list, and chooseBestConfig scores each one by how far its actual sizes are
 * from the wanted ones, keeping the lowest score. A failure at either stage throws
 * IllegalArgumentException instead of returning null.
 */
package com.melronia.ggnes;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

///////////////////////////////////////////////////////////////////////////////////////////////
class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

///////////////////////////////////////////////////////////////////////////////////////////////
// EGL configuration
protected int[] configAttribs; // the attribute list for EGL configuration
/**
 * Reused for every attribute query instead of allocating one per call.
 */
private   int[] valueBuffer; // buffer to hold a single attribute value
protected int   redBits, greenBits, blueBits, alphaBits, depthBits, stencilBits; // bits for color (RGBA) and depth/stencil

///////////////////////////////////////////////////////////////////////////////////////////////
public EglConfigChooser() { this(5,6,5,0,0,0); }
/**
 * Each argument is a size in bits; the no-argument form asks for 5/6/5 colour with no alpha, depth
 * or stencil.
 */
public EglConfigChooser(int r,int g,int b,int a,int d,int s) {
	redBits=r; greenBits=g; blueBits=b; alphaBits=a; depthBits=d; stencilBits=s;
	// Attribute id and value pairs ended by EGL_NONE; EGL treats these sizes as minimums when
	// matching.
	configAttribs=new int[] { EGL10.EGL_RED_SIZE,   r,
		                      EGL10.EGL_GREEN_SIZE, g,
		                      EGL10.EGL_BLUE_SIZE,  b,
		                      EGL10.EGL_ALPHA_SIZE, a,
		                      EGL10.EGL_DEPTH_SIZE, d,
		                      EGL10.EGL_STENCIL_SIZE, s,
		                      EGL10.EGL_NONE };
	valueBuffer = new int[1];
}

///////////////////////////////////////////////////////////////////////////////////////////////
private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
	// Falls back to defaultValue if the query fails; chooseBestConfig always passes 0.
	return egl.eglGetConfigAttrib(display,config,attribute,valueBuffer) ? valueBuffer[0] : defaultValue;
}

///////////////////////////////////////////////////////////////////////////////////////////////
public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
	// get the number of minimally qualified configurations
	int[] num_config = new int[1];
	// The first pass, with a null array, only fills num_config with the number of matching
	// configs.
	egl.eglChooseConfig(display,configAttribs,null,0,num_config);
	int numConfigs=num_config[0];
	if (numConfigs<=0) throw new IllegalArgumentException("No configs match configSpec");
	// get all the configurations specified
	EGLConfig[] configs = new EGLConfig[numConfigs];
	// The second pass fills an array sized to that count.
	egl.eglChooseConfig(display,configAttribs,configs,numConfigs,num_config);

	// choose a configuration that most closely matches the current settings
	EGLConfig configuration=chooseBestConfig(egl,display,configs);
	// Reached when every candidate scored 1000 or more.
	if (configuration==null) throw new IllegalArgumentException("No config chosen");
	return configuration;
}
	
///////////////////////////////////////////////////////////////////////////////////////////////
public EGLConfig chooseBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
	EGLConfig best=null;
	// A config scoring 1000 or more is never chosen, so if all configs do, best stays null.
	int lowestDistance=1000;
	for (EGLConfig c : configs) {
		int r=getConfigAttrib(egl,display,c,EGL10.EGL_RED_SIZE,0);
		int g=getConfigAttrib(egl,display,c,EGL10.EGL_GREEN_SIZE,0);
		int b=getConfigAttrib(egl,display,c,EGL10.EGL_BLUE_SIZE,0);
		int a=getConfigAttrib(egl,display,c,EGL10.EGL_ALPHA_SIZE,0);
		int d=getConfigAttrib(egl,display,c,EGL10.EGL_DEPTH_SIZE,0);
		int s=getConfigAttrib(egl,display,c,EGL10.EGL_STENCIL_SIZE,0);
		// Colour gaps are raised to the fourth power and alpha, depth and stencil gaps count
		// linearly, so colour mismatch dominates. For a 5/6/5/0/0/0 request, an 8/8/8/0/16/0
		// config scores 81+16+81+16 = 194. A 5/6/5/0/16/8 config scores 16+8 = 24 and wins. One
		// colour channel off by 6 bits alone scores 1296, which is over the cap.
		int distance=(r-redBits)*(r-redBits)*(r-redBits)*(r-redBits)
				+(g-greenBits)*(g-greenBits)*(g-greenBits)*(g-greenBits)
				+(b-blueBits)*(b-blueBits)*(b-blueBits)*(b-blueBits)
				+Math.abs(a-alphaBits)
				+Math.abs(d-depthBits)
				+Math.abs(s-stencilBits);
		// The strict comparison keeps the first config when scores tie.
		if (distance<lowestDistance) { lowestDistance=distance; best=c; }
	}
	return best;
}
	
///////////////////////////////////////////////////////////////////////////////////////////////
};
