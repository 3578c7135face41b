/*
 * Checks that a TaskManager destroyed before a task is submitted neither runs the task nor throws,
 * and that a second onDestroy is accepted; the 100 ms sleep gives a task time to set the flag if
 * it did run.
 */
package lt.tv.Tasks;

import static org.junit.Assert.assertFalse;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
	@Test
	public void afterDestroyATaskIsDroppedWithoutAnError() throws Exception {
		TaskManager tasks = new TaskManager(1);
		tasks.onDestroy();
		final AtomicBoolean ran = new AtomicBoolean();
		tasks.execute(() -> ran.set(true));
		tasks.onDestroy();
		Thread.sleep(100);
		assertFalse(ran.get());
	}
}
