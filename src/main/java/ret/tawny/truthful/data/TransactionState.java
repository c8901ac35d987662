package ret.tawny.truthful.data;

import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * Per-player Transaction-related state. Owns:
 *   - Which transaction IDs have been sent to the client
 *   - Transaction ping and timer balance
 *   - The lower bound of the player's clock time
 */
public final class TransactionState {

	/** Tracks a pending transaction ID */
	public static final class TransactionEntry {
		public final short id;
		public final long timestamp;

		public TransactionEntry(short id, long timestamp) {
			this.id = id;
			this.timestamp = timestamp;
		}
	}

	// ── Transaction ID generation ──────────────────────────────────────────────
	private short transactionId = 0;          // Current transaction counter, wraps after 32000
	/**
	 * Held in milliseconds from the wall clock, unlike the nanoTime values elsewhere here. Compare
	 * it only with currentTimeMillis.
	 */
	private long lastTransactionTime;         // When we last sent a transaction (millis)
	private long transactionPing;             // Smoothed ping derived from transaction round-trip

	// ── Player time tracking ───────────────────────────────────────────────────
	private long playerClockAtLeast = System.nanoTime(); // Minimum guaranteed player-clock time (nanos)

	// ── Timer balance ──────────────────────────────────────────────────────────
	private long timerBalanceRealTime = System.nanoTime(); // Real-time anchor for timer calculation (nanos)
	private static final long CLOCK_DRIFT = 150_000_000L; // 150ms tolerance in nanos

	// ── Pending transactions ───────────────────────────────────────────────────
	private final HashMap<Short, TransactionEntry> transactionsSent = new HashMap<>(128);
	private final ArrayDeque<Short> transactionOrder = new ArrayDeque<>(128);
	private int transactionCount = 0;

	public TransactionState() {}

	// ── Getters / Setters ──────────────────────────────────────────────────────

	/** Generate the next transaction ID and advance the counter. */
	public short getNextTransactionId() {
		// Compares the old value. Returned IDs run 1 to 32001, then 0, then 1 again, staying
		// inside the positive short range.
		if (transactionId++ > 32000) {
			transactionId = 0;
		}
		return transactionId;
	}

	/** Record that a transaction was sent with the given ID. */
	public void recordTransactionSent(short id) {
		transactionsSent.put(id, new TransactionEntry(id, System.nanoTime()));
		transactionOrder.addLast(id);
		transactionCount++;

		// Keep at most 100 pending entries, evicting the oldest
		if (transactionCount > 100) {
			Short oldestId = transactionOrder.pollFirst();
			if (oldestId != null) {
				transactionsSent.remove(oldestId);
			}
			transactionCount = 100;
		}
	}

	/** Remove and return a transaction entry (returns null if not found / already removed). */
	public TransactionEntry removeTransaction(short id) {
		return transactionsSent.remove(id);
	}

	/** Mark that a transaction has been sent (update lastTransactionTime). */
	public void markSent() {
		lastTransactionTime = System.currentTimeMillis();
	}

	public long getLastTransactionTime() { return lastTransactionTime; }
	public long getTransactionPing() { return transactionPing; }
	public void updatePing(long nanosSinceTransaction) {
		// Smoothed average in millis: (prev*3 + new) / 4
		this.transactionPing = (this.transactionPing * 3 + (nanosSinceTransaction / 1_000_000L)) / 4;
	}

	// ── Player time ────────────────────────────────────────────────────────────

	/** Get the lower bound of the player's clock time (nanos). */
	public long getPlayerClockAtLeast() { return playerClockAtLeast; }

	/** Raise the player's clock lower bound to the given timestamp if it is later. */
	public void updatePlayerClock(long timestamp) {
		// The bound only moves forward. An older timestamp is ignored.
		this.playerClockAtLeast = Math.max(this.playerClockAtLeast, timestamp);
	}

	// ── Timer balance ──────────────────────────────────────────────────────────

	/** Get the timer balance anchor (in nanos). */
	public long getTimerBalanceRealTime() { return timerBalanceRealTime; }

	/** Set the timer balance anchor. */
	public void setTimerBalanceRealTime(long nanos) { this.timerBalanceRealTime = nanos; }

	/** Add time to the timer balance. */
	public void addTimerBalance(long nanos) {
		this.timerBalanceRealTime += nanos;
	}

	/** Keep the timer balance no further than CLOCK_DRIFT behind the player's clock. */
	public void syncTimerBalance() {
		// Only ever raises the anchor. With the clock bound at 1000 ms and the anchor at 700 ms,
		// it becomes 850 ms.
		this.timerBalanceRealTime = Math.max(
			this.timerBalanceRealTime,
			playerClockAtLeast - CLOCK_DRIFT
		);
	}

	/** Timer balance relative to the current time, in milliseconds. */
	public double getTimerBalanceMillis() {
		// Positive means the anchor is ahead of now. nanoTime values only mean something as
		// differences.
		return (timerBalanceRealTime - System.nanoTime()) / 1_000_000.0;
	}

	// ── Cleanup ────────────────────────────────────────────────────────────────
	public void clear() {
		// Leaves the ID counter, ping and clock anchors as they are.
		transactionsSent.clear();
		transactionOrder.clear();
		transactionCount = 0;
	}
}
