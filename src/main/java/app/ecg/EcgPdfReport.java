/*
 * Draws an ECG report onto an Android PdfDocument.Page: a pink millimetre grid with blue row and
 * column markers, twelve lead traces with 1 mV calibration pulses, and header text with patient
 * info, comments and measurements. drawFullPage lays out four 70 mm columns of three leads plus a
 * long bottom strip, and also draws header images. drawSummaryPage lays out two 140 mm columns of
 * six leads. Both set the scale fields and call computeLayout before drawGrid, because every
 * drawing helper reads the shared layout fields (gridTop, gridBottom, rowHeight, columnStep and
 * the rest) instead of parameters. Samples come from the static EcgData.samples: getLeadSamples
 * cuts a 6500-sample window and filters it unless test mode is on. drawTextLines turns a running
 * row count into text column and line positions.
 */
package app.ecg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.util.Log;

import com.kavitul.drcardioecg.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import dsp.SignalFilter;
import model.EcgData;

/**
 * One instance holds the whole layout as mutable public fields, and the page methods rewrite them,
 * so values left by one call carry into the next call on the same object.
 */
public class EcgPdfReport {

    public int lineHeight;					// Line height in points/font size
    public int infoLines;					// Max lines for general info, etc.
    public int columns;					// Number of info text columns

    public int gridDivisions = 5;			// Divisions between major grid lines
    /**
     * Width in points of one text column: page width less both paddings, divided by columns. The
     * summary page recomputes it for 10 columns.
     */
    public int columnWidth;

    public float pointsPerMm;				// Points per millimeter at 72 dpi
    /**
     * Samples drawn per millimetre. 20 samples/mm at 25 mm/s gives the 500 samples per second that
     * drawLeadTrace assumes.
     */
    public float samplesPerMm;
    /**
     * Points per raw sample unit: a sample equal to gain is drawn 10 mm high times amplitudeScale,
     * the same height as the calibration pulse.
     */
    public float mvScale;

    /**
     * Margin in points from the page edge to the grid and header box; gridLeft and headerTop are
     * set equal to it.
     */
    public int pagePadding;
    public int padding;					// Distance from grid to text

    // Printed ECG Layout
    public int voltScale;
    /**
     * Column width in major squares: 14 × 5 mm = 70 mm, which at 25 mm/s is the 2.8 s held in
     * rowSpacing.
     */
    public int timeScale;					// 14 * 0.2s
    /**
     * Horizontal distance in points between trace columns: timeScale × gridDivisions millimetres.
     */
    public float columnStep;
    /**
     * Height in points of one lead row: voltScale 8 gives 40 mm = 113.4 points.
     */
    public float rowHeight;
    public float gridLeft;
    public float gridTop;					// Top of ECG plot area (after info)
    public float gridRight;
    /**
     * Top of the header box. It is also the upper bound a trace point must stay below to be drawn.
     */
    public float headerTop;
    /**
     * Bottom of the grid: gridTop + padding + rowHeight × rowCount. It is also the lower bound for
     * trace points.
     */
    public float gridBottom;
    /**
     * Seconds of signal per trace column, passed to drawLeadTrace as columnSpan. A value of 2.8
     * draws 500 × 2.8 = 1400 samples per column.
     */
    public double rowSpacing;
    /**
     * Number of lead rows the grid is drawn for; computeLayout multiplies rowHeight by it.
     */
    public int rowCount;

    public int minorColor;					// Light pink
    public int majorColor;					// Deep pink
    public int textColor;

    /**
     * Raw sample value that maps to 1 mV; mvScale divides by it.
     */
    public float gain;
    /**
     * Points advanced per sample: 2.835 / 20 = 0.14175, so 100 samples span 5 mm.
     */
    public float xStep;
    public float calibrationMm;					// Calibration pulse width in mm
    /**
     * First index into EcgData.samples of the 6500-sample window that getLeadSamples copies.
     */
    public int startSample;

    /**
     * Measurement table, read only by getMeasurementLines, which uses row 1.
     */
    public float[][] measures;
    /**
     * Applied to each lead window outside test mode; a single instance serves all twelve leads.
     */
    public final SignalFilter filter;

    /**
     * Reads sizes from integer resources and sets full-page defaults. Both page methods reassign
     * the scale fields and call computeLayout before drawing, so the grid values set here are
     * overwritten. The columns and columnWidth values set here stay in use by drawFullPage.
     */
    public EcgPdfReport(int startSample, float[][] measures) {
        lineHeight = EcgFilter.resources.getInteger(R.integer.report_info_line_height);
        infoLines = EcgFilter.resources.getInteger(R.integer.report_info_lines);
        columns = 6;
        pagePadding = EcgFilter.resources.getInteger(R.integer.report_page_padding);
        columnWidth = (EcgFilter.resources.getInteger(R.integer.report_page_width) - 2 * pagePadding) / columns;
        padding = EcgFilter.resources.getInteger(R.integer.report_padding);

        // 72 points per inch divided by 25.4 mm per inch.
        pointsPerMm = 2.835f;

        // Printed ECG Layout
        voltScale = 8;
        timeScale = 14;			// 14 * 0.2s
        rowSpacing = 2.8;
        // 14 × 5 × 2.835 = 198.45 points, so each trace column is 70 mm wide.
        columnStep = timeScale * gridDivisions * pointsPerMm;
        rowHeight = voltScale * gridDivisions * pointsPerMm;
        gridLeft = pagePadding;
        gridRight = EcgFilter.resources.getInteger(R.integer.report_page_width) - pagePadding;
        headerTop = pagePadding;
        // The header box holds infoLines text rows of lineHeight each, plus padding above and
        // below.
        gridTop = pagePadding + lineHeight * infoLines + 2 * padding;
        gridBottom = gridTop + padding + rowHeight * 4;
        rowCount = 3;

        minorColor = Color.parseColor("#FFB9DC");				// Light pink
        majorColor = Color.parseColor("#FF3399");				// Deep pink
        textColor = Color.parseColor("#000000");

        // Trace parameters
        gain = AppSettings.baseValue;
        calibrationMm = 5;					// Calibration pulse width in mm
        samplesPerMm = 20;		// 25mm/s
        xStep = pointsPerMm / samplesPerMm;
        // Because mvScale × gain = 28.35 points, the calibration pulse height gain × mvScale is
        // always 10 mm, whatever gain is.
        mvScale = 10 * pointsPerMm / gain;


        this.startSample = startSample;
        filter = new SignalFilter(2);

        // Clamps the window so startSample + 6499 stays a valid index. For example, with 10000
        // samples any start from 3500 up becomes 3500.
        if (startSample >= EcgData.samples.length - 6500) {
            this.startSample = EcgData.samples.length - 6500;
        }

        this.measures = measures;
    }

    /**
     * Draws the 12-lead page and returns the same page it was given. The page holds four columns
     * of three leads on 40 mm rows and an 11.2 s strip in the fourth row, then header text,
     * images, footer, comments, measurements and signature labels. hasFilter only chooses the time
     * window for each column. When true, every column starts at sample 0, so all leads show the
     * same 2.8 s. When false, column n is shifted by n × 2.8 s, so the columns follow on from one
     * another.
     */
    public final PdfDocument.Page drawFullPage(boolean hasFilter, PdfDocument.Page page, Paint paint, String printText) {
        // ECG grid
        gridTop = pagePadding + lineHeight * infoLines + 2 * padding;
        voltScale = 8;
        timeScale = 14;
        rowSpacing = 2.8;
        // Four grid rows: three for the lead columns and one for the long strip.
        rowCount = 4;
        computeLayout();
        drawGrid(page, paint);

        // Passing true stops the column markers after the first one at the top of the bottom row,
        // so they do not cross the long strip.
        drawGridTicks(page, paint, true);

        // Top border lines
        drawBorders(page, paint);

        // Print Full ECG
        timeScale = 14;
        voltScale = 8;
        // Rows that fit below gridTop + padding, 4 * 40 mm / 40 mm = 4, less the bottom row of the
        // long strip: leads 0-2 go in column 0, 3-5 in column 1, 6-8 in column 2 and 9-11 in 3.
        int rowsPerColumn = (int) Math.round(((gridBottom-gridTop-padding) / pointsPerMm / (voltScale*gridDivisions))) - 1;
        for (int lead = 0; lead < 12; ++lead) {
            int column = lead / rowsPerColumn;
            // Column n starts n × columnStep to the right of the page margin: 0, 198.45, 396.9 and
            // 595.35 points.
            float left = pagePadding + (int)Math.floor(column) * columnStep;
            // The trace starts 5 mm further right, after the calibration pulse. A column's 1400
            // samples span 1400 × 0.14175 = 198.45 points, so each trace ends exactly where the
            // next column's trace begins.
            float right = left + gridDivisions * pointsPerMm;
            // Row within the column. The baseline is set to the vertical middle of that 40 mm row.
            float top = gridTop + padding + rowHeight * (int)Math.floor(lead % rowsPerColumn);
            float baseline = top + rowHeight / 2;
            // Without the filter flag, column 2 gets 5.6 s, so drawLeadTrace starts it at sample
            // 2800.
            double verticalOffset = (hasFilter? 0 : (int)Math.floor(column) * rowSpacing) ;

            float[] leadSamples = getLeadSamples(EcgData.channelMap[lead]);
            // Only the first column draws calibration pulses.
            if(Math.floor(column) == 0)
                drawCalibrationPulse(page, paint, pagePadding, baseline, EcgData.amplitudeScale);
            drawLeadTrace(page, paint, EcgData.leadNames[lead], right, baseline, leadSamples, verticalOffset, rowSpacing, EcgData.amplitudeScale);
        }

        // Long strip along the bottom row
        float left = pagePadding;
        float right = left + gridDivisions * pointsPerMm;
        // Puts the baseline in the middle of the bottom row, half a row above gridBottom.
        float top = gridBottom - rowHeight / 2;
        float baseline = top;
        drawCalibrationPulse(page, paint, pagePadding, baseline, EcgData.amplitudeScale);

        float[] leadSamples = getLeadSamples(EcgData.channelMap[1]);
        // The span rowSpacing × 4 = 11.2 s is 5600 samples from the start of the window, drawn
        // across all four columns.
        drawLeadTrace(page, paint, EcgData.leadNames[1], right, baseline, leadSamples, 0, rowSpacing * 4, EcgData.amplitudeScale);


        // Header pattern
        paint.setTextSize(9f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#000000"));
        drawHeaderText(page, paint, printText);

        int lastRow = drawPatientInfo(gridLeft, headerTop, paint, page);	// Draw patient info

        // Rounds up to the next full text column, then steps one row further. With infoLines 4,
        // row 6 becomes 8 + 1 = 9.
        lastRow = infoLines * (int) Math.ceil(lastRow / (float) infoLines) + 1;

        // Header image
        int imageRow = drawTitleLine("Patient Info", gridLeft, headerTop, 0, paint, page);
        // The file name comes from formatting AppSettings.pendingSaveName with the current time in
        // milliseconds. decodeFile returns null when no readable image is at that path, and then
        // nothing is drawn.
        File photoFile = new File(getDocumentDir("DrCardioDocuments18"), String.format(AppSettings.pendingSaveName, System.currentTimeMillis()));
        Log.v("PDF IMAGE PATH :: ",photoFile.getPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bmp = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
        int pageHeight = EcgFilter.resources.getInteger(R.integer.report_page_height);
        float leftI = (float) (gridLeft + padding + Math.floor(imageRow / infoLines) * columnWidth);
        float topI = 30;
        if (bmp != null) {
            // Scaled to 100 × 50 and drawn 650 points right of the text column at y 30.
            bmp = Bitmap.createScaledBitmap(bmp, 100, 50, true);
            Canvas canvas = page.getCanvas();
            canvas.drawBitmap(bmp, (leftI)+650,  topI, paint);

        }
        Log.v("PDF GENERATOR Patient Photo :::: ", "" + EcgData.patientPhotoPath);

        // The patient photo is drawn only when the path is non-empty, scaled to 60 × 60 and placed
        // 150 points right of the text column.
        if(!EcgData.patientPhotoPath.equalsIgnoreCase("")) {
            imageRow = drawTitleLine("Patient Info", gridLeft, headerTop, 0, paint, page);
            Log.v("Profile IMAGE PATH :: ",EcgData.patientPhotoPath);
            photoFile = new File(EcgData.patientPhotoPath);
            Log.v("PDF IMAGE PATH :: ",photoFile.getPath());
            options = new BitmapFactory.Options();
            bmp = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);

            leftI = (float) (gridLeft + padding + Math.floor(imageRow / infoLines) * columnWidth);
            topI = 30;
            int signHeight = 60;
            int signWidth = 60;
            if (bmp != null) {
                bmp = Bitmap.createScaledBitmap(bmp, signWidth, signHeight, true);
                Canvas canvas = page.getCanvas();
                canvas.drawBitmap(bmp, (leftI)+150,  topI, paint);

            }
        }



        // Draw Signature
        if(EcgData.signaturePath!=null) {
            imageRow = drawTitleLine("Patient Info", gridLeft, headerTop, 0, paint, page);
            photoFile = new File(getDocumentDir("DrCardioDocuments18"), String.format(AppSettings.pendingSavePath, System.currentTimeMillis()));
            Log.v("PDF IMAGE PATH :: ",photoFile.getPath());
            options = new BitmapFactory.Options();
            options.inMutable = true;
            bmp = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
            pageHeight = EcgFilter.resources.getInteger(R.integer.report_page_height);
            leftI = (float) (gridLeft + padding + Math.floor(imageRow / infoLines) * columnWidth);
            topI = (float) (headerTop + padding + (imageRow % infoLines + 1) * lineHeight);

            if (bmp != null) {
                // Scaled to 100 × 60 and drawn at x offset 550, y 30.
                bmp = Bitmap.createScaledBitmap(bmp, 100, 60, true);
                Log.v("Height of Signature :: ",""+ topI);

                Canvas viewShotCanvas = page.getCanvas();
                viewShotCanvas.drawBitmap(bmp,(leftI)+550,  30,paint);
            }
        }

        // Update Footer
        drawFooter(paint, page);

        // Comments
        lastRow = drawTitleLine("Comments", gridLeft, headerTop, infoLines * (int) Math.ceil(lastRow / (float) infoLines), paint, page);
        lastRow = drawTextLines(getCommentLines(), gridLeft, headerTop, lastRow, paint, page);

        // Draw Measurements
        lastRow = infoLines * (int) Math.ceil(lastRow / (float) infoLines);
        // Measurements print only when testModeDefault is anything other than "true".
        if (AppSettings.testModeDefault.equals("true") == false) {
            lastRow = drawTextLines(getMeasurementLines(), gridLeft, headerTop, lastRow, paint, page);
        }

        Log.v("X START FROM :::: ", gridLeft + " :: " + headerTop);
        // Each of these four labels gets a row rounded up to a new text column, so it lands at x =
        // left + padding + column × columnWidth and y = top + padding + lineHeight. The fixed left
        // and top values shift each label from that spot, with each name 10 points below its dash
        // line.
        lastRow = drawTitleLine("---------------", 40, 75, infoLines * (int) Math.ceil(lastRow / (float) infoLines), paint, page);
        lastRow = drawTitleLine("Patient Sign", -90, 85, infoLines * (int) Math.ceil(lastRow / (float) infoLines), paint, page);

        lastRow = drawTitleLine("---------------", -120, 75, infoLines * (int) Math.ceil(lastRow / (float) infoLines), paint, page);
        lastRow = drawTitleLine("Dr. Sign", -240, 85, infoLines * (int) Math.ceil(lastRow / (float) infoLines), paint, page);

        return page;
    }

    /**
     * Draws the compact page: two 140 mm columns of six leads on 30 mm rows, with no long strip
     * and no images, under a 4-line header laid out in 10 text columns. It overwrites infoLines,
     * columns and columnWidth, and drawFullPage does not restore them. A later drawFullPage on the
     * same object therefore keeps the 4-line, 10-column header.
     */
    public final PdfDocument.Page drawSummaryPage(boolean hasFilter, PdfDocument.Page page, Paint paint, String printText) {

        infoLines = 4;
        columns = 10;
        columnWidth = (EcgFilter.resources.getInteger(R.integer.report_page_width) - 2 * pagePadding) / columns;


        // Top graph of plot area
        gridTop = pagePadding + lineHeight * infoLines + 2 * padding;
        // 6 × 5 mm gives 30 mm rows, and 28 × 5 mm gives 140 mm columns, which is the 5.6 s of
        // rowSpacing at 25 mm/s.
        voltScale = 6;
        timeScale = 28;
        rowSpacing = 5.6;
        rowCount = 6;
        // columnStep and rowHeight are taken here from timeScale 28 and voltScale 6.
        computeLayout();

        drawGrid(page, paint);

        // Passing false draws the column markers over all six rows.
        drawGridTicks(page, paint, false);

        // Top border lines
        drawBorders(page, paint);

        // 12 leads
        timeScale = 21;
        voltScale = 6;
        // Six 30 mm rows fit, so leads 0-5 fill column 0 and leads 6-11 fill column 1.
        int rowsPerColumn = (int) Math.floor(((gridBottom-gridTop-padding) / pointsPerMm / (voltScale*gridDivisions)));
        for (int lead = 0; lead < 12; ++lead) {
            int column = lead / rowsPerColumn;
            float left = (int)Math.floor(column) * columnStep + pagePadding;
            float right = left + gridDivisions * pointsPerMm;
            float top = gridTop + padding + rowHeight * (int)Math.floor(lead % rowsPerColumn);
            float baseline = top + rowHeight / 2;
            // Without the filter flag, column 1 starts 5.6 s in, at sample 2800, carrying on from
            // column 0.
            double verticalOffset = (hasFilter? 0 : (int)Math.floor(column)* rowSpacing) ;

            float[] leadSamples = getLeadSamples(EcgData.channelMap[lead]);
            if(Math.floor(column) == 0)
                drawCalibrationPulse(page, paint, pagePadding, baseline, EcgData.amplitudeScale);
            drawLeadTrace(page, paint, EcgData.leadNames[lead], right, baseline, leadSamples, verticalOffset, rowSpacing, EcgData.amplitudeScale);
        }

        // Header pattern
        paint.setTextSize(8f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#000000"));
        drawHeaderText(page, paint, printText);

        int lastRow = drawPatientInfo(gridLeft, headerTop, paint, page);	// Draw patient info
        lastRow = infoLines * (int) Math.ceil(lastRow / (float) infoLines) + 1;

        // Update Footer
        drawFooter(paint, page);

        // Comments
        lastRow = drawTitleLine("Comments", gridLeft, headerTop, infoLines * (int) Math.ceil(lastRow / (float) infoLines), paint, page);
        lastRow = drawTextLines(getCommentLines(), gridLeft, headerTop, lastRow, paint, page);

        // Draw Measurements
        lastRow = infoLines * (int) Math.ceil(lastRow / (float) infoLines) + 1;
        if (AppSettings.testModeDefault.equals("true") == false) {
            lastRow = drawTextLines(getMeasurementLines(), gridLeft, headerTop, infoLines * (int) Math.ceil(lastRow / (float) infoLines), paint, page);
        }

        return page;
    }

    /**
     * Overlays blue lines on the grid. A horizontal line is drawn at every row boundary, every
     * voltScale × 5 mm. A vertical marker is drawn 5 mm into each trace column, where the traces
     * begin after the calibration pulse. The paint keeps the 0.5 stroke width and stroke style
     * afterwards.
     */
    public final void drawGridTicks(PdfDocument.Page page, Paint paint, boolean hasFilter) {

        paint.setStyle(Paint.Style.STROKE);
        float y = gridTop + padding;
        paint.setStrokeWidth(0.5f);
        // i counts millimetres down the grid. On the full page, 160 mm gives lines at i = 0, 40,
        // 80, 120 and 160.
        for (int i = 0; i <= (gridBottom - gridTop - padding) / pointsPerMm; ++i) {
            y = gridTop + padding + i * pointsPerMm;

            if (i % (voltScale * gridDivisions) == 0) {
                paint.setColor(Color.BLUE);
                page.getCanvas().drawLine(gridLeft, y, gridRight, y, paint);
            }
        }

        float x = gridLeft;
        for (int i = 0; i <= (gridRight - pagePadding) / pointsPerMm; ++i) {
            x = gridLeft + i * pointsPerMm;

            // Remainder 5 matches at 5, 75, 145 mm and so on for a 70 mm column.
            if (i % (timeScale * gridDivisions) == 5) {
                // The first marker, at i = 5, always runs full height. The later ones stop at the
                // top of the bottom row when the flag is true.
                float height = (i > timeScale * gridDivisions && hasFilter) ? gridBottom - rowHeight : gridBottom;
                paint.setColor(Color.BLUE);
                page.getCanvas().drawLine(x, gridTop + padding, x, height, paint);
            }
        }

    }

    /**
     * Outlines two boxes with 1-point blue lines. The header box runs from headerTop to gridTop,
     * and the grid box from gridTop + padding to gridBottom, leaving a gap of padding between
     * them.
     */
    public final void drawBorders(PdfDocument.Page page, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(1);
        page.getCanvas().drawRect(gridLeft // Line width of 1 point
                , headerTop
                , gridRight
                , gridTop
                , paint);
        page.getCanvas().drawRect(gridLeft // Line width of 1 point
                , gridTop + padding
                , gridRight
                , gridBottom
                , paint);
    }

    /**
     * Writes the doctor's name, address and contact number, joined by " | ", at y = pagePadding -
     * padding, the band above the header box, starting at the left text margin. It uses the
     * paint's current size, colour and alignment.
     */
    public final void drawFooter(Paint paint, PdfDocument.Page page) {
        String footer = "";
        footer += AppSettings.doctorName
            + "   |   " + AppSettings.doctorAddress
            + "   |   " + AppSettings.doctorContactNo;
        page.getCanvas().drawText(footer
                , gridLeft + padding
                , pagePadding - padding
                , paint);
    }

    public final void drawHeaderText(PdfDocument.Page page, Paint paint, String printText) {
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.RIGHT);
        float pageHeight = EcgFilter.resources.getInteger(R.integer.report_page_height);
        page.getCanvas().drawText("Acquired on: " + EcgData.reportTime
                , gridRight - padding
                , pagePadding - padding, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        // With amplitudeScale 1 this prints 10 mm/mV, matching the 10 mm calibration pulse.
        page.getCanvas().drawText("X = 25mm/s  Y = " + (int) (EcgData.amplitudeScale * 10) + "mm/mV"
                , gridLeft + padding
                , pageHeight - padding * 3, paint);
        if (AppSettings.testModeDefault.equals("true") == false)
            page.getCanvas().drawText(AppSettings.filter + " Hz Filter"
                    , gridLeft + 150
                    , pageHeight - padding * 3, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        page.getCanvas().drawText(printText
                , (float) ((gridRight + pagePadding) / 1.2)
                , pageHeight - padding * 3, paint);

        ArrayList<String> textString = new ArrayList<String>();
        textString.add("To be Finally Confirmed by the doctor");
        textString.add("Software calculated values. To be verified manually");

        // Centred at half the page width; the second notice is drawn 10 points lower.
        page.getCanvas().drawText(textString.get(0)
                , (gridRight + pagePadding) / 2
                , pageHeight - padding*3
                , paint);
        page.getCanvas().drawText(textString.get(1)
                , (gridRight + pagePadding) / 2
                , pageHeight - padding*3 + 10
                , paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setFakeBoldText(false);
    }

    /**
     * Draws a 1 mm grid over the plot area, with every fifth line in majorColor. The number of
     * horizontal lines follows rowCount; the number of vertical lines follows the grid width in
     * millimetres.
     */
    public final void drawGrid(PdfDocument.Page page, Paint paint) {
        float y = gridTop + padding;

        paint.setStrokeWidth(0.5f);
        for (int i = 0; i <= (gridBottom - gridTop - padding) / pointsPerMm; ++i) {
            paint.setColor(i % gridDivisions == 0 ? majorColor : minorColor);
            y = gridTop + padding + i * pointsPerMm;
            page.getCanvas().drawLine(gridLeft, y, gridRight, y, paint);
        }

        float x = gridLeft;
        // gridLeft equals pagePadding, so this bound is the grid width in millimetres.
        for (int i = 0; i <= (gridRight - pagePadding) / pointsPerMm; ++i) {
            x = gridLeft + i * pointsPerMm;
            paint.setColor(i % gridDivisions == 0 ? majorColor : minorColor);
            page.getCanvas().drawLine(x, gridTop + padding, x, gridBottom, paint);
        }
    }

    /**
     * Draws text line(s) of a patient info block. Lines fill column by column.
     *
     * @param lines         Array of block strings to print.
     * @param left          Left X reference point relative to the page in points.
     * @param top           Top Y reference point relative to the page in points.
     * @param lastRow       Row of last printed line (starting from offset top). Subsequent blocks are drawn after this line.
     * @param paint         Paint used to draw strings (must be pre-initialized).
     * @param page          Page used to draw strings (must be pre-initialized).
     * @return              Row of last printed line (starting from offset top).
     */
    public final int drawTextLines(ArrayList<String> lines, float left, float top, int lastRow, Paint paint, PdfDocument.Page page) {
        int i;
        for (i = 0; i < lines.size(); ++i) {
            int row = i + lastRow;
            float x = (float) (left + padding + Math.floor(row / infoLines) * columnWidth);
            float y = (float) (top + padding + (row % infoLines + 1) * lineHeight);
            page.getCanvas().drawText(lines.get(i), x, y, paint);
        }
        // Returns the next free row, lastRow + lines.size(); an empty list returns lastRow
        // unchanged.
        return lastRow + i;
    }

    /**
     * Draws a title line in blue.
     *
     * @param title     Text line to print.
     * @param left      Left X reference point relative to the page in points.
     * @param top       Top Y reference point relative to the page in points.
     * @param lastRow   Row of last printed line (starting from offset top). Subsequent blocks are drawn after this line.
     * @param paint     Paint used to draw strings (must be pre-initialized).
     * @param page      Page used to draw strings (must be pre-initialized).
     * @return          Row of last printed line (starting from offset top).
     */
    public final int drawTitleLine(String title, float left, float top, int lastRow, Paint paint, PdfDocument.Page page) {
        paint.setColor(Color.BLUE);  // Title color
        ArrayList<String> titleLines = new ArrayList<String>();
        titleLines.add(title);
        lastRow = drawTextLines(titleLines, left, top, lastRow, paint, page);
        paint.setColor(textColor);  // Restore paint color
        return lastRow;
    }

    /**
     * Draws the patient info block and returns the row of its last line.
     */
    public final int drawPatientInfo(float left, float top, Paint paint, PdfDocument.Page page) {
        // The title takes row 0 and the five info lines take rows 1-5, so the result is 6.
        int row = drawTitleLine("Patient Info", left, top, 0, paint, page);

        ArrayList<String> info = new ArrayList<String>();
        info.add("Id : " + EcgData.patientId);
        info.add("Name : " + EcgData.patientName);
        info.add("Age : " + EcgData.patientAge);
        info.add("Gender : " + EcgData.patientSex);
        info.add("Device ID : " + EcgData.deviceName);
        row = drawTextLines(info, left, top, row, paint, page);

        return row;
    }

    /**
     * Returns the named folder under the public Documents directory, creating it if needed. mkdirs
     * also returns false when the folder already exists, so the log line then appears too; the
     * File is returned either way.
     */
    public File getDocumentDir(String dirName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS), dirName);
        if(!file.mkdirs()) {
            Log.e("SignaturePad", "Directory not created");
        }
        return file;
    }


    /**
     * Returns a new 6500-value array for one lead of EcgData.samples, starting at startSample.
     */
    public final float[] getLeadSamples(final int lead) {
        // Entries past the copied range stay 0.
        float[] ySamples = new float[6500];

        double[] leadSamples = new double[6500];
        if (AppSettings.testModeDefault.equals("true")) {
            for (int i = 0; i < 6500; ++i) {
                // Test mode copies the raw values without filtering.
                ySamples[i] = (float) (EcgData.samples[startSample + i][lead]);
            }
        } else {
            for (int i = 0; i < 6500; ++i) {
                leadSamples[i] = EcgData.samples[startSample + i][lead];
            }

            // Filters the whole 6500-sample window, then drops the first 250 filtered values:
            // entry i takes filtered value i + 250, so indexes 6250-6499 stay 0. The traces read
            // only indexes below 5600, so this zero tail is never drawn.
            double[] leadFiltered = filter.apply(leadSamples);
            int notchIdx = leadFiltered.length - 250;

            for (int i = 0; i < notchIdx; i++) {
                ySamples[i] = (float) leadFiltered[i + 250];
            }
        }
        return ySamples;
    }


    public final ArrayList<String> getCommentLines() {
        // An empty comments string gives one empty line, and split drops empty lines that follow a
        // final newline.
        String commentLine[] = (EcgData.comments).split("\n");
        ArrayList<String> comments = new ArrayList<String>();
        for(String line : commentLine) {
            comments.add(line);
        }
        return comments;
    }

    public final ArrayList<String> getMeasurementLines() {
        // Uses the default locale with at most two decimals, so 1.236 prints as 1.24.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        ArrayList<String> m = new ArrayList<String>();
        m.add("HR: " + Math.round(measures[1][0]) + "/min");
        m.add("R(II): " + df.format(measures[1][1]) + "mV");
        // RR in ms is 60000 / HR, so HR 75 gives 800 ms. An HR that truncates to 0 or below prints
        // 0.
        m.add("RR: " + ((int) measures[1][0] > 0 ? Math.round(60000F / measures[1][0]) : 0) + "ms");
        // Intervals in measures are in seconds; multiplying by 1000 and rounding gives ms, so 0.16
        // becomes 160.
        m.add("PR: " + Math.round(measures[1][7] * 1000F) + "ms");
        m.add("QRS: " + Math.round(measures[1][6] * 1000F) + "ms");
        m.add("QT: " + Math.round(measures[1][8] * 1000F) + "ms");
        // QTc is QT divided by the ratio at index 11. QT 0.4 s with ratio 0.95 gives 421 ms.
        m.add("QTc: " + Math.round(measures[1][8] / measures[1][11] * 1000F) + "ms");
        m.add("QT/QTc: " + df.format(measures[1][11]));

        return m;
    }

    /**
     * Draws a 5 mm wide pulse of 100 samples starting at x. Samples 0-19 and 81-99 sit on the
     * baseline; samples 20-80 sit 10 mm × amplitudeScale above it. Returns the x just past the
     * pulse, which the callers ignore; they start traces at left + 5 mm instead.
     */
    public final float drawCalibrationPulse(final PdfDocument.Page page, final Paint paint, float x, final float baseline, final float amplitudeScale) {
        paint.setColor(textColor);

        int calibrationSampleCount = (int) (calibrationMm * samplesPerMm);
        float xNext = x;
        float yPrevious = baseline;
        float yNext = yPrevious;
        for (int i = 0; i < calibrationSampleCount; ++i) {
            yPrevious = yNext;
            yNext = i < calibrationSampleCount / 5 || i > 4 * calibrationSampleCount / 5 ?
                    baseline :
                    baseline - gain * mvScale * amplitudeScale;
            page.getCanvas().drawLine(x, yPrevious, xNext, yNext, paint);
            x = xNext;
            xNext = x + xStep;
        }
        return xNext;
    }

    /**
     * Writes the lead name in blue a quarter row above the baseline plus one lineHeight. It then
     * draws 500 × columnSpan samples, starting at sample 500 × columnOffset, as joined segments
     * xStep apart. Each sample is placed at baseline - value × mvScale × amplitudeScale. A segment
     * is skipped when its end point lies outside the grid's left and right edges or outside
     * headerTop and gridBottom, while x keeps advancing. ySamples must hold at least firstSample +
     * samplesPerColumn values.
     */
    public final void drawLeadTrace(final PdfDocument.Page page, final Paint paint, final String name, float x, final float baseline, final float[] ySamples, final double columnOffset, final double columnSpan, final float amplitudeScale) {

        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        page.getCanvas().drawText(name
                , x + padding
                , (float) (baseline - rowHeight / 4) + lineHeight
                , paint);
        int firstSample = (int) (columnOffset * 500);	// 500 samples per second
        int samplesPerColumn = (int) (500 * columnSpan);

        paint.setColor(textColor);
        float xNext = x;
        float yPrevious = baseline;
        float yNext = yPrevious;
        for (int i = firstSample; i < firstSample + samplesPerColumn; ++i) {
            yPrevious = yNext;
            yNext = baseline - ySamples[i] * mvScale * amplitudeScale;
            if(gridLeft < xNext && xNext < gridRight && headerTop < yNext && yNext < gridBottom)
                page.getCanvas().drawLine(x, yPrevious, xNext, yNext, paint);
            x = xNext;
            xNext = x + xStep;
        }
    }

    /**
     * Changing page layout attributes requires an update of computed layout attributes.
     */
    public final void computeLayout() {
        gridTop = pagePadding + lineHeight * infoLines + 2 * padding;
        columnStep = timeScale * gridDivisions * pointsPerMm;
        rowHeight = voltScale * gridDivisions * pointsPerMm;
        gridLeft = pagePadding;
        gridRight = EcgFilter.resources.getInteger(R.integer.report_page_width) - pagePadding;
        headerTop = pagePadding;
        // rowCount rows of rowHeight below the padding gap; on the full page this is 4 × 113.4 =
        // 453.6 points.
        gridBottom = gridTop + padding + rowHeight * rowCount;
    }
}
