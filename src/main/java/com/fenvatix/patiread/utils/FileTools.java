/*
 * Gives the app one shared helper for Android file work. It picks a cache directory and a base
 * storage path, writes streams, bitmaps and strings to files, reads files back as bytes, strings
 * or scaled-down bitmaps, and deletes files or whole directory trees. GetInstance calls Ini with
 * the application context before it returns the shared instance. Every writeFile goes through
 * createFile, which makes the parent directories and deletes any old file first. Bitmap reads
 * start with a full decode and then try smaller and smaller sampled decodes until one works.
 */
package com.fenvatix.patiread.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;

import com.fenvatix.patiread.login.MyApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.apache.http.util.ByteArrayBuffer;

public class FileTools {

	private static String cacheDir;
	/**
	 * Same as cacheDir when external storage is not mounted.
	 */
	private static String fileBasePath;//用于存储文件的路径，优先存储在SD卡上
	private static FileTools fileTools;
	/**
	 * Set only after both paths are filled in. A null context leaves it false, so the next
	 * GetInstance call tries again.
	 */
	private static boolean IniOk=false;
	
	/**
	 * cacheDir is the internal files directory, or the cache directory if that is null.
	 * fileBasePath is the external storage root when it is mounted, otherwise cacheDir.
	 */
	private final static void Ini(Context con)
	{
		if (IniOk) {
			return;
		}
		if (con==null)
		{
			return;
		}
		//cacheDir 放入内存空间
		//filebasePath 优先放入SD卡
		String state = Environment.getExternalStorageState();
		File File= con.getFilesDir();
		if (File==null)
		{
			File=con.getCacheDir();
		}
		cacheDir=File.getAbsolutePath();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			fileBasePath=Environment.getExternalStorageDirectory().getAbsolutePath();
		}else 
		{   
			fileBasePath=cacheDir;
		}
		IniOk=true;
	}
	public final String GetFileBasePath()
	{
		return fileBasePath;
	}
	public final String getCacheDir()
	{
		return cacheDir;
	}	
	/**
	 * Lazily makes the single instance. The path getters return null until Ini has run with a
	 * non-null context.
	 */
	public static FileTools GetInstance()
	{
		if (!IniOk) {
			Ini(MyApplication.context);
		}
		if (fileTools==null)
		{
			fileTools=new FileTools();
		}
		return fileTools;
	}
	private FileTools()
	{
	}

	/**
	 * 写字节流文件
	 * 
	 * @param destFile
	 * @param is
	 */
	public boolean writeFile(String destFile, InputStream is) {

		if (destFile == null || is == null)
			return false;

		File fileDest = createFile(destFile);
		if (fileDest == null)
			return false;
		
		FileOutputStream fos = null;

		try {
			// createFile has already made the file, so this finds it present and leaves it as it
			// is.
			fileDest.createNewFile();

			fos = new FileOutputStream(fileDest);
			Util.copyStream(is, fos);
			fos.flush();
		} catch (IOException e) {
			return false;
		} finally {
			
			if(fos!=null)
			{
				try {
					fos.close();
				} catch (Exception e2) {
				}
			}
		}

		return true;
	}

	/**
	 * 删除文件
	 * 
	 * @param file
	 * @return
	 */
	private boolean delete(File file) {
		try {
			file.delete();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Calls tryLock again every 100 ms until it gets a lock or SystemClock.currentThreadTimeMillis
	 * passes its starting value plus 5000 ms. Returns null if the sleep is interrupted or time
	 * runs out.
	 */
	private FileLock tryLock(FileChannel channel) {
		if (channel == null)
			return null;
		FileLock lock = null;
		try {
			lock = channel.tryLock();
		} catch (Exception e) {
		}
		final long timeout = SystemClock.currentThreadTimeMillis() + 4 * 1000 + 1000;
		while (lock == null && SystemClock.currentThreadTimeMillis() < timeout) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				return null;
			}
			try {
				lock = channel.tryLock();
			} catch (Exception e) {
			}
		}
		return lock;
	}

	/**
	 * Returns null for a null path, a missing file or any read error. toByteArray closes the
	 * stream itself, so the close in finally is a second close.
	 */
	public byte[] readFileTobyteArray(String filePath)
	{
		byte data[]=null;
		if (filePath==null)
		{
			return null;
		}
		File file= new File(filePath);
		if (!file.exists())
		{
			return null;
		}
		FileInputStream fis=null;
		try {
			fis= new FileInputStream(file);
			data=toByteArray(fis);
		} catch (Exception e) {
			data=null;
		}
		finally{
			if (fis!=null)
			{
				try {
					fis.close();
				} catch (Exception e2) {
				}
			}
		}
		return data;
	}

	/**
	 * If the direct decode gives null, retries through ImageUtil with a file Uri. A null path
	 * makes new File throw, which is caught, so the result is null.
	 */
	public static Bitmap readFileToBitmap(String filePath,boolean smallBitmap , int reqWidth, int reqHeight , boolean useDecodeFile)
	{
		Bitmap bitmap=null;

		bitmap=readfileToBitmap(filePath,smallBitmap, reqWidth, reqHeight, useDecodeFile);
		if (bitmap == null)
		{
			try {
				Uri uri= Uri.fromFile(new File(filePath));
				bitmap=ImageUtil.readUriToBitmap(MyApplication.context, uri, false, reqWidth, reqHeight, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	/**
	 * Tries decodes in this order: full decode (only if useDecodeFile), then sampled to reqWidth x
	 * reqHeight, then 384x384, then 300x300. For example, reqWidth 1000 with smallBitmap false
	 * tries 1000, then 384, then 300.
	 */
	private static Bitmap readfileToBitmap(String filePath,boolean smallBitmap , int reqWidth, int reqHeight , boolean useDecodeFile)
	{
		if (filePath==null)
		{
			return null;
		}
		File file= new File(filePath);
		if (!file.exists())
		{
			return null;
		}
		Bitmap bitmap=null;
		if(useDecodeFile)
		{
			try {
				bitmap=BitmapFactory.decodeFile(filePath);
			} catch (Exception e) {
				bitmap=null;
				e.printStackTrace();
			}
			catch (OutOfMemoryError e1)
			{
				bitmap=null;
				e1.printStackTrace();
			}
			if (bitmap!=null)
			{
				return bitmap;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth/outHeight so the sample-size helper can use them. The
		// same options object is reused, and each readBitmap call overwrites inSampleSize.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inJustDecodeBounds = false;

		if(reqWidth >0) {
			bitmap = readBitmap(filePath,options,reqWidth, reqHeight );
			if(bitmap != null) {
				return bitmap;
			}
		}

		if(!smallBitmap) {
			// The 384 attempt only runs when reqWidth is above 380, so it is always smaller than
			// the first request.
			if (reqWidth > 0 && reqWidth > 380) {
				bitmap = readBitmap(filePath, options, 380 + 4, 380 + 4);
			}
		}

		if(bitmap != null) {
			return bitmap;
		}

		bitmap = readBitmap(filePath,options,300 , 300);

		return bitmap;
	}

	/**
	 * Decodes with an inSampleSize computed for the target size. Returns null on OutOfMemoryError
	 * or any exception.
	 */
	private static Bitmap readBitmap(String filePath, BitmapFactory.Options options , int reqWidth, int reqHeight) {
		options.inSampleSize = Util.computeSampleSize_XY(
				options,
				reqWidth, reqHeight );
		Bitmap temMap=null;

		try{
			temMap=BitmapFactory.decodeFile(filePath, options);

		}catch(OutOfMemoryError e){

		}
		catch (Exception e) {
		}

		return temMap;
	}
	
	/**
	 * Same decode order as readfileToBitmap but on a byte array. Here only OutOfMemoryError is
	 * caught in the full decode, and the sample size comes from AppTools.
	 */
	public static Bitmap readByteToBitmap(byte[] bytes ,boolean smallBitmap , int reqWidth, int reqHeight , boolean useDecodeFile) throws Exception
	{
		if (bytes==null)
		{
			return null;
		}
		Bitmap bitmap=null;
		if(useDecodeFile)
		{
			try {
				bitmap=BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				bitmap=null;
			}
			if (bitmap!=null)
			{
				return bitmap;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeByteArray(bytes, 0, bytes.length,options);
		options.inJustDecodeBounds = false;

		if(reqWidth >0) {
			bitmap = readBytesBitmap(bytes,options,reqWidth, reqHeight );
			if(bitmap != null) {
				return bitmap;
			}
		}

		if(!smallBitmap) {
			if (reqWidth > 0 && reqWidth > 380) {
				bitmap = readBytesBitmap(bytes, options, 380 + 4, 380 + 4);
			}
		}

		if(bitmap != null) {
			return bitmap;
		}

		bitmap = readBytesBitmap(bytes,options,300 , 300);

		return bitmap;
	}

	private static Bitmap readBytesBitmap(byte[] bytes, BitmapFactory.Options options , int reqWidth, int reqHeight) throws Exception {
		options.inSampleSize = AppTools.computeSampleSize_XY(
				options,
				reqWidth, reqHeight );
		Bitmap temMap=null;

		try{
			temMap=BitmapFactory.decodeByteArray(bytes, 0, bytes.length,options);

		}catch(OutOfMemoryError e){

		}

		return temMap;
	}

	/**
	 * Reads in 4096-byte chunks into a growing buffer and closes the stream even when a read
	 * fails. An empty stream gives an empty array, and a null stream gives null.
	 */
	public static byte[] toByteArray(InputStream inputStream) throws IOException {
		if(inputStream == null) {
			return null;
		}
		ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(4096);
		
		try {
			byte[] buf = new byte[4096];
			int b = -1;
			while ((b = inputStream.read(buf)) != -1) {
				byteArrayBuffer.append(buf, 0, b);
			}
		} finally {
			if(inputStream != null) {
				inputStream.close();
			}
		}
		
		return byteArrayBuffer.toByteArray();
	}	

	/**
	 * 创建文件
	 * 
	 * @param file
	 * @return
	 */
	public File createFile(String file) {
		File f = new File(file);
		File church = f.getParentFile();
		if (church==null)
		{
			return null;
		}
		if (!church.exists()) {
	
			church.mkdirs();
		}
		// Deleting first means the caller always starts with a new empty file.
		if (!removeFile(file)) {
			return null;
		}
		try {
			f.createNewFile();

			return f;

		} catch (IOException e) {

			return null;
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param file
	 * @return
	 */
	public boolean removeFile(String file) {
		if (file == null)
			return false;
		File path = new File(file);
		if (!path.exists()) {
			return true;
		}
		return delete(path);
	}

	/**
	 * Deletes depth-first so each directory is empty when its own delete runs. Returns true for
	 * any non-null path, even if some deletes fail.
	 */
	public boolean removeFiles(String filePath) {
		if (filePath == null)
			return false;
		File f = new File(filePath);
		if (!f.exists())
			return true;
		if (!f.isDirectory()) {
			f.delete();
		} 
		else {
			// Makes sure the child paths built below are joined with a separator.
			if (!filePath.endsWith("/")) {
				filePath = filePath + "/";
			}
			String[] fils = f.list();
			if (fils == null)
				return true;
			for (int i = 0; i < fils.length; i++) {
				removeFiles(filePath + fils[i]);
			}
			f.delete();
		}
		return true;
	}

	/**
	 * Returns true once the stream is written and closed. The boolean from compress is not
	 * checked.
	 */
	public boolean writeFile(String destFile, Bitmap bitmap , int quality) {
		if ((destFile == null) || (bitmap==null || bitmap.isRecycled())) {
			return false;
		}

		// Quality is clamped to 50..100: 30 becomes 50, 120 becomes 100.
		quality = quality < 50  ? 50  : quality;
		quality = quality > 100 ? 100 : quality;

		
		File fileDest = createFile(destFile);
		if (fileDest == null)
			return false;

		FileOutputStream fos=null;
		try {
			fileDest.createNewFile();
			
			fos = new FileOutputStream(fileDest);
			
			// The extension is whatever follows the last dot in the whole path. "pic.PNG" gives
			// ".png" and is saved as PNG, which Android writes losslessly and ignores quality for.
			// Any other ending, or no dot, gives JPEG.
			int dot=destFile.lastIndexOf(".");
			String end=dot>=0?destFile.substring(dot):"";
			if ((end!=null)&&(!"".equals(end)))
			{
				if ((end.toLowerCase().contains("jpg"))||(end.toLowerCase().contains("jpeg")))
				{
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				}else if (end.toLowerCase().contains("png"))
				{
					bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
				}else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				}
			}else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			}
			fos.flush();
		} catch (IOException e) {
			return false;
		} finally {
			if (fos!=null)
			{
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}

	/**
	 * Encodes value with Utils.writeUTF into memory and writes the bytes to the file in one call.
	 * readString reads this back.
	 */
	public boolean writeFile(String destFile, String value) {
		
		if (destFile == null || value == null)
			return false;
		
		File fileDest = createFile(destFile);
		if (fileDest == null)
			return false;
		
		FileOutputStream fos=null;
		MyDataOutputStream dos=null;
		
		try {
			fileDest.createNewFile();
			
			fos = new FileOutputStream(fileDest);
			ByteArrayOutputStream baos=new ByteArrayOutputStream(); 
			dos = new MyDataOutputStream(new BufferedOutputStream(baos, 256));
			Utils.writeUTF(dos, value);
			// Without this flush, up to 256 bytes could stay in the BufferedOutputStream and never
			// reach baos.
			dos.flush();
			fos.write(baos.toByteArray());

		} catch (IOException e) {
			return false;
		} finally {
			try{
				if(dos!=null){
					dos.close();
				}
			} catch (IOException e){
				
			}
			try {
				if(fos!=null )
					fos.close();
			} catch (IOException e) {
				
			}
		}
		
		return true;
	}
	
	/**
	 * Decodes with Utils.readUTF, the read side of writeFile(String, String). Returns null for a
	 * missing file or any failure.
	 */
	public String readString(String filePath) {

		if (filePath == null)
			return null;
		File file = new File(filePath);
		if (!file.exists())
			return null;
		String ret=null;
		FileInputStream fis = null;
		DataInputStream input = null;
	
		try {
			fis = new FileInputStream(file);
			input = new DataInputStream(fis);
			ret=Utils.readUTF(input);
			input.close();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
		}

		return ret;

	}
	/**
	 * Returns an empty string when external storage is not mounted, whereas Ini falls back to
	 * cacheDir in that case.
	 */
	public String getSDcardPath()
	{
		String filepath="";
		String state=Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state))
		{
			filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return filepath;
		
	}
}
