// Stand-in for AndroidPdfViewer 2.x's ScrollHandle (com.github.barteksc:android-pdf-viewer, not served): the callers only pass null.
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
