package lt.tv.Tasks;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool threads prefix-1, prefix-2, ... and runs them at the given priority.
 */
public class TaskThreadFactory implements ThreadFactory {
	private final AtomicInteger count = new AtomicInteger();
	private final String prefix;
	private final int priority;
	
	public TaskThreadFactory(String prefix, int priority) {
		this.prefix = prefix;
		this.priority = priority;
	}
	
	@Override
	public Thread newThread(Runnable runnable) {
		// The counter is atomic, so concurrent workers never share a number. The first thread is
		// prefix-1.
		Thread thread = new Thread(runnable, prefix + "-" + count.incrementAndGet());
		// setPriority throws IllegalArgumentException outside MIN_PRIORITY to MAX_PRIORITY.
		thread.setPriority(priority);
		return thread;
	}
}
