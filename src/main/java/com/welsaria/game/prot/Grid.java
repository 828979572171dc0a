/*
 * Builds a w by h grid mesh in native-order direct buffers and draws it with GL ES 1.0 vertex
 * arrays. The constructor fills the index buffer once, and set writes each vertex at absolute
 * offsets, so every buffer's position stays at zero where GL starts reading. Drawing takes three
 * calls in order: the static beginDrawing turns the client arrays on, draw binds this grid's
 * arrays and issues glDrawElements, and endDrawing turns the arrays off again.
 */
package com.welsaria.game.prot;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A mesh of w x h vertices, each with a position, a texture coordinate and an optional colour, held
 * in direct buffers that GL reads. Each cell between four neighbouring vertices is drawn as two
 * triangles.
 */
public class Grid {
	/**
	 * Row length, used as the stride from (i, j) to the vertex index j * w + i.
	 */
	private final int mW;
	private final FloatBuffer mVertexBuffer;
	private final FloatBuffer mTexCoordBuffer;
	private final FloatBuffer mColorBuffer;
	private final ShortBuffer mIndexBuffer;
	private final int mIndexCount;

	public Grid(int w, int h, boolean textured) {
		mW = w;
		mVertexBuffer = floatBuffer(w * h * 3);
		mTexCoordBuffer = textured ? floatBuffer(w * h * 2) : null;
		// Always allocated, unlike the texture coordinates, so draw can bind colours for any grid;
		// colours are zero until set writes one.
		mColorBuffer = floatBuffer(w * h * 4);
		// Six indices per cell and (w - 1) * (h - 1) cells, so a 3 x 3 grid needs 24.
		mIndexCount = (w - 1) * (h - 1) * 6;
		mIndexBuffer = ByteBuffer.allocateDirect(mIndexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int j = 0; j < h - 1; j++) {
			for (int i = 0; i < w - 1; i++) {
				// a is the cell's top-left vertex, b its right neighbour, c the one below and d
				// diagonal; with w = 3, cell (0, 0) gives the triangles 0,1,3 and 1,4,3.
				short a = (short) (j * w + i), b = (short) (a + 1), c = (short) (a + w), d = (short) (c + 1);
				mIndexBuffer.put(a).put(b).put(c).put(b).put(d).put(c);
			}
		}
		// Relative puts left the position at the end, and glDrawElements reads from the current
		// position.
		mIndexBuffer.position(0);
	}

	private static FloatBuffer floatBuffer(int floats) {
		// Four bytes per float, in the platform's byte order as GL expects.
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/** Sets vertex (i, j): its position, its texture coordinate and, when color is not null, its RGBA colour. */
	public void set(int i, int j, float x, float y, float z, float u, float v, float[] color) {
		int k = j * mW + i;
		mVertexBuffer.put(k * 3, x).put(k * 3 + 1, y).put(k * 3 + 2, z);
		if (mTexCoordBuffer != null) {
			mTexCoordBuffer.put(k * 2, u).put(k * 2 + 1, v);
		}
		if (color != null) {
			for (int c = 0; c < 4; c++) {
				mColorBuffer.put(k * 4 + c, color[c]);
			}
		}
	}

	public static void beginDrawing(GL10 gl, boolean useTexture, boolean useColor) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		if (useTexture) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
		} else {
			// Client state stays on across draws, so it is turned off explicitly when this pass
			// takes no texture.
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		if (useColor) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		} else {
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
	}

	public void draw(GL10 gl, boolean useTexture, boolean useColor) {
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		if (useTexture && mTexCoordBuffer != null) {
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);
		}
		if (useColor) {
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer);
		}
		gl.glDrawElements(GL10.GL_TRIANGLES, mIndexCount, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
	}

	public static void endDrawing(GL10 gl) {
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
}
