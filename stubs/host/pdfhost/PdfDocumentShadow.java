/*
 * Stand-in for the host's android.graphics.pdf.PdfDocument, whose native part Robolectric lacks
 * ("document is closed!"): a Robolectric shadow, registered for every run in
 * robolectric.properties, that writes a real PDF of what the code draws on each page's canvas
 * (lines, rectangles, text, bitmaps), handing on to Apache PDFBox.
 */
package pdfhost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Each started page gets a PDFBox page whose PageCanvas turns drawing calls into PDF content,
 * flipping y because PDF measures from the bottom. finishPage closes that page's stream and
 * records its info, and writeTo saves the whole PDDocument.
 */
@Implements(PdfDocument.class)
public class PdfDocumentShadow {
    public PDDocument document;
    public final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    public PageCanvas canvas;

    @Implementation
    protected void __constructor__() {
        document = new PDDocument();
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        // There is no check for an already started page or a closed document, unlike the platform,
        // which throws IllegalStateException.
        canvas = new PageCanvas(document, pageInfo.getPageWidth(), pageInfo.getPageHeight());
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
            ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        canvas.finish();
        pages.add(page.getInfo());
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return pages;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        document.save(out);
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
    }

    /** A page's canvas: each drawing call becomes the same drawing in the PDF page. */
    public static class PageCanvas extends Canvas {
        public final PDDocument document;
        public final PDPageContentStream content;
        public final float height;
        public final PDType1Font regular = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        public final PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);

        public PageCanvas(PDDocument document, int width, int height) {
            this.document = document;
            this.height = height;
            PDPage page = new PDPage(new PDRectangle(width, height));
            document.addPage(page);
            try {
                content = new PDPageContentStream(document, page);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        public void finish() {
            try {
                content.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        public void color(Paint paint) throws IOException {
            int c = paint.getColor();
            content.setStrokingColor(Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f);
            content.setNonStrokingColor(Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f);
            content.setLineWidth(paint.getStrokeWidth());
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            try {
                color(paint);
                content.moveTo(startX, height - startY);
                content.lineTo(stopX, height - stopY);
                content.stroke();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            try {
                color(paint);
                content.addRect(left, height - bottom, right - left, bottom - top);
                if (paint.getStyle() == Paint.Style.STROKE) content.stroke();
                else content.fill();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            try {
                PDType1Font font = paint.isFakeBoldText() ? bold : regular;
                StringBuilder shown = new StringBuilder();
                // Only Helvetica is used, so characters it cannot encode print as '?', and the
                // Paint's typeface is ignored apart from fake bold.
                for (char c : text.toCharArray()) shown.append(encodable(font, c) ? c : '?');
                float width = font.getStringWidth(shown.toString()) / 1000 * paint.getTextSize();
                if (paint.getTextAlign() == Paint.Align.CENTER) x -= width / 2;
                if (paint.getTextAlign() == Paint.Align.RIGHT) x -= width;
                color(paint);
                content.beginText();
                content.setFont(font, paint.getTextSize());
                content.newLineAtOffset(x, height - y);
                content.showText(shown.toString());
                content.endText();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        public static boolean encodable(PDType1Font font, char c) {
            try {
                font.encode(String.valueOf(c));
                return true;
            } catch (IllegalArgumentException | IOException e) {
                return false;
            }
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            try {
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                int[] pixels = new int[w * h];
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                image.setRGB(0, 0, w, h, pixels, 0, w);
                content.drawImage(LosslessFactory.createFromImage(document, image), left, height - top - h, w, h);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
