/*
 * Lets the test wait without a real engine. await polls a condition while running the main looper,
 * and replies and awaitReply read the values passed to Lua back from ShadowLog under the bridge's
 * tag. Every wait fails with AssertionError instead of hanging.
 */
package com.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The Lua side of the game under Robolectric: what Lua was told is read from the engine stand-in's
 * log, and the main looper runs while the SDK waits for its server.
 */
public class LuaSide {

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void await(BooleanSupplier condition) {
        // The deadline is fixed 10 seconds after the call; a condition still false past it throws.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass runs the main looper's queued work, so callbacks posted from the server's
            // threads are delivered; the 5 ms sleep lets those threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds, so work it triggered also runs before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The values passed to Lua's callback handles, in order. */
    public static List<String> replies() {
        List<String> replies = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            if (item.msg.startsWith("callLuaFunctionWithString ")) {
                String handleAndValue = item.msg.substring("callLuaFunctionWithString ".length());
                // "callLuaFunctionWithString 1 ok|42" yields "ok|42": the prefix and the handle up
                // to the first space are dropped. With no space at all, indexOf gives -1 and the
                // whole rest is kept.
                replies.add(handleAndValue.substring(handleAndValue.indexOf(' ') + 1));
            }
        }
        return replies;
    }

    /** Waits for Lua's reply number count (from 1) and returns it. */
    public static String awaitReply(int count) {
        await(() -> replies().size() >= count);
        return replies().get(count - 1);
    }

    /** Waits until SDK init has answered the game activity. */
    public static void awaitInit() {
        // Init counts as answered once any JNI_GameSdk message starts with this prefix, whether it
        // succeeded or failed; the caller checks which.
        await(() -> ShadowLog.getLogsForTag("JNI_GameSdk").stream().anyMatch(log -> log.msg.startsWith("初始化")));
    }
}
