/*
 * Background thread that turns incoming ECG packets into stored, filtered and charted samples,
 * sharing all state through static fields of EcgData, AppSettings and EcgFilter. onLooperPrepared
 * installs a Handler on EcgFilter.ecgSource.handler that runs on this thread. Messages with what 1
 * carry a packet: eight channels are unpacked and four more are derived. The first baselineSamples
 * packets build a per-channel mean, and later ones are stored and passed to updateFilteredValues.
 * That method posts chart updates to the UI thread, and status codes go back through uiHandler.
 */
package app.ecg;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.Date;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import model.EcgData;

public class DataHandlerThread extends HandlerThread {
	/**
	 * Milliseconds of the last stop resend, so that late packets trigger at most one resend per
	 * 100 ms.
	 */
	public long lastStopRequestTime = new Date().getTime();
	/**
	 * Requires EcgFilter.ecgSource.uiHandler to be set, and the receiver reads the value under the
	 * "status" key.
	 */
	public static void sendStatus(int value) {
		Bundle b = new Bundle();
		Message m = EcgFilter.ecgSource.uiHandler.obtainMessage();

		b.putInt("status", value);
		m.setData(b);
		EcgFilter.ecgSource.uiHandler.sendMessage(m);
	}

    public DataHandlerThread() {
		super("DataHandlerThread", Process.THREAD_PRIORITY_VIDEO);

		// The gain string is parsed for every sample, so settings must be loaded before any packet
		// arrives.
		if (AppSettings.gain == null) {
			AppSettings.loadSettings();
		}
    }

	@Override
    public void onLooperPrepared() {

		// The handler can only be built here because the looper exists once the thread has
		// started; until then nothing is assigned.
		EcgFilter.ecgSource.handler = new Handler(getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1: {
						if (! EcgData.recording) { //data collection stopped
							// For example, with a last resend at 1000 ms, a packet at 1050 ms is
							// dropped silently and one at 1101 ms resends status 4.
							if (lastStopRequestTime+100 < new Date().getTime()) {
								sendStatus(4);
								Log.d("DataHandlerThread", "receiving data after sending stop command. trying to stop again.");
								lastStopRequestTime =new Date().getTime();
							}
							break;
						}
						Bundle bundle = msg.getData();
						byte packetType =bundle.getByte("packetType");
						byte[] buffer =bundle.getByteArray ("statusBytes");
						char[] cbuffer =bundle.getCharArray("dataChar");

						boolean saveRaw =AppSettings.autoSave.equals("true");

						// Slots 0 to 7 come from the packet, and 8 to 11 are computed from slots 1
						// and 2.
						float[] dataAll = new float[12];

						// unpack data buffer to int array
						for (int i =0; i<8; i++) {
	                     	// Mode 2 packs a 24-bit big-endian value in the top of an int and
	                     	// divides by 256 to keep the sign, so chars FF, FF, FE give -512/256 =
	                     	// -2. The other mode casts two chars to short, so FF, FE also give -2.
	                     	if (EcgData.packetMode == 2) {
	                             int tmp =i*3;
	                             dataAll[i] =(cbuffer[tmp]<<24 | cbuffer[tmp+1]<<16 | cbuffer[tmp+2]<<8)/256.0f;
	                         } else {
	                             int tmp =i*2;
	                             dataAll[i] = (short) (cbuffer[tmp] << 8 | cbuffer[tmp + 1]);
	                         }
						}

						//Newly derived Leads

						// Lead III
						dataAll[8] = dataAll[2]-dataAll[1]; // =Lead II - Lead I
						// Lead aVR
						dataAll[9] = (float) ((dataAll[1]+dataAll[2])*(-1.0f)/2.0);
						// Lead aVL
						dataAll[10] = (float) (dataAll[1]-(dataAll[2]/2.0));
						// Lead aVF
						dataAll[11] = (float) (dataAll[2]-(dataAll[1]/2.0));

						// collect the first samples to compute the baseline of each channel
						if (EcgData.sampleIndex < EcgData.baselineSamples) {
							for (int i = 0; i < 12; i++) {
								// On the last baseline packet, each row is averaged over its full
								// length and truncated to short.
								EcgData.rawBuffer[i][EcgData.sampleIndex] = dataAll[i] / Float.parseFloat(AppSettings.gain);
								if (EcgData.sampleIndex + 1 == EcgData.baselineSamples) {
									float[] channelSamples = EcgData.rawBuffer[i];
									double sum = 0.0;
									for (int j = 0; j < channelSamples.length; j++) {
										sum += channelSamples[j];
									}
									EcgData.baseline[i] = (short) (sum / channelSamples.length);
								}
							}
							// sampleIndex only advances during the baseline phase, and packets
							// arriving once samples is full are discarded.
							EcgData.sampleIndex++;
						} else if (EcgData.sampleCount < EcgData.samples.length) {
							// dataAll is a new array for each message, so the stored reference is
							// never overwritten.
							EcgData.samples[EcgData.sampleCount] = dataAll;
							// The call runs before the increment, so its index equals the current
							// sampleCount.
							updateFilteredValues(EcgData.sampleCount, dataAll);
							EcgData.sampleCount++;
						}
						break;
					}
					// Write failures are forwarded as status 9, and other what values are ignored.
					case 9:
						Log.d("DataHandlerThread", "handleMessage: write failed.");
						sendStatus(9);
						break;
				}
			}
		};
	}

	/**
	 * channelMap picks the data channel for chart i. Each value is divided by gain, has its
	 * baseline subtracted, then is filtered and drift-removed, scaled by displayGain and posted to
	 * that chart.
	 */
	private void updateFilteredValues(int sampleIndex, float[] dataAll) {
		if (sampleIndex >= EcgData.filtered.length)
			return;
		int mod = EcgData.decimation;
		// send the elapsed seconds once a second
		if ((sampleIndex % 500 == 0)) {
			Bundle b = new Bundle();
			Message m = EcgFilter.ecgSource.uiHandler.obtainMessage();

			b.putInt("status", 10);
			b.putInt("sec", (sampleIndex / 500));
			m.setData(b);

			EcgFilter.ecgSource.uiHandler.sendMessage(m);
		}

		for (int i = 0; i < 12; i++) {
			float ecgData =(dataAll[EcgData.channelMap[i]] / Float.parseFloat(AppSettings.gain));
			EcgData.deviations[sampleIndex][EcgData.channelMap[i]] = ecgData - EcgData.baseline[EcgData.channelMap[i]];

			EcgData.filtered[sampleIndex][EcgData.channelMap[i]] =
				EcgFilter.filterSample(EcgData.channelMap[i],sampleIndex, EcgData.deviations[sampleIndex][EcgData.channelMap[i]]);

			// DC-block
			float dcremover = EcgFilter.removeDrift(EcgData.channelMap[i], EcgData.filtered[sampleIndex][EcgData.channelMap[i]]);

			// update the chart only every mod samples
			if (EcgData.sampleCount % mod == 0) {
				float conv = EcgData.displayGain * dcremover;
				// With decimation 4, samples 0, 4, 8 and so on are plotted, and dispCount advances
				// with them.
				final int chart = i;
				final int x = EcgData.dispCount;
				// The chart is changed on the UI thread, which draws it. A chart failure is logged
				// and reported so the remaining channels still update.
				EcgFilter.ecgSource.uiHandler.post(() -> {
					try {
						updateChartData(chart, conv, x);
					} catch (Exception e) {
						e.printStackTrace();
						FirebaseCrashlytics.getInstance().recordException(e);
					}
				});
			}
        } //for - 12 channels

		// dispCount advances once per mod samples and is used as the chart x value.
		if (EcgData.sampleCount % mod == 0) EcgData.dispCount++;
    } // updateFilteredValues

    /**
     * Runs on the UI thread through post. The point's x is the dataset's entry count, not x, which
     * only sets the visible range.
     */
    public final void updateChartData(int index, float value, int x) {
		LineData data = EcgData.charts[index].getData();

		// A chart without LineData is skipped entirely, including its scaling.
		if (data == null) return;
		ILineDataSet set = data.getDataSetByIndex(0);

		if (set == null) {
			set = new LineDataSet(null, "");
			((LineDataSet)set).setAxisDependency(YAxis.AxisDependency.LEFT);
			((LineDataSet)set).setColor(Color.YELLOW);
			((LineDataSet)set).setLineWidth(1f);
			((LineDataSet)set).setDrawValues(false);
			((LineDataSet)set).setDrawCircles(false);
			((LineDataSet)set).setDrawFilled(false);
			data.addDataSet(set);
		}

		try {
			data.addEntry(new Entry(set.getEntryCount(), value), 0);
			data.notifyDataChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		EcgData.charts[index].invalidate();

		// limit the number of visible entries

		LineChart limitedChart = EcgData.charts[index];
		float xAxisRange = limitedChart.getXAxis().mAxisRange;
		// For example, a range of 999 with pointCount 500 gives a minimum of about 2.0 and a
		// maximum of 1.998. A zero range removes the maximum, and the minimum is clamped to at
		// least 1.
		float xScaleRatio = xAxisRange / (EcgData.pointCount - 1);
		float yScaleRatio = xAxisRange / EcgData.pointCount;

		if (yScaleRatio == 0.0f) {
			yScaleRatio = Float.MAX_VALUE;
		}
		ViewPortHandler viewPortHandler = limitedChart.getViewPortHandler();
		if (xScaleRatio < 1.0) {
			xScaleRatio = 1.0f;
		}
		viewPortHandler.setMinMaxScaleX(xScaleRatio, yScaleRatio);

		// Beyond pointCount, the visible maximum becomes a multiple of pointCount that is larger
		// than x.
		if (x > EcgData.pointCount) {
			EcgData.charts[index].setVisibleXRangeMaximum((int) ((Math.ceil(x/EcgData.pointCount)+1)*EcgData.pointCount));
		} else {
			EcgData.charts[index].setVisibleXRangeMaximum(EcgData.pointCount);
		}
    }
}
