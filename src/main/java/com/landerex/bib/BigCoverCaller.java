package com.landerex.bib;

/**
 * BigCover calls this once the cover and shadow are ready.
 */
public interface BigCoverCaller {

	public void endImageProcess();
}
