// Stand-in for the joanzapata PDF view (not served by any registry): a View that keeps the PDF file and its page count; renders nothing.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private File file;
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public File getFile() {
        return file;
    }

    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {
        private final File source;

        private Configurator(File source) {
            this.source = source;
        }

        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeVertical(boolean vertical) {
            return this;
        }

        /** Takes the file when it is a PDF (starts with %PDF); its pages are the "/Type /Page" objects. */
        public void load() {
            String text;
            try {
                text = new String(Files.readAllBytes(source.toPath()), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                return;
            }
            if (!text.startsWith("%PDF")) {
                return;
            }
            int pages = 0;
            for (Matcher m = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text); m.find(); ) {
                pages++;
            }
            file = source;
            pageCount = pages;
            invalidate();
        }
    }
}
