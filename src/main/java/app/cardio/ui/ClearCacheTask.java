/*
 * Stateless Runnable, shared as one static instance, that calls ReportFiles.saveDatFile each time
 * it runs.
 */
package app.cardio.ui;

import app.ecg.ReportFiles;

public final class ClearCacheTask implements Runnable {
	public static final ClearCacheTask instance = new ClearCacheTask();

	@Override
	public final void run() {
		ReportFiles.saveDatFile();
	}
}
