/*
 * Holds elements in a power-of-two ring of atomic slots, where a null slot means free. offer
 * writes at the producer index and poll reads at the consumer index, each masked into the array,
 * and poll nulls the slot it took, which is how offer learns that space has opened. To avoid
 * reading every slot, offer looks ahead lookAheadStep slots and caches a producerLimit below which
 * slots are known empty. Index and slot writes use lazySet.
 */
package queue;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

import io.reactivex.rxjava3.operators.SimplePlainQueue;

import io.reactivex.rxjava3.internal.util.Pow2;

public final class RingQueue<E> extends AtomicReferenceArray<E> implements SimplePlainQueue<E>
{
    private static final long serialVersionUID = -1296597691183856449L;
    /**
     * Upper bound on the look-ahead, read from a system property with 4096 as the default.
     */
    private static final Integer LOOKAHEAD_STEP_LIMIT = Integer.getInteger("jctools.spsc.max.lookahead.step",
            4096);
    long producerLimit;
    final int mask;
    final AtomicLong producerIndex;
    final AtomicLong consumerIndex;
    final int lookAheadStep;

    public RingQueue(final int capacity)
    {
        // Capacity is rounded up: 10 gives 16 slots and mask 15, and the look-ahead is min(10/4,
        // 4096) = 2, taken from the requested capacity, so capacities under 4 give 0.
        super(Pow2.roundToPowerOfTwo(capacity));
        mask = length() - 1;
        producerIndex = new AtomicLong();
        consumerIndex = new AtomicLong();
        final int lookAheadStep = Math.min(capacity / 4, LOOKAHEAD_STEP_LIMIT);
        this.lookAheadStep = lookAheadStep;
    }

    int maskedIndex(final long index)
    {
        // Example: index 17 with mask 15 gives slot 1.
        return mask & (int) index;
    }

    E elementAt(final int index)
    {
        return get(index);
    }

    @Override
    public void clear()
    {
        while (poll() != null || !isEmpty());
    }

    void setConsumerIndex(final long v)
    {
        consumerIndex.lazySet(v);
    }

    void setElement(final int offset, final E next)
    {
        lazySet(offset, next);
    }

    void setProducerIndex(final long v)
    {
        producerIndex.lazySet(v);
    }

    @Override
    public boolean isEmpty()
    {
        return producerIndex.get() == consumerIndex.get();
    }

    @Override
    public boolean offer(final E e)
    {
        Objects.requireNonNull(e, "Null is not a valid element");
        final int mask = this.mask;
        final long producerIndex = this.producerIndex.get();
        final int index = indexOf(producerIndex, mask);
        // Below producerLimit the slots are known free and none is read; otherwise, with 16 slots
        // and a step of 4, index 0 looks at slot 4 and, if it is empty, raises the limit to 4 so
        // the next offers skip the check.
        if (producerIndex >= producerLimit)
        {
            final long lookAheadElementIndex = producerIndex + lookAheadStep;
            if (elementAt(indexOf(lookAheadElementIndex, mask)) == null)
            {
                producerLimit = lookAheadElementIndex;
            }
            else if (elementAt(index) != null)
            {
                return false;
            }
        }
        // The slot is written before the producer index is advanced.
        setElement(index, e);
        setProducerIndex(producerIndex + 1);
        return true;
    }

    @Override
    public boolean offer(final E v1, final E v2)
    {
        // If v1 is accepted and v2 is not, v1 stays queued and false is returned.
        return offer(v1) && offer(v2);
    }

    @Override
    public E poll()
    {
        final long consumerIndex = this.consumerIndex.get();
        final int index = maskedIndex(consumerIndex);
        final E e = elementAt(index);
        // A null slot means nothing is queued at the consumer index.
        if (e == null)
            return null;
        // The index moves before the slot is freed, and offer only sees the slot as free after
        // this null write.
        setConsumerIndex(consumerIndex + 1);
        setElement(index, null);
        return e;
    }

    int indexOf(final long index, final int mask)
    {
        return (int) index & mask;
    }
}
