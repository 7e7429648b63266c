package dalladex.lib;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ring of NUM_PACKETS NalUnit slots plus a byte buffer; packetCount is the next slot to be
 * written.
 */
abstract class FrameRingBuffer implements DataFlusher {

	byte[]     buffer;
	final int  capacity;
	AtomicInteger  writeCount;

    NalUnit[] packets = null;
	private AtomicInteger    packetCount = null;

	final Object  lock = new Object();
	private volatile boolean hasWritten;
	private static final int      NUM_PACKETS             = 980;
	boolean    started   = false;

	int width = 1280;
	int height = 720;

	FrameRingBuffer(int cameraBufferSize) {
		// Divides before multiplying, so a cameraBufferSize of 100 gives 12*20 = 240 bytes.
		capacity     = ((cameraBufferSize / 8) * 20);
		packets = NalUnit.createArray(NUM_PACKETS, 0);
		buffer = new byte[capacity];

		packetCount = new AtomicInteger(0);
	}

    boolean isStarted(){
        return started;
    }

	final int getPacketCount() {
		return packetCount.get();
	}

	final void setWritePosition(int writePos){
		packetCount.set(writePos);
		hasWritten = true;
	}

	/*
	 * Waits up to timeout ms until at least three packets are available
	 * after the requested one; returns null otherwise.
	 */
	final NalUnit waitForPacket(int from, int timeout) {
		long               start             = SystemUtil.getAdjustedTime();
		int                count             = packetCount.get();
		int				   numPkts			 = 3;
		int packetCursor = from % packets.length;
		// Needs at least 3 packets after the cursor; it sleeps on lock, waking on notify or when
		// the remaining time runs out.
		while ((pktsLeft(packetCursor, count) <= numPkts-1) &&
				((SystemUtil.getAdjustedTime() - start) < timeout)) {
			// Recomputed each pass so that repeated waits never exceed the total timeout.
			long remainingMsecs = timeout - (SystemUtil.getAdjustedTime() - start);
			if (remainingMsecs <= 0) {
				break;
			}

			synchronized (lock) {
				try {
					lock.wait(remainingMsecs);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt ends the wait with null, the same result as a timeout.
					return null;
				}
			}
			count = packetCount.get();
		}

		if (pktsLeft(packetCursor, count) <= numPkts-1) {
			return null;
		}

		return packets[packetCursor];
	}

	long getLatestTimestamp() {
       return packets[getLatestIndex()].presentationMillis();
	}

	/**
	 * @param idx index in {@link #packets} wraps around to beginning
	 * @return {@link NalUnit packet} at index idx
	 */
	final NalUnit getPacket(int idx) {
		int wrapIdx = wrapIndex(idx);
		return packets[wrapIdx];
	}

	int getLatestIndex() {
		// Returns slot 0 before any write. Afterwards it is the slot before packetCount, wrapping:
		// a count of 0 after writes gives 979.
		if ((packetCount.get() == 0) &&
				!hasWritten) {
			return 0;
		}

		return (packetCount.get() - 1 + NUM_PACKETS) % NUM_PACKETS;
	}

	final int findPacketIndex(long tsInMsMinusWindowSize) {
	
		int     indexAtTime      = 0;
		long    tsAtIndex        = 0;
		
		int     idx = getLatestIndex();
		long    diff = packets[idx].presentationMillis() - tsInMsMinusWindowSize;
		
		// Step back about 10 packets per second of difference
		if (diff < 0) {
			diff = 0;
		}
		// About 10 packets are stepped back per full second, e.g. a diff of 3500 ms gives 30.
		int     idxHint = idx - (int)(diff / 1000) * 10;

		// A hint slot captured later than the latest has wrapped into newer data, so the search
		// starts from the latest instead.
		if(packets[wrapIndex(idx)].captureTimeMs < packets[wrapIndex(idxHint)].captureTimeMs) {
			idxHint = idx;
		}

		// A hint more than 30 s older than the latest is also discarded.
		if((packets[wrapIndex(idx)].presentationMillis() - packets[wrapIndex(idxHint)].presentationMillis()) > 30000) {
			idxHint = idx;
		}

		int     nalCount = 0;
		boolean foundFirst =  false;
		tsAtIndex = packets[wrapIndex(idxHint)].presentationMillis();

		/* start at given idxHint and move to the left */
        while (true) {
			NalUnit pkt = packets[wrapIndex(idxHint)];
			int pktsToCheck = 400;
			// sanity check
            if ((nalCount > pktsToCheck) || (tsAtIndex < pkt.presentationMillis()) ||
					(pkt.presentationMillis() == 0) || ((tsAtIndex - pkt.presentationMillis()) > 5000)) {

				idxHint++;
				break;
			}

			tsAtIndex = pkt.presentationMillis();

			// Once a packet older than the target is found, the count restarts and up to 20 more
			// packets are searched for an SPS.
			if(!foundFirst && tsInMsMinusWindowSize > pkt.presentationMillis()) {
				foundFirst = true;
				nalCount   = 0;
			}

			/* if we are still looking */
            if (!foundFirst) {
                idxHint--;
				nalCount++;
                // keep iterating
                continue;
            }

            // else if index is within 20 packets of the previously found index
            if (nalCount <= 20) {
                // check for SPS packets. We want to queue in their GOP
                if (pkt.isSps()) {
                    break;
                }
                idxHint--;
				nalCount++;
                // keep iterating
                continue;
            }

            // else if no SPS, return previously found timestamp
            idxHint++;
            break;
        }
        indexAtTime     = idxHint;
		return wrapIndex(indexAtTime);
	}

	/**
	 * Returns the wrapped index in packets collection
	 */
	private int wrapIndex(int idx) {
		// Valid for any idx, including negatives; -1 maps to 979.
		return ((idx % packets.length) + packets.length) % packets.length;
	}

	/**
	 * Returns the number of packets available to be read from currentPkt to lastPkt
	 */
	protected int pktsLeft(int currentPkt, int lastPkt) {
		// Counts forward with wrap, e.g. current 978 and last 2 give (2-978+980)%980 = 4.
		return (lastPkt - currentPkt % packets.length + packets.length) % packets.length;
	}
	
	protected boolean isUVSwapped() {
		return false;
	}
}
