/*
 * Runs a 12-lead ECG acquisition screen: it binds the views, attaches a message handler to the
 * shared EcgFilter source, starts the analysis thread, and sends start, stop and gain command
 * bytes to the device. Most state lives in static fields of EcgData, EcgFilter and AppSettings, so
 * charts, samples, gain and filter settings are shared outside this instance. refreshCharts turns
 * the stored EcgData.filtered samples into decimated chart entries, and updateSeekBar then sizes
 * the scroll bar from the resulting point count. After a stop with enough samples, the report
 * button leads, through the patient-data screen when no name is set, to generateReport.
 * generateReport runs EcgAnalyser, writes the enabled PDF pages and starts a CSV save. setupCharts
 * must run before any other chart method, because they all read EcgData.charts and each chart's
 * data.
 */
package in.solvilia.kavitul.drcardio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.cardio.ui.CsvSaveTask;
import app.cardio.ui.ClearCacheTask;
import app.cardio.ui.FinishOnDismissListener;
import app.cardio.ui.OpenPdfClickListener;
import app.cardio.ui.NewEcgMessageHandler;
import app.cardio.ui.NoOpDialogListener;
import ui.SaveGraphListener;
import ui.GraphSelectionListener;
import ui.ExtrasDelayedRunnable;
import ui.ToolbarNavigationListener;
import ui.SeekBarChangeListener;
import ui.ReadingCountdownTimer;

import base.BaseActivity;
import app.bluetooth.BluetoothPermissionChecker;
import app.ecg.AppSettings;
import app.ecg.DataHandlerThread;
import app.ecg.EcgAnalyser;
import app.ecg.EcgFilter;
import app.ecg.EcgPdfReport;
import model.EcgData;

import com.github.mikephil.charting.charts.LineChart;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kavitul.drcardioecg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Acquires ECG data and displays in a graph
 */
public class NewEcgActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag for the Log.d calls in updateSeekBar and onOptionsItemSelected.
     */
    public String logTag = "NewECGActivity";
    /**
     * Parent of the chart rows. Its weight sum follows the enabled channel count. onDestroy treats
     * a null value as a sign that onCreate stopped before setup.
     */
    public LinearLayout graphContainer;

    /**
     * One flag per lead, shared statically. onCreate sets all twelve to true, countEnabledChannels
     * counts them, and the graph selection dialog is given this same array as its checked items.
     */
    public static boolean[] channelEnabled = new boolean[12];

    /**
     * Start countdown timer
     */
    public CountDownTimer startTimer;
    /**
     * Countdown timer for the length of a reading
     */
    public CountDownTimer stopTimer;
    /**
     * Minimum length of ECG acquisition in seconds needed for a report
     */
    public int recordSeconds = 20;
    /**
     * TextView to display stopwatch
     */
    public TextView timerText;
    /**
     * Set when patient data is requested before generating a report
     */
    public static boolean sessionStarted;
    /**
     * Seekbar to control trend displayed in charts
     */
    public SeekBar seekBar;
    /**
     * Start/stop button to start/stop the data acquisition
     */
    public ImageButton startStopButton;
    /**
     * Fab button to display generate report button
     */
    public LinearLayout reportButton;
    /**
     * Display loading in progress layout
     */
    public LinearLayout loadingLayout;
    /**
     * Data handler thread, started with the activity and quit when it is destroyed
     */
    public final DataHandlerThread analysisThread = new DataHandlerThread();
    /**
     * Actionbar toolbar
     */
    public Toolbar toolbar;
    /**
     * Start index of the report data in the samples
     */
    public int dataOffset = 0;


    /**
     * Sets up the charts for all channels.
     */
    public final void setupCharts() {

        // Chart views are found by generated names line_chart_0 to line_chart_11, so the layout
        // must define all twelve ids for the calls below to reach a view.
        for (int nch = 0; nch < 12; nch++) {
            String lineIdentifier = "line_chart_" + nch;
            int resID = EcgFilter.resources.getIdentifier(lineIdentifier, "id", EcgFilter.packageName);
            EcgData.charts[nch] = findViewById(resID);
            EcgData.charts[nch].setBackgroundColor(Color.BLACK);
            //Line Data
            LineData lineData = new LineData();
            for (ILineDataSet ds : lineData.getDataSets()) {
                ds.setValueTextColor(Color.WHITE);
            }

            // Zero view port offsets
            LineChart chart = EcgData.charts[nch];
            // With zero offsets the plot fills the whole chart view, with no margin left for axis
            // labels.
            chart.setViewPortOffsets(0f, 0f, 0f, 0f);
            EcgData.charts[nch].setData(lineData);
            // Touch and auto-scaling are off, so the fixed y range set in styleChart stays in
            // place while data changes.
            EcgData.charts[nch].setTouchEnabled(false);
            EcgData.charts[nch].setAutoScaleMinMaxEnabled(false);
            // The lead name for this index is drawn as the chart description, in green on the
            // black background.
            EcgData.charts[nch].getDescription().setText(EcgData.leadNames[nch]);
            EcgData.charts[nch].getDescription().setTextColor(Color.GREEN);
            // The dimension is clamped to 6 to 24 before use. For example, a resource resolving to
            // 42 gives 24, and one resolving to 4 gives 6.
            float textSize = EcgFilter.resources.getDimension(R.dimen._14sdp);
            com.github.mikephil.charting.components.Description desc = EcgData.charts[nch].getDescription();
            float textPixel = textSize;
            if (textPixel > 24f) {
                textPixel = 24f;
            }
            if (textPixel < 6f) {
                textPixel = 6f;
            }
            desc.setTextSize(textPixel);

            // The label is placed at a fixed pixel position. Left alignment makes x the left edge
            // of the text.
            EcgData.charts[nch].getDescription().setPosition(15, 75);

            EcgData.charts[nch].getDescription().setTextAlign(Paint.Align.LEFT);
            // Axis and legend styling is applied once per chart here, not on each refresh.
            styleChart(EcgData.charts[nch]);
        }
    }

    /**
     * Redraws the signal charts from the filtered data
     */
    public final void refreshCharts() {

        // Clearing empties each chart's data set list first, so getDataSetByIndex(0) below returns
        // null and a fresh yellow data set is built on every refresh.
        clearChartData();
        ArrayList<Entry>[] data = new ArrayList[12];
        for (int i = 0; i < 12; i++) {
            // channelMap picks which stored channel is drawn on chart position i. Points are kept
            // in data[ch] but placed on chart i.
            int ch = EcgData.channelMap[i];

            data[ch] = new ArrayList<>();
            int dispCount = 0;
            // removeDrift runs on every sample before the decimation test, so it sees the
            // full-rate sequence. Only every decimation-th value is plotted. For example, sampleCount
            // 10000 with decimation 2 gives points at x 0 to 4999.
            for (int j = 0; j < EcgData.sampleCount; j++) {
                float filt = EcgData.filtered[j][ch];
                filt = EcgFilter.removeDrift(ch, filt);

                if ((j % EcgData.decimation) == 0) {
                    // displayGain scales only the plotted value; EcgData.filtered keeps the
                    // unscaled numbers. setGain sets displayGain from the chosen gain text.
                    float plotValue = EcgData.displayGain * filt;
                    data[ch].add(new Entry(dispCount, plotValue));

                    dispCount++;
                }
            }
            // Overwritten by each channel; every channel has sampleCount samples, so all give the
            // same count.
            EcgData.dispCount = dispCount;

            if (EcgData.charts[i].getData() != null) {
                EcgData.charts[i].getData().notifyDataChanged();
                // The chart's first data set holds the trace. When it is missing, a new one is
                // created and styled before the new entries are given to it.
                LineDataSet tempData = (LineDataSet) EcgData.charts[i].getData().getDataSetByIndex(0);
                if (tempData == null) {
                    tempData = new LineDataSet(null, "");
                    // The set is tied to the left axis, the one that styleChart gives a fixed plus
                    // and minus range; the right axis is turned off.
                    tempData.setAxisDependency(YAxis.AxisDependency.LEFT);
                    tempData.setColor(Color.YELLOW);
                    tempData.setLineWidth(1f);
                    tempData.setFillAlpha(65);
                    tempData.setFillColor(Color.YELLOW);
                    tempData.setDrawValues(false);
                    tempData.setDrawFilled(false);
                    tempData.setDrawCircles(false);


                    EcgData.charts[i].getData().addDataSet(tempData);
                }
                // setValues replaces all entries with this refresh's list rather than adding to
                // the old ones.
                tempData.setValues(data[ch]);
            }
            EcgData.charts[i].getData().notifyDataChanged();
            EcgData.charts[i].notifyDataSetChanged();
            // Only pointCount x units are visible at once. Longer recordings therefore extend past
            // the view, and updateSeekBar sizes the scroll range from that excess.
            EcgData.charts[i].setVisibleXRangeMaximum(EcgData.pointCount);
        }

        // Runs after every channel has set EcgData.dispCount, because the seek bar range is
        // derived from it.
        updateSeekBar();
    }

    /**
     * Applies some general styling to the chart.
     */
    public final void styleChart(LineChart ch) {
        com.github.mikephil.charting.components.Legend legend = ch.getLegend();
        // With the legend disabled, the size and colour settings that follow have no visible
        // effect until it is enabled again.
        legend.setEnabled(false);
        legend.setTextSize(6);
        legend.setTextColor(Color.YELLOW);

        com.github.mikephil.charting.components.XAxis xAxis = ch.getXAxis();
        xAxis.setTextColor(Color.YELLOW);
        xAxis.setDrawGridLines(false);
        // The x axis stays enabled but draws neither labels nor grid lines, so only the trace and
        // the zero line appear.
        xAxis.setDrawLabels(false);
        xAxis.setEnabled(true);

        YAxis yalLeft = ch.getAxisLeft();
        yalLeft.setTextColor(Color.YELLOW);
        // The y range is plus and minus 1.5 times baseValue. For example, a baseValue of 1000
        // fixes the axis at -1500 to 1500 whatever the data.
        float gmax = (float) (AppSettings.baseValue * 1.5);
        yalLeft.setAxisMaximum(gmax);

        float gmin = (float) (AppSettings.baseValue * -1.5);
        yalLeft.setAxisMinimum(gmin);

        yalLeft.setDrawLabels(false);
        yalLeft.setDrawGridLines(false);
        // The zero line acts as the only baseline, since grid lines and labels are off.
        yalLeft.setDrawZeroLine(true);
        yalLeft.setEnabled(true);

        YAxis yaxisRight = ch.getAxisRight();
        yaxisRight.setEnabled(false);
    }

    /**
     * Clears the dataset for all graphs
     */
    public final void clearChartData() {
        // Every chart must still hold the LineData object from setupCharts; after LineChart.clear,
        // getData is null here.
        for (int i = 0; i < 12; i++) {
            LineChart ch = EcgData.charts[i];
            LineData data = ch.getData();
            if (data.getDataSets() != null)
                data.getDataSets().clear();
            // notifyDataChanged recomputes the now-empty data's bounds, and invalidate redraws the
            // chart blank.
            data.notifyDataChanged();
            ch.invalidate();
        }
    }

    /**
     * Sends a single-byte command to the external device
     *
     * @param nowGain command byte to send
     */
    public final void sendGainCommand(int nowGain) {

        // Only the low 8 bits of the int are sent; for example, 300 is sent as 44. The method is
        // also used for the start and stop commands, not only gain.
        byte[] toSendBytes = new byte[]{(byte) nowGain};

        // A missing listener is created lazily from the source's connect thread. If creation fails
        // it stays null, the write below throws, and that exception is only printed, so the
        // command is dropped without any message to the user.
        if (EcgFilter.ecgListener == null) {
            try {
                EcgFilter.ecgListener = EcgFilter.ecgSource.connectThread.createConnectedThread();
                EcgFilter.ecgListener.helper = EcgFilter.ecgSource;
                EcgFilter.ecgListener.setPriority(Thread.MAX_PRIORITY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            EcgFilter.ecgListener.write(toSendBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the ECG reading session and sends the device's stop command
     */
    public final void stopReading() {
        // Both timers are cancelled when present, so no countdown from this reading keeps running
        // after the stop.
        if (startTimer != null) {
            startTimer.cancel();
        }
        if (stopTimer != null) {
            stopTimer.cancel();
        }
        // The stopwatch text is cleared, and the button goes back to the green start icon for the
        // next press.
        timerText.setText("");
        startStopButton.setImageResource(R.drawable.icon_start);
        startStopButton.setBackgroundTintList(ColorStateList.valueOf(Color.GREEN));
        // The device stops sending whenever a reading stops.
        sendGainCommand(EcgFilter.ecgSource.cmdStop);
        // With recording false, the next start/stop press begins a new reading, and back
        // navigation no longer asks for confirmation.
        EcgData.recording = false;
        // Integer division by 500 gives whole seconds of samples. With recordSeconds 20 the report
        // needs sampleCount of at least 10000; 9999 gives 19 and only shows the warning.
        if (recordSeconds <= EcgData.sampleCount / 500) {
            // The report button and seek bar appear only when enough samples were collected.
            setReportButtonVisible(true);
            updateSeekBar();
            Toast.makeText(getApplicationContext(), "Select clean data for Report", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Need to acquire for at least " + recordSeconds + " seconds!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // While recording, leaving asks first. Yes stops the reading, which sends the stop
        // command, before finishing. No does nothing.
        if (EcgData.recording) {
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Are you sure you want to stop reading and return to main screen?");

            alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stopReading();
                    NewEcgActivity.this.finish();
                }

            });
            alertDialogBuilder.setNegativeButton(android.R.string.no, null);
            Dialog dialog = alertDialogBuilder.create();
            // Touching outside the dialog does not dismiss it, so a choice has to be made.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view id. onCreate registers this listener on the start/stop button and on
        // the report button.
        switch (view.getId()) {
            case R.id.new_ecg_start_stop:

                if (EcgData.recording) {
                    stopReading();
                } else {
                    BluetoothPermissionChecker bluetoothPermissionChecker = new BluetoothPermissionChecker(EcgFilter.ecgSource);
                    // When the permission check fails, nothing starts, and the recording test at
                    // the timer step leaves the switch.
                    if (bluetoothPermissionChecker.checkPermissions()) {

                        // Starting needs a listener thread that exists and is alive. Otherwise the
                        // user is sent back to reconnect, and no state changes.
                        if (EcgFilter.ecgListener == null || !EcgFilter.ecgListener.isAlive()) {
                            Toast.makeText(getApplicationContext(),
                                    "Error communicating to the device. Please go back and connect again.", Toast.LENGTH_LONG).show();
                        } else {
                            // The row weights are re-sized to the number of enabled leads before
                            // the new reading is drawn.
                            graphContainer.setWeightSum(countEnabledChannels());

                            seekBar.setVisibility(View.GONE);
                            setReportButtonVisible(false);
                            loadingLayout.setVisibility(View.VISIBLE);
                            // The start time, at minute resolution, becomes part of the PDF file
                            // name in generateReport.
                            EcgData.reportTime = new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new Date());

                            // clearChartData reads each chart's data, so it has to run before
                            // the loop below clears it. setupCharts then gives every chart
                            // fresh data.
                            clearChartData();
                            for (int i = 0; i < 12; i++) {
                                LineChart ch = EcgData.charts[i];
                                ch.clear();
                                ch.invalidate();
                            }

                            setupCharts();
                            // Buffers are cleared before the running flag and the start command,
                            // so the new reading starts from empty sample arrays.
                            EcgData.clear();
                            EcgData.setRunning(true);
                            // The AppSettings test-mode string must equal "true" exactly to choose
                            // the test start command; any other value sends the normal start
                            // command.
                            sendGainCommand(AppSettings.testModeDefault.equals("true") ? EcgFilter.ecgSource.cmdTestStart : EcgFilter.ecgSource.cmdStart);
                            // Half a second later, the loading overlay and report button are
                            // hidden on the UI thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NewEcgActivity.this.loadingLayout.setVisibility(View.GONE);
                                    NewEcgActivity.this.reportButton.setVisibility(View.GONE);
                                    NewEcgActivity.this.setReportButtonVisible(false);
                                }
                            }, 500);
                        }

                    }
                    // Without a started reading there is nothing to count down.
                    if (!EcgData.recording) break;
                    // Any earlier timers are cancelled first, so only the countdown for this
                    // reading stays active.
                    if (startTimer != null) {
                        startTimer.cancel();
                    }
                    if (stopTimer != null) {
                        stopTimer.cancel();
                    }
                    timerText.setText("");
                    // Stops the reading after durationSeconds.
                    stopTimer = new ReadingCountdownTimer(this, EcgData.durationSeconds * 1000, 1000);
                    stopTimer.start();
                }
                break;
            case R.id.fab_generate_report:
                // Confirming with a stored patient name generates the report after 500 ms with the
                // loading overlay shown. Without a name, the patient screen opens first.
                final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Generate report?");

                alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (EcgData.patientName != null && !EcgData.patientName.equals("") &&
                                (EcgData.patientName != null && !EcgData.patientName.equals(""))) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NewEcgActivity.this.generateReport();
                                }
                            }, 500);
                        } else {
                            // sessionStarted tells onActivityResult to continue into
                            // generateReport when the patient screen returns RESULT_OK.
                            sessionStarted = true;
                            NewEcgActivity.this.startActivityForResult(new Intent(NewEcgActivity.this, PatientData.class), 10001);
                        }
                    }
                });


                alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                alertDialogBuilder.create().show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_new_ecg);

        // With no connected source the activity finishes at once, leaving the view fields null.
        // onDestroy checks graphContainer for this case.
        if (EcgFilter.ecgSource == null) {
            this.finish();
            return;
        }

        // The source keeps a back reference to this activity.
        EcgFilter.ecgSource.activity = this;

        // Every lead is enabled again on each create, whatever was selected before.
        Arrays.fill(channelEnabled, true);
        graphContainer = findViewById(R.id.graph_container);
        timerText = findViewById(R.id.timer);

        seekBar = findViewById(R.id.seekbar);


        startStopButton = findViewById(R.id.new_ecg_start_stop);

        startStopButton.setBackgroundTintList(ColorStateList.valueOf(Color.GREEN));
        startStopButton.setOnClickListener(this);

        reportButton = findViewById(R.id.fab_generate_report);

        reportButton.setOnClickListener(this);

        loadingLayout = findViewById(R.id.loading);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new ToolbarNavigationListener(this));

        // A weight sum of 12 matches all twelve leads being enabled at this point.
        graphContainer.setWeightSum(12);


        seekBar.setVisibility(View.GONE);

        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

        // Charts get their data here, before any call that reads EcgData.charts or their data.
        setupCharts();

        setSupportActionBar(toolbar);

        //Start data handler and analysis
        NewEcgMessageHandler mHandler = new NewEcgMessageHandler(this);
        // The UI handler is attached to the source before the analysis thread starts.
        EcgFilter.ecgSource.uiHandler = mHandler;
        analysisThread.start();

        EcgData.clear();
        Bundle extras = getIntent().getExtras();
        // When extras are present, a delayed runnable handles them after 500 ms behind the loading
        // overlay. Otherwise the stored gain is applied, which also sends its command byte, and
        // the start button is shown.
        if (extras != null) {

            loadingLayout.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new ExtrasDelayedRunnable(this, extras), 500);

        } else {
            setGain(AppSettings.gain);
            startStopButton.setVisibility(View.VISIBLE);
            setReportButtonVisible(false);
            EcgData.clear();
        }

        // The stored filter setting is applied once the start state is set up.
        EcgFilter.setFilter(AppSettings.filter);

        // In test mode a notice dialog is shown over the screen on each create.
        if (AppSettings.testModeDefault.equals("true")) {
            final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.alert_message_test_mode_title);
            alertDialogBuilder.setMessage(R.string.alert_message_test_mode);

            alertDialogBuilder.setPositiveButton(android.R.string.ok, new NoOpDialogListener(this));
            alertDialogBuilder.create().show();
        }
    }

    @Override
    public void onDestroy() {
        // Chart state is reset before super.onDestroy, and the analysis thread is stopped after
        // it; neither was set up when onCreate closed without a connected source.
        if (graphContainer == null) {
            super.onDestroy();
            return;
        }
        for (int i = 0; i < 12; i++) {
            LineChart ch = EcgData.charts[i];
            ch.clear();
            ch.invalidate();
        }
        super.onDestroy();
        analysisThread.quit();

    }

    /**
     * Generates report, which is then saved to local storage and opened in a PDF viewer application
     */
    public final void generateReport() {
        // A one-element array lets the delayed runnable set the outcome, since an anonymous class
        // can capture only effectively final locals.
        final Boolean[] result = {false};

        int offset = dataOffset;
        // Fewer than 6500 samples after dataOffset moves the window back so it ends at the last
        // sample. For example, sampleCount 10000 and dataOffset 5000 give offset 3500. Below 6500
        // samples in total the offset is negative, and the 1500 ms runnable reports failure
        // instead of drawing.
        if (EcgData.sampleCount - offset < 6500) {
            offset = EcgData.sampleCount - 6500;
        }


        // The analyser is built at once from the current filtered data and offset. actualGain must
        // parse as an integer, or the NumberFormatException stops generateReport before anything
        // is posted.
        final EcgAnalyser analyser = new EcgAnalyser(EcgData.filtered, offset, Integer.parseInt(AppSettings.actualGain));
        // In test mode analyse is never called, and the report uses leadMeasures as the unanalysed
        // analyser holds it.
        if(!AppSettings.testModeDefault.equals("true"))
            new Handler().postDelayed(new Runnable() {
                // k stays 0 if analyse throws, so no toast is shown. The exception is printed and
                // sent to Crashlytics instead.
                int k = 0;

                @Override
                public void run() {
                    //This code is executed after a delay of 500 milliseconds
                    try {
                        k = analyser.analyse();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    // Result codes 1 to 3 each show a long toast. Any other value shows nothing.
                    switch (k) {
                        case 1:
                            Toast.makeText(NewEcgActivity.this, "Data not ready for ECG analysis", Toast.LENGTH_LONG).show();

                            break;
                        case 2:
                            Toast.makeText(NewEcgActivity.this, "Unable to detect peaks for ECG Analysis", Toast.LENGTH_LONG).show();

                            break;
                        case 3:
                            Toast.makeText(NewEcgActivity.this, "Unknown error in ECG Analysis", Toast.LENGTH_LONG).show();

                            break;
                    }
                }
            }, 500);
        // A final copy of offset is kept so that the second runnable can capture it.
        final int reportOffset = offset;
        // Both runnables run on the same handler thread, so analysis, posted at 500 ms, finishes
        // before this 1500 ms step reads analyser.leadMeasures.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //This code is executed after a delay of 1500 milliseconds
                final EcgPdfReport report = new EcgPdfReport(reportOffset, analyser.leadMeasures);
                // Fewer than 6500 samples in total skips the PDF, and the failure dialog is shown.
                if (EcgData.sampleCount < 6500) {
                    result[0] = false;
                } else {
                    PdfDocument document = new PdfDocument();

                    Paint paint = new Paint();
                    paint.setTextSize(8);

                    int pageWidth = EcgFilter.resources.getInteger(R.integer.report_page_width);
                    int pageHeight = EcgFilter.resources.getInteger(R.integer.report_page_height);
                    // Every page uses the same size from resources and page number 1.
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();

                    // reportNames and reportsEnabled are parallel arrays. Each enabled name starts
                    // and finishes its own page.
                    for (int i = 0; i < AppSettings.reportNames.length; i++) {
                        if (AppSettings.reportsEnabled[i]) {
                            PdfDocument.Page page = document.startPage(pageInfo);

                            String nm = AppSettings.reportNames[i];
                            int index = -1;
                            switch (nm) {
                                case "Simultaneous 4x3":
                                    index = 0;
                                    break;
                                case "Sequential 4x3":
                                    index = 1;
                                    break;
                                case "Simultaneous 6x2":
                                    index = 2;
                                    break;
                                case "Sequential 6x2":
                                    index = 3;
                                    break;
                                case "12x1":
                                    index = 4;
                                    break;
                                case "Analysis":
                                    index = 5;
                                    break;
                                case "Vector":
                                    index = 6;
                                    break;

                            }

                            switch (index) {
                                case 0:
                                    // The boolean chooses between each simultaneous and sequential
                                    // pair, true for simultaneous, matching the name-to-index
                                    // cases above.
                                    report.drawFullPage(true, page, paint, nm);
                                    break;
                                case 1:
                                    report.drawFullPage(false, page, paint, nm);
                                    break;
                                case 2:
                                    report.drawSummaryPage(true, page, paint, nm);
                                    break;
                                case 3:
                                    report.drawSummaryPage(false, page, paint, nm);
                                    break;
                                case 4:
                                    break;
                                case 5:
                                    break;
                                case 6:

                                    break;
                            }

                            document.finishPage(page);
                        }
                    }
                    // write the document content

                    final String patientName;
                    // Names of 12 or more characters are cut to their first 11. For example, a
                    // 15-character name keeps 11 characters, and a 5-character name is used
                    // unchanged.
                    if (EcgData.patientName.length() < 12)
                        patientName = EcgData.patientName;
                    else
                        patientName = EcgData.patientName.substring(0, 11);

                    // Files go to storageFolder/subFolders[1]/name_reportTime.pdf, using the time
                    // stamped when the reading started.
                    File filePath = new File((EcgFilter.storageFolder + "/" + EcgFilter.subFolders[1] + "/" + patientName + "_" + EcgData.reportTime) + ".pdf");
                    // try-with-resources closes the stream. result becomes true only after writeTo
                    // completes, and an IOException is logged and leaves it false.
                    try (FileOutputStream out = new FileOutputStream(filePath)) {
                        document.writeTo(out);
                        result[0] = true;
                    } catch (IOException e) {
                        Log.e("main", "error " + e.toString());

                    }
                    // close the document
                    document.close();
                }
                // The overlay is hidden in both outcomes before the result dialog appears.
                loadingLayout.setVisibility(View.GONE);
                // On success a dialog offers to open the PDF, and an analytics event records the
                // device name.
                if (result[0]) {
                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(NewEcgActivity.this);
                    alertDialogBuilder.setTitle(R.string.open_generated_pdf);
                    alertDialogBuilder.setPositiveButton(android.R.string.ok, new OpenPdfClickListener(NewEcgActivity.this));
                    alertDialogBuilder.setNegativeButton(android.R.string.no, null);
                    alertDialogBuilder.setOnDismissListener(new FinishOnDismissListener(NewEcgActivity.this));
                    alertDialogBuilder.create().show();
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(NewEcgActivity.this);
                    Bundle bundle = new Bundle();
                    bundle.putString("value", "Report Generated from : " + EcgData.deviceName + " Device");
                    mFirebaseAnalytics.logEvent("ECG_Report_Generated", bundle);
                } else {
                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(NewEcgActivity.this);
                    alertDialogBuilder.setTitle("Unable to generate report");
                    alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    alertDialogBuilder.create().show();
                }
            }
        }, 1500);


        // Cache clearing and the CSV save start on their own threads at once, without waiting for
        // the PDF. The CSV save gets the same adjusted offset.
        new Thread(ClearCacheTask.instance).start();
        new Thread(new CsvSaveTask(NewEcgActivity.this, offset)).start();
    }

    /**
     * Counts the number of enabled channels so the graphs (LinearLayouts) can be resized accordingly
     */
    public final int countEnabledChannels() {
        // Counts true flags; for example, three leads unchecked gives 9.
        int count = 0;
        for (int i = 0; i < 12; i++) {
            if (channelEnabled[i]) {
                count++;
            }
        }
        return count;
    }

    public final void setGain(String ga) {
        // A null gain falls back to the first gain entry.
        if (ga == null) {
            ga = AppSettings.gainEntries.get(0);
        }

        AppSettings.gain = ga;

        // The position of the display value in gainEntries selects the parallel actualGainEntries
        // value. An unknown value falls back to position 0.
        int index = AppSettings.gainEntries.indexOf(ga);
        if (index < 0) index = 0;

        AppSettings.actualGain = AppSettings.actualGainEntries.get(index);
        // The display text itself is parsed as the plot multiplier, so gain entries must be
        // numeric strings.
        EcgData.displayGain = Float.parseFloat(ga);

        // The command comes from an integer resource named CMD_GAIN_ plus actualGain. If no such
        // resource exists, getIdentifier returns 0 and getInteger throws
        // Resources.NotFoundException.
        int nowGain = EcgFilter.ecgSource.resources.getInteger(EcgFilter.ecgSource.resources.getIdentifier("CMD_GAIN_" + AppSettings.actualGain, "integer", EcgFilter.packageName));

        sendGainCommand(nowGain);
    }

    public void setReportButtonVisible(Boolean visible) {
        if (visible) {
            reportButton.setVisibility(View.VISIBLE);
        } else reportButton.setVisibility(View.GONE);
    }

    /**
     * Updates the seekbar maximum value based on the displayed range
     */
    public final void updateSeekBar() {
        // The extra 0.25 on top of the enabled lead count gives the layout a little weight beyond
        // the chart rows.
        graphContainer.setWeightSum(countEnabledChannels() + 0.25f);
        // The bar spans the points not visible at once and is kept at a minimum of 1. The start
        // position sits 1000 raw samples before the end, clamped to 0. For example, dispCount
        // 5000, pointCount 2500 and decimation 2 give max 2500 and progress 2000.
        int seekbarMax = EcgData.dispCount - EcgData.pointCount;
        int progressAmt = 0;
        if (seekbarMax > 1) {
            seekBar.setMax(EcgData.dispCount - EcgData.pointCount);
        } else seekBar.setMax(1);
        // Progress is computed from the unclamped difference, so when dispCount is below
        // pointCount both the max and the progress end up at their floors of 1 and 0.
        progressAmt = seekbarMax - 1000 / EcgData.decimation;
        if (progressAmt < 0) {
            progressAmt = 0;
        }
        seekBar.setProgress(progressAmt);
        seekBar.setVisibility(View.VISIBLE);

        // The log lines read rawBuffer and filtered directly, so both arrays must be non-null
        // here.
        Log.d(logTag, "debugReportRange: rawLen:" + EcgData.rawBuffer.length);
        Log.d(logTag, "debugReportRange: rawCount:" + EcgData.sampleCount);
        Log.d(logTag, "debugReportRange: FiltLen:" + EcgData.filtered.length);
        Log.d(logTag, "debugReportRange: dispCount:" + EcgData.dispCount);
        Log.d(logTag, "debugReportRange: disRange:" + EcgData.pointCount);
        Log.d(logTag, "debugReportRange: seekMax:" + seekbarMax);
    }


    /**
     * Formats a number less than 100 into a two digit String. Used to format the timer.
     *
     * @param value long to be formatted into a String
     */
    public final String twoDigits(long value) {
        // Values 0 to 9 get a leading zero, and 10 and above are returned as is; for example, 7
        // gives "07" and 42 gives "42".
        if (value == 0) {
            return "00";
        }
        if (value / 10 == 0) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    /**
     * Handles the result of the patient details activity; when patient data was requested
     * before generating a report, the report generation continues.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10001 is handled, and the report continues only when the patient screen
        // returns RESULT_OK after being opened from the report button.
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK && sessionStarted) {
                loadingLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        generateReport();
                    }
                }, 500);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        Bundle extras = getIntent().getExtras();

        // Items are added to the same Menu 500 ms after true is returned, once the shared settings
        // are read.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The filter submenu appears only when the preference equals "false". A missing
                // preference reads as "" and hides it.
                if (EcgFilter.preferences.getString("settings_test_mode", "").equals("false")) {
                    // The submenu's own item is also in group 1, which is why case 1 skips an item
                    // titled Filter.
                    SubMenu fSettings = menu.addSubMenu(1, 0, 0, EcgFilter.resources.getString(R.string.filter));

                    fSettings.clearHeader();
                    // Item ids and orders are list positions. The checked item is found by
                    // comparing AppSettings.filter with the parallel actualFilterEntries list.
                    for (int i = 0; i < AppSettings.filterEntries.size(); i++) {
                        MenuItem item = fSettings.add(1, i, i, AppSettings.filterEntries.get(i));
                        if (AppSettings.filter.equals(AppSettings.actualFilterEntries.get(i)))
                            item.setChecked(true);
                    }
                    fSettings.setGroupCheckable(1, true, true);
                }

                // Gain choices use group 2 for their items, while the submenu itself is in group
                // 9.
                SubMenu gSettings = menu.addSubMenu(9, 0, 1, EcgFilter.resources.getString(R.string.gain));
                gSettings.clearHeader();
                for (int i = 0; i < AppSettings.gainEntries.size(); i++) {
                    MenuItem item = gSettings.add(2, i, i, AppSettings.gainEntries.get(i));
                    if (AppSettings.gain.equals(AppSettings.gainEntries.get(i)))
                        item.setChecked(true);
                }
                gSettings.setGroupCheckable(2, true, true);
                // Groups 3 and 4 send Patient Data and Select graphs to their cases in
                // onOptionsItemSelected.
                menu.addSubMenu(3, 0, 2, "Patient Data");
                menu.add(4, 0, 3, "Select graphs");
            }
        }, 500);
        return true;
    }

    /**
     * Method to accept the user
     * option through the Menu Button and handle it
     * appropriately
     *
     * @param item option selected by user
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        Log.d(logTag, "onOptionsItemSelected: " + item.getTitle().toString());

        // Dispatch is by group id, matching the groups assigned in onCreateOptionsMenu.
        switch (item.getGroupId()) {
            case 0: {
                if (item.getTitle().toString().equals("ECG Trend")) {
                    // Going through onBackPressed means a running reading asks for confirmation
                    // before leaving.
                    onBackPressed();
                }
                break;
            }

            case 1: {
                // Any reading is stopped first, which sends the stop command and shows one of its
                // toasts even when nothing was recording.
                stopReading();
                if (!item.getTitle().toString().equals("Filter")) {
                    Log.d(logTag, "onOptionsItemSelected: " + item.getTitle().toString());
                    String filterStr = item.getTitle().toString();
                    // The chosen title maps to the stored filter value through the parallel lists.
                    // An unknown title falls back to position 0.
                    int index = AppSettings.filterEntries.indexOf(filterStr);
                    if (index < 0) index = 0;
                    AppSettings.filter = AppSettings.actualFilterEntries.get(index);
                    EcgFilter.setFilter(AppSettings.filter);
                    item.setChecked(true);
                    clearChartData();
                    // Refilters every stored raw sample with the new filter into a fresh sampleCount
                    // by 12 array indexed by sample, then channel.
                    EcgData.filtered = new float[EcgData.sampleCount][12];
                    for (int i = 0; i < 12; i++) {
                        for (int j = 0; j < EcgData.sampleCount; j++) {
                            // filterSample gets the channel, the sample index and the raw value
                            // from samples, indexed by sample and then channel.
                            float dat = EcgFilter.filterSample(i, j, EcgData.samples[j][i]);
                            EcgData.filtered[j][i] = dat;
                        }
                    }
                    refreshCharts();
                }
                break;
            }
            case 2: {
                stopReading();
                if (!item.getTitle().toString().equals("Gain")) {
                    // setGain sends the new gain command and changes displayGain. refreshCharts
                    // then re-scales the plot from the unchanged filtered data.
                    setGain(item.getTitle().toString());
                    item.setChecked(true);
                    refreshCharts();

                }
                break;
            }
            case 3: {
                // Cleared so that returning from this patient screen does not start
                // generateReport.
                sessionStarted = false;
                Intent intent = new Intent(NewEcgActivity.this, PatientData.class);
                startActivityForResult(intent, 10001);
                break;
            }

            case 4: {

                final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder;

                alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Select which graphs to display");
                String[] names = EcgData.leadNames;
                // The dialog is given the shared channelEnabled array itself as its initial
                // checked state.
                boolean[] currentlyEnabled = channelEnabled;
                GraphSelectionListener listener = new GraphSelectionListener(this);
                alertDialogBuilder.setMultiChoiceItems(names, currentlyEnabled, listener);

                // Saving the selection is handled by SaveGraphListener, built with this activity.
                alertDialogBuilder.setPositiveButton(R.string.save, new SaveGraphListener(this));

                alertDialogBuilder.setNegativeButton(android.R.string.no, null);
                Dialog dialog = alertDialogBuilder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            }
        }
        // Every case falls through to the superclass result, so no case consumes the selection by
        // returning true itself.
        return super.onOptionsItemSelected(item);
    }

}
