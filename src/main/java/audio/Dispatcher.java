package audio;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs chunk callbacks on the main thread, away from the recording thread.
 */
final class Dispatcher
{
  private final Handler handler = new Handler(Looper.getMainLooper());

  void execute(Runnable runnable)
  {
    this.handler.post(runnable);
  }
}
