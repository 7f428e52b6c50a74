/*
 * Filters twelve raw leads to 2500 samples each, finds beats and per-beat landmark points, and
 * turns them into twelve measures per lead. The constructor fills leadData and sets analysed;
 * analyse returns 1 before that, 2 when fewer than three beats survive, else 0 after filling
 * leadMeasures. Beats are found once on row 1 by filtering, slope, squaring, a moving-window sum
 * and an adaptive threshold, and they anchor every lead's searches. Each find helper returns a
 * 12-slot per-beat array that later helpers consume. findMainPeaks and measureDeflection read row
 * 1 of fiducialPoints, which analyse zeroes and then refills.
 */
package app.ecg;

import android.util.Log;

import model.EcgData;
import dsp.SignalFilter;

public class EcgAnalyser {
    /**
     * Int accumulator for the moving-window sum in analyse; it is zeroed before each integration
     * pass and keeps its last total afterwards.
     */
    public int runningSum;
    /**
     * Together with amplitudeScale, divides every amplitude that analyse stores in leadMeasures.
     */
    public final float sampleScale = AppSettings.baseValue;
    /**
     * Maps a raw column to the leadData row it is stored in: raw column 0 goes to row 11, column 1
     * to row 0 and column 3 to row 7. Each row from 0 to 11 appears exactly once, so a full load
     * writes every row.
     */
    public final int[] leadOrder = {11, 0, 1, 7, 9, 8, 10, 6, 2, 3, 4, 5};
    /**
     * Names per leadData row, so row 1, which drives beat detection, is LEAD_II and row 11 is
     * LEAD_V6.
     */
    public final String[] leadNames = new String[]{"LEAD_I", "LEAD_II", "LEAD_III", "LEAD_aVR", "LEAD_aVL", "LEAD_aVF", "LEAD_V1", "LEAD_V2", "LEAD_V3", "LEAD_V4", "LEAD_V5", "LEAD_V6"};
    /**
     * Twelve rows of 2500 filtered, amplitude-scaled samples; every row stays all zero when the
     * constructor loads nothing.
     */
    public final float[][] leadData = new float[12][2500];
    /**
     * Per lead and beat, 1 when phase start, offset, main peak and extremum were all found for
     * that beat; reallocated by every analyse call.
     */
    public int[][] leadValid = new int[12][12];
    /**
     * Indexed [lead][point kind][beat]. Kinds 1 to 10 hold, in index order, phase starts, offsets,
     * slope onsets, start points, main peaks, peak boundaries, QRS ends, extrema, search limits
     * and T-wave points.
     */
    public int[][][] fiducialPoints = new int[12][12][12];
    /**
     * Twelve values per leadData row, written at the end of the per-lead pass in analyse; an
     * analyse call that returns early leaves them as they were.
     */
    public float[][] leadMeasures = new float[12][12];
    /**
     * Set only after a full load; analyse returns 1 without doing anything while it is false.
     */
    public boolean analysed = false;
    /**
     * Multiplies each stored sample on load, and the same factor is divided back out of the
     * amplitude measures; the default 20 turns a filtered value of 0.5 into 10.
     */
    public float amplitudeScale = 20f;
    /**
     * Applied to each lead's 6500-sample raw segment before the segment is trimmed to 2500
     * samples.
     */
    public final SignalFilter filter;

    /**
     * Takes 6500 raw samples per lead from startIndex, filters them and keeps 2500 of them.
     * rawData is indexed [sample][lead] and needs 12 columns and at least EcgData.sampleCount
     * rows. When AppSettings.testModeDefault equals "true", nothing is loaded.
     */
    public EcgAnalyser(float[][] rawData, int startIndex, int endIndex) {
        // Created before the test-mode check, so an instance in test mode still has a filter but
        // empty leadData and analysed false.
        filter = new SignalFilter(2);
        if (!AppSettings.testModeDefault.equals("true")) {
            int sampleCount = EcgData.sampleCount;
            // Clamps startIndex so at least 6500 samples remain. E.g. with 10000 samples and
            // startIndex 5000 only 5000 remain, so the segment starts at 3500 instead.
            if (sampleCount - startIndex < 2500) {
                startIndex = sampleCount - 2500;
            }
            if (sampleCount - startIndex < 6500) {
                startIndex = sampleCount - 6500;
            }

            // A start of 0 or less loads nothing and leaves analysed false; this happens with only
            // 6500 samples, and also when a caller passes 0 with plenty of samples.
            if (startIndex >= 1) {
                for (int leadIdx = 0; leadIdx < 12; leadIdx++) {
                    double[] segment = new double[6500];
                    for (int i = 0; i < 6500; i++) {
                        // rawData rows are samples and columns are leads, so this reads rows
                        // startIndex to startIndex + 6499 of one column.
                        segment[i] = rawData[i + startIndex][leadIdx];
                    }

                    double[] filtered = filter.apply(segment);
                    for (int i = 0; i < 2500; i++) {
                        // Keeps filtered samples 250 to 2749, drops the rest, scales by
                        // amplitudeScale and writes them to the row leadOrder picks for this raw
                        // column.
                        leadData[leadOrder[leadIdx]][i] = (float) (filtered[i + 250] * amplitudeScale);
                    }
                }
                analysed = true;
            }
        }
    }

    /**
     * Divides totalAmp by 4, 5, 6 or 7 depending on how large totalAmp is relative to maxAmp. E.g.
     * maxAmp 10 and totalAmp 0.03 give ratio 0.03, divisor 4 and 0.0075; totalAmp 3 gives ratio 3,
     * divisor 7 and about 0.43. With a positive maxAmp, a negative totalAmp always falls in the
     * first band. A zero maxAmp gives an infinite ratio, or NaN when totalAmp is also zero; NaN
     * matches no band, so the result is NaN.
     */
    public static float threshold(float maxAmp, float totalAmp) {
        float amplitudeRatio = 10f * totalAmp / maxAmp;
        double ratio = amplitudeRatio;
        if (ratio <= 0.13) {
            amplitudeRatio = 4f;
        } else if (0.13 < ratio && ratio <= 0.2) {
            amplitudeRatio = 5f;
        } else if (0.2 < ratio && ratio <= 0.41) {
            amplitudeRatio = 6f;
        } else if (ratio > 0.41) {
            amplitudeRatio = 7f;
        }
        return totalAmp / amplitudeRatio;
    }

    /**
     * Walks backward from newBaseIdx while samples stay at or below data[newBaseIdx] / percentage,
     * stopping at index 0, at the first larger sample, or on reaching referenceIndices[idx] -
     * maxDelta. Both branches store the stop index minus 2 in outputArray[idx]. It returns true
     * only when the walk stayed inside the window without meeting a larger sample, which means it
     * ran down to index 0. E.g. a start value of -8 with percentage 2 gives threshold -4, and the
     * walk stops at the first earlier sample above -4.
     */
    public static boolean trackFallingEdge(int maxDelta, int[] referenceIndices, float[] data, int idx, int newBaseIdx, float percentage, int[] outputArray) {
        float searchThreshold = data[newBaseIdx] / percentage;
        boolean shouldInsert = false;
        boolean searching = true;
        while (newBaseIdx > 0 && searching && newBaseIdx > referenceIndices[idx] - maxDelta) {
            if (data[newBaseIdx] <= searchThreshold) {
                --newBaseIdx;
            } else {
                searching = false;
            }
        }

        if (newBaseIdx > referenceIndices[idx] - maxDelta) {
            newBaseIdx -= 2;
            outputArray[idx] = newBaseIdx;
            shouldInsert = searching;
        } else {
            newBaseIdx -= 2;
            outputArray[idx] = newBaseIdx;
        }
        return shouldInsert;
    }

    /**
     * Mirror of trackFallingEdge for positive peaks: walks backward while samples stay at or above
     * data[newBaseIdx] / percentage. A start value of 10 with percentage 1.35 keeps going while
     * samples are at least about 7.41. The stored index and the return value follow the same
     * rules.
     */
    public static boolean trackRisingEdge(int maxDelta, int[] referenceIndices, float[] data, int idx, int newBaseIdx, float percentage, int[] outputArray) {
        float searchThreshold = data[newBaseIdx] / percentage;
        boolean shouldInsert = false;
        boolean searching = true;
        while (newBaseIdx > 0 && searching && newBaseIdx > referenceIndices[idx] - maxDelta) {
            if (data[newBaseIdx] >= searchThreshold) {
                --newBaseIdx;
            } else {
                searching = false;
            }
        }

        if (newBaseIdx > referenceIndices[idx] - maxDelta) {
            newBaseIdx -= 2;
            outputArray[idx] = newBaseIdx;
            shouldInsert = searching;
        } else {
            newBaseIdx -= 2;
            outputArray[idx] = newBaseIdx;
        }
        return shouldInsert;
    }

    /**
     * Runs the whole analysis on the loaded leads and returns 0, or 1 if nothing was loaded, or 2
     * if fewer than three beats remain after refinement. It fills fiducialPoints, leadValid and
     * leadMeasures; a call that returns 2 leaves leadMeasures from earlier calls untouched.
     */
    public int analyse() {
        if (!analysed) {
            return 1;
        }
        // Fresh arrays on each call. Because row 1 of fiducialPoints is zeroed, during the
        // reference pass findMainPeaks searches from slope onsets and measureDeflection uses each
        // beat's own baseline.
        fiducialPoints = new int[12][12][12];
        int[][] result = new int[12][12];
        leadValid = new int[12][12];
        // The lead stored at index 1 (LEAD_II) drives beat detection
        float[] referenceSignal = leadData[1];

        float[] highPassed = new float[2400];
        float[] padded = new float[2502];
        float[] highPassTrend = new float[2502];

        // High-pass filter stage
        for (int i = 2; i < 2502; i++) {
            // Two leading zeros give the recursion its n-1 and n-2 history; every filter stage
            // below uses the same padding.
            padded[i] = referenceSignal[i - 2];
        }
        for (int i = 2; i < 2502; i++) {
            // Second-order recursive filter. Its three feed-forward weights sum to zero, so a
            // constant offset in the lead gives zero output once the recursion settles.
            highPassTrend[i] = (float) (0.8989 * padded[i] - 1.7978 * padded[i - 1] + 0.8989 * padded[i - 2] + 1.7874 * highPassTrend[i - 1] - 0.808 * highPassTrend[i - 2]);
        }
        for (int i = 0; i < 2400; i++) {
            // Drops the first 100 input samples, so highPassed[i] lines up with referenceSignal[i
            // + 100]; every later 2400-sample array in this method shares that time axis.
            highPassed[i] = highPassTrend[i + 102];
        }

        // Low-pass filter stage
        float[] bandPassed = new float[2400];
        float[] lpPadded = new float[2402];
        float[] lpState = new float[2402];
        for (int i = 2; i < 2402; i++) {
            lpPadded[i] = highPassed[i - 2];
        }
        for (int i = 2; i < 2402; i++) {
            // Low-pass recursion. Its feed-forward weights sum to 0.0636, and 1 - 1.6128 + 0.6764
            // is also 0.0636, so a steady level passes with gain 1.
            lpState[i] = (float) (lpPadded[i - 2] * 0.0159 + (lpPadded[i - 1] * 0.0318 + (lpPadded[i] * 0.0159 + (lpState[i - 1] * 1.6128 - lpState[i - 2] * 0.6764))));
        }
        for (int i = 2; i < 2402; i++) {
            // Nothing is trimmed here, so bandPassed keeps the same index alignment as highPassed.
            bandPassed[i - 2] = lpState[i];
        }

        // Derivative and squaring
        float[] slope = derivative(bandPassed);
        float[] squared = new float[slope.length];
        // Squaring makes every value non-negative and widens the gap between steep and shallow
        // slopes; slopes 2 and 6 become 4 and 36.
        for (int k = 0; k < 2400; k++) {
            squared[k] = slope[k] * slope[k];
        }

        // runningSum is an int that sums the window's samples cut to whole numbers, and runningSum
        // / 75 is integer division.
        runningSum = 0;
        float[] rPeakSubRoutineBuffer = new float[2400];
        // Padded by 75 zeros so the last windows can read past the 2400 squared samples without
        // leaving the array; windows near the end therefore sum partly zeros.
        float[] inputArray = new float[2475];
        System.arraycopy(squared, 0, inputArray, 0, 2400);

        // Moving-window integration
        for (int k = 0; k < 2395; k++) {
            // The first window sums 76 samples, 0 to 75. Each later step adds sample k + 75 and
            // removes sample k - 1, so every window spans k to k + 75 and looks forward from k.
            if (k == 0) {
                for (int j = k; j <= k + 75; j++) {
                    runningSum += inputArray[j];
                }
            } else {
                runningSum += inputArray[k + 75];
                runningSum -= (int) inputArray[k - 1];
            }
            // Outputs from 2395 on are never written and stay 0. With the integer division, a
            // window total of 3749 gives 49 and 3750 gives 50; both fail the strict test against
            // the starting threshold of 50, so a first peak needs a total of at least 3825, giving
            // 51.
            rPeakSubRoutineBuffer[k] = runningSum / 75;
        }

        // Peak detection using adaptive thresholding
        float signalThreshold = 50.0F;
        int[] rawPeakIndices = new int[2400];
        int peakCount = 0;
        float spk = 0.0F; // running signal peak level
        float npk = 0.0F; // running noise peak level

        int i = 0;
        while (i < 2398) {
            i++;
            int maxIndex = i - 1;
            // A candidate starts at the first sample that is no higher than its predecessor while
            // still above threshold, so i - 1 is at least as high as i.
            if (rPeakSubRoutineBuffer[i] <= rPeakSubRoutineBuffer[maxIndex] && rPeakSubRoutineBuffer[i] > signalThreshold) {
                // Half the value at i - 1; the candidate is accepted once the sample after the
                // search point has fallen to this level.
                float currentThreshold = (float) (rPeakSubRoutineBuffer[maxIndex] * 0.5);
                int remainingSteps = 20;
                // Follows a slowly changing run above threshold for up to 20 samples, moving
                // maxIndex to any sample at least as high as the current best. Stops early once
                // the next sample rises by 0.05 or more, or drops to the threshold or below.
                while (remainingSteps > 0) {
                    int next = i + 1;
                    if (!(rPeakSubRoutineBuffer[next] < rPeakSubRoutineBuffer[i] + 0.05) || !(rPeakSubRoutineBuffer[next] > signalThreshold)) {
                        break;
                    }
                    if (rPeakSubRoutineBuffer[i] >= rPeakSubRoutineBuffer[maxIndex]) {
                        maxIndex = i;
                    }
                    remainingSteps--;
                    i = next;
                }

                boolean searching = true;
                // Walks on over falling samples, spending the remaining steps. A rising or flat
                // run is climbed while maxIndex tracks its highest point; a climb of nine or more
                // samples ends the search, and shorter bumps are absorbed before the walk
                // continues.
                while (searching && i < 2400) {
                    if (!(rPeakSubRoutineBuffer[i] <= rPeakSubRoutineBuffer[i - 1])) {
                        int riseLength = 1;
                        while (rPeakSubRoutineBuffer[i] >= rPeakSubRoutineBuffer[i - 1]) {
                            if (rPeakSubRoutineBuffer[i] >= rPeakSubRoutineBuffer[maxIndex]) {
                                maxIndex = i;
                            }
                            riseLength++;
                            if (++i >= 2398) {
                                break;
                            }
                        }
                        if (riseLength >= 10) {
                            searching = false;
                        }
                        continue;
                    }
                    i++;
                    if (remainingSteps > 0) {
                        remainingSteps--;
                    }
                    if (i >= 2398) {
                        break;
                    }
                }

                // Accepts the candidate once the sample after i is at or below half of the earlier
                // top, or once the 20 steps are used up. Otherwise the outer loop resumes from i
                // and records nothing.
                if (i < 2398 && (rPeakSubRoutineBuffer[i + 1] <= currentThreshold || remainingSteps == 0)) {
                    float peakValue = rPeakSubRoutineBuffer[maxIndex];
                    if (peakValue > signalThreshold) {
                        // Each accepted value above threshold moves spk one eighth of the way
                        // toward it and is stored as a raw peak; values at or below the threshold
                        // only update npk.
                        spk = (float) (spk * 0.875 + peakValue * 0.125);
                        rawPeakIndices[peakCount] = maxIndex;
                        peakCount++;
                    } else {
                        npk = (float) (npk * 0.875 + peakValue * 0.125);
                    }
                    // E.g. a first peak of 80 makes spk 10, and with npk 0 the threshold drops
                    // from 50 to 5; a second peak of 60 then gives spk 16.25 and threshold 8.125.
                    signalThreshold = (float) ((spk + npk) * 0.5 + npk);
                }
            }
        }

        // Refine R-peak locations on the low-pass filtered signal
        float[] filteredSignal = lowPassFilter(referenceSignal);
        // One refined R peak per raw peak slot, 0 when no candidate passed; only the first 12 raw
        // peaks are refined.
        int[] refinedRPeaks = new int[12];
        float globalMin = 0.0F;

        // globalMin starts at 0, so it ends at the lowest sample or at 0, whichever is lower. It
        // seeds each refinement's best value, so the first candidate only has to beat that level.
        for (int k = 0; k < 2400; k++) {
            if (filteredSignal[k] < globalMin) {
                globalMin = filteredSignal[k];
            }
        }

        for (int k = 0; k < 12; k++) {
            if (rawPeakIndices[k] > 0) {
                int peakIndex = rawPeakIndices[k];
                float localMaxAmplitude = globalMin;

                // Scans 60 positions forward, with center running from peakIndex - 2 to peakIndex
                // + 57. It keeps the highest local top that stands more than 5 above the samples
                // eight before and eight after it. A raw peak at 11 or below, or at 2398 or above,
                // is never advanced and yields 0.
                for (int refineCheckCount = 1; refineCheckCount <= 60; refineCheckCount++) {
                    if (peakIndex < 2398 && peakIndex > 11) {
                        int center = peakIndex - 2;
                        int ahead = center + 9;
                        if (filteredSignal.length > ahead) {
                            int nextIndex = center + 1;
                            // Three shapes are handled. A rise through center picks center + 1, a
                            // top at center picks center, and a fall after a higher center - 1
                            // picks center - 1. Each pick is compared with the samples eight
                            // before and eight after it.
                            if (filteredSignal[center] < filteredSignal[nextIndex] && filteredSignal[center] > filteredSignal[center - 1]) {
                                if (filteredSignal[nextIndex] > localMaxAmplitude && filteredSignal[nextIndex] > filteredSignal[ahead] + 5.0F
                                        && filteredSignal[nextIndex] > filteredSignal[center - 7] + 5.0F) {
                                    localMaxAmplitude = filteredSignal[nextIndex];
                                    refinedRPeaks[k] = nextIndex;
                                }
                            } else if (filteredSignal[center] > filteredSignal[nextIndex] && filteredSignal[center] > filteredSignal[center - 1]) {
                                if (filteredSignal[center] > localMaxAmplitude && filteredSignal[center] > filteredSignal[center + 8] + 5.0F
                                        && filteredSignal[center] > filteredSignal[center - 8] + 5.0F) {
                                    localMaxAmplitude = filteredSignal[center];
                                    refinedRPeaks[k] = center;
                                }
                            } else if (filteredSignal[center] > filteredSignal[nextIndex]) {
                                int previousIndex = center - 1;
                                if (filteredSignal[center] < filteredSignal[previousIndex] && filteredSignal[previousIndex] > localMaxAmplitude
                                        && filteredSignal[previousIndex] > filteredSignal[center + 7] + 5.0F
                                        && filteredSignal[previousIndex] > filteredSignal[center - 9] + 5.0F) {
                                    localMaxAmplitude = filteredSignal[previousIndex];
                                    refinedRPeaks[k] = previousIndex;
                                }
                            }
                            peakIndex++;
                        }
                    }
                }
            }
        }

        // Heart rate (also compacts refinedRPeaks in place)
        float heartRate = computeHeartRate(refinedRPeaks);
        Log.d("ECGAnalysis", "analyse: HR" + heartRate);

        // computeHeartRate has packed the surviving peaks at the front, so this count is also the
        // index just past the last beat.
        int validPeakCount = 0;
        for (int k = 0; k < 12; k++) {
            if (refinedRPeaks[k] > 0) {
                validPeakCount++;
            }
        }

        // Index of the second-to-last beat, e.g. 6 when there are 8 beats; it is the beat measured
        // and reported per lead.
        int beatsToGoBack = validPeakCount - 2;
        // Three beats are the minimum because estimateDelay and findExtrema read the peaks at
        // count - 3 and count - 2, which are indices 0 and 1 when there are three beats.
        if (validPeakCount < 3) {
            return 2;
        }

        // Reference lead pass, used by the per-lead pass below
        float[] filteredSignal2 = lowPassFilter(referenceSignal);
        // minValue starts at 0 and maxValue at -0, so lpfMin is never above 0 and lpfMax never
        // below 0. They seed the findMainPeaks and findExtrema searches, so any sample beyond them
        // can qualify.
        float lpfMin = minValue(filteredSignal2);
        float lpfMax = maxValue(filteredSignal2);
        float[] derivativeSignal = derivative(filteredSignal2);

        // Order matters because each call feeds later ones: slope onsets need phase starts, main
        // peaks need onsets, start points need offsets, extrema need start points and onsets, and
        // T-wave points need extrema, start points and peak boundaries.
        result[1] = findPhaseStarts(filteredSignal2, 40, derivativeSignal, refinedRPeaks);
        result[3] = findSlopeOnsets(result[1], derivativeSignal);
        // Scales 130 samples by heart rate, with a second divisor at 130 bpm and above: 72 bpm
        // gives 130, 129 bpm gives 72, and 130 bpm drops to 30.
        int peakSearchWindow = (int) (130.0F / (heartRate / (heartRate < 130.0F ? 72.0F : 30.0F)));
        result[5] = findMainPeaks(filteredSignal2, lpfMax, lpfMin, refinedRPeaks, peakSearchWindow, result[3]);
        result[2] = findOffsets(filteredSignal2, derivativeSignal, 40, refinedRPeaks);
        result[6] = findPeakBoundaries(result[5], filteredSignal2, derivativeSignal, result[3]);
        result[7] = findQrsEnds(result[5], filteredSignal2, result[3], derivativeSignal);
        result[4] = findStartPoints(result[2], derivativeSignal);
        int beatCount = validPeakCount;
        // estimateDelay turns the RR interval between beats count - 3 and count - 2 into a sample
        // span, e.g. about 245 for 400 samples; findExtrema uses it to size its search.
        result[8] = findExtrema(lpfMax, lpfMin, filteredSignal2, refinedRPeaks, (int) estimateDelay(refinedRPeaks, validPeakCount), result[4], result[3], beatCount);
        result[9] = findSearchLimits(result[8], filteredSignal2, derivativeSignal, result[4]);
        result[10] = locateTWaves(result[8], filteredSignal2, derivativeSignal, result[4], result[6]);
        measureDeflection(refinedRPeaks, filteredSignal2, beatsToGoBack, beatCount, result[6], result[7], result[3], result[4], result[10]);

        // Kind 0 is set only in this reference entry; the per-lead entries built below leave kind
        // 0 at zero.
        result[0] = refinedRPeaks;
        // Publishes the reference points before the lead loop. This lets findMainPeaks search near
        // the reference main peak, and lets measureDeflection choose baselines from the reference
        // extrema.
        fiducialPoints[1] = result;
        // Starts at the second-to-last beat and may move to count - 3 for a lead; the choice
        // carries over to the next lead.
        int reference_jRef = beatsToGoBack; // beat used for the per-lead measurements

        // Every lead reuses the R peaks found on row 1, so beat slots line up across leads.
        for (int lead = 0; lead < 12; lead++) {
            float[] leadSignal = lowPassFilter(leadData[lead]);
            int[][] leadFiducials = new int[12][12];
            float leadMin = minValue(leadSignal);
            float leadMax = maxValue(leadSignal);

            if (beatCount != 0) {
                float[] leadDerivative = derivative(leadSignal);

                leadFiducials[1] = findPhaseStarts(leadSignal, 40, leadDerivative, refinedRPeaks);
                leadFiducials[3] = findSlopeOnsets(leadFiducials[1], leadDerivative);

                // Works on a copy so the packed refinedRPeaks is not rewritten again. The rate
                // feeds both leadMeasures column 0 and this lead's main-peak window.
                float heartRate3 = computeHeartRate(refinedRPeaks.clone());
                int leadSearchWindow = (int) (130.0F / (heartRate3 / (heartRate3 < 130.0F ? 72.0F : 30.0F)));

                leadFiducials[5] = findMainPeaks(leadSignal, leadMax, leadMin, refinedRPeaks, leadSearchWindow, leadFiducials[3]);
                leadFiducials[6] = findPeakBoundaries(leadFiducials[5], leadSignal, leadDerivative, leadFiducials[3]);
                leadFiducials[7] = findQrsEnds(leadFiducials[5], leadSignal, leadFiducials[3], leadDerivative);
                leadFiducials[2] = findOffsets(leadSignal, leadDerivative, 40, refinedRPeaks);
                leadFiducials[4] = findStartPoints(leadFiducials[2], leadDerivative);
                leadFiducials[8] = findExtrema(leadMax, leadMin, leadSignal, refinedRPeaks, (int) estimateDelay(refinedRPeaks, beatCount), leadFiducials[4], leadFiducials[3], beatCount);
                leadFiducials[9] = findSearchLimits(leadFiducials[8], leadSignal, leadDerivative, leadFiducials[4]);
                leadFiducials[10] = locateTWaves(leadFiducials[8], leadSignal, leadDerivative, leadFiducials[4], leadFiducials[6]);

                // Baseline level after the chosen beat, taken from this lead's own points; it is
                // the zero for the base deflection below.
                float baseline = averageBaseline(reference_jRef, leadSignal, leadFiducials[6], leadFiducials[3], leadFiducials[4], leadFiducials[10]);

                float[] baseDeflection = new float[12];
                int[] outputDelay = new int[12];
                // Reads the level 35 samples after the start point, or at the search limit if that
                // comes first. E.g. start 800 with limit 850 reads 835, and with limit 820 reads
                // 820. Without a limit (0) it reads 35 samples after the start point.
                for (int beat = 0; beat < 12; beat++) {
                    if (leadFiducials[4][beat] > 0) {
                        int candidate = leadFiducials[4][beat] + 35;
                        if (candidate < leadFiducials[9][beat] || leadFiducials[9][beat] == 0) {
                            outputDelay[beat] = candidate;
                        } else {
                            outputDelay[beat] = leadFiducials[9][beat];
                        }
                        // signedSum returns its first argument minus its second, so this is the
                        // sample level minus the baseline.
                        baseDeflection[beat] = signedSum(leadSignal[outputDelay[beat]], baseline);
                    }
                }
                // Reported for the second-to-last beat, whichever beat reference_jRef picks.
                float totalBaseDeflection = baseDeflection[beatsToGoBack];

                float[] slopeDeflection = new float[12];
                int[] outputSlope = new int[12];
                // Slope from each start point to its search limit, or to 60 samples later when
                // there is none; a rise of 12 over 60 samples gives 0.2 per sample. Ends at or
                // past the signal length are skipped and leave 0.
                for (int beat = 0; beat < 12; beat++) {
                    if (leadFiducials[4][beat] > 0) {
                        if (leadFiducials[9][beat] > 0) {
                            outputSlope[beat] = leadFiducials[9][beat];
                        } else {
                            outputSlope[beat] = leadFiducials[4][beat] + 60;
                        }
                        if (outputSlope[beat] < leadSignal.length) {
                            slopeDeflection[beat] = (leadSignal[outputSlope[beat]] - leadSignal[leadFiducials[4][beat]]) / (outputSlope[beat] - leadFiducials[4][beat]);
                        }
                    }
                }
                float outputSlopeValue = slopeDeflection[beatsToGoBack];

                // Uses reference_jRef as it stands before this lead's validity check below.
                float rPeakAmplitude = measureDeflection(refinedRPeaks, leadSignal, reference_jRef, beatCount, leadFiducials[6], leadFiducials[7], leadFiducials[3], leadFiducials[4], leadFiducials[10]);
                // Span of the last RR interval in samples, since beatsToGoBack is count - 2; peaks
                // at 2100 and 2500 give 400.
                int rrSpan = refinedRPeaks[beatCount - 1] - refinedRPeaks[beatsToGoBack];
                // Stored before the measures below. For lead 1 this replaces the reference entry,
                // so from lead 2 on findMainPeaks and measureDeflection read lead 1's own points
                // instead of the reference pass.
                fiducialPoints[lead] = leadFiducials;

                // A beat is valid when all four key points were found
                for (int beat = 0; beat < 12; beat++) {
                    if (leadFiducials[1][beat] != 0 && leadFiducials[2][beat] != 0 && leadFiducials[5][beat] != 0 && leadFiducials[8][beat] != 0) {
                        leadValid[lead][beat] = 1;
                    }
                }

                // Prefers the second-to-last beat and falls back to count - 3; otherwise it keeps
                // whatever beat the previous lead chose.
                if (leadValid[lead][beatsToGoBack] == 1) {
                    reference_jRef = beatsToGoBack;
                } else if (leadValid[lead][beatCount - 3] == 1) {
                    reference_jRef = beatCount - 3;
                }

                measureDeflection(refinedRPeaks, leadSignal, reference_jRef, beatCount, leadFiducials[6], leadFiducials[7], leadFiducials[3], leadFiducials[4], leadFiducials[10]);

                // Mean distances in samples between paired points, e.g. slope onset minus peak
                // boundary, over the beats where both exist.
                float onsetToBoundary = averageDifference(leadFiducials[3], leadFiducials[6], lead);
                averageDifference(leadFiducials[3], leadFiducials[7], lead);
                float startToOnset = averageDifference(leadFiducials[4], leadFiducials[3], lead);
                float tWaveToOnset = averageDifference(leadFiducials[10], leadFiducials[3], lead);

                float phaseStartAmplitude = measureDeflection(leadFiducials[1], leadSignal, reference_jRef, beatCount, leadFiducials[6], leadFiducials[7], leadFiducials[3], leadFiducials[4], leadFiducials[10]);
                float mainPeakAmplitude = measureDeflection(leadFiducials[5], leadSignal, reference_jRef, beatCount, leadFiducials[6], leadFiducials[7], leadFiducials[3], leadFiducials[4], leadFiducials[10]);
                float offsetAmplitude = measureDeflection(leadFiducials[2], leadSignal, reference_jRef, beatCount, leadFiducials[6], leadFiducials[7], leadFiducials[3], leadFiducials[4], leadFiducials[10]);
                float extremaAmplitude = measureDeflection(leadFiducials[8], leadSignal, reference_jRef, beatCount, leadFiducials[6], leadFiducials[7], leadFiducials[3], leadFiducials[4], leadFiducials[10]);

                // Converts samples to seconds at 0.002 s each; 200 samples give 0.4 s.
                double tWaveInterval = tWaveToOnset * 0.002;
                // The interval cancels algebraically. For a non-zero tWaveInterval this equals the
                // square root of the RR span in seconds, e.g. about 0.894 for 400 samples; a zero
                // interval gives NaN.
                double correctedInterval = tWaveInterval / (tWaveInterval / Math.sqrt(rrSpan * 0.002));

                // Undoes the load scaling; with sampleScale 1 and amplitudeScale 20, a deflection
                // of 40 becomes 2.
                float amplitudeDivisor = sampleScale * amplitudeScale;
                // Columns: 0 is the rate. 1 to 5 are the amplitudes of R peak, main peak, phase
                // start, offset and extremum. 6 to 8 are start-to-onset, onset-to-boundary and
                // T-wave-to-onset times in seconds. 9 is base deflection, 10 the start-point slope
                // per second without amplitudeDivisor, and 11 the corrected interval.
                leadMeasures[lead][0] = heartRate3;
                leadMeasures[lead][1] = rPeakAmplitude / amplitudeDivisor;
                leadMeasures[lead][2] = mainPeakAmplitude / amplitudeDivisor;
                leadMeasures[lead][3] = phaseStartAmplitude / amplitudeDivisor;
                leadMeasures[lead][4] = offsetAmplitude / amplitudeDivisor;
                leadMeasures[lead][5] = extremaAmplitude / amplitudeDivisor;
                leadMeasures[lead][6] = (float) (startToOnset * 0.002);
                leadMeasures[lead][7] = (float) (onsetToBoundary * 0.002);
                leadMeasures[lead][8] = (float) tWaveInterval;
                leadMeasures[lead][9] = totalBaseDeflection / amplitudeDivisor;
                leadMeasures[lead][10] = (float) (outputSlopeValue / 0.002);
                leadMeasures[lead][11] = (float) correctedInterval;
            }
        }

        return 0;
    }

    /**
     * For each beat's extremum, walks back from just after it, at most 60 samples, through local
     * extremes of the derivative; trackRisingEdge or trackFallingEdge records an edge index at
     * each. The walk repeats while the level, measured from the start point, stays beyond a tenth
     * of the extremum's own level. Results are clamped to no earlier than the beat's start point,
     * and 0 means no limit; analyse uses the result as the end of the base and slope windows after
     * the start point.
     */
    public final int[] findSearchLimits(int[] extrema, float[] signal, float[] deriv, int[] r_start) {
        int[] outputArray = new int[12];
        for (int lead = 0; lead < 12; lead++) {
            // These bounds keep extremum + 10 and the derivative reads just ahead inside the 2400
            // samples.
            if (extrema[lead] > 0 && extrema[lead] < 2389) {
                // Extremum level minus start-point level; the search continues while the current
                // level is more than 10% of this, in the same direction.
                float waveRef = signedSum(signal[extrema[lead]], signal[r_start[lead]]);
                int trackIdx = extrema[lead] + 2;
                boolean searching;

                // A positive wave is higher than the sample 10 before and not lower than the one
                // 10 after. A wave matching neither this shape nor the negative one leaves 0.
                if (signal[extrema[lead]] > signal[extrema[lead] - 10] && signal[extrema[lead]] >= signal[extrema[lead] + 10]) {
                    searching = true;
                    for (; searching && trackIdx > extrema[lead] - 60; trackIdx--) {
                        if (deriv[trackIdx] > deriv[trackIdx + 1] && deriv[trackIdx] >= deriv[trackIdx - 1]) {
                            // The extrema array is passed as the reference, so edges are sought no
                            // further back than extremum - 60. Percentage 2 keeps the walk going
                            // while the derivative is at least half its local maximum.
                            searching = trackRisingEdge(60, extrema, deriv, lead, trackIdx, 2.0F, outputArray);
                            if (outputArray[lead] < r_start[lead]) {
                                outputArray[lead] = r_start[lead];
                            }
                            float level = signedSum(signal[trackIdx], signal[r_start[lead]]);
                            for (; trackIdx > extrema[lead] - 60 && level > waveRef * 0.1; trackIdx--) {
                                searching = true;
                                for (; searching && trackIdx > extrema[lead] - 60; trackIdx--) {
                                    if (deriv[trackIdx] > deriv[trackIdx + 1] && deriv[trackIdx] >= deriv[trackIdx - 1]) {
                                        searching = trackRisingEdge(60, extrema, deriv, lead, trackIdx, 2.0F, outputArray);
                                    }
                                    if (outputArray[lead] < r_start[lead]) {
                                        outputArray[lead] = r_start[lead];
                                    }
                                    level = signedSum(signal[trackIdx], signal[r_start[lead]]);
                                }
                            }
                        }
                    }
                } else {
                    searching = true;
                }

                // The two shape tests exclude each other, so at most one block runs; this one uses
                // derivative minima and trackFallingEdge.
                if (signal[extrema[lead]] < signal[extrema[lead] - 10] && signal[extrema[lead]] <= signal[extrema[lead] + 10]) {
                    for (; searching && trackIdx > extrema[lead] - 60; trackIdx--) {
                        if (deriv[trackIdx] < deriv[trackIdx + 1] && deriv[trackIdx] <= deriv[trackIdx - 1]) {
                            searching = trackFallingEdge(60, extrema, deriv, lead, trackIdx, 2.0F, outputArray);
                            if (outputArray[lead] < r_start[lead]) {
                                outputArray[lead] = r_start[lead];
                            }
                            float level = signedSum(signal[trackIdx], signal[r_start[lead]]);
                            for (; trackIdx > extrema[lead] - 60 && level < waveRef * 0.1; trackIdx--) {
                                searching = true;
                                for (; searching && trackIdx > extrema[lead] - 60; trackIdx--) {
                                    if (deriv[trackIdx] < deriv[trackIdx + 1] && deriv[trackIdx] <= deriv[trackIdx - 1]) {
                                        searching = trackFallingEdge(60, extrema, deriv, lead, trackIdx, 2.0F, outputArray);
                                    }
                                    if (outputArray[lead] < r_start[lead]) {
                                        outputArray[lead] = r_start[lead];
                                    }
                                    level = signedSum(signal[trackIdx], signal[r_start[lead]]);
                                }
                            }
                        }
                    }
                }
            }
        }

        return outputArray;
    }

    /**
     * For each beat, starts two samples after the offset from findOffsets and moves forward to the
     * next local maximum of the derivative. It then walks on while the derivative stays above that
     * peak divided by 3, 8, 9 or 12, and stores the stop index minus 2. The divisor depends on how
     * the peak compares with the largest derivative in the 40 samples ending at the search start.
     * Beats whose offset is 38 or less, or with no derivative peak before 2399, keep 0.
     */
    public final int[] findStartPoints(int[] RPEAKS_SET, float[] HP_der) {
        int[] Start = new int[12];

        for (int i = 0; i < 12; i++) {
            if (RPEAKS_SET[i] > 0) {
                int search_index = RPEAKS_SET[i] + 2;
                if (search_index > 40) {
                    float TA = HP_der[search_index];

                    for (int col = 1; col < 40; col++) {
                        if (HP_der[search_index - col] > TA) {
                            TA = HP_der[search_index - col];
                        }
                    }

                    boolean slope_start_ON = true;

                    while (search_index < 2399 && slope_start_ON) {
                        if (HP_der[search_index] > HP_der[search_index + 1] && HP_der[search_index] >= HP_der[search_index - 1]) {
                            float peakValue = HP_der[search_index];

                            // E.g. with TA 10, peaks of 3, 4.5, 5 and 7 give divisors 3, 8, 9 and
                            // 12, so a peak of 5 stops the walk once the derivative is at or below
                            // about 0.56. A TA of 0 makes the ratio infinite or NaN; NaN matches
                            // no band, the threshold becomes NaN and the walk stops at the peak
                            // itself.
                            float thresholdBasis = 10.0f * peakValue / TA;
                            if (thresholdBasis <= 4.0F) {
                                thresholdBasis = 3f;
                            } else if (4.0F < thresholdBasis && thresholdBasis <= 4.75) {
                                thresholdBasis = 8f;
                            } else if (4.75 < thresholdBasis && thresholdBasis < 6.2) {
                                thresholdBasis = 9f;
                            } else if (thresholdBasis >= 6.2) {
                                thresholdBasis = 12f;
                            }

                            float threshold = peakValue / thresholdBasis;

                            while (search_index < 2399 && slope_start_ON) {
                                if (HP_der[search_index] > threshold) {
                                    search_index = search_index + 1;
                                    slope_start_ON = true;
                                } else {
                                    slope_start_ON = false;
                                }
                            }
                            // Subtracting 2 backs off from the first sample at or below the
                            // threshold; this also ends the outer search, so only the first
                            // derivative peak after the offset is used.
                            Start[i] = (search_index) - 2;
                        } else {
                            search_index = search_index + 1;
                        }
                    }
                }
            }
        }
        return Start;
    }

    /**
     * Takes the RR interval between beats index - 3 and index - 2 in seconds, applies a square
     * root, multiplies by 0.55 and converts back to samples at 500 per second. E.g. 400 samples is
     * 0.8 s, giving about 245.97, which analyse truncates to 245. Needs index of at least 3.
     */
    public final float estimateDelay(int[] rPeakArr, int index) {
        return (float) (Math.sqrt((rPeakArr[index - 2] - rPeakArr[index - 3]) / 500.0F) * 0.55f * 500.0);
    }

    /**
     * Five-point slope: output j is (2x[j] + x[j-1] - x[j-3] - 2x[j-4]) / 8, with samples before 0
     * taken as 0. A ramp rising 1 per sample yields 1.25, and the result trails the input by about
     * two samples. Only the first 2400 inputs are read, and outputs 2400 to 2403 stay 0.
     */
    public final float[] derivative(float[] data) {
        float[] derivativeTrend = new float[2404];
        float[] paddedData = new float[2404];
        float[] derivativeData = new float[2404];

        for (int i = 4; i < paddedData.length; i++) {
            paddedData[i] = data[i - 4];
        }

        for (int i = 4; i < derivativeData.length; i++) {
            derivativeData[i] = (paddedData[i] * 2.0F + paddedData[i - 1] - paddedData[i - 3] - paddedData[i - 4] * 2.0F) / 8.0F;
        }

        for (int i = 4; i < derivativeTrend.length; i++) {
            derivativeTrend[i - 4] = derivativeData[i];
        }
        return derivativeTrend;
    }

    /**
     * For each beat, walks back from the R peak through the rising run, or through the falling run
     * when the derivative three samples before the peak is negative, to the first turn. It then
     * keeps stepping over further runs within p_window samples before the peak. In the rising case
     * it keeps the lowest sample that follows a run, and in the falling case the highest, stopping
     * once the kept level is at or below 30% of the peak's level. A derivative of exactly 0 three
     * samples before the peak leaves the beat at 0.
     */
    public final int[] findPhaseStarts(float[] data, int p_window, float[] deriv, int[] rPeaks) {
        int[] phaseStartIndices = new int[12];
        float[] derivativeInterval = new float[2400];

        for (int i = 0; i < 2400; i++) derivativeInterval[i] = 0.0f;

        for (int lead = 0; lead < 12; lead++) phaseStartIndices[lead] = 0;

        for (int lead = 0; lead < 12; lead++) {
            if (rPeaks[lead] > 0) {
                int k = rPeaks[lead];

                if (deriv[k - 3] > 0.0f) {
                    // k > 1 keeps this walk, and the k - 1 read after it, off negative indices.
                    while (k > 1 && deriv[k] > 0.0f) {
                        k = k - 1;
                    }
                    phaseStartIndices[lead] = k - 1;

                    // Lowest signal value found so far
                    derivativeInterval[lead] = data[phaseStartIndices[lead]];

                    // E.g. a peak level of 100 keeps searching while the kept point is above 30
                    // and k is still within p_window samples, 40 from analyse, before the peak.
                    while (k > 1 && data[phaseStartIndices[lead]] > (0.3 * data[rPeaks[lead]]) && k > rPeaks[lead] - p_window) {
                        while (k > 1 && deriv[k] > 0.0f) k = k - 1;
                        k = k - 1;
                        if (data[k] < derivativeInterval[lead]) {
                            phaseStartIndices[lead] = k;
                            derivativeInterval[lead] = data[phaseStartIndices[lead]];
                        }
                    }
                } else if (deriv[k - 3] < 0.0f) {
                    while (k > 1 && deriv[k] < 0.0f) k = k - 1;
                    phaseStartIndices[lead] = (k - 1);

                    // Highest signal value found so far
                    derivativeInterval[lead] = data[phaseStartIndices[lead]];

                    while (k > 1 && data[phaseStartIndices[lead]] > (0.3 * data[rPeaks[lead]]) && k > rPeaks[lead] - p_window) {
                        while (k > 1 && deriv[k] < 0.0f) k = k - 1;
                        k = k - 1;
                        if (data[k] > derivativeInterval[lead]) {
                            phaseStartIndices[lead] = k;
                            derivativeInterval[lead] = data[phaseStartIndices[lead]];
                        }
                    }
                }
            }
        }
        return phaseStartIndices;
    }

    /**
     * Finds two candidates per phase start by walking back. One starts from the nearest local
     * minimum of the derivative and walks while it stays below that minimum divided by 1.8; the
     * other starts from the nearest local maximum and walks while it stays above that maximum
     * divided by 1.8. Each candidate is the stop index minus 3, and the later of the two is kept.
     * E.g. a minimum of -9 gives level -5, and the walk stops at the first earlier sample at or
     * above -5. A candidate whose walk runs down to index 3 is 0, and phase starts of 10 or less
     * give 0.
     */
    public final int[] findSlopeOnsets(int[] r_start, float[] derivative) {
        int[] slopeOnsets = new int[12];
        int[] slopeOnsetsTemp = new int[12];
        int[] slopeOnsetsTemp1 = new int[12];

        for (int lead = 0; lead < 12; lead++) {
            slopeOnsetsTemp[lead] = 0;
            slopeOnsetsTemp1[lead] = 0;
        }

        for (int lead = 0; lead < 12; lead++) {
            if (r_start[lead] > 0) {
                int tempIndex = r_start[lead];
                if (tempIndex > 10) {
                    float localMax = derivative[tempIndex];
                    for (int k = 1; k < 10; k++) {
                        if (derivative[tempIndex - k] < localMax) {
                            localMax = derivative[tempIndex - k];
                        }
                    }
                    boolean slopeOnOn = true;
                    while (tempIndex > 3 && slopeOnOn) {
                        if (derivative[tempIndex] < derivative[tempIndex + 1] && derivative[tempIndex] <= derivative[tempIndex - 1]) {
                            float level = derivative[tempIndex] / 1.8f;
                            while (tempIndex > 3 && slopeOnOn) {
                                if (derivative[tempIndex] < level) {
                                    tempIndex = tempIndex - 1;
                                    slopeOnOn = true;
                                } else {
                                    slopeOnOn = false;
                                }
                            }
                            slopeOnsetsTemp1[lead] = (tempIndex) - 3;
                        } else {
                            tempIndex = tempIndex - 1;
                        }
                    }

                    tempIndex = r_start[lead];
                    slopeOnOn = true;
                    while (tempIndex > 3 && slopeOnOn) {
                        if (derivative[tempIndex] > derivative[tempIndex + 1] && derivative[tempIndex] >= derivative[tempIndex - 1]) {
                            float level = derivative[tempIndex] / 1.8f;
                            while (tempIndex > 3 && slopeOnOn) {
                                if (derivative[tempIndex] > level) {
                                    tempIndex = tempIndex - 1;
                                    slopeOnOn = true;
                                } else {
                                    slopeOnOn = false;
                                }
                            }
                            slopeOnsetsTemp[lead] = (tempIndex) - 3;
                        } else {
                            tempIndex = tempIndex - 1;
                        }
                    }
                    if (slopeOnsetsTemp1[lead] > slopeOnsetsTemp[lead]) {
                        slopeOnsets[lead] = slopeOnsetsTemp1[lead];
                    } else {
                        slopeOnsets[lead] = slopeOnsetsTemp[lead];
                    }
                }
            }
        }
        return slopeOnsets;
    }

    /**
     * For each beat's main peak, walks back from just after it, at most 30 samples, through
     * derivative extremes. At each, trackRisingEdge for a positive peak or trackFallingEdge for a
     * negative one records an edge at 1/1.35, about 74%, of the derivative extreme. The walk
     * repeats while the level measured from the slope onset stays beyond a tenth of the peak's own
     * level. A peak is positive when higher than both samples 15 away and negative when lower than
     * both. Other shapes, and peaks at 11 or less, give 0.
     */
    public final int[] findPeakBoundaries(int[] j_point, float[] signal, float[] derivative, int[] phStartOff) {
        int[] outputArray = new int[12];
        for (int lead = 0; lead < 12; lead++) {
            if (j_point[lead] > 0 && j_point[lead] > 11) {
                float phaseEndRef = signedSum(signal[j_point[lead]], signal[phStartOff[lead]]);
                int phaseEndidxTemp = j_point[lead] + 2;
                boolean phaseEndOn;
                if (signal[j_point[lead]] > signal[j_point[lead] - 15] && signal[j_point[lead]] > signal[j_point[lead] + 15]) {
                    phaseEndOn = true;
                    for (; phaseEndidxTemp > 0 && phaseEndOn && phaseEndidxTemp > j_point[lead] - 30; phaseEndidxTemp--) {
                        if (derivative[phaseEndidxTemp] > derivative[phaseEndidxTemp + 1] && derivative[phaseEndidxTemp] >= derivative[phaseEndidxTemp - 1]) {
                            phaseEndOn = trackRisingEdge(30, j_point, derivative, lead, phaseEndidxTemp, 1.35f, outputArray);
                            float ref_j = signedSum(signal[phaseEndidxTemp], signal[phStartOff[lead]]);
                            for (; phaseEndidxTemp > 0 && ref_j > (0.1 * phaseEndRef) && phaseEndidxTemp > j_point[lead] - 30; phaseEndidxTemp--) {
                                phaseEndOn = true;
                                for (; phaseEndidxTemp > 0 && phaseEndOn && phaseEndidxTemp > j_point[lead] - 30; phaseEndidxTemp--) {
                                    if (derivative[phaseEndidxTemp] > derivative[phaseEndidxTemp + 1] && derivative[phaseEndidxTemp] >= derivative[phaseEndidxTemp - 1]) {
                                        phaseEndOn = trackRisingEdge(30, j_point, derivative, lead, phaseEndidxTemp, 1.35f, outputArray);
                                    }
                                    ref_j = signedSum(signal[phaseEndidxTemp], signal[phStartOff[lead]]);
                                }
                            }
                        }
                    }
                    // A walk driven below index 0 stores 1 instead of the recorded index.
                    if (phaseEndidxTemp < 0) {
                        outputArray[lead] = 1;
                    }
                } else {
                    phaseEndOn = true;
                }

                if (signal[j_point[lead]] < signal[j_point[lead] - 15] && signal[j_point[lead]] < signal[j_point[lead] + 15]) {
                    for (; phaseEndidxTemp > 0 && phaseEndOn && phaseEndidxTemp > j_point[lead] - 30; phaseEndidxTemp--) {
                        if (derivative[phaseEndidxTemp] < derivative[phaseEndidxTemp + 1] && derivative[phaseEndidxTemp] <= derivative[phaseEndidxTemp - 1]) {
                            phaseEndOn = trackFallingEdge(30, j_point, derivative, lead, phaseEndidxTemp, 1.35f, outputArray);
                            float ref_j = signedSum(signal[phaseEndidxTemp], signal[phStartOff[lead]]);
                            for (; phaseEndidxTemp > 0 && ref_j < (0.1 * phaseEndRef) && phaseEndidxTemp > j_point[lead] - 30; phaseEndidxTemp--) {
                                phaseEndOn = true;
                                for (; phaseEndidxTemp > 0 && phaseEndOn && phaseEndidxTemp > j_point[lead] - 30; phaseEndidxTemp--) {
                                    if (derivative[phaseEndidxTemp] < derivative[phaseEndidxTemp + 1] && derivative[phaseEndidxTemp] <= derivative[phaseEndidxTemp - 1]) {
                                        phaseEndOn = trackFallingEdge(30, j_point, derivative, lead, phaseEndidxTemp, 1.35f, outputArray);
                                    }
                                    ref_j = signedSum(signal[phaseEndidxTemp], signal[phStartOff[lead]]);
                                }
                            }
                        }
                    }
                    if (phaseEndidxTemp < 0) {
                        outputArray[lead] = 1;
                    }
                }
            }
        }
        return outputArray;
    }

    /**
     * Mirror of findPhaseStarts on the far side of the peak, for one polarity only. It walks
     * forward while the derivative is positive, then over further rising runs within t_window
     * samples after the R peak, keeping the lowest sample that follows a run. It stops once the
     * kept level is at or below 30% of the peak's level or the index reaches 2399. Beats without
     * an R peak give 0.
     */
    public final int[] findOffsets(float[] data, float[] deriv, int t_window, int[] rPeaks) {
        int[] offsets = new int[12];
        for (int lead = 0; lead < 12; lead++) {
            if (rPeaks[lead] > 0) {
                int k = rPeaks[lead];
                while (k < 2399 && deriv[k] > 0.0f) {
                    k = k + 1;
                }
                offsets[lead] = (k + 1);
                float deriv_min = data[offsets[lead]];

                while (k < 2399 && data[offsets[lead]] > 0.3 * data[rPeaks[lead]] && k < rPeaks[lead] + t_window) {
                    while (k < 2399 && deriv[k] > 0.0f) {
                        k = k + 1;
                    }
                    k = k + 1;
                    if (data[k] < deriv_min) {
                        offsets[lead] = k;
                        deriv_min = data[offsets[lead]];
                    }
                }
            }
        }
        return offsets;
    }

    /**
     * For each beat, searches p_window samples backward from 10 before the slope onset for the
     * highest local top and the lowest local dip. Each must beat the samples 15 away on both sides
     * by amg, which is 1% of the distance between the R level and the mean of the 15 samples
     * ending at the onset. If only one kind is found it is used; otherwise the top wins when its
     * measureAmplitude area is at least the dip's minus amg. Beats with onset 0 give 0.
     */
    public final int[] findMainPeaks(float[] data, float lpMax, float lpMin, int[] rPeaks, int p_window, int[] onsets) {
        int[] MPeak_amb = new int[12];
        int[] MPeak_max = new int[12];
        int[] MPeak_min = new int[12];
        // Kept across leads: a lead without a new candidate reuses the previous amplitude
        float max_amp = 0.0f;
        float min_amp = 0.0f;

        for (int lead = 0; lead < 12; lead++) {
            float AMEAN = 0.0f;
            int q = 0;

            // Onsets of 15 or less skip the average and leave AMEAN at 0, so amg becomes 1% of the
            // R level's magnitude.
            if (onsets[lead] > 15) {
                for (int i = 0; i < 15; i++) {
                    AMEAN = AMEAN + data[onsets[lead] - i];
                    q = q + 1;
                }
            }
            if (q > 0) {
                AMEAN = AMEAN / q;
            } else {
                AMEAN = 0.0f;
            }

            float amg = (float) (Math.abs(signedSum(data[rPeaks[lead]], AMEAN)) * 0.01);

            if (onsets[lead] > 0) {
                int MP_idx;
                // Once row 1 of fiducialPoints holds a main peak for this beat, the top search
                // covers 40 samples counting down from 20 after it, and the dip search 40 counting
                // down from 15 after it. Because the parameter itself is overwritten, every later
                // beat in this call also uses 40.
                if (fiducialPoints[1][5][lead] > 0) {
                    MP_idx = fiducialPoints[1][5][lead] + 20;
                    p_window = 40;
                } else {
                    MP_idx = onsets[lead] - 10;
                }
                float MAIN_MAX = lpMin;
                // Walks backward; e.g. onset 600 with p_window 130 covers indices 590 down to 461.
                // Candidates must lie between 16 and 2384 so both neighbours 15 away exist.
                for (int i = 1; i <= p_window; i++) {
                    if (MP_idx > 15 && MP_idx < 2385 && data[MP_idx] > MAIN_MAX && data[MP_idx] > (data[MP_idx + 15] + amg) && data[MP_idx] > (data[MP_idx - 15] + amg)) {
                        MAIN_MAX = data[MP_idx];
                        MPeak_max[lead] = MP_idx;
                    }
                    MP_idx--;
                }

                if (MPeak_max[lead] != 0) {
                    max_amp = measureAmplitude(data, MPeak_max[lead], onsets[lead], rPeaks[lead]);
                }

                if (fiducialPoints[1][5][lead] > 0) {
                    MP_idx = fiducialPoints[1][5][lead] + 15;
                    p_window = 40;
                } else {
                    MP_idx = onsets[lead] - 10;
                }

                float MAIN_MIN = lpMax;
                for (int i = 1; i <= p_window; i++) {
                    if (MP_idx > 15 && MP_idx < 2385 && data[MP_idx] < MAIN_MIN && data[MP_idx] < (data[MP_idx + 15] - amg) && data[MP_idx] < (data[MP_idx - 15] - amg)) {
                        MAIN_MIN = data[MP_idx];
                        MPeak_min[lead] = MP_idx;
                    }
                    MP_idx--;
                }

                if (MPeak_min[lead] != 0) {
                    min_amp = measureAmplitude(data, MPeak_min[lead], onsets[lead], rPeaks[lead]);
                }

                if (MPeak_max[lead] > 0 && MPeak_min[lead] == 0) {
                    MPeak_amb[lead] = MPeak_max[lead];
                }

                if (MPeak_min[lead] > 0 && MPeak_max[lead] == 0) {
                    MPeak_amb[lead] = MPeak_min[lead];
                }

                // Reached when both kinds or neither were found. With neither, both indices are 0,
                // so the beat stays 0 whichever way the comparison goes.
                if (MPeak_amb[lead] == 0) {
                    if (max_amp >= (min_amp - amg)) {
                        MPeak_amb[lead] = MPeak_max[lead];
                    } else {
                        MPeak_amb[lead] = MPeak_min[lead];
                    }
                }
            }
        }
        return MPeak_amb;
    }

    /**
     * For each beat, starts two samples after the main peak and walks forward toward the slope
     * onset. For a peak above both samples 10 away, it finds derivative minima and lets
     * seekRiseLevel place the end where the derivative climbs back to half that minimum. A peak
     * below both mirrors this with maxima and seekFallLevel. An end that would reach the onset
     * becomes the onset itself. A zero return then moves the end to the first following sample
     * where the signal rises again, or falls for a negative peak, searching no further than 4
     * before the onset.
     */
    public final int[] findQrsEnds(int[] MPEAK_AMB, float[] signal, int[] r_start, float[] deriv) {
        int[] outputArray = new int[12];
        for (int lead = 0; lead < 12; lead++) {
            if (MPEAK_AMB[lead] > 0 && r_start[lead] > 0 && MPEAK_AMB[lead] > 11) {
                float QRS_END_IN = signedSum(signal[MPEAK_AMB[lead]], signal[r_start[lead]]);
                int qrsEndidxTemp = MPEAK_AMB[lead] + 2;
                int qrsEndOn;
                if (signal[MPEAK_AMB[lead]] > signal[MPEAK_AMB[lead] - 10] && signal[MPEAK_AMB[lead]] > signal[MPEAK_AMB[lead] + 10]) {
                    qrsEndOn = 1;
                    for (; qrsEndOn == 1 && qrsEndidxTemp < 2399; qrsEndidxTemp++) {
                        if (deriv[qrsEndidxTemp] < deriv[qrsEndidxTemp + 1] && deriv[qrsEndidxTemp] <= deriv[qrsEndidxTemp - 1]) {
                            qrsEndOn = seekRiseLevel(r_start, deriv, lead, qrsEndidxTemp, 2.0F, outputArray);
                            for (float QRS_END_TEST = signedSum(signal[qrsEndidxTemp], signal[r_start[lead]]);
                                 qrsEndidxTemp < 2399 && QRS_END_TEST > QRS_END_IN * 0.1;
                                 QRS_END_TEST = signedSum(signal[qrsEndidxTemp], signal[r_start[lead]]), qrsEndidxTemp++) {
                                qrsEndOn = 1;
                                while (qrsEndOn == 1 && qrsEndidxTemp < 2399) {
                                    int next = qrsEndidxTemp + 1;
                                    if (deriv[qrsEndidxTemp] < deriv[next] && deriv[qrsEndidxTemp] <= deriv[qrsEndidxTemp - 1]) {
                                        qrsEndOn = seekRiseLevel(r_start, deriv, lead, qrsEndidxTemp, 2.0F, outputArray);
                                    }
                                    outputArray[lead] = outputArray[lead] - 2;
                                    qrsEndidxTemp = next;
                                }
                            }
                        }
                    }
                } else {
                    qrsEndOn = 1;
                }
                if (qrsEndOn == 0) {
                    for (int idx = outputArray[lead]; idx < (r_start[lead] - 4) && idx < 2399; idx++) {
                        // E.g. samples 5, 4, 4, 6 from the stored end pick the first 4, which is
                        // flat then rising; a strictly rising next sample picks the earlier index.
                        if ((signal[idx] == signal[idx + 1] && signal[idx] < signal[idx + 2]) || signal[idx] < signal[idx + 1]) {
                            outputArray[lead] = idx;
                            break;
                        }
                    }
                }

                if (signal[MPEAK_AMB[lead]] < signal[MPEAK_AMB[lead] - 10] && signal[MPEAK_AMB[lead]] < signal[MPEAK_AMB[lead] + 10]) {
                    for (; qrsEndOn == 1 && qrsEndidxTemp < 2399; qrsEndidxTemp++) {
                        if (deriv[qrsEndidxTemp] > deriv[qrsEndidxTemp + 1] && deriv[qrsEndidxTemp] >= deriv[qrsEndidxTemp - 1]) {
                            qrsEndOn = seekFallLevel(r_start, deriv, lead, qrsEndidxTemp, 2.0F, outputArray);
                            for (float QRS_END_TEST = signedSum(signal[qrsEndidxTemp], signal[r_start[lead]]);
                                 qrsEndidxTemp < 2399 && QRS_END_TEST < QRS_END_IN * 0.1;
                                 QRS_END_TEST = signedSum(signal[qrsEndidxTemp], signal[r_start[lead]]), qrsEndidxTemp++) {
                                qrsEndOn = 1;
                                while (qrsEndOn == 1 && qrsEndidxTemp < 2399) {
                                    int next = qrsEndidxTemp + 1;
                                    if (deriv[qrsEndidxTemp] > deriv[next] && deriv[qrsEndidxTemp] >= deriv[qrsEndidxTemp - 1]) {
                                        qrsEndOn = seekFallLevel(r_start, deriv, lead, qrsEndidxTemp, 2.0F, outputArray);
                                    }
                                    outputArray[lead] = outputArray[lead] - 2;
                                    qrsEndidxTemp = next;
                                }
                            }
                        }
                    }
                    if (qrsEndOn == 0) {
                        for (int idx = outputArray[lead]; idx < (r_start[lead] - 4) && idx < 2399; idx++) {
                            if ((signal[idx] == signal[idx + 1] && signal[idx] > signal[idx + 2]) || signal[idx] > signal[idx + 1]) {
                                outputArray[lead] = idx;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return outputArray;
    }

    /**
     * Walks forward from index while data stays above data[index] / percentage, up to 2399. A stop
     * before referenceIndices[lead] stores the stop plus 2; otherwise the reference index itself
     * is stored. Returns 1 only when the walk hit 2399 still above the level and 2399 lies before
     * the reference index, otherwise 0. E.g. a derivative maximum of 6 with percentage 2 keeps
     * walking while values exceed 3.
     */
    public final int seekFallLevel(int[] referenceIndices, float[] data, int lead, int index, float percentage, int[] outputArray) {
        int newBaseIdx = index;
        float newRefValue = data[index] / percentage;
        int result = 0;
        boolean valueAboveThreshold = true;
        while (valueAboveThreshold && newBaseIdx < 2399) {
            if (data[newBaseIdx] > newRefValue) {
                newBaseIdx = newBaseIdx + 1;
            } else {
                valueAboveThreshold = false;
            }
        }
        if (newBaseIdx < referenceIndices[lead]) {
            newBaseIdx = newBaseIdx + 2;
            outputArray[lead] = newBaseIdx;
            result = valueAboveThreshold ? 1 : 0;
        } else {
            outputArray[lead] = referenceIndices[lead];
        }
        return result;
    }

    /**
     * Mirror of seekFallLevel for a derivative minimum: walks forward while data stays below
     * data[index] / percentage, so -6 with percentage 2 walks while values are below -3. Storing
     * and the return value follow the same rules.
     */
    public final int seekRiseLevel(int[] referenceIndices, float[] data, int lead, int index, float percentage, int[] outputArray) {
        int newBaseIdx = index;
        float newRefValue = data[index] / percentage;
        int result = 0;
        boolean valueBelowThreshold = true;
        while (valueBelowThreshold && newBaseIdx < 2399) {
            if (data[newBaseIdx] < newRefValue) {
                newBaseIdx = newBaseIdx + 1;
            } else {
                valueBelowThreshold = false;
            }
        }
        if (newBaseIdx < referenceIndices[lead]) {
            newBaseIdx = newBaseIdx + 2;
            outputArray[lead] = newBaseIdx;
            result = valueBelowThreshold ? 1 : 0;
        } else {
            outputArray[lead] = referenceIndices[lead];
        }
        return result;
    }

    /**
     * For each beat, searches forward from 22 samples after the start point for the highest local
     * top and the lowest local dip. Each must beat the samples 25 away on both sides by amg, which
     * is 4% of the distance between the R level and the mean of the 25 samples from the start
     * point. If only one kind is found it is used. If both are found, the one closer to onset +
     * 0.33 × sqrt(RR seconds) × 500 is kept, with ties going to the dip.
     */
    public final int[] findExtrema(double max_lim, double min_lim, float[] signal, int[] rPeaks, int ar, int[] r_start, int[] j_point, int R) {

        int[] ex_point = new int[12];

        int[] ex_max = new int[12];
        int[] ex_min = new int[12];

        for (int lead = 0; lead < 12; lead++) {
            ex_point[lead] = 0;
            ex_max[lead] = 0;
            ex_min[lead] = 0;
        }

        for (int x = 0; x < 12; x++) {

            float ST_amb = 0f;
            float ST_bar = 0f;
            int k = 0;

            // Start points at 2375 or later skip the average and leave ST_bar at 0. A start point
            // of 0 averages samples 0 to 24, but the search below then does not run.
            if (r_start[x] < 2375) {
                for (int y = 0; y < 25; y++) {
                    ST_amb = ST_amb + signal[r_start[x] + y];
                    k = k + 1;
                }
            }
            if (k > 0) {
                ST_bar = ST_amb / k;
            }
            float amg = (float) (Math.abs(signedSum(signal[rPeaks[x]], ST_bar)) * 0.04);

            if (r_start[x] > 0) {
                int MP_idx = r_start[x] + 22;
                float MAIN_MAX = (float) min_lim;
                // E.g. ar 245, start point 700 and onset 600 give 245 - 120 = 125 samples,
                // covering indices 722 to 846. A start far after the onset can make this zero or
                // negative, and then nothing is searched.
                int pTemp = ar - (r_start[x] + 20 - j_point[x]);
                for (int k1 = 1; k1 <= pTemp; k1++) {
                    if (MP_idx > 0 && MP_idx < 2375 && signal[MP_idx] > MAIN_MAX && signal[MP_idx] > (signal[MP_idx + 25] + amg) && signal[MP_idx] > (signal[MP_idx - 25] + amg)) {
                        MAIN_MAX = signal[MP_idx];
                        ex_max[x] = MP_idx;
                    }
                    MP_idx = MP_idx + 1;
                }

                MP_idx = r_start[x] + 22;

                float MAIN_MIN = (float) max_lim;
                for (int k1 = 1; k1 <= pTemp; k1++) {
                    if (MP_idx > 0 && MP_idx < 2375 && signal[MP_idx] < MAIN_MIN && signal[MP_idx] < (signal[MP_idx + 25] - amg) && signal[MP_idx] < (signal[MP_idx - 25] - amg)) {
                        MAIN_MIN = signal[MP_idx];
                        ex_min[x] = MP_idx;
                    }
                    MP_idx = MP_idx + 1;
                }
                if (ex_max[x] > 0 && ex_min[x] == 0) {
                    ex_point[x] = ex_max[x];
                }
                if (ex_min[x] > 0 && ex_max[x] == 0) {
                    ex_point[x] = ex_min[x];
                }
                // Uses the beats at R - 3 and R - 2 for every beat. An RR of 400 samples with
                // onset 600 gives 0.894 × 165 + 600, truncated to 747.
                float temp_float = (rPeaks[R - 2] - rPeaks[R - 3]) / 500.0F;
                int Tjust = (int) (Math.sqrt(temp_float) * 0.33 * 500.0 + (double) j_point[x]);
                if (ex_max[x] > 0 && ex_min[x] > 0) {
                    if (Math.abs(Tjust - ex_max[x]) < Math.abs(Tjust - ex_min[x])) {
                        ex_point[x] = ex_max[x];
                    } else {
                        ex_point[x] = ex_min[x];
                    }
                }
            }
        }
        return ex_point;
    }

    /**
     * For each beat's extremum, walks forward from two samples after it, within 60 samples, to
     * derivative extremes. From each it walks on while the derivative stays beyond the threshold
     * of that extreme against the largest derivative in the 100 samples ending at the search
     * start. The stop index, usually plus 2, becomes the T-wave point, and the walk repeats while
     * the level measured from the start point stays beyond a tenth of the extremum's own level.
     * Positive waves use derivative minima and negative waves maxima; extrema at 2340 or later, or
     * of neither shape, give 0.
     */
    public final int[] locateTWaves(int[] tAmph, float[] data, float[] deriv, int[] r_start, int[] p_start) {
        int[] T_store = new int[12];

        for (int i = 0; i < 12; i++) {
            if (tAmph[i] > 0 && tAmph[i] < 2340) {
                float ain = signedSum(data[tAmph[i]], data[r_start[i]]);
                int search_index = tAmph[i] + 2;

                // Largest derivative value in the 99 samples before the search start
                float T_max_h = deriv[search_index];
                // Reads 99 samples back from the search start, so this needs an extremum at index
                // 97 or later.
                for (int y = 1; y < 100; y++) {
                    if (deriv[search_index - y] > T_max_h) {
                        T_max_h = deriv[search_index - y];
                    }
                }

                // positive T wave
                if (data[tAmph[i]] > data[tAmph[i] - 10] && data[tAmph[i]] >= data[tAmph[i] + 10]) {
                    int search_wave_flag = 1;
                    for (int k = search_index; search_wave_flag == 1 && k < tAmph[i] + 60 && k < 2399; k++) {
                        if (deriv[k] < deriv[k + 1] && deriv[k] <= deriv[k - 1]) {
                            // With a positive T_max_h, a negative minimum such as -8 falls in
                            // threshold's first band and gives -2, so the walk continues while the
                            // derivative is below -2.
                            float T_start_h = threshold(T_max_h, deriv[k]);
                            while (search_wave_flag == 1 && k < tAmph[i] + 60 && k < 2399) {
                                if (deriv[k] < T_start_h) {
                                    k = k + 1;
                                    search_wave_flag = 1;
                                } else {
                                    search_wave_flag = 0;
                                }
                            }
                            if (k < tAmph[i] + 60) {
                                T_store[i] = k + 2;
                            } else {
                                T_store[i] = k + 2;
                                search_wave_flag = 0;
                            }
                            // A point past the next beat's peak boundary is cut back to it, e.g.
                            // 900 becomes 880 when that boundary is 880. Beat slot 11 has no
                            // following slot and is never capped.
                            if (i < p_start.length - 1) {
                                if (p_start[i + 1] > 0 && T_store[i] > p_start[i + 1]) {
                                    T_store[i] = p_start[i + 1];
                                }
                            }
                            float ampTest = signedSum(data[k], data[r_start[i]]);
                            for (; k < 2399; k++) {
                                if (!(ampTest > ain * 0.1)) {
                                    break;
                                }
                                search_wave_flag = 1;
                                for (; search_wave_flag == 1 && k < tAmph[i] + 60 && k < 2399; k++) {
                                    if (deriv[k] < deriv[k + 1] && deriv[k] <= deriv[k - 1]) {
                                        float T_start_h_next = threshold(T_max_h, deriv[k]);
                                        while (search_wave_flag == 1 && k < tAmph[i] + 60 && k < 2399) {
                                            if (deriv[k] < T_start_h_next) {
                                                k = k + 1;
                                                search_wave_flag = 1;
                                            } else {
                                                search_wave_flag = 0;
                                            }
                                        }
                                        if (k < tAmph[i] + 60) {
                                            T_store[i] = k;
                                        } else {
                                            T_store[i] = k;
                                            search_wave_flag = 0;
                                        }
                                        if (i < p_start.length - 1) {
                                            if (p_start[i + 1] > 0 && T_store[i] > p_start[i + 1]) {
                                                T_store[i] = p_start[i + 1];
                                            }
                                        }
                                    }
                                    ampTest = signedSum(data[k], data[r_start[i]]);
                                }
                            }
                        }
                    }
                }

                // negative T wave
                if (data[tAmph[i]] < data[tAmph[i] - 10] && data[tAmph[i]] <= data[tAmph[i] + 10]) {
                    int search_wave_flag = 1;
                    for (; search_wave_flag == 1 && search_index < tAmph[i] + 60 && search_index < 2399; search_index++) {
                        if (deriv[search_index] > deriv[search_index + 1] && deriv[search_index] >= deriv[search_index - 1]) {
                            // E.g. T_max_h 10 and a derivative maximum of 3 give ratio 3, divisor
                            // 7 and a level of about 0.43.
                            float T_start_h_neg = threshold(T_max_h, deriv[search_index]);
                            while (search_wave_flag == 1 && search_index < tAmph[i] + 60 && search_index < 2399) {
                                if (deriv[search_index] > T_start_h_neg) {
                                    search_index = search_index + 1;
                                    search_wave_flag = 1;
                                } else {
                                    search_wave_flag = 0;
                                }
                            }
                            if (search_index < tAmph[i] + 60) {
                                T_store[i] = search_index + 2;
                            } else {
                                T_store[i] = search_index + 2;
                                search_wave_flag = 0;
                            }
                            if (i < p_start.length - 1) {
                                if (p_start[i + 1] > 0 && T_store[i] > p_start[i + 1]) {
                                    T_store[i] = p_start[i + 1];
                                }
                            }
                            float ampTest = signedSum(data[search_index], data[r_start[i]]);
                            for (; search_index < 2399; search_index++) {
                                if (!(ampTest < ain * 0.1)) {
                                    break;
                                }
                                search_wave_flag = 1;
                                for (; search_wave_flag == 1 && search_index < tAmph[i] + 60 && search_index < 2399; search_index++) {
                                    if (deriv[search_index] > deriv[search_index + 1] && deriv[search_index] >= deriv[search_index - 1]) {
                                        float T_start_h_next = threshold(T_max_h, deriv[search_index]);
                                        while (search_wave_flag == 1 && search_index < tAmph[i] + 60 && search_index < 2399) {
                                            if (deriv[search_index] > T_start_h_next) {
                                                search_index = search_index + 1;
                                                search_wave_flag = 1;
                                            } else {
                                                search_wave_flag = 0;
                                            }
                                        }
                                        if (search_index < tAmph[i] + 60) {
                                            T_store[i] = search_index + 2;
                                        } else {
                                            T_store[i] = search_index + 2;
                                            search_wave_flag = 0;
                                        }
                                        if (i < p_start.length - 1) {
                                            if (p_start[i + 1] > 0 && T_store[i] > p_start[i + 1]) {
                                                T_store[i] = p_start[i + 1];
                                            }
                                        }
                                    }
                                    ampTest = signedSum(data[search_index], data[r_start[i]]);
                                }
                            }
                        }
                    }
                }
            }
        }
        return T_store;
    }

    /**
     * Heart rate from the R-peak positions. Peaks closer than two thirds of a
     * recent RR interval are dropped, and the array is rewritten in place with
     * the remaining peaks in ascending order.
     */
    public final float computeHeartRate(int[] rPeakArr) {
        int[] temp = new int[12];
        float[] hr_store = new float[12];
        float[] temp_store = new float[12];

        float P_distance;
        // Takes the highest slot i where peaks i - 2, i - 1 and i are all set, averages its two RR
        // intervals with integer division and keeps two thirds of that. Peaks 100, 500 and 900
        // give 400 and then about 266.7. With no such triple the distance is 0, so only gaps of 0
        // or less count as too close.
        int i = 11;
        while (true) {
            if (i < 2) {
                P_distance = 0.0F;
                break;
            }
            if (rPeakArr[i] > 0 && rPeakArr[i - 1] > 0 && rPeakArr[i - 2] > 0) {
                int RR = rPeakArr[i - 1] - rPeakArr[i - 2];
                P_distance = (float) ((float) ((rPeakArr[i] - rPeakArr[i - 1] + RR) / 2) * 0.6667);
                break;
            }
            i--;
        }

        // From the top down, pairs each kept peak with the nearest earlier peak more than
        // P_distance before it, and zeroes peaks no farther than that. temp collects the kept peaks in
        // descending order.
        int g = -1;
        // Trace for packed peaks 100, 500 and 900: slot 2 pairs 900 with 500, and slot 1 pairs 500
        // with 100, giving temp 900, 500, 100. Slot 0 is only ever a partner, and a lower slot
        // within P_distance of the current peak is zeroed.
        for (int idx = 11; idx > 0; idx--) {
            if (rPeakArr[idx] > 0) {
                g++;
                int e = 1;
                while (true) {
                    if (temp[g + 1] != 0 || idx < e) {
                        break;
                    }

                    if ((idx >= e) && ((rPeakArr[idx] - rPeakArr[idx - e]) > P_distance)) {
                        temp[g] = rPeakArr[idx];
                        temp[g + 1] = rPeakArr[idx - e];
                        break;
                    }

                    for (; idx >= e; e++) {
                        if (!((rPeakArr[idx] - rPeakArr[idx - e]) <= P_distance)) {
                            break;
                        }
                        rPeakArr[idx - e] = 0;
                    }
                }
            }
        }

        // Clears the input so it can be rewritten from slot 0 with the kept peaks in ascending
        // order.
        for (int y = 0; y < 12; y++) {
            rPeakArr[y] = 0;
            hr_store[y] = 0;
            temp_store[y] = 0;
        }
        int u = 0;
        for (int y = 11; y >= 0; y--) {
            if (temp[y] > 0) {
                rPeakArr[u] = temp[y];
                u = u + 1;
            }
        }
        // Each gap in samples becomes 60 / (gap / 500) beats per minute, so 400 samples give 75.
        // When fewer than 12 peaks remain, the last kept peak meets a zero slot, which gives a
        // negative rate that the averaging skips.
        for (int y = 0; y < 11; y++) {
            if (rPeakArr[y] > 0) {
                temp_store[y] = rPeakArr[y + 1] - rPeakArr[y];
                hr_store[y] = 60.0F / (temp_store[y] / 500.0F);
            }
        }

        float bar = 0.0F;
        float sum = 0.0F;
        // Divides by the slot number plus one, which equals the count of rates because the
        // positive ones sit at the front; rates 75 and 75 average to 75.
        for (int y = 0; y < 12; y++) {
            if (hr_store[y] > 0) {
                sum = sum + hr_store[y];
                bar = sum / (y + 1);
            }
        }
        return bar;
    }

    /**
     * Every branch returns num - max. E.g. (-3, 2) gives -(3 + 2) = -5, and (4, -2) gives 4 + 2 =
     * 6, so callers get a plain difference from a reference level.
     */
    public final float signedSum(float num, float max) {
        if (max >= 0) {
            if (num >= 0) {
                return num - max;
            } else {
                return -1 * (Math.abs(num) + max);
            }
        } else {
            if (num >= 0) {
                return num + Math.abs(max);
            } else {
                return num - max;
            }
        }
    }

    /**
     * Second-order low-pass over the first 2500 samples of data. The weights 0.0461, 0.0922 and
     * 0.0461 sum to 0.1844, against 1 - 1.3073 + 0.4918 = 0.1845, so a steady level passes almost
     * unchanged. Output k matches input k + 100, the same alignment as the beat-detection arrays
     * in analyse, and slots 2400 and 2401 stay 0.
     */
    public final float[] lowPassFilter(float[] data) {
        float[] lowPassFilteredData = new float[2402];
        float[] paddedData = new float[2502];
        float[] lowPassFilterTrend = new float[2502];

        for (int i = 2; i < paddedData.length; i++) {
            paddedData[i] = data[i - 2];
        }

        for (int i = 2; i < paddedData.length; i++) {
            lowPassFilterTrend[i] = (float) (paddedData[i - 2] * 0.0461
                    + (paddedData[i - 1] * 0.0922
                    + (paddedData[i] * 0.0461
                    + (lowPassFilterTrend[i - 1] * 1.3073 - lowPassFilterTrend[i - 2] * 0.4918))));
        }

        for (int i = 0; i < 2400; i++) {
            lowPassFilteredData[i] = lowPassFilterTrend[i + 102];
        }

        return lowPassFilteredData;
    }

    /**
     * Finds the largest of the first 2400 samples, starting from zero.
     *
     * @param signal Filtered ECG array
     * @return Maximum value found in signal
     */
    public final float maxValue(float[] signal) {
        // -0.0F compares equal to 0, so an all-negative signal returns -0.0 rather than its
        // largest sample.
        float result = -0.0F;
        for (int index = 0; index < 2400; index++) {
            if (signal[index] > result) {
                result = signal[index];
            }
        }
        return result;
    }

    /**
     * Finds the smallest of the first 2400 samples, starting from zero.
     *
     * @param signal Filtered ECG array
     * @return Minimum value found in signal
     */
    public final float minValue(float[] signal) {
        // The result is therefore never positive; an all-positive signal returns 0.
        float result = 0f;
        for (int index = 0; index < 2400; index++) {
            if (signal[index] < result) {
                result = signal[index];
            }
        }
        return result;
    }

    /**
     * Measures the area of a positive or negative deflection against the
     * line joining the samples 15 before and 15 after it.
     *
     * @param signal ECG signal array
     * @param deflection_P Index of the deflection peak
     * @param baseIndex End of the baseline window
     * @param fidIndex Fiducial reference point
     * @return Measured amplitude value
     */
    public final float measureAmplitude(float[] signal, int deflection_P, int baseIndex, int fidIndex) {
        float deflection = 0f;
        float orig_baseline = 0f;
        float[] d = new float[2400];
        int winMaxDef = 15;

        // Shifts the signal so its lowest point, or 0 when it never goes negative, sits at 0;
        // every d value is then zero or above.
        float baseline = minValue(signal);
        for (int i = 0; i < 2400; ++i) {
            d[i] = signal[i] - baseline;
        }

        float baseAmp = 0f;
        int k = 0;
        // Mean of the 15 samples ending at baseIndex; a baseIndex of 15 or less leaves it at 0.
        if (baseIndex > winMaxDef) {
            for (int i = 0; i < winMaxDef; i++) {
                float val = d[baseIndex - i];
                baseAmp += val;
                k += 1;
            }
        }
        if (k > 0) {
            baseAmp = baseAmp / k;
        }

        // amg is 1% of the distance between the fiducial point and that base mean; the peak must
        // clear both neighbours by this margin.
        float amg = (float) (0.01 * Math.abs(signedSum(d[fidIndex], baseAmp)));

        // The reference level is the mean of the samples 15 before and 15 after the peak, so
        // deflection_P must lie between 15 and 2384.
        float amp_roof = (d[deflection_P + winMaxDef] + d[deflection_P - winMaxDef]) / 2;
        // E.g. with roof 10 and samples rising 40 above it in total, the positive branch sums 31 ×
        // 10 + 40 = 350 against 310 and returns 40; the negative branch mirrors this. A peak that
        // clears neither side by amg returns 0.
        if (d[deflection_P] > (d[deflection_P + winMaxDef] + amg) &&
            d[deflection_P] > (d[deflection_P - winMaxDef] + amg)) {
            for (int i = deflection_P - winMaxDef; i <= deflection_P + winMaxDef; ++i) {
                if (d[i] < amp_roof) {
                    deflection += amp_roof;
                } else {
                    deflection += d[i];
                }
                orig_baseline += amp_roof;
            }
        } else if (d[deflection_P] < (d[deflection_P + winMaxDef] - amg) &&
                   d[deflection_P] < (d[deflection_P - winMaxDef] - amg)) {
            for (int i = deflection_P - winMaxDef; i <= deflection_P + winMaxDef; i++) {
                if (d[i] > amp_roof) {
                    orig_baseline += amp_roof;
                } else {
                    orig_baseline += d[i];
                }
                deflection += amp_roof;
            }
        } else {
            return deflection;
        }

        orig_baseline = Math.abs(deflection) - Math.abs(orig_baseline);
        deflection = Math.abs(orig_baseline);
        return deflection;
    }

    /**
     * Amplitude of the given points above the local baseline, for the beats
     * between the first and the last.
     *
     * @param rPeakArr Point index per beat
     * @param signal Filtered ECG signal
     * @param refIndex Beat whose value is returned
     * @param rv Number of beats
     * @param boundaries Peak boundary array
     * @param qrsEnds QRS end array
     * @param onsets Slope onset array
     * @param starts Start point array
     * @param tWaves T-wave array
     * @return Measured deflection value
     */
    public final float measureDeflection(int[] rPeakArr, float[] signal, int refIndex, int rv, int[] boundaries, int[] qrsEnds, int[] onsets, int[] starts, int[] tWaves) {
        float[] deflect = new float[12];
        for (int i = 0; i < 12; i++) {
            deflect[i] = 0;
        }

        // Only beats 1 to rv - 2 are measured, so a refIndex of 0, or of rv - 1 and above, returns
        // 0. With 8 beats, beats 1 to 6 qualify, which includes the default beatsToGoBack of 6.
        for (int i = 1; i < rv - 1; i++) {
            if (rPeakArr[i] > 0) {
                float mean;
                // When the reference pass found both an extremum and a main peak for this beat, a
                // point nearer the extremum uses the baseline after beat i, and one nearer the
                // main peak the baseline after beat i - 1. These reference points come from row 1
                // of fiducialPoints, not from the arrays passed in.
                if (fiducialPoints[1][8][i] > 0 && fiducialPoints[1][5][i] > 0) {
                    if (Math.abs(rPeakArr[i] - fiducialPoints[1][8][i]) < Math.abs(rPeakArr[i] - fiducialPoints[1][5][i])) {
                        mean = averageBaseline(i, signal, boundaries, onsets, starts, tWaves);
                    } else {
                        mean = averageBaseline(i - 1, signal, boundaries, onsets, starts, tWaves);
                    }
                } else {
                    mean = averageBaseline(i, signal, boundaries, onsets, starts, tWaves);
                }
                // Both branches compute the level minus the mean; a level of 12 with mean -3 gives
                // 15.
                if (mean >= 0) {
                    deflect[i] = signal[rPeakArr[i]] - mean;
                } else {
                    deflect[i] = signal[rPeakArr[i]] + Math.abs(mean);
                }
            }
        }
        return deflect[refIndex];
    }

    /**
     * Mean of arr1[j] - arr2[j] over the beats where both are non-zero.
     *
     * @param arr1 First index array
     * @param arr2 Second index array
     * @param i Lead index
     * @return Average difference value
     */
    public final float averageDifference(int[] arr1, int[] arr2, int i) {
        float mean_diff = 0f;
        float n_beats = 0;
        float diff = 0;

        // E.g. arr1 700, 1200, 0 and arr2 680, 1170, 900 pair only the first two beats, giving (20
        // + 30) / 2 = 25; with no pairs the result is 0.
        for (int j = 0; j < 12; j++) {
            if (arr1[j] > 0 && arr2[j] > 0) {
                diff += (float) (arr1[j] - arr2[j]);
                n_beats += 1;
            }
        }

        String s = leadNames[i];
        if (n_beats > 0) {
            mean_diff = diff / n_beats;
        }
        return mean_diff;
    }

    /**
     * Baseline level between beat i and beat i + 1. Uses the mean of flat
     * samples when there are at least ten, else the mean of the whole segment.
     *
     * @param i Beat index to check
     * @param signal Signal array
     * @param boundaries Peak boundary array
     * @param onsets Slope onset array
     * @param starts Start point array
     * @param tWaves T-wave array
     * @return Averaged baseline value
     */
    public final float averageBaseline(int i, float[] signal, int[] boundaries, int[] onsets, int[] starts, int[] tWaves) {
        float mean = 0f;
        int n_samples = 0;
        int start;
        int end;
        float[] s = new float[2400];
        for (int k = 0; k < 2400; ++k) {
            s[k] = signal[k];
        }

        // The segment runs from beat i's T-wave point, or its start point when that is 0, to beat
        // i + 1's peak boundary. When that boundary is 0 and beat i has an onset, it runs to beat
        // i + 1's slope onset instead. Any missing piece leaves start and end at 0 and the result
        // 0. Slot i + 1 is read, so i must be at most 10.
        if (tWaves[i] > 0) {
            if (boundaries[i + 1] > 0) {
                start = tWaves[i];
                end = boundaries[i + 1];
            } else if (boundaries[i + 1] == 0 && onsets[i] > 0) {
                start = tWaves[i];
                end = onsets[i + 1];
            } else {
                start = 0;
                end = 0;
            }
        } else if (tWaves[i] == 0 && starts[i] > 0) {
            if (boundaries[i + 1] > 0) {
                start = starts[i];
                end = boundaries[i + 1];
            } else if (boundaries[i + 1] == 0 && onsets[i] > 0) {
                start = starts[i];
                end = onsets[i + 1];
            } else {
                start = 0;
                end = 0;
            }
        } else {
            start = 0;
            end = 0;
        }

        if (start != 0 && end != 0) {
            // A zero-length segment is widened to 11 samples, e.g. 900 to 910.
            if (start == end) {
                end = start + 10;
            }

            // Average of the flat (isoelectric) samples
            int n_flats;
            float flatMean;
            if (start > 0 && end > 0) {
                n_flats = 0;
                float flatSum = 0f;
                for (int k = start; k <= end; k++) {
                    // A flat sample equals both neighbours, so the segment must start at 1 or
                    // later and end before 2399.
                    if ((s[k] == s[k - 1]) && (s[k] == s[k + 1])) {
                        flatSum += s[k];
                        ++n_flats;
                    }
                }
                if (n_flats > 0) {
                    flatMean = flatSum / n_flats;
                } else {
                    flatMean = 0f;
                }
            } else {
                n_flats = 0;
                flatMean = 0f;
            }

            // Too few flat samples: average the whole segment
            if (n_flats < 10) {
                // E.g. a segment 900 to 960 with 12 flat samples returns their mean, while only 5
                // flat samples fall back to the mean of all 61 samples. An end before the start
                // sums nothing and returns 0.
                float sum = 0f;
                for (; start <= end; start++) {
                    sum += s[start];
                    ++n_samples;
                }
                if (n_samples > 0) {
                    mean = sum / n_samples;
                }
            } else {
                mean = flatMean;
            }
        }
        return mean;
    }
}
