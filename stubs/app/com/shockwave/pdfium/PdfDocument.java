/*
 * Stand-in for pdfium-android's PdfDocument (its native library cannot load on this JVM): an open
 * Apache PDFBox document, with the bookmark, link and metadata types that the viewer hands on.
 */
package com.shockwave.pdfium;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    public final org.apache.pdfbox.pdmodel.PDDocument document;

    public PdfDocument(org.apache.pdfbox.pdmodel.PDDocument document) {
        this.document = document;
    }

    /** The document's information, as the viewer hands it on; the app reads none of it. */
    public static class Meta {
    }

    public static class Bookmark {
        public final List<Bookmark> children = new ArrayList<>();
        public String title;
        public long pageIdx;

        public List<Bookmark> getChildren() {
            return children;
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }
    }

    public static class Link {
        public final RectF bounds;
        public final Integer destPageIdx;
        public final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
