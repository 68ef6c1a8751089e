/*
 * Shows a GL surface only to get a GL context. When the surface is created, it saves the driver's
 * extension string to the GPUinfo preferences and finishes.
 */
package com.zenvenor.library;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Reads the GPU's extensions once into GPUinfo (EXTENSIONS, for A_GetExtensions), then closes. */
public class RendererLoader extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(new GLSurfaceView.Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				// commit writes before finish is called, so the value is stored by the time the
				// activity goes away.
				getSharedPreferences("GPUinfo", Context.MODE_PRIVATE).edit()
						.putString("EXTENSIONS", gl.glGetString(GL10.GL_EXTENSIONS)).commit();
				finish();
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
			}

			public void onDrawFrame(GL10 gl) {
			}
		});
		setContentView(view);
	}
}
