package midetix.com.blureditor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Thread that runs its own Looper. It starts itself from the constructor.
 */
public class LooperThread extends Thread {
	
	private volatile Handler handler = null;
	private CountDownLatch ready = new CountDownLatch(1);
	
	public LooperThread(String name) {
		setName(name);
		start();
	}
	
	public void postDelayed(Runnable runnable, long delay) {
		try {
			// Blocks until run() has created the handler, so postDelayed() called right after
			// construction never sees it null.
			ready.await();
			if(delay <= 0)
				handler.post(runnable);
			else
				handler.postDelayed(runnable, delay);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler();
		ready.countDown();
		Looper.loop();				
	}
}
