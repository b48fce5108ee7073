/** Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView: one shared instance whose queueEvent runs the event at once on the calling thread (plain stand-in, no GL thread). */
package org.cocos2dx.lib;

public class Cocos2dxGLSurfaceView {
    private static final Cocos2dxGLSurfaceView INSTANCE = new Cocos2dxGLSurfaceView();

    private Cocos2dxGLSurfaceView() {
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return INSTANCE;
    }

    public void queueEvent(Runnable r) {
        r.run();
    }
}
