/*
 * Stand-in for the phone's OpenGL ES (the renderer is not rebuilt). It answers the few queries that
 * the game makes: a new name from glGenTextures, GL_MAX_TEXTURE_SIZE from glGetIntegerv and
 * GL_NO_ERROR from glGetError. Every other call does nothing.
 */
package standin;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class StandInGL {

	public static GL11 create() {
		int[] lastName = {0};
		return (GL11) Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
				new Class<?>[] {GL11.class, GL11Ext.class}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "glGenTextures":
					int[] names = (int[]) args[1];
					for (int i = 0; i < (Integer) args[0]; i++) {
						names[(Integer) args[2] + i] = ++lastName[0];
					}
					return null;
				case "glGetIntegerv":
					if ((Integer) args[0] == GL10.GL_MAX_TEXTURE_SIZE) {
						((IntBuffer) args[1]).put(0, 2048);
					}
					return null;
				case "glGetError":
					return GL10.GL_NO_ERROR;
				default:
					Class<?> type = method.getReturnType();
					return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
			}
		});
	}
}
