/*
 * Runs a request's packet building on its own thread. Every non-null packet from build(true) goes
 * into the queue until one reports it is finished, and another thread polls awaitFinish to learn
 * whether building ended cleanly or with the recorded error.
 */
package com.sina.sinalivesdk.refactor.post;

import com.sina.sinalivesdk.refactor.messages.PostData;
import com.sina.sinalivesdk.refactor.messages.PostMessage;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the packets of a request and puts them into the queue.
 */
final class PostBuildTask implements Runnable {
	private PostMessage      request;
	private WorkQueue<PostData> queue;
	/**
	 * 0 before run starts, 1 while building, 2 when done, 3 when a Throwable stopped the build.
	 */
	private AtomicInteger   state;
	private volatile Throwable error;

	public PostBuildTask(final PostMessage request, final WorkQueue<PostData> queue) {
		this.request = request;
		this.queue   = queue;
		this.state   = new AtomicInteger(0);
	}

	public final void awaitFinish() throws InterruptedException {
		while(state.get() < 2) {
			Thread.sleep(10);
		}
		if(state.get() == 3) {
			throw new RuntimeException("Building the request failed", error);
		}
	}

	@Override
	public final void run() {
		state.set(1);
		boolean finished = false;

		try {
			while(!finished) {
				PostData item = request.build(true);
				if(item != null) {
					queue.put(item);
					finished = item.isFinished();
				}
			}
			state.set(2);
		} catch(Throwable t) {
			// The error is stored before state becomes 3, so a waiter that sees 3 also sees the
			// cause.
			error = t;
			state.set(3);
		}
	}
}
