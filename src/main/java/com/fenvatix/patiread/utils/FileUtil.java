/*
 * Defines where the app keeps its files on disk and provides helpers to fill and clean those
 * folders. Relative directory names nest under one base folder, and getter methods put the
 * external storage root in front of them to give absolute paths. Each download method takes such a
 * directory and a URL and derives the local file name from the URL. It skips the work if that file
 * already exists or the same name is in the static downloads list. Otherwise it fetches the file
 * asynchronously, and the callbacks take the name off the list again. The other methods rename,
 * copy, move, measure and recursively delete files.
 */
package com.fenvatix.patiread.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The directory constants are relative, each built by appending to another, and each ends with a
 * separator so a file name can be joined directly. For example, READ_SLICE_WAV_RECORD_DIR is
 * pati/record/read/slice/wav/.
 */
public class FileUtil {
    /**
     * 基础目录
     */
    public static final String BASE_DIR = "pati/";
    /**
     * 朗读跟读录音目录
     */
    public static final String RECORD_DIR = BASE_DIR+ "record/";
    /**
     * 朗读录音目录
     */
    public static final String READ_RECORD_DIR = RECORD_DIR+ "read/";
    /**
     * 跟读录音目录
     */

    public static final String FOLLOW_RECORD_DIR = RECORD_DIR+ "follow/";
    /**
     * 朗读跟读课内背诵录音目录
     */

    public static final String RECITE_RECORD_DIR = RECORD_DIR+ "recite/";
    /**
     * 跟读原始录音切片
     */
    public static final String FOLLOW_SLICE_RECORD_DIR = FOLLOW_RECORD_DIR+ "slice/";
    /**
     * 课内记忆原始录音切片
     */
    public static final String RECITE_SLICE_RECORD_DIR = RECITE_RECORD_DIR+ "slice/";
    /**
     * 朗读录音原始录音切片
     */
    public static final String READ_SLICE_RAW_RECORD_DIR = READ_RECORD_DIR+ "slice/raw/";
    /**
     * 朗读wav录音切片
     */
    public static final String READ_SLICE_WAV_RECORD_DIR = READ_RECORD_DIR+ "slice/wav/";


    /**
     * 下载语音目录
     */
    public static final String DOWNLAOD_VOICE_DIR = BASE_DIR+ "voice/";
    /**
     * 下载句子歌词目录
     */
    public static final String DOWNLAOD_LRC_DIR = BASE_DIR+ "lrc/";
    /**
     * 下载图片目录
     */
    public static final String DOWNLOAD_IMAGE_DIR = BASE_DIR+ "image/";
    /**
     * 下载文章目录
     */
    public static final String DOWNLAOD_TXT_DIR = BASE_DIR+ "txt/";

    /**
     * 存储所有当前下载流程文件
     */
    public static ArrayList<String> downloads = new ArrayList<>();

    /**
     * 获取SD卡的默认根目录
     *
     * @return
     */
    public static String getSDCardPath()
    {
        // Gives the external storage root with a trailing separator, so each get...Dir getter
        // below returns this string plus one constant. It does not check that storage is mounted.
        return Environment.getExternalStorageDirectory().toString() + File.separator;
    }

    /**
     * 检测SD卡是否存在
     *
     * @return 存在 true  不存在 false
     */
    public static boolean hasSDcard()
    {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts as present; read-only, removed or unmounted storage
        // all give false.
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            return true;
        }
        return false;
    }


    /**
     * 重命名 oldPath 修改后的名字将存储在 newPath
     * @param oldPath
     * @param newPath
     * @return
     */
    public static boolean rename(String oldPath,String newPath){
        File oldFile = new File(oldPath);
        // File.renameTo reports failure by returning false instead of throwing, and that boolean
        // is handed straight back.
        boolean result = oldFile.renameTo(new File(newPath));
        return result;
    }

    /**
     * Picks a base directory in falling priority: the external root when mounted, then the app's
     * internal files directory, then its cache directory. It returns the empty string when none of
     * these is available, and download treats that as no storage.
     */
    public static String getFilePath(Context context)
    {
        String path = null;
        if (hasSDcard())
        {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        }
        else
        {
            File file = context.getFilesDir();
            if (file != null)
            {
                path = file.getAbsolutePath() + File.separator;
            }
            else
            {
                file = context.getCacheDir();
                if (file != null)
                {
                    path = file.getAbsolutePath() + File.separator;
                }
                else
                {
                    return "";
                }

            }
        }
        return path;
    }


    /**
     * Children are deleted depth-first because File.delete only removes empty directories. The
     * first child that fails ends the walk with false and leaves the rest, and the directory
     * itself, in place. A plain file skips the loop.
     */
    public static boolean deleteDir(File dir)
    {
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * 获取App存储根目录
     * @return
     */
    public static String getAppDir(){
        return getSDCardPath()+ BASE_DIR;
    }

    /**
     * Like the other getters here, this builds an absolute path from the storage root and one
     * constant without creating the directory; download creates it via mkdirs when given such a
     * path.
     */
    public static String getFollowRecordDir(){
        return getSDCardPath()+ FOLLOW_RECORD_DIR;
    }

    public static String getReadRecordDir(){
        return getSDCardPath()+ READ_RECORD_DIR;
    }

    public static String getReadSliceRawRecordDir(){
        return getSDCardPath()+ READ_SLICE_RAW_RECORD_DIR;
    }

    public static String getReadSliceWavRecordDir(){
        return getSDCardPath()+ READ_SLICE_WAV_RECORD_DIR;
    }

    public static String getReciteRecordDir(){
        return getSDCardPath()+ RECITE_RECORD_DIR;
    }

    public static String getReciteSliceRecordDir(){
        return getSDCardPath()+ RECITE_SLICE_RECORD_DIR;
    }

    public static String getDownlaodLrcDir(){
        return getSDCardPath()+ DOWNLAOD_LRC_DIR;
    }



    /**
     * 获取目录下所有文件大小，单位M
     * @param file
     * @return
     */
    public static double getDirSize(File file) {
        //判断文件是否存在
        if (file.exists()) {
            //如果是目录则递归计算其内容的总大小
            if (file.isDirectory()) {
                // Recursion adds up every file below this point; directories contribute only
                // through their contents.
                File[] children = file.listFiles();
                double size = 0;
                for (File f : children)
                    size += getDirSize(f);
                return size;
            } else {//如果是文件则直接返回其大小,以“兆”为单位
                // Converts bytes to mebibytes as a fraction, e.g. 1572864 / 1024 / 1024 = 1.5.
                double size = (double) file.length() / 1024 / 1024;
                return size;
            }
        } else {
            // A missing path counts as 0.0, so it adds nothing to a parent's total.
            System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
            return 0.0;
        }
    }


    /**
     *    下载云端文件
     */
    public static void download(Context context ,String urlStr, final String path)
    {
        // When external storage is not mounted, a toast is shown and nothing is created or
        // downloaded.
        if (!hasSDcard()|| TextUtils.isEmpty(getFilePath(context))){
            MToast.toast(context, "无法检测到SD卡");
            return;
        }
        //如果目录不存在则创建
        File file = new File(path);
        // Creates the directory and any parents first. The path must end with a separator because
        // the file name is appended to it directly below.
        if (!file.exists())
        {
            file.mkdirs();
        }

        String str [] = urlStr.split("\\?");
        // The query string is dropped and the text after the last slash becomes the local name,
        // e.g. a/b/song.mp3?t=1 gives song.mp3. With no slash, lastIndexOf is -1, so the whole
        // stripped string is used.
        final String fileName = str[0].substring(str[0].lastIndexOf("/")+1);
        MyLog.i("FileUtil","远程文件地址 ："+urlStr);
        MyLog.i("FileUtil","本地文件地址 ："+path+fileName);
        //若文件不存在
        if (!new File(path+fileName).exists())
        {
            //判断当前文件是否存在同一的下载流程
            boolean donwloadReapt = false;
            // This scan only runs when no local file exists, and it compares names only. So a
            // download of the same file name already running into any directory also blocks this
            // request.
            for (String  do_file : downloads){
               if (TextUtils.equals(do_file,fileName)){
                   donwloadReapt = true;
               }
            }
            //存在相同下载流程则退出
            if (donwloadReapt){
                MyLog.i("FileUtil","当前文件的下载流程已存在");
                return;
            }
            // The name is registered before the request starts, and both the success and failure
            // callbacks remove it, so a failed download can be tried again later.
            downloads.add(fileName);
            HttpUtils_2 http = new HttpUtils_2();
            RequestParams params = new RequestParams();
            params.addHeader("Referer", "http://static.example");
            http.download(urlStr,path+fileName,params, new RequestCallBack<File>() {
                //文件下载失败时，回调该方法
                @Override
                public void onFailure(HttpException arg0, String arg1)
                {
                    MyLog.i("FileUtil","文件自动存储失败");
                    // Removing the name here lets a later call retry this file.
                    downloads.remove(fileName);
                }
                //文件下载成功时，会回调该方法
                @Override
                public void onSuccess(ResponseInfo<File> arg0)
                {
                    MyLog.i("FileUtil","文件已经自动存储");
                    downloads.remove(fileName);
                }

                //刚开始文件下载时候，会回调该方法
                @Override
                public void onStart()
                {
                    MyLog.i("FileUtil","开始自动存储文件");
                }

                //在文件下载的过程中，这个方法会返回文件总大小，以及当前已下载了的文件的大小
                @Override
                public void onLoading(long total, long current, boolean isUploading)
                {
                    MyLog.i("FileUtil","当前文件下载进度 ： "+current+"， 文件总大小："+total);
                }
            });

        }

    }

    /**
     *    下载云端文件，结果通过 handler 通知
     */
    public static void download(Context context ,String urlStr, final String path, final Handler handler)
    {
        // Follows the same flow as the overload above but reports the outcome to the caller's
        // handler, with what 2 on success and what 3 on failure. No message is sent when the call
        // returns early because there is no storage, the file already exists or the same name is
        // in progress.
        if (!hasSDcard()|| TextUtils.isEmpty(getFilePath(context))){
            MToast.toast(context, "无法检测到SD卡");
            return;
        }
        //如果目录不存在则创建
        File file = new File(path);
        if (!file.exists())
        {
            file.mkdirs();
        }

        String str [] = urlStr.split("\\?");
        final String fileName = str[0].substring(str[0].lastIndexOf("/")+1);
        MyLog.i("FileUtil","远程文件地址 ："+urlStr);
        MyLog.i("FileUtil","本地文件地址 ："+path+fileName);
        //若文件不存在
        if (!new File(path+fileName).exists())
        {
            //判断当前文件是否存在同一的下载流程
            boolean donwloadReapt = false;
            for (String  do_file : downloads){
                if (TextUtils.equals(do_file,fileName)){
                    donwloadReapt = true;
                }
            }
            //存在相同下载流程则退出
            if (donwloadReapt){
                MyLog.i("FileUtil","当前文件的下载流程已存在");
                return;
            }
            downloads.add(fileName);
            HttpUtils_2 http = new HttpUtils_2();
            RequestParams params = new RequestParams();
            params.addHeader("Referer", "http://static.example");
            http.download(urlStr,path+fileName,params, new RequestCallBack<File>() {
                //文件下载失败时，回调该方法
                @Override
                public void onFailure(HttpException arg0, String arg1)
                {
                    MyLog.i("FileUtil","文件自动存储失败");
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                    downloads.remove(fileName);
                }
                //文件下载成功时，会回调该方法
                @Override
                public void onSuccess(ResponseInfo<File> arg0)
                {
                    MyLog.i("FileUtil","文件已经自动存储");
                    // On success the name is removed before the message goes out, so a handler
                    // that reacts to message 2 by requesting the same name again is not rejected
                    // as a duplicate.
                    downloads.remove(fileName);
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }

                //刚开始文件下载时候，会回调该方法
                @Override
                public void onStart()
                {
                    MyLog.i("FileUtil","开始自动存储文件");
                }

                //在文件下载的过程中，这个方法会返回文件总大小，以及当前已下载了的文件的大小
                @Override
                public void onLoading(long total, long current, boolean isUploading)
                {
                    MyLog.i("FileUtil","当前文件下载进度 ： "+current+"， 文件总大小："+total);
                }
            });

        }

    }

    /**
     * Returns the index where the extension starts: the last .mp3 if any, otherwise the last .lrc,
     * otherwise the string length. For example, a/b.mp3 gives 3 and a/b.txt gives 7; .mp3 wins
     * when both appear.
     */
    public static int getUrlSpitEnd(String urlStr){
        int point = 0;
        if (urlStr.contains(".mp3")){
            point = urlStr.lastIndexOf(".mp3");
        }else if (urlStr.contains(".lrc")){
            point = urlStr.lastIndexOf(".lrc");
        }else{
            point = urlStr.length();
        }
        return point;
    }


    /**
     * 复制单个文件
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：f:/fqf.txt
     */
    public static void copyFile(String oldPath, String newPath) {
        // A missing source does nothing and reports nothing. Any exception while opening, reading
        // or writing is caught and only logged, so the caller cannot tell whether the copy
        // finished.
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                // Reads in chunks of 1444 bytes and writes exactly the count each read returned,
                // so the last partial chunk is not padded.
                byte[] buffer = new byte[1444];
                while ( (byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        }
        catch (Exception e) {
            Log.e("xx", "复制单个文件操作出错");
            e.printStackTrace();

        }

    }

    /**
     * 移动文件
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：f:/fqf.txt
     */
    public static void moveFile(String oldPath, String newPath) {
        // Unlike rename, this copies the bytes and then deletes the source.
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            File newfile = new File(newPath);
            newfile.deleteOnExit();
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ( (byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                // The source is deleted only after both streams close without an exception; if the
                // copy fails, the original stays in place.
                oldfile.delete();
            }
        }
        catch (Exception e) {
            Log.e("xx", "复制单个文件操作出错");
            e.printStackTrace();

        }

    }

}
