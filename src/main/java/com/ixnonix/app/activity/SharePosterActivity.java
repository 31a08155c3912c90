/*
 * Shows a shareable poster image held in the app cache. A worker thread reads an XML descriptor
 * from a fixed server to learn the poster's file name. It uses the cached file if one exists and
 * otherwise downloads the file from the server's base address into the cache. The thread reports
 * 1001 (ready) or 1002 (download not confirmed) to a main-thread handler, which hides the progress
 * bar and loads the file with Glide. The share button passes the file's path to SharePoster, and
 * `posterName`, `posterFile` and `postUrl` are shared between the UI and that thread.
 */
package com.ixnonix.app.activity;

import com.ixnonix.app.config.Constants;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.wxapi.SharePoster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 分享海报
 */
public class SharePosterActivity extends BaseActivity {
    @BindView(R.id.image)  ImageView image;
    @BindView(R.id.loading_progress)  ProgressBar loadingProgress;
    SharePoster sharePoster;
    /**
     * posterupdate is the XML descriptor's location; posterHttp is the prefix that the poster file
     * name is appended to.
     */
    final String posterupdate = Constants.address("http://203.0.113.10/ixnonix/poster.xml");
    final String posterHttp= Constants.address("http://203.0.113.10/ixnonix/");
    private String postUrl = "";
    File posterFile = null;
    /**
     * Default name, kept when the descriptor can't be read or its name is rejected.
     */
    String posterName = "poster.jpg";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_poster);
        ButterKnife.bind(this);
        initTileView("分享");
        initView();
    }

    private void initView() {
        // Points at the default name first; the worker thread reassigns it once the descriptor is
        // read.
        posterFile = new File(getCacheDir().getPath() + "/" + posterName);
        postUrl = posterHttp + posterName;
        getUrl();
    }

    @OnClick(R.id.ll_share)
    public void onViewClicked() {
        if (sharePoster == null)  sharePoster = new SharePoster();
        // Shares whatever file `posterFile` names at tap time.
        sharePoster.showPopupWindow(this, posterFile.getAbsolutePath());
    }

    //取最新下载地址
    private void getUrl() {
        // Parsing and downloading run off the main thread, and results return through `handler`.
        new Thread() {
            @Override
            public void run() {
                try {
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();//创建解析器
                    // 不加载外部实体
                    builder.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            return new InputSource(new StringReader(""));
                        }
                    });
                    // parse(String) fetches and reads the document from that URI itself.
                    Document w3cDoc = builder.parse(posterupdate);//解析web端的xml文件，生成解析文档
                    if (w3cDoc != null) {//判断解析文档是否为null
                        Element element = w3cDoc.getDocumentElement();//获取根元素
                        String nameStr =element.getAttribute("postname");//获取attribute里面的值；
                        // 只接受缓存目录中的文件名
                        if(nameStr!=null&&!nameStr.equals("")&&new File(getCacheDir(), nameStr).getCanonicalFile().getParentFile().equals(getCacheDir().getCanonicalFile()))
                           posterName= nameStr;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even when parsing failed, and then uses the default name.
                try {
                    //获得缓存中的文件
                    posterFile = new File(getCacheDir().getPath() + "/" + posterName);
                    // An existing cached file is shown without downloading, so a new poster is
                    // only fetched when the descriptor names a new file.
                    if(posterFile.exists()) {
                        handler.sendEmptyMessage(1001);
                    }else{
                        // Rebuilt because the name may have changed since initView.
                        postUrl =posterHttp+posterName;
                        boolean isSucess = loadFile();//下载文件
                        if (isSucess)
                          handler.sendEmptyMessage(1001);
                       else
                          handler.sendEmptyMessage(1002);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    //进行文件下载
    private boolean loadFile() throws Exception {
        // Streams postUrl into posterFile and returns true only when the bytes written equal the
        // reported length and that length is nonzero.
        long fileSize = 0;
        long downloadSize = 0;
        FileOutputStream output = null;
        HttpURLConnection httpConn = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(postUrl);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestProperty("User-Agent", "PacificHttpClient");
            httpConn.setConnectTimeout(10 * 1000);
            httpConn.setReadTimeout(20 * 1000);

            // 获取文件大小
            fileSize = httpConn.getContentLength();

            // The thrown exception is caught below, leaving downloadSize at 0 so the method
            // returns false.
            if (httpConn.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            inputStream = httpConn.getInputStream();
            output = new FileOutputStream(posterFile, false);// 文件存在则覆盖掉
            // 边读边写
            int readSize = 0;
            byte[] buffer = new byte[4096];
            while ((readSize = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, readSize);
                downloadSize += readSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpConn != null)
                httpConn.disconnect();
            if (inputStream != null)
                inputStream.close();
            if (output != null)
                output.close();
        }
        // 下载不完整时删除残缺文件,下次重新下载
        if (fileSize > 0 && downloadSize != fileSize) posterFile.delete();
        // 文件大小正确表示下载成功
        return (downloadSize == fileSize && downloadSize != 0 ? true : false);
    }

    /**
     * Built during field setup on the main thread, so messages are handled there and can touch
     * views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The progress bar is hidden for every message, before the destroyed check.
            loadingProgress.setVisibility(View.GONE);
            if (isDestroyed()) return false;// 下载完成前已离开界面
            switch (msg.what){
                case 1001:
                   loadImg();
                    break;
                case 1002:
                  // A file can exist after a false result, for example one downloaded with unknown
                  // length, so it is still shown.
                  if(posterFile.exists())
                    loadImg();
                  else
                   makeToastLong("图片加载失败");
                    break;
            }
            return false;
        }
    });

    private void loadImg() {
        Glide.with(this)
                .load(posterFile.getAbsoluteFile())
                .into(image);

    }
}
