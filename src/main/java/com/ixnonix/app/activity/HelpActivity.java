/*
 * Shows a help PDF cached on local storage and downloads it again when it is missing or out of
 * date. Next to the PDF a text file stores the version code of the copy on disk. initData
 * downloads when either file is missing; otherwise checkVersion reads the server's version code on
 * a background thread and posts needLoadTrue or needLoadFalse. Background threads reach the UI
 * only through handler messages. progress and helpCode are written on those threads and read in
 * the handler. onDestroy sets interrupt so that late messages are ignored, and it removes the
 * files when no PDF has been shown yet.
 */
package com.ixnonix.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.config.SysConfig;
import com.ixnonix.app.util.FileUtil;
import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HelpActivity extends BaseActivity {
    private PDFView pdfview;
    private ProgressBar progressBar;
    private LinearLayout viewPro;
    /**
     * pdfFile and helpCodePath are set in initData, and every later method relies on that.
     */
    private File pdfFile;
    private String helpCodePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initView();
    }

    /**
     * The latest percentage, written by the download thread. The handler reads this field on
     * updateProgress, not msg.obj.
     */
    private int progress;
    /**
     * Message codes sent to handler: the download result, a progress tick, and the two outcomes of
     * checkVersion.
     */
    public final static int downloadSuccess = 2001;
    public final static int downloadFail = 2002;
    public final static int updateProgress = 2003;
    public final static int needLoadTrue = 2004;
    public final static int needLoadFalse = 2005;
    private Thread thread;

    private void initView() {
        initTileView("帮助");
        pdfview = (PDFView) findViewById(R.id.pdfview);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setProgress(0);
        viewPro = (LinearLayout) findViewById(R.id.ll_pro);
        initData();
    }


    private void initData() {

        File helperFile = new File(SysConfig.pdfFile);
        // Creates the cache directory, including its parents, before any file is written into it.
        if (!helperFile.exists()) {
            helperFile.mkdirs();
        }
        pdfFile = new File(SysConfig.pdfFile + File.separator + "help.pdf");
        helpCodePath = SysConfig.pdfFile + File.separator + "helpCode.txt";
        // Both files are needed. A PDF without a version file is downloaded again, because
        // checkVersion has nothing to compare.
        if (!pdfFile.exists()) {
            //下载文件
            startDownLoad();
        } else {
            //检查版本号文件是否存在
            if (!new File(helpCodePath).exists()) {
                startDownLoad();
            } else {
                checkVersion();
            }
        }
    }

    private void setPdf() {
        // Marks the copy as shown so that onDestroy keeps it.
        loaded = true;
        pdfview.fromFile(pdfFile)
                .defaultPage(1)
                .enableSwipe(true)
                .swipeVertical(false)
                .load();
        viewPro.setVisibility(View.GONE);
    }

    private void startDownLoad() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Both files are removed before downloading. The version file is written again
                // only on success, so it is never paired with an incomplete PDF.
                if (pdfFile.exists()) {
                    pdfFile.delete();
                }
                if (new File(helpCodePath).exists()) {
                    new File(helpCodePath).delete();
                }
                boolean rs = false;
                try {
                    rs = downloadPdf();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception from downloadPdf counts as a failure.
                if (rs) {
                    handler.sendEmptyMessage(downloadSuccess);
                } else {
                    handler.sendEmptyMessage(downloadFail);
                }
            }
        });
        thread.start();
    }

    /**
     * loaded becomes true only once a PDF is displayed. interrupt is set only in onDestroy.
     */
    boolean loaded = false;
    boolean interrupt = false;

    @Override
    protected void onDestroy() {
        if (thread != null) {
            // Interrupting the thread does not stop a blocking network read. The interrupt flag
            // set below is what keeps the handler from touching views afterwards.
            thread.interrupt();
        }
        interrupt = true;
        // While no PDF has been shown, both files are deleted, so the next visit starts with a
        // fresh download.
        if (!loaded) {
            if (pdfFile.exists()) {
                pdfFile.delete();
            }

            if (new File(helpCodePath).exists()) {
                new File(helpCodePath).delete();
            }
        }

        super.onDestroy();
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive after onDestroy are dropped.
            if (interrupt) {
                return false;
            }
            switch (msg.what) {
                case downloadSuccess: {
                    viewPro.setVisibility(View.GONE);
                    // Saves the version code read in downloadPdf, so the stored code belongs to
                    // the file that just finished downloading.
                    FileUtil.writeFile(helpCodePath, helpCode, false);
                    loaded = true;
                    pdfview.fromFile(pdfFile)
                            .defaultPage(1)
                            .enableSwipe(true)
                            .swipeVertical(false)
                            .load();
                    break;
                }
                case downloadFail: {
                    makeToastLong("加载失败");
                    viewPro.setVisibility(View.GONE);
                    break;
                }
                case updateProgress: {
                    progressBar.setProgress(progress);
                    break;
                }
                case needLoadTrue: {
                    // A newer server version re-enters startDownLoad, which deletes the cached
                    // copy first.
                    startDownLoad();
                    break;
                }
                case needLoadFalse: {
                    setPdf();
                    break;
                }
            }
            return false;
        }
    });


    private boolean downloadPdf() throws Exception {
        // Reads the server version before the transfer. If that read fails, helpCode keeps its
        // previous value, which is "" at first.
        setHelpCode();
        boolean result = true;
        long size = 0;
        long nFileLength = 0;
        int percent = 0;
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(Constants.WEBSERVICE_ADDRESS() + "/media/file/help.pdf");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "PacificHttpClient");
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            // HttpURLConnection reports -1 when the length is unknown. Such a download then fails
            // the size check below.
            nFileLength = conn.getContentLength();
            // Only 404 is checked here. Other error statuses make getInputStream throw, and that
            // exception is caught below.
            if (conn.getResponseCode() == 404) {
                throw new Exception("fail!");
            }

            is = conn.getInputStream();
            fos = new FileOutputStream(pdfFile, false);
            byte[] buffer = new byte[4096];
            int numread;
            while ((numread = is.read(buffer)) > 0) {
                fos.write(buffer, 0, numread);
                size += numread;
                //更新进度条
                progress = (int) (100L * size / nFileLength);
                // A message is sent only when the percentage rises by at least one point.
                if ((progress - percent) >= 1) {
                    percent = progress;
                    Message msg2 = new Message();
                    msg2.what = updateProgress;
                    msg2.obj = percent;
                    handler.sendMessage(msg2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        // Success requires a non-zero count equal to the announced length. For example, 150000 of
        // 200000 bytes returns false.
        if (size != nFileLength || size == 0) {
            result = false;
        }
        return result;
    }

    /**
     * The server's version code, or "" when it was never read.
     */
    private String helpCode = "";

    @Override
    public void checkVersion() {
        new Thread() {
            @Override
            public void run() {
                boolean needLoad;
                setHelpCode();
                // Without a stored code the PDF is downloaded again.
                if (!new File(helpCodePath).exists()) {
                    needLoad = true;
                } else {
                    String code = FileUtil.readFile(helpCodePath);
                    // The codes are compared as plain text; any difference triggers a fresh
                    // download, unless the server version could not be read.
                    needLoad = !helpCode.isEmpty() && !helpCode.equals(code);
                }
                if (needLoad) {
                    handler.sendEmptyMessage(HelpActivity.needLoadTrue);
                } else {
                    handler.sendEmptyMessage(needLoadFalse);
                }
            }
        }.start();
    }

    private void setHelpCode() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 禁止解析外部实体
            try {
                // Disables external entities. If the parser does not support these features, the
                // error is logged and parsing goes ahead.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Fetches and parses the XML over the network on the calling thread. Both callers run
            // on background threads.
            Document document = builder.parse(Constants.WEBSERVICE_ADDRESS() + "/media/file/helpVersion.xml");
            if (document != null) {
                Element rootEle = document.getDocumentElement();
                // Under the DOM API a missing attribute yields "". checkVersion then keeps the
                // cached copy.
                helpCode = rootEle.getAttribute("VersionCode");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
