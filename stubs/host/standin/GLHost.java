/*
 * Stand-in for the phone's part in drawing (no EGL here): it does what the GL thread of a
 * GLSurfaceView does. It takes the renderer that the view handed to setRenderer, calls
 * onSurfaceCreated and onSurfaceChanged, then onDrawFrame frame after frame in real time, running
 * the main looper between frames. It also tells Robolectric's media player that media plays.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL11;

import org.robolectric.shadows.ShadowMediaPlayer;

public final class GLHost {
	private final GLSurfaceView.Renderer mRenderer;
	private final GL11 mGl = StandInGL.create();

	/** Without this, MediaPlayer.create returns null under Robolectric. */
	public static void allowMedia() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	public GLHost(GLSurfaceView view, int width, int height) throws ReflectiveOperationException {
		Field renderer = GLSurfaceView.class.getDeclaredField("mRenderer");
		renderer.setAccessible(true);
		mRenderer = (GLSurfaceView.Renderer) renderer.get(view);
		mRenderer.onSurfaceCreated(mGl, null);
		mRenderer.onSurfaceChanged(mGl, width, height);
	}

	/** Draws frames until done answers true (then true) or timeoutMillis pass (then false). */
	public boolean runUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			mRenderer.onDrawFrame(mGl);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(15);
		}
		return true;
	}
}
