/*
 * A byte ring buffer with a read index headP and an inclusive last-written index endP, where an
 * endP of -1 means empty. putData appends bytes and wraps at the array end; findHead and findHead2
 * move headP to the first match of one or two header patterns; pull then copies bytes out from
 * headP and advances it. A pull that drains the buffer exactly resets both indexes to the empty
 * state.
 */
package com.evralix.usb_lib.saga;

import com.evralix.util.logs.RonLog;

public class GduDataQueue {
	protected byte[] cacheData; // 数据暂存
	private int cacheDataSize; // 数据暂存大小
	private int headP;
	private int endP;
	public final byte FINDHEAD_1 = 1;
	public final byte FINDHEAD_2 = 2;
	public final byte FINDHEAD_No = 0;

	public GduDataQueue(int size) {
		cacheDataSize = size;
		cacheData = new byte[size];
		headP = 0;
		endP = -1;
	}

	public int getCacheDataSize() {
		return cacheDataSize;
	}

	public int getHeadP() {
		return headP;
	}

	public int getEndP() {
		return endP;
	}

	public byte getDataByIndex(int index) {
		// The index is taken modulo the array size, and a negative remainder is clamped to 0.
		int endIndex = index % cacheDataSize;
		if (endIndex < 0) {
			endIndex = 0;
		} else if (endIndex > cacheDataSize) {
			endIndex = cacheDataSize - 1;
		}
		return cacheData[endIndex];
	}

	public int getSize() {
		if (endP == -1) {
			return 0;
		} else if (endP >= headP) {
			return endP - headP + 1;
		} else {
			// Wrapped case: with size 10, headP 8 and endP 1, (1+10)-8+1 = 4 bytes are stored, at
			// indexes 8, 9, 0 and 1.
			return (endP + cacheDataSize) - headP + 1;
		}
	}

	public byte[] pull2(int size) {
		return pull(0, size);
	}

	public byte[] pull(int startIndex, int size) {
		int dateLength = getSize();
		// Returns null without moving anything if fewer than startIndex+size bytes are stored; the
		// startIndex bytes that are skipped are discarded.
		if (dateLength < startIndex + size) {
			return null;
		}
		byte[] re = new byte[size];
		if (startIndex > 0) {
			headP += startIndex;
			headP = headP % cacheDataSize;
		}
		// The test is strict, so a copy that ends exactly at the array end takes the else branch,
		// where headP wraps to 0 rather than becoming cacheDataSize.
		if ((cacheDataSize - headP) > size) {
			System.arraycopy(cacheData, headP, re, 0, size);
			headP += size;
		} else {
			int endSize = cacheDataSize - headP;
			System.arraycopy(cacheData, headP, re, 0, endSize);
			System.arraycopy(cacheData, 0, re, endSize, (size - endSize));
			headP = (size - endSize);
		}
		// Draining exactly the stored bytes resets the queue to empty, so the next putData writes
		// from index 0.
		if (dateLength == (startIndex + size)) {
			headP = 0;
			endP = -1;
		}
		return re;
	}

	public int putData(byte[] data, int length) {
		// On overflow, all stored bytes are dropped to make room, not the incoming ones.
		if ((getSize() + length) > cacheDataSize) {
			headP = 0;
			endP = -1;
			RonLog.LogE("fack ,fack ,cacheData is Full");
		}
		// Contiguous case. Example: size 10, endP 3, length 4 writes indexes 4 to 7 and leaves
		// endP at 7.
		if (((endP + 1) + length) < cacheDataSize) {
			System.arraycopy(data, 0, cacheData, endP + 1, length);
			endP += length;
			return length;
		} else {
			int preSize = (cacheDataSize - endP - 1);
			System.arraycopy(data, 0, cacheData, endP + 1, preSize);
			endP += preSize;
			int nextSize = length - preSize;
			// If the wrapped remainder would reach headP, only the first part is kept and its
			// shorter length is returned.
			if (nextSize > headP) {
				return preSize;
			} else {
				System.arraycopy(data, preSize, cacheData, (endP + 1) % cacheDataSize, nextSize);
				endP += nextSize;
				endP = endP % cacheDataSize;
			}
		}
		return length;
	}

	public boolean findHead(byte[] b) {
		byte re = findHead2(b, null);
		return re == FINDHEAD_1;
	}

	/**
	 * At each position, tests b1 before b2. A hit moves headP there and drops the unread bytes
	 * before it; if nothing matches, both indexes are set to 0.
	 */
	public byte findHead2(byte[] b1, byte[] b2) {
		if (endP > headP) {
			for (int i = headP; i < endP; i++) {
				if (b1 != null && equalArray(b1, i)) {
					headP = i;
					return FINDHEAD_1;
				}
				if (b2 != null && equalArray(b2, i)) {
					headP = i;
					return FINDHEAD_2;
				}
			}
			endP = 0;
			headP = 0;
		} else {
			for (int i = headP; i < (headP + getSize()); i++) {
				if (b1 != null && equalArray2(b1, i)) {
					headP = i % cacheDataSize;
					return FINDHEAD_1;
				}
				if (b2 != null && equalArray2(b2, i)) {
					headP = i % cacheDataSize;
					return FINDHEAD_2;
				}
			}
			endP = 0;
			headP = 0;
		}
		return FINDHEAD_No;
	}

	private boolean equalArray(byte[] array, int startIndex) {
		boolean re = false;
		// Rejects a match that would extend past endP.
		if (startIndex + array.length - 1 > endP) {
			return re;
		}
		for (int i = 0; i < array.length; i++) {
			if (array[i] != cacheData[startIndex + i]) {
				return re;
			}
		}
		re = true;
		return re;
	}

	private boolean equalArray2(byte[] array, int startIndex) {
		boolean re = false;
		for (int i = 0; i < array.length; i++) {
			// Reads wrap with the modulo, so a pattern can span the array end.
			if (array[i] != cacheData[(startIndex + i) % cacheDataSize]) {
				return re;
			}
		}
		re = true;
		return re;
	}
}
