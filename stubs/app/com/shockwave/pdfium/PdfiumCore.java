/*
 * Stand-in for pdfium-android's PdfiumCore (its native library is built for Android and cannot
 * load on this JVM): the calls that the served PDFView makes, handed on to Apache PDFBox, which
 * opens, measures and renders the pages.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            return newDocument(in.readAllBytes(), password);
        }
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return new PdfDocument(password == null ? Loader.loadPDF(data) : Loader.loadPDF(data, password));
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    /** The page's size in points, as it is shown (rotation applied). */
    public Size getPageSize(PdfDocument doc, int index) {
        PDPage page = doc.document.getPage(index);
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        int width = Math.round(box.getWidth()), height = Math.round(box.getHeight());
        return turned ? new Size(height, width) : new Size(width, height);
    }

    /**
     * Draws the page, on white, scaled to sizeX x sizeY with its corner at (startX, startY) of the
     * bitmap. The viewer's render thread may still ask for a page of a document that a new load
     * has closed: that render is logged and the bitmap left as it is.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int sizeX,
                                 int sizeY, boolean renderAnnot) {
        synchronized (doc) {
            try {
                int width = bitmap.getWidth(), height = bitmap.getHeight();
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D graphics = image.createGraphics();
                graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // PDFBox clears the page to the background colour before drawing it.
                graphics.setBackground(java.awt.Color.WHITE);
                graphics.translate(startX, startY);
                Size size = getPageSize(doc, pageIndex);
                graphics.scale(sizeX / (double) size.getWidth(), sizeY / (double) size.getHeight());
                new PDFRenderer(doc.document).renderPageToGraphics(pageIndex, graphics);
                graphics.dispose();
                int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            } catch (IOException e) {
                Log.e("PdfiumCore", "Cannot render page " + pageIndex, e);
            }
        }
    }

    /** Maps a rectangle in page points to the device rectangle where the page is drawn. */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        Size size = getPageSize(doc, pageIndex);
        float scaleX = sizeX / (float) size.getWidth(), scaleY = sizeY / (float) size.getHeight();
        float top = size.getHeight() - coords.top, bottom = size.getHeight() - coords.bottom;
        return new RectF(startX + coords.left * scaleX, startY + Math.min(top, bottom) * scaleY,
            startX + coords.right * scaleX, startY + Math.max(top, bottom) * scaleY);
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        List<PdfDocument.Bookmark> list = new ArrayList<>();
        PDOutlineNode outline = doc.document.getDocumentCatalog().getDocumentOutline();
        if (outline != null) addBookmarks(doc, outline, list);
        return list;
    }

    public void addBookmarks(PdfDocument doc, PDOutlineNode node, List<PdfDocument.Bookmark> list) {
        for (PDOutlineItem item : node.children()) {
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
            bookmark.title = item.getTitle();
            try {
                PDPage page = item.findDestinationPage(doc.document);
                bookmark.pageIdx = page == null ? 0 : doc.document.getPages().indexOf(page);
            } catch (IOException e) {
                bookmark.pageIdx = 0;
            }
            addBookmarks(doc, item, bookmark.children);
            list.add(bookmark);
        }
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        List<PdfDocument.Link> links = new ArrayList<>();
        try {
            for (PDAnnotation annotation : doc.document.getPage(pageIndex).getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink)) continue;
                PDRectangle r = annotation.getRectangle();
                RectF bounds = new RectF(r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(), r.getLowerLeftY());
                PDAction action = ((PDAnnotationLink) annotation).getAction();
                if (action instanceof PDActionURI) {
                    links.add(new PdfDocument.Link(bounds, null, ((PDActionURI) action).getURI()));
                } else if (action instanceof PDActionGoTo && ((PDActionGoTo) action).getDestination() instanceof PDPageDestination) {
                    links.add(new PdfDocument.Link(bounds, ((PDPageDestination) ((PDActionGoTo) action).getDestination()).retrievePageNumber(), null));
                }
            }
        } catch (IOException e) {
            return links;
        }
        return links;
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    /** Waits for a render under way, so that the document is not closed beneath it. */
    public void closeDocument(PdfDocument doc) {
        synchronized (doc) {
            try {
                doc.document.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
