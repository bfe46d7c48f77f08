/*
 * Drives the frame-callback handler on a paused Choreographer whose frames come every 16 ms, so
 * tests decide how much time passes. It covers repeated frames until a callback is removed, and a
 * start delay. It also covers callbacks that remove or add others while a frame is running.
 */
package animation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnimationHandlerTest {

    private final AnimationHandler handler = new AnimationHandler();
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    private AnimationHandler.AnimationFrameCallback named(String name) {
        return t -> calls.add(name);
    }

    /**
     * Steps ms/16 frames, rounded up: 50 gives t=0,16,32,48, which is 4 frames or 64 ms.
     */
    private static void frames(long ms) {
        for (long t = 0; t < ms; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    @Test
    public void callbacksRunEachFrameUntilRemoved() {
        AnimationHandler.AnimationFrameCallback a = named("a");
        handler.addAnimationFrameCallback(a, 0);
        // The same callback added twice is held only once.
        handler.addAnimationFrameCallback(a, 0);
        frames(50);
        assertTrue(calls.size() > 1);
        assertFalse(calls.contains(null));
        assertEquals(1, handler.animationCallbacks.size());
        handler.removeCallback(a);
        calls.clear();
        frames(100);
        assertTrue(calls.isEmpty());
        assertTrue(handler.animationCallbacks.isEmpty());
    }

    @Test
    public void delayedCallbackWaits() {
        handler.addAnimationFrameCallback(named("a"), 0);
        handler.addAnimationFrameCallback(named("d"), 200);
        // 150 runs 10 frames (160 ms), which is short of the 200 ms delay. The later 100 adds 7
        // frames, for 272 ms in all.
        frames(150);
        assertTrue(calls.contains("a"));
        assertFalse(calls.contains("d"));
        frames(100);
        assertTrue(calls.contains("d"));
    }

    @Test
    public void removalDuringFrameIsSafe() {
        AnimationHandler.AnimationFrameCallback b = named("b");
        AnimationHandler.AnimationFrameCallback[] self = new AnimationHandler.AnimationFrameCallback[1];
        self[0] = t -> {
            calls.add("a");
            handler.removeCallback(self[0]);
            handler.removeCallback(b);
            handler.addAnimationFrameCallback(named("c"), 0);
            return true;
        };
        handler.addAnimationFrameCallback(self[0], 0);
        handler.addAnimationFrameCallback(b, 0);
        // Runs one frame directly, without the Choreographer.
        handler.doAnimationFrame(0);
        // b was removed before its turn, so it never runs. c, added mid-frame, still runs in this
        // same frame.
        assertEquals(List.of("a", "c"), calls);
        // The removed entries are gone after the frame, leaving only c.
        assertEquals(1, handler.animationCallbacks.size());
    }
}
