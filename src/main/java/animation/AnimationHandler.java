package animation;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;

import androidx.collection.SimpleArrayMap;

/**
 * Runs registered frame callbacks on one thread and keeps scheduling frames while any callback is
 * registered.
 */
class AnimationHandler {
  

  /** When true, cleanUpList() removes the cancelled entries from animationCallbacks. */
  private boolean needsCleanup = false;

  /**
   * One handler per thread. getInstance creates it on first use in that thread.
   */
  public static final ThreadLocal<AnimationHandler> threadInstance = new ThreadLocal<>();

  private FrameScheduler provider;

  private final SimpleArrayMap delayedCallbacks = new SimpleArrayMap();

  /** All animation callbacks that are registered with this handler. */
  final ArrayList<AnimationFrameCallback> animationCallbacks = new ArrayList<>();

  /** Ticker is used to simplify the tick logic of FrameScheduler. */
  private final Ticker ticker = new Ticker();

  /** Uptime in milliseconds of the last animated frame. */
  long lastFrameTime = 0;

  /**
   * Removes cancelled animation callbacks. removeCallback() sets them to null instead of
   * removing them so that the indices stay constant while doAnimationFrame() iterates.
   */
  private void cleanUpList() {
    if (needsCleanup) {
      // we don't need to shift items every time when remove a null value; instead, we shift
      // the array at maximum once for each period when the needsCleanup flag is true
      for (int i = animationCallbacks.size() - 1; i >= 0; i--) {
        if (animationCallbacks.get(i) == null) {
          animationCallbacks.remove(i);
        }
      }
      needsCleanup = false;
    }
  }

  //
  // Animation handling
  //

  public static AnimationHandler getInstance() {
    if (threadInstance.get() == null) {
      threadInstance.set(new AnimationHandler());
    }
    return threadInstance.get();
  }

  /**
   * Returns whether animationCallback is ready to animate the next frame.
   *
   * A callback added with a delay is not ready until that delay has passed.
   */

  private boolean isReadyToRun(AnimationFrameCallback animationCallback, long frameTime) {
    // Holds the uptime at which a delayed callback may start.
    Long startingTime = (Long) delayedCallbacks.get(animationCallback);
    if (startingTime == null) {
      return true;
    }
    // The callback is ready to run, is removed from delayedCallbacks and then would be
    // processed in the doAnimationFrame(long);
    if (startingTime < frameTime) {
      delayedCallbacks.remove(animationCallback);
      return true;
    }
    return false;
  }

  /**
   * Register the input to listen to animation frames.
   */
  public void addAnimationFrameCallback(
      final AnimationFrameCallback callback, long delayMs) {
    // A frame is scheduled only when the list is empty. Otherwise Ticker already reschedules after
    // each frame.
    if (animationCallbacks.size() == 0) {
      getProvider().scheduleFrame();
    }
    // Duplicates are not added, but a new delay still replaces the earlier start time.
    if (!animationCallbacks.contains(callback)) animationCallbacks.add(callback);

    // With zero or negative delay, the callback runs on the next frame.
    if (delayMs > 0) {
      delayedCallbacks.put(callback, (SystemClock.uptimeMillis() + delayMs));
    }
  }

  void doAnimationFrame(long frameTime) {
    long currentTime = SystemClock.uptimeMillis();
    // Size is re-read on each pass, so callbacks added during the loop run in this frame. Removed
    // entries are null and skipped.
    for (int i = 0; i < animationCallbacks.size(); i++) {
      AnimationFrameCallback callback = animationCallbacks.get(i);
      if (callback == null) {
        continue;
      }
      if (isReadyToRun(callback, currentTime)) {
        // The returned boolean is ignored.
        callback.doAnimationFrame(frameTime);
      }
    }
    // Nulls are removed only after the loop, so indices never shift during iteration.
    cleanUpList();
  }

  FrameScheduler getProvider() {
    if (provider == null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        provider = new ChoreographerScheduler(ticker);
      } else {
        provider = new HandlerScheduler(ticker);
      }
    }
    return provider;
  }

  /**
   * Remove the callback from the list, so it will never be called again.
   */
  public void removeCallback(AnimationFrameCallback animationFrameCallback) {
    delayedCallbacks.remove(animationFrameCallback);
    // Set to null instead of removed, so a removal made from inside a callback keeps the loop's
    // indices valid.
    int id = animationCallbacks.indexOf(animationFrameCallback);
    if (id >= 0) {
      animationCallbacks.set(id, null);
      needsCleanup = true;
    }
  }

  interface AnimationFrameCallback {
    /**
     * Run animation based on the frame time.
     */
    boolean doAnimationFrame(long frameTime);
  }

  private static class ChoreographerScheduler extends FrameScheduler {

    private final Choreographer choreographer;
    private final Choreographer.FrameCallback frameCallback =
        new Choreographer.FrameCallback() {
          @Override
          public void doFrame(long frameTimeNanos) {
            ticker.tick();
          }
        };

    ChoreographerScheduler(Ticker ticker) {
      super(ticker);
      choreographer = Choreographer.getInstance();
    }

    @Override
    void scheduleFrame() {
      choreographer.postFrameCallback(frameCallback);
    }
  }

  private static class HandlerScheduler extends FrameScheduler {
    private final Handler handler;
    long lastFrameTime = -1;

    private final Runnable frameRunnable =
        new Runnable() {
          @Override
          public void run() {
            lastFrameTime = SystemClock.uptimeMillis();
            ticker.tick();
          }
        };

    HandlerScheduler(Ticker ticker) {
      super(ticker);
      // Bound to the looper of the creating thread, which must have one.
      handler = new Handler(Looper.myLooper());
    }

    @Override
    void scheduleFrame() {
      long currentTime = SystemClock.uptimeMillis();
      // About 10 ms between frames. With the last frame at 1000 and now 1004 the delay is 6, and
      // at 1015 it is 0. The initial -1 gives no delay.
      final long nextFrameTime = Math.max(lastFrameTime + 10 - currentTime, 0);
      handler.postDelayed(frameRunnable, nextFrameTime);
    }
  }

  /**
   * FrameScheduler will post a callback and handle the callbacks from the next frame.
   */
  abstract static class FrameScheduler {

    /** Ticker run on each scheduled frame. */
    final Ticker ticker;

    FrameScheduler(Ticker ticker) {
      this.ticker = ticker;
    }

    abstract void scheduleFrame();
  }

  /**
   * Runs the registered callbacks for a new frame and schedules the next frame while
   * callbacks remain.
   */
  class Ticker {

    void tick() {
      lastFrameTime = SystemClock.uptimeMillis();
      doAnimationFrame(lastFrameTime);
      // Once cleanup empties the list, frames stop. The next addAnimationFrameCallback starts them
      // again.
      if (animationCallbacks.size() > 0) {
        getProvider().scheduleFrame();
      }
    }
  }
}
