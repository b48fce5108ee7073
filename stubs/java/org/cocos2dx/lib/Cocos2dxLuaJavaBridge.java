/**
 * Stand-in for the Cocos2d-x engine's Cocos2dxLuaJavaBridge: there is no Lua runtime, so each call
 * is written to the Android log under the tag "Cocos2dxLuaJavaBridge" (Log.i) and returns 0.
 * Messages: "callLuaFunctionWithString <id> <value>", "releaseLuaFunction <id>",
 * "callLuaGlobalFunctionWithString <name> <value>".
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    private Cocos2dxLuaJavaBridge() {
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "callLuaFunctionWithString " + luaFunctionId + " " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "releaseLuaFunction " + luaFunctionId);
        return 0;
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, "callLuaGlobalFunctionWithString " + luaFunctionName + " " + value);
        return 0;
    }
}
