/*
 * Records 16-bit PCM from the microphone into a raw file on a worker thread, and after recording
 * stops, writes a .wav copy with a 44-byte header. The constructor clears the read-record
 * directory, creates both target directories and builds one AudioRecord. That recorder serves
 * several named takes: start opens a file for its name, and stop ends the read loop and waits for
 * the worker to finish the .wav. Each start-stop pair adds its elapsed milliseconds to a list that
 * getRecordTime sums. The peak amplitude of each read buffer goes to the handler.
 */
package com.fenvatix.patiread.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Recorder{
	private  AudioRecord record;                    //录音实例
	/**
	 * Set to AudioRecord's minimum for the format and used for the recorder and for every read and
	 * copy buffer.
	 */
	private	 int bufferSizeInBytes = 0;                 //缓存
	private	 int sampleRateInHz 	= 16000;                 //采样率
	private	 int audioSource 	= MediaRecorder.AudioSource.MIC;       //音频源
	private  int channelConfig 	= 1;         //单声道
	private  int audioFormat 		= AudioFormat.ENCODING_PCM_16BIT;      //16Bit
	/**
	 * Set by start and stop on the caller's thread and read by the worker loop in writeDataToFile.
	 */
	private  boolean isRecord 		= false;                               //是否正在录音
	/**
	 * File paths are built by appending the take name and extension to these, so each directory
	 * needs a trailing separator.
	 */
	private  String rawVoicePath;                           //未压缩的音频文件地址
	private  String wavVoicePath;                           //需要压缩的音频文件地址
	private  String fileName;
	private byte[] temp;
	private Handler mHandler;
	/**
	 * Elapsed milliseconds of each take, with one entry per stop made while the recorder was
	 * initialized.
	 */
	private ArrayList<Integer> timeList = new ArrayList<Integer>();
	private long starttime = 0L;
	private long stoptime = 0L;
	/**
	 * Worker of the current take; stop joins it.
	 */
	private Thread writer;
	
	/**
	 * @param rawVoicePath 保持未压缩的音频文件地址
	 * @param wavVoicePath 保持需要压缩的音频文件地址
	 * */
	public Recorder(Handler mHandler ,String rawVoicePath , String wavVoicePath){
		this.mHandler = mHandler;
		// Without mounted external storage nothing is created and record stays null, so start,
		// stop and release do nothing.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			//如果已经装载了sd卡
			
			//先删除听读录音目录下的录音文件
			FileUtil.deleteDir(new File(FileUtil.getReadRecordDir()));
			
			this.rawVoicePath = rawVoicePath;
			MyLog.i("media" , "rawVoicePath = "+rawVoicePath);
			File dir = new File(this.rawVoicePath);
			MyLog.i("media" , "dir.exists() = "+dir.exists());
			if(!dir.exists()){
				dir.mkdirs();
			}
			
			this.wavVoicePath = wavVoicePath;
			MyLog.i("media" , "wavVoicePath = "+wavVoicePath);
			File dir2 = new File(this.wavVoicePath);
			MyLog.i("media" , "dir.exists() = "+dir2.exists());
			if(!dir2.exists()){
				dir2.mkdirs();
			}
			
			// The AudioRecord is built with exactly this minimum size for 16000 Hz 16-bit input.
			bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, 
	            channelConfig, audioFormat);  
			record = new AudioRecord(audioSource , sampleRateInHz 
		                , channelConfig , audioFormat, bufferSizeInBytes);
			
			timeList .clear();
		}else{
			Toast.makeText(AppManager.getAppManager().currentActivity(), "没有sd卡", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Sets the take name before the worker opens its file and does nothing unless the AudioRecord
	 * initialized; reusing a name overwrites that take's files.
	 */
	public 	void start(String audioName){
		this.fileName = audioName;
		
		if(record != null && record.getState() == AudioRecord.STATE_INITIALIZED){
			isRecord = true;
			starttime = System.currentTimeMillis();
			record.startRecording();
			writer = new Thread(new AudioRecordThread());
			writer.start();
		}
	}
	
	/**
	 * Clearing isRecord first lets the worker loop end after its current read.
	 */
	public  void stop(){
		isRecord = false;
		if(record != null && record.getState() == AudioRecord.STATE_INITIALIZED){
			record.stop();
			stoptime = System.currentTimeMillis();
			// e.g. a start at 1000 ms and a stop at 4500 ms add 3500.
			timeList.add((int) (stoptime - starttime));
			// The slice is whole once the writer has copied it to its .wav; what follows a stop reads it.
			try {
				if (writer != null) writer.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
	
	/**
	 * Frees the native recorder; afterwards start and stop do nothing because record is null.
	 */
	public  void release(){
		if(record != null && record.getState() == AudioRecord.STATE_INITIALIZED){
			record.release();
			record = null;
		}
	}
	
	public boolean isRecord(){
		return isRecord;
	}
	
	/**
	 * Sum of every take since construction, because the list is cleared only in the constructor.
	 */
	public int  getRecordTime(){
		int allTime = 0;
		for(int time : timeList){
			allTime  += time;
		}
		return allTime;
	}
	
	private void writeDataToFile(){  
              byte[] audiodata = new byte[bufferSizeInBytes];           
              FileOutputStream fos = null;  
               int readsize = 0;  
            // Overwrites any earlier raw file with the same name.
            File voicefile = new File(rawVoicePath + fileName + ".raw");  
             try {  
                fos = new FileOutputStream(voicefile);  
              } catch (FileNotFoundException e) {  
                           e.printStackTrace();  
            }  
              
              // Each pass reads one buffer, sends its peak and writes the bytes read; an
              // invalid-operation result ends the take early.
              while(isRecord == true){  
                readsize = record.read(audiodata, 0, bufferSizeInBytes); 
                if (mHandler != null) {
                	temp = audiodata.clone();
                	// The peak comes from a copy of the buffer, and a negative read result gives
                	// volume 0.
                	int volume = getMaxAmplitude(readsize, temp);
                	Message message = new Message();
                	message.arg1 = volume;
                	message.what = 4;
                	// Sent as what 4 with the peak in arg1 and delivered 100 ms later.
                	mHandler.sendMessageDelayed(message, 100);
                }
                if(readsize == AudioRecord.ERROR_INVALID_OPERATION){                
                  MyLog.i("recorder","readSize = "+readsize);
                  break; 
                } 
                try {   
                  // Only positive counts are written; other negative results skip the write and
                  // the loop keeps reading.
                  if (readsize > 0) fos.write(audiodata, 0, readsize);  
                } catch (IOException e) {  
                   e.printStackTrace();  
                }  
              }  
              
              try {  
                fos.close();  
             } catch (IOException e) {  
                         e.printStackTrace();  
              }  
            }  
       
         /**
          * Runs on the worker after the raw file is closed, so the header sizes come from the
          * finished file. For 16000 Hz mono 16-bit, byteRate is 16 * 16000 * 1 / 8 = 32000 bytes
          * per second.
          */
         protected void copyWaveFile(){  
              FileInputStream in;  
             FileOutputStream out;  
              long totalAudioLen;  
             long totalDataLen;  
             long longSampleRate = sampleRateInHz;  
              int channels = 1;  
               long byteRate = 16 * sampleRateInHz * channels / 8;  
               byte[] audioData = new byte[bufferSizeInBytes];  
              try {  
                  in = new FileInputStream(rawVoicePath + fileName + ".raw");  
                  out = new FileOutputStream(wavVoicePath + fileName + ".wav");  
                  totalAudioLen = in.getChannel().size();  
                  // The RIFF size counts everything after its own 8 bytes, which is 36 header
                  // bytes plus the data; a 10 s take has 320000 data bytes, giving 320036.
                  totalDataLen = totalAudioLen + 36;   
                  
                 WriteWaveFileHeader(out, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);  
                  
                 int n;
                 // Copies the raw samples unchanged after the header, in chunks the size of the
                 // buffer.
                 while((n = in.read(audioData)) != -1){  
                    out.write(audioData, 0, n);  
                }
                  
                in.close();  
                 out.close();  
               } catch (FileNotFoundException e) {  
                         e.printStackTrace();  
              } catch (IOException e) {  
                         e.printStackTrace();  
              }  
          }  
        
         /**
          * Fills the 44-byte WAV header with every multi-byte field little-endian, then writes it
          * in one call.
          */
         private void  WriteWaveFileHeader(FileOutputStream out,  long totalAudioLen,  
                 long totalDataLen,   long longSampleRate,   int channels,   long byteRate)   
                                 throws IOException {  
           
                 byte[] header =  new  byte [44];  
           
                header[0] =  'R' ;     //RIFF
                 header[1] =  'I' ;  
                header[2] =   'F' ;  
                header[3] =   'F' ;  
                header[4] =  ( byte ) (totalDataLen &  0xff );     //数据大小
                header[5] =  ( byte ) ((totalDataLen >>  8 ) &  0xff );  
                header[6] =  ( byte ) ((totalDataLen >>  16 ) &  0xff );  
                header[7] =  ( byte ) ((totalDataLen >>  24 ) &  0xff );     
                header[8] =  'W' ;    //WAVE
                header[9] =   'A' ;  
                header[10] =  'V' ;  
                header[11] =  'E' ;  
                header[12] =   'f' ;   //'fmt ' chunk
                 header[13] =   'm' ;  
                 header[14] =   't' ;  
                 header[15] =   ' ' ;  
                 header[16] =  16 ;    //4 bytes: size of 'fmt ' chunk
                header[17] = 0 ;  
                header[18] = 0 ;  
                header[19] = 0 ;  
                header[20] = 1 ;     //format = 1
                 header[21] =  0 ;  
                header[22] = ( byte ) channels;  
                 header[23] = 0 ;  
                header[24] = ( byte ) (longSampleRate &  0xff );  
                header[25] = ( byte ) ((longSampleRate >>  8 ) &  0xff );  
                header[26] = ( byte ) ((longSampleRate >>  16 ) &  0xff );  
                header[27] = ( byte ) ((longSampleRate >>  24 ) &  0xff );  
                header[28] = ( byte ) (byteRate &  0xff );  
                header[29] = ( byte ) ((byteRate >>  8 ) &  0xff );  
                header[30] = ( byte ) ((byteRate >>  16 ) &  0xff );  
                header[31] = ( byte ) ((byteRate >>  24 ) &  0xff );  
                // Mono 16-bit gives 1 * 16 / 8 = 2 bytes per frame.
                header[32] = ( byte ) ( channels *  16  / 8 );  //block align
                 header[33] =  0 ;  
                header[34] = 16;      //bits per sample
                 header[35] =  0 ;  
                 header[36] =   'd' ;  
                 header[37] =   'a' ;  
                 header[38] =   't' ;  
                 header[39] =   'a' ;  
                // The data chunk size is the raw file length, 36 less than the RIFF size above.
                header[40] = ( byte ) (totalAudioLen &  0xff );  
                header[41] = ( byte ) ((totalAudioLen >>  8 ) &  0xff );  
                header[42] = ( byte ) ((totalAudioLen >>  16 ) &  0xff );  
                header[43] = ( byte ) ((totalAudioLen >>  24 ) &  0xff );  
           
               out.write(header,  0 ,  44 );  
           } 
         
         /**
          * Returns the largest absolute sample among the readSize bytes read as 16-bit values; an
          * odd last byte is ignored, and zero or negative sizes give 0. The short widens to int
          * before abs, so -32768 yields 32768.
          */
         private int getMaxAmplitude(int readSize , byte[] bytes){
       	  
       	  int volume = 0;
       	  
       	  int length = readSize /2;
       	  if (length <= 0) {
       		return 0;
       	  }
       	  
       	  short[] shortArray = byteArray2ShortArray(bytes,length);
       	  
       	  if(readSize > 0){  
       		  for(int i = 0 ; i < length ; i++){  
       			  if(Math.abs(shortArray[i]) > volume){  
       				  volume =  Math.abs(shortArray[i]);  
       			  }  
       		  }  
       	  }
       	  
       	  return volume;
        }  
       
       /**
        * Joins byte pairs low byte first: 0x34 then 0x12 gives 0x1234, which is 4660.
        */
       private short[]  byteArray2ShortArray(byte[] data,  int  items) {
      	   short[] retVal =  new  short[items];
      	   for  ( int  i =  0 ; i < retVal.length; i++)
      	       retVal[i] = ( short ) ((data[i *  2 ] &  0xff ) | (data[i *  2  +  1 ] &  0xff ) <<  8 );
      	 
      	  return  retVal;
      	}
         
         /**
          * Records until isRecord is cleared, then writes the .wav, so a take's .wav exists only
          * after its stop.
          */
         class AudioRecordThread implements Runnable{  
              @Override  
            public void run() { 
            	writeDataToFile();
            	copyWaveFile();
             }  
          }  
}
