/*
 * RingQueue keeps FIFO order, rounds its capacity up to a power of two, refuses offers when full,
 * reuses freed slots after poll and clear, and rejects null.
 */
package queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RingQueueTest {

    @Test
    public void keepsOrderAndCapacity() {
        // A request of 10 becomes 16 slots, so 16 offers succeed and the 17th is refused.
        RingQueue<Integer> q = new RingQueue<>(10); // rounded up to 16 slots
        for (int i = 0; i < 16; i++) assertTrue(q.offer(i));
        assertFalse(q.offer(16));
        for (int i = 0; i < 16; i++) assertEquals(Integer.valueOf(i), q.poll());
        assertNull(q.poll());
        assertTrue(q.isEmpty());
    }

    @Test
    public void freedSlotsAreReusedAfterPollAndClear() {
        RingQueue<String> q = new RingQueue<>(4);
        // With 4 slots: a and b fill two, a poll frees one, c and d make three, e makes four, and
        // f is refused.
        assertTrue(q.offer("a", "b"));
        assertEquals("a", q.poll());
        assertTrue(q.offer("c", "d"));
        assertTrue(q.offer("e"));
        assertFalse(q.offer("f"));
        q.clear();
        assertTrue(q.isEmpty());
        assertTrue(q.offer("g"));
        assertEquals("g", q.poll());
    }

    @Test(expected = NullPointerException.class)
    public void refusesNull() {
        // Offering null throws NullPointerException instead of storing it.
        new RingQueue<String>(4).offer(null);
    }
}
