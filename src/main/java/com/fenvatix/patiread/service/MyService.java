/*
 * Runs as a bound service that does two jobs for its clients: it saves a remote file into a local
 * folder, and it plays audio through one player that is created when first needed. Clients bind,
 * get the instance through MsgBinder.getService, register one OnDownloadListener, then call
 * download or the music methods directly. The downloads list is shared state that stops a second
 * request for a file name from starting while that name is still in flight. onDestroy releases the
 * player.
 */
package com.fenvatix.patiread.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.fenvatix.patiread.media.MyMediaplayer;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;

public class MyService extends Service {
    public class  MsgBinder extends Binder {
        public MyService getService(){
            return MyService.this;
        }
    }

    private MyMediaplayer player;
    /**
     * File names with a transfer in flight. An entry is added before the request starts and
     * removed in onFailure or onSuccess, so a name that failed can be downloaded again later.
     */
    private ArrayList<String> downloads = new ArrayList<>();
    @Override
    public IBinder onBind(Intent intent) {
        return new MsgBinder();
    }

    /**
     * url 数据的url
     * path 本地存储的路径
     * @param url
     * @param path
     */
    public void download(final String url, final String path){
        // The folder is created first so the download has a place to write. path must end with a
        // separator, because name is appended to it directly with nothing in between.
        File file = new File(path);
        if(!file.exists()){
            file.mkdirs();
        }
        String name = url.substring(url.lastIndexOf("/")+1,FileUtil.getUrlSpitEnd(url));
        MyLog.i("zhl","远程文件地址 ："+url);
        MyLog.i("zhl","本地文件地址 ："+path+name);
        File chekfile = new File(path+name);
        if (chekfile.exists()){
            if (listener != null){
                listener.success(path+name);
            }
            return;
        }
        // A repeat call while the same name is downloading returns without any listener callback,
        // so only the first call's callbacks report the outcome.
        if (downloads.contains(name)){
            return;
        }
        downloads.add(name);
        HttpUtils_2 http = new HttpUtils_2();
        RequestParams params = new RequestParams();
        params.addHeader("Referer","http://static.app.example");
        // The listener field is read when each callback runs. Whichever listener is set at that
        // moment gets the events, even for a download started earlier.
        http.download(url,path+name,params,new RequestCallBack<File>() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.start();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                MyLog.i("zhl","当前进度 ： "+ current+"， 文件总大小："+total);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MToast.toast(MyService.this,"文件自动存储失败");
                downloads.remove(name);
                if (listener != null) {
                    listener.fail();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                downloads.remove(name);
                if (listener != null) {
                    listener.success(responseInfo.result.getAbsolutePath());
                }
            }
        });
    }
    public void playmusic(String path){
        if (player==null){
            player = new MyMediaplayer();
        }
        player.setVolume(0.5f,0.5f);
        player.start(path);
    }
    public void stopmusic(){
        if (player!=null){
            player.stop();
        }

    }
    public void pausemusic(){
        if (player!=null){
            if (player.isPlaying()){
                player.pause();
            }
        }
    }

    /**
     * Playback stays paused after the seek, so resumemusic must be called to continue from the new
     * position.
     */
    public void seekTo(int progress) {
        if (player!=null){
            player.pause();
            player.seekTo(progress);
        }
    }

    public void resumemusic(){
        if (player!=null){
            player.start();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public interface OnDownloadListener {
        void progress(int percent);
        void success(String localPath);
        void start();
        void fail();
    }

    private OnDownloadListener listener;
    public void setOnDownloadListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null){
            player.release();
            player = null;
            }
    }
}
