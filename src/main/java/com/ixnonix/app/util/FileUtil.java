/*
 * Static helpers for local files: a byte copy, UTF-8 text write and read, saving a DOM as an XML
 * file, and downsampling a photo to JPEG. Each helper catches its own exceptions and prints the
 * stack trace instead of throwing. Apart from readFile returning an empty string, callers get no
 * sign that an operation failed. The stream helpers close their streams through the shared close
 * method in a finally block.
 */
package com.ixnonix.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.w3c.dom.Document;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * Copies source to dest in 4 KB chunks; if opening, reading or writing throws, dest is
     * deleted, and both streams are closed either way.
     */
    public static void copyFileUsingFileStreams(File source, File dest) {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(dest);
            byte[] buf = new byte[4096];
            int bytesRead;
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dest.delete();
        } finally {
            close(input);
            close(output);
        }
    }

    /**
     * Encodes content as UTF-8 and either appends it to the file at path or replaces the file's
     * contents, depending on append.
     */
    public static void writeFile(String path, String content, boolean append) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path, append);
            out.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * 读取文本文件, "" when it cannot be read
     */
    public static String readFile(String path) {
        InputStream input = null;
        try {
            input = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = input.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // The bytes are decoded as UTF-8 only after all are read, so a multi-byte character
            // split across two 4 KB buffers is not broken.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            close(input);
        }
    }

    /**
     * 保存表单XML
     */
    public static void writeXML(String path, Document document) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The identity transformer copies the whole document to the file at path, declaring
            // the UTF-8 encoding.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(document), new StreamResult(new File(path)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩图片: at most 1280 px on the longer side, JPEG quality 80. Nothing is written when src
     * cannot be decoded, e.g. after a cancelled capture.
     */
    public static void compressImg(String src, String dest) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the image size, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int sample = 1;
        // The sample size doubles until the longer side fits 1280. For example, 4000x3000 gives
        // 2000 at sample 2, then 1000 at sample 4, so the photo decodes to about 1000x750. An
        // unreadable file leaves the sample at 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) return;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(out);
            // Recycling after the stream is closed frees the pixel memory at once, so the bitmap
            // must not be used afterwards.
            bitmap.recycle();
        }
    }

    /**
     * Closes a stream that may be null and swallows any error from close; the stream helpers above
     * rely on it in their finally blocks.
     */
    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
