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
import androidx.appcompat.widget.c1_2;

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

import k3.i_2;

import l3.g_2;

import t3.f_2;

/**
 * Acquires ECG data and displays in a graph
 */
public class NewEcgActivity extends BaseActivity implements View.OnClickListener {

    public String logTag = "NewECGActivity";
    public LinearLayout graphContainer;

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

        for (int nch = 0; nch < 12; nch++) {
            String lineIdentifier = "line_chart_" + nch;
            // Looks up line_chart_0 to line_chart_11 by name. The layout must define all twelve
            // ids, otherwise getIdentifier returns 0 and the chart is null.
            int resID = EcgFilter.resources.getIdentifier(lineIdentifier, "id", EcgFilter.label);
            EcgData.charts[nch] = findViewById(resID);
            EcgData.charts[nch].setBackgroundColor(Color.BLACK);
            //Line Data
            l3.d lineData = new g_2();
            for (Object ds : lineData.i) {
                ((p3.d) ds).x(Color.WHITE);
            }

            // Zero view port offsets
            LineChart chart = EcgData.charts[nch];
            chart.v0 = true;
            chart.post(new j3.a_2(chart, 0f, 0f, 0f, 0f));
            EcgData.charts[nch].setData(lineData);
            EcgData.charts[nch].setTouchEnabled(false);
            EcgData.charts[nch].setAutoScaleMinMaxEnabled(false);
            EcgData.charts[nch].getDescription().f= EcgData.leadNames[nch];
            EcgData.charts[nch].getDescription().e = Color.GREEN;
            float textSize = EcgFilter.resources.getDimension(R.dimen._14sdp);
            k3.b_2 desc = EcgData.charts[nch].getDescription();
            float textPixel = textSize;
            // Keeps the description label size between 6 and 24 whatever the screen dimension
            // resolves to.
            if (textPixel > 24f) {
                textPixel = 24f;
            }
            if (textPixel < 6f) {
                textPixel = 6f;
            }
            desc.d =f_2.d(textPixel);

            k3.c_2 descPosition = EcgData.charts[nch].getDescription();
            t3.c_2 g = descPosition.g;
            if (g == null) {
                descPosition.g=t3.c_2.b(15, 75);
            }
            else {
                g.l = 15;
                g.m = 75;
            }

            EcgData.charts[nch].getDescription().h = Paint.Align.LEFT;
            styleChart(EcgData.charts[nch]);
        }
    }

    /**
     * Redraws the signal charts from the filtered data
     */
    public final void refreshCharts() {

        clearChartData();
        ArrayList<l3.f_2>[] data = new ArrayList[12];
        for (int i = 0; i < 12; i++) {
            // Chart i shows data channel channelMap[i]; data is indexed by channel, charts by
            // position.
            int ch = EcgData.channelMap[i];

            data[ch] = new ArrayList<>();
            int dispCount = 0;
            // removeDrift runs on every sample before the decimation test, so it sees the
            // full-rate sequence. Only every decimation-th value is plotted. For example, rawCount
            // 10000 with decimation 2 gives points at x 0 to 4999.
            for (int j = 0; j < EcgData.rawCount; j++) {
                float filt = EcgData.filtered[j][ch];
                filt = EcgFilter.removeDrift(ch, filt);

                if ((j % EcgData.decimation) == 0) {
                    float plotValue = EcgData.displayGain * filt;
                    data[ch].add(new l3.f_2(dispCount, plotValue));

                    dispCount++;
                }
            }
            // Overwritten by each channel; every channel has rawCount samples, so all give the
            // same count.
            EcgData.dispCount = dispCount;

            if (EcgData.charts[i].getData() != null) {
                ((g_2) EcgData.charts[i].getData()).f();
                l3.h_2 tempData = (l3.h_2) ((g_2) EcgData.charts[i].getData()).d(0);
                if (tempData == null) {
                    tempData = new l3.h_2(null, "");
                    tempData.d = i_2.a_2.LEFT;
                    tempData.h0(Color.YELLOW);
                    tempData.m0(1f);
                    tempData.y = 65;
                    tempData.x = Color.YELLOW;
                    tempData.e = false;
                    tempData.j = false;
                    tempData.H = false;


                    ((g_2) EcgData.charts[i].getData()).c(tempData);
                    ((g_2) EcgData.charts[i].getData()).i.add(tempData);
                }
                tempData.o = data[ch];
                tempData.i0();
            }
            ((g_2) EcgData.charts[i].getData()).b();
            EcgData.charts[i].h();
            EcgData.charts[i].setVisibleXRangeMaximum(EcgData.dispRange);
        }

        updateSeekBar();
    }

    /**
     * Applies some general styling to the chart.
     */
    public final void styleChart(LineChart ch) {
        k3.e_2 legend = ch.getLegend();
        legend.a = false;
        legend.k = 6;
        legend.e = Color.YELLOW;

        k3.h_2 xAxis = ch.getXAxis();
        xAxis.e = Color.YELLOW;
        xAxis.p = false;
        xAxis.r = false;
        xAxis.a = true;

        i_2 yalLeft = ch.getAxisLeft();
        yalLeft.e = Color.YELLOW;
        // The left axis is fixed at plus or minus 1.5 times baseValue, for example -1500 to 1500
        // (range 3000) for a baseValue of 1000.
        float gmax = (float) (AppSettings.baseValue * 1.5);
        yalLeft.x = true;
        yalLeft.y = gmax;
        yalLeft.A = Math.abs(gmax - yalLeft.z);

        float gmin = (float) (AppSettings.baseValue * -1.5);
        yalLeft.w = true;
        yalLeft.z = gmin;
        // The range is recomputed after the minimum is set, so the final range uses both new
        // limits.
        yalLeft.A = Math.abs(yalLeft.y - gmin);

        yalLeft.r = false;
        yalLeft.p = false;
        yalLeft.D = true;
        yalLeft.a = true;

        i_2 yaxisRight = ch.getAxisRight();
        yaxisRight.a = false;
    }

    /**
     * Clears the dataset for all graphs
     */
    public final void clearChartData() {
        for (int i = 0; i < 12; i++) {
            LineChart ch = EcgData.charts[i];
            l3.d data = ch.l;
            if (data.i != null)
                data.i.clear();
            data.b();
            ch.invalidate();
        }
    }

    /**
     * Sends a single-byte command to the external device
     *
     * @param nowGain command byte to send
     */
    public final void sendGainCommand(int nowGain) {

        // Only the low 8 bits are sent, for example 300 becomes 44.
        byte[] toSendBytes = new byte[]{(byte) nowGain};

        // The listener thread is created on first use. If creation throws, it stays null; write
        // then throws, and that exception is caught below.
        if (EcgFilter.ecgListener == null) {
            try {
                EcgFilter.ecgListener = EcgFilter.ecgSource.connection.createThread();
                EcgFilter.ecgListener.source = EcgFilter.ecgSource;
                // 10 is Thread.MAX_PRIORITY.
                EcgFilter.ecgListener.setPriority(10);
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
     * Stops the ECG reading session and sends the device's default gain command
     */
    public final void stopReading() {
        // Either timer may not exist yet.
        if (startTimer != null) {
            startTimer.cancel();
        }
        if (stopTimer != null) {
            stopTimer.cancel();
        }
        timerText.setText("");
        startStopButton.setImageResource(R.drawable.icon_start);
        startStopButton.setBackgroundTintList(ColorStateList.valueOf(Color.GREEN));
        // The device returns to its default gain whenever a reading stops.
        sendGainCommand(EcgFilter.ecgSource.defaultGain);
        EcgData.recording = false;
        // Integer division by 500 gives whole seconds of samples. With recordSeconds 20 the report
        // needs rawCount of at least 10000; 9999 gives 19 and only shows the warning.
        if (recordSeconds <= EcgData.rawCount / 500) {
            setReportButtonVisible(true);
            updateSeekBar();
            Toast.makeText(getApplicationContext(), "Select clean data for Report", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Need to acquire for at least " + recordSeconds + " seconds!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (EcgData.recording) {
            // While recording, leaving needs confirmation; Yes stops the reading before finishing.
            androidx.appcompat.app.d.a_2 alertDialogBuilder = new androidx.appcompat.app.d.a_2(this);
            alertDialogBuilder.a.d = "Are you sure you want to stop reading and return to main screen?";

            alertDialogBuilder.e(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stopReading();
                    NewEcgActivity.this.finish();
                }

            });
            alertDialogBuilder.c(android.R.string.no, null);
            Dialog dialog = alertDialogBuilder.a();
            // Only the buttons close this dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_ecg_start_stop:

                if (EcgData.recording) {
                    stopReading();
                } else {
                    BluetoothPermissionChecker bluetoothPermissionChecker = new BluetoothPermissionChecker(EcgFilter.ecgSource);
                    if (bluetoothPermissionChecker.checkPermissions()) {

                        if (EcgFilter.ecgListener == null || !EcgFilter.ecgListener.isAlive()) {
                            Toast.makeText(getApplicationContext(),
                                    "Error communicating to the device. Please go back and connect again.", Toast.LENGTH_LONG).show();
                        } else {
                            // Sizes the chart container to the channels currently enabled.
                            graphContainer.setWeightSum(countEnabledChannels());

                            seekBar.setVisibility(View.GONE);
                            setReportButtonVisible(false);
                            loadingLayout.setVisibility(View.VISIBLE);
                            // Timestamp of the start of this recording, used in the report file
                            // name.
                            EcgData.reportTime = new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new Date());

                            // clearChartData reads each chart's l field, so it has to run before
                            // the loop below sets it to null. setupCharts then gives every chart
                            // fresh data.
                            clearChartData();
                            for (int i = 0; i < 12; i++) {
                                LineChart ch = EcgData.charts[i];
                                ch.l = null;
                                ch.J = false;
                                ch.K = null;
                                ch.x.m = null;
                                ch.invalidate();
                            }

                            setupCharts();
                            EcgData.setRunning(false);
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
                    if (startTimer != null) {
                        startTimer.cancel();
                    }
                    if (stopTimer != null) {
                        stopTimer.cancel();
                    }
                    timerText.setText("");
                    // Counts down durationSeconds, ticking once per second.
                    stopTimer = new ReadingCountdownTimer(this, EcgData.durationSeconds * 1000, 1000);
                    stopTimer.start();
                }
                break;
            case R.id.fab_generate_report:
                final androidx.appcompat.app.d.a_2 alertDialogBuilder = new androidx.appcompat.app.d.a_2(this);
                alertDialogBuilder.a.d = "Generate report?";

                alertDialogBuilder.e(android.R.string.ok, new DialogInterface.OnClickListener() {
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
                            // Marks that patient data is being asked for a report, so
                            // onActivityResult continues with report generation on return.
                            sessionStarted = true;
                            NewEcgActivity.this.startActivityForResult(new Intent(NewEcgActivity.this, PatientData.class), 10001);
                        }
                    }
                });


                alertDialogBuilder.c(R.string.cancel, null);
                alertDialogBuilder.a().show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_new_ecg);

        // Nothing below works without a connected source, so the activity closes before any setup.
        if (EcgFilter.ecgSource == null) {
            this.finish();
            return;
        }

        EcgFilter.ecgSource.activity = this;

        // channelEnabled is static and shared, and is reset to all channels on every creation.
        Arrays.fill(channelEnabled, true);
        graphContainer = (LinearLayout) findViewById(R.id.graph_container);
        timerText = (TextView) findViewById(R.id.timer);

        seekBar = (SeekBar) findViewById(R.id.seekbar);


        startStopButton = (ImageButton) findViewById(R.id.new_ecg_start_stop);

        startStopButton.setBackgroundTintList(ColorStateList.valueOf(Color.GREEN));
        startStopButton.setOnClickListener(this);

        reportButton = (LinearLayout) findViewById(R.id.fab_generate_report);

        reportButton.setOnClickListener(this);

        loadingLayout = (LinearLayout) findViewById(R.id.loading);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new ToolbarNavigationListener(this));

        // One weight per chart, twelve while all channels are shown.
        graphContainer.setWeightSum(12);


        seekBar.setVisibility(View.GONE);

        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

        setupCharts();

        setSupportActionBar(toolbar);

        //Start data handler and analysis
        NewEcgMessageHandler mHandler = new NewEcgMessageHandler(this);
        // The handler is attached before the analysis thread starts.
        EcgFilter.ecgSource.handler = mHandler;
        analysisThread.start();

        EcgData.clear();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            loadingLayout.setVisibility(View.VISIBLE);
            // Extras are handled after 500 ms behind the loading layout. Without extras, the
            // current gain is sent straight away.
            new Handler().postDelayed(new ExtrasDelayedRunnable(this, extras), 500);

        } else {
            setGain(AppSettings.gain);
            startStopButton.setVisibility(View.VISIBLE);
            setReportButtonVisible(false);
            EcgData.clear();
        }

        EcgFilter.setFilter(AppSettings.filter);

        // Compared as the string "true", so any other value skips the test-mode notice.
        if (AppSettings.testMode.equals("true")) {
            final androidx.appcompat.app.d.a_2 alertDialogBuilder = new androidx.appcompat.app.d.a_2(this);
            alertDialogBuilder.g(R.string.alert_message_test_mode_title);
            alertDialogBuilder.b(R.string.alert_message_test_mode);

            alertDialogBuilder.e(android.R.string.ok, new NoOpDialogListener(this));
            alertDialogBuilder.a().show();
        }
    }

    @Override
    public void onDestroy() {
        // Chart state is reset before super.onDestroy, and the analysis thread is stopped after
        // it.
        for (int i = 0; i < 12; i++) {
            LineChart ch = EcgData.charts[i];
            ch.l = null;
            ch.J = false;
            ch.K = null;
            ch.x.m = null;
            ch.invalidate();
        }
        super.onDestroy();
        analysisThread.quit();

    }

    /**
     * Generates report, which is then saved to local storage and opened in a PDF viewer application
     */
    public final void generateReport() {
        final Boolean[] result = {false};

        int offset = dataOffset;
        // Fewer than 6500 samples after dataOffset moves the window back so it ends at the last
        // sample. For example, rawCount 10000 and dataOffset 5000 give offset 3500. Below 6500
        // samples in total the offset is negative, and the 1500 ms runnable reports failure
        // instead of drawing.
        if (EcgData.rawCount - offset < 6500) {
            offset = EcgData.rawCount - 6500;
        }


        // Throws NumberFormatException if actualGain is not an integer string.
        final EcgAnalyser analyser = new EcgAnalyser(EcgData.filtered, offset, Integer.parseInt(AppSettings.actualGain));
        if(!AppSettings.testMode.equals("true"))
            new Handler().postDelayed(new Runnable() {
                // Stays 0 when analyse() throws, so no toast is shown for that case.
                int k = 0;

                @Override
                public void run() {
                    //This code is executed after a delay of 500 milliseconds
                    try {
                        k = analyser.analyse();
                    } catch (Exception e) {
                        e.printStackTrace();
                        o6.e_2.a().b(e);
                    }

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
        final int reportOffset = offset;
        // Both runnables are posted to this thread's looper, at 500 ms and 1500 ms, so analyse()
        // has run and filled leadMeasures before the report reads them. In test mode no analysis
        // is posted at all.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //This code is executed after a delay of 1500 milliseconds
                final EcgPdfReport report = new EcgPdfReport(reportOffset, analyser.leadMeasures);
                if (EcgData.rawCount < 6500) {
                    result[0] = false;
                } else {
                    PdfDocument document = new PdfDocument();

                    Paint paint = new Paint();
                    paint.setTextSize(8);

                    int pageWidth = EcgFilter.resources.getInteger(R.integer.report_page_width);
                    int pageHeight = EcgFilter.resources.getInteger(R.integer.report_page_height);
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();

                    for (int i = 0; i < AppSettings.reportNames.length; i++) {
                        if (AppSettings.reportsEnabled[i]) {
                            PdfDocument.Page page = document.startPage(pageInfo);

                            String nm = AppSettings.reportNames[i];
                            // Only the four 4x3 and 6x2 layouts draw anything. Simultaneous passes
                            // true and Sequential passes false.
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
                                    report.drawFourByThree(true, page, paint, nm);
                                    break;
                                case 1:
                                    report.drawFourByThree(false, page, paint, nm);
                                    break;
                                case 2:
                                    report.drawSixByTwo(true, page, paint, nm);
                                    break;
                                case 3:
                                    report.drawSixByTwo(false, page, paint, nm);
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
                    // Names of 12 or more characters are cut to their first 11 for the file name.
                    if (EcgData.patientName.length() < 12)
                        patientName = EcgData.patientName;
                    else
                        patientName = EcgData.patientName.substring(0, 11);

                    // The name ends with the minute when recording started, set when Start is
                    // pressed.
                    File filePath = new File((EcgFilter.cachedName + "/" + EcgFilter.filterNames[1] + "/" + patientName + "_" + EcgData.reportTime) + ".pdf");
                    try {
                        document.writeTo(new FileOutputStream(filePath));
                    } catch (IOException e) {
                        Log.e("main", "error " + e.toString());

                    }
                    // close the document
                    document.close();
                    result[0] = true;
                }
                loadingLayout.setVisibility(View.GONE);
                if (result[0]) {
                    androidx.appcompat.app.d.a_2 alertDialogBuilder = new androidx.appcompat.app.d.a_2(NewEcgActivity.this);
                    alertDialogBuilder.g(R.string.open_generated_pdf);
                    alertDialogBuilder.e(android.R.string.ok, new OpenPdfClickListener(NewEcgActivity.this));
                    alertDialogBuilder.c(android.R.string.no, null);
                    alertDialogBuilder.a.l = new FinishOnDismissListener(NewEcgActivity.this);
                    alertDialogBuilder.a().show();
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(NewEcgActivity.this);
                    Bundle bundle = new Bundle();
                    bundle.putString("value", "Report Generated from : " + EcgData.deviceName + " Device");
                    mFirebaseAnalytics.a.b(null, "ECG_Report_Generated", bundle, false, true, null);
                } else {
                    androidx.appcompat.app.d.a_2 alertDialogBuilder = new androidx.appcompat.app.d.a_2(NewEcgActivity.this);
                    alertDialogBuilder.a.d = "Unable to generate report";
                    alertDialogBuilder.e(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    alertDialogBuilder.a().show();
                }
            }
        }, 1500);


        new Thread(ClearCacheTask.INSTANCE).run();
        new Thread(new CsvSaveTask(NewEcgActivity.this, offset)).run();
    }

    /**
     * Counts the number of enabled channels so the graphs (LinearLayouts) can be resized accordingly
     */
    public final int countEnabledChannels() {
        // Returns 0 when every channel is disabled.
        int count = 0;
        for (int i = 0; i < 12; i++) {
            if (channelEnabled[i]) {
                count++;
            }
        }
        return count;
    }

    public final void setGain(String ga) {
        // Null selects the first listed gain; gainEntries and actualGainEntries are parallel
        // lists.
        if (ga == null) {
            ga = AppSettings.gainEntries.get(0);
        }

        AppSettings.gain = ga;

        // An unknown gain falls back to the first actual gain. The display gain is still parsed
        // from ga itself, so ga must be numeric or parseFloat throws.
        int index = AppSettings.gainEntries.indexOf(ga);
        if (index < 0) index = 0;

        AppSettings.actualGain = AppSettings.actualGainEntries.get(index);
        EcgData.displayGain = Float.parseFloat(ga);

        // The command byte comes from an integer resource named CMD_GAIN_ plus actualGain. If no
        // such resource exists, getIdentifier returns 0 and getInteger throws
        // Resources.NotFoundException.
        int nowGain = EcgFilter.ecgSource.resources.getInteger(EcgFilter.ecgSource.resources.getIdentifier("CMD_GAIN_" + AppSettings.actualGain, "integer", EcgFilter.label));

        sendGainCommand(nowGain);
    }

    public void setReportButtonVisible(Boolean visible) {
        if (visible == true) {
            // Hidden views take no layout space.
            reportButton.setVisibility(View.VISIBLE);
        } else reportButton.setVisibility(View.GONE);
    }

    /**
     * Updates the seekbar maximum value based on the displayed range
     */
    public final void updateSeekBar() {
        // Weights add up to a quarter more than the charts use, so the charts fill slightly less
        // than the container.
        graphContainer.setWeightSum(countEnabledChannels() + 0.25f);
        // The bar spans the points not visible at once and is kept at a minimum of 1. The start
        // position sits 1000 raw samples before the end, clamped to 0. For example, dispCount
        // 5000, dispRange 2500 and decimation 2 give max 2500 and progress 2000.
        int seekbarMax = EcgData.dispCount - EcgData.dispRange;
        int progressAmt = 0;
        if (seekbarMax > 1) {
            seekBar.setMax(EcgData.dispCount - EcgData.dispRange);
        } else seekBar.setMax(1);
        progressAmt = seekbarMax - 1000 / EcgData.decimation;
        if (progressAmt < 0) {
            progressAmt = 0;
        }
        seekBar.setProgress(progressAmt);
        seekBar.setVisibility(View.VISIBLE);

        Log.d(logTag, "debugReportRange: rawLen:" + EcgData.rawBuffer.length);
        Log.d(logTag, "debugReportRange: rawCount:" + EcgData.rawCount);
        Log.d(logTag, "debugReportRange: FiltLen:" + EcgData.filtered.length);
        Log.d(logTag, "debugReportRange: dispCount:" + EcgData.dispCount);
        Log.d(logTag, "debugReportRange: disRange:" + EcgData.dispRange);
        Log.d(logTag, "debugReportRange: seekMax:" + seekbarMax);
    }


    /**
     * Formats a number less than 100 into a two digit String. Used to format the timer.
     *
     * @param value long to be formatted into a String
     */
    public final String twoDigits(long value) {
        // Pads single digits, so 7 gives "07" and 42 gives "42"; values of 100 or more keep all
        // digits.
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
        if (requestCode == 10001) {
            // Only continues when the request came from the report button; the Patient Data menu
            // item clears sessionStarted.
            if (resultCode == RESULT_OK && sessionStarted) {
                loadingLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new c1_2(this, 2), 500);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        Bundle extras = getIntent().getExtras();

        // Menu items are added 500 ms after creation; returning true lets the menu show meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The filter submenu appears only when the preference is exactly "false"; a
                // missing preference hides it.
                if (EcgFilter.preferences.getString("settings_test_mode", "").equals("false")) {
                    SubMenu fSettings = menu.addSubMenu(1, 0, 0, EcgFilter.resources.getString(R.string.filter));

                    fSettings.clearHeader();
                    for (int i = 0; i < AppSettings.filterEntries.size(); i++) {
                        MenuItem item = fSettings.add(1, i, i, AppSettings.filterEntries.get(i));
                        // filterEntries holds display names and actualFilterEntries the matching
                        // values at the same index.
                        if (AppSettings.filter.equals(AppSettings.actualFilterEntries.get(i)))
                            item.setChecked(true);
                    }
                    fSettings.setGroupCheckable(1, true, true);
                }

                // Gain items use group 2, which onOptionsItemSelected handles; the submenu itself
                // uses group 9.
                SubMenu gSettings = menu.addSubMenu(9, 0, 1, EcgFilter.resources.getString(R.string.gain));
                gSettings.clearHeader();
                for (int i = 0; i < AppSettings.gainEntries.size(); i++) {
                    MenuItem item = gSettings.add(2, i, i, AppSettings.gainEntries.get(i));
                    if (AppSettings.gain.equals(AppSettings.gainEntries.get(i)))
                        item.setChecked(true);
                }
                gSettings.setGroupCheckable(2, true, true);
                menu.addSubMenu(3, 0, 2, "Patient Data");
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

        switch (item.getGroupId()) {
            case 0: {
                if (item.getTitle().toString().equals("ECG Trend")) {
                    onBackPressed();
                }
                break;
            }

            case 1: {
                // Any filter change stops the current reading first.
                stopReading();
                if (!item.getTitle().toString().equals("Filter")) {
                    Log.d(logTag, "onOptionsItemSelected: " + item.getTitle().toString());
                    String filterStr = item.getTitle().toString();
                    int index = AppSettings.filterEntries.indexOf(filterStr);
                    if (index < 0) index = 0;
                    AppSettings.filter = AppSettings.actualFilterEntries.get(index);
                    EcgFilter.setFilter(AppSettings.filter);
                    item.setChecked(true);
                    clearChartData();
                    // Refilters every stored raw sample with the new filter into a fresh rawCount
                    // by 12 array indexed by sample, then channel.
                    EcgData.filtered = new float[EcgData.rawCount][12];
                    for (int i = 0; i < 12; i++) {
                        for (int j = 0; j < EcgData.rawCount; j++) {
                            float dat = EcgFilter.filterSample(i, j, EcgData.raw[j][i]);
                            EcgData.filtered[j][i] = dat;
                        }
                    }
                    refreshCharts();
                }
                break;
            }
            case 2: {
                // Any gain change stops the current reading first; the charts are then redrawn
                // with the new display gain.
                stopReading();
                if (!item.getTitle().toString().equals("Gain")) {
                    setGain(item.getTitle().toString());
                    item.setChecked(true);
                    refreshCharts();

                }
                break;
            }
            case 3: {
                // Patient data opened from the menu must not trigger a report on return.
                sessionStarted = false;
                Intent intent = new Intent(NewEcgActivity.this, PatientData.class);
                startActivityForResult(intent, 10001);
                break;
            }

            case 4: {

                final androidx.appcompat.app.d.a_2 alertDialogBuilder;

                alertDialogBuilder = new androidx.appcompat.app.d.a_2(this);
                alertDialogBuilder.a.d = "Select which graphs to display";
                String[] names = EcgData.leadNames;
                boolean[] currentlyEnabled = channelEnabled;
                GraphSelectionListener listener = new GraphSelectionListener(this);
                alertDialogBuilder.a.n = names;
                alertDialogBuilder.a.u = listener;
                alertDialogBuilder.a.q = currentlyEnabled;
                alertDialogBuilder.a.r = true;

                alertDialogBuilder.e(R.string.save, new SaveGraphListener(this));

                alertDialogBuilder.c(android.R.string.no, null);
                Dialog dialog = alertDialogBuilder.a();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
