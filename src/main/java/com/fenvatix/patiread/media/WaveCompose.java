/*
 * Concatenates the WAV files found in one directory into a single WAV file. getTotalLength first
 * reads each file's 44-byte header and adds its RIFF and data chunk sizes to running fields,
 * leaving the last file read in the shared header array. compose then patches that header with the
 * summed data size, writes it, and appends every file's bytes after its own 44-byte header, in
 * name order. Directory and file names are joined by plain concatenation, so dir must end with a
 * path separator.
 */
package com.fenvatix.patiread.media;

import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.WAVUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WaveCompose  
{  
    private String    dir;  
    /**
     * Running sums of every header's RIFF size (bytes 4–7) and data size (bytes 40–43); only the
     * data sum is written out by compose.
     */
    private int        headlengthl = 0;  
    private int        headlength2 = 0;  

    private FileInputStream     fis = null;  
    private BufferedInputStream bis = null;  
    private FileOutputStream    fos = null;  
      
    /**
     * Shared by both methods: getTotalLength overwrites it with each file in turn, and compose
     * reuses whatever was read last as the output header, so the format fields come from that one
     * file.
     */
    private byte header[] = new byte[44];     
      
    public WaveCompose(String dir)
    {  
        this.dir = dir;  
    }  
  
    public void compose(String new_file)
    {  
        try   
        {  
            fos = new FileOutputStream(new_file);  
            // Must run before the size fields are patched, since it both fills header and computes
            // headlength2.
            getTotalLength();       
            // 以各文件头中 data 块长度之和更新 data 块长度，RIFF 长度为其加 36
            byte datal[] = WAVUtil.byteToByte(WAVUtil.intToByteArray(headlength2 + 36));  
            byte data2[] = WAVUtil.byteToByte(WAVUtil.intToByteArray(headlength2));  
            header[4] = datal[0];  
            header[5] = datal[1];  
            header[6] = datal[2];  
            header[7] = datal[3];  
            header[40] = data2[0];  
            header[41] = data2[1];  
            header[42] = data2[2];  
            header[43] = data2[3];  
            fos.write(header, 0, 44);  
            File f = new File(dir);  
            // When dir is not a directory, no files are appended and the output holds only the
            // patched header.
            if (f.isDirectory())
            {  
                List<String> files = Arrays.asList(f.list());  
                // Shorter names sort first and equal lengths sort alphabetically, so numbered
                // parts join in numeric order: "2.wav" comes before "10.wav", which plain string
                // order would reverse.
                Collections.sort(files, new Comparator<String>()
                {  
                    @Override  
                    public int compare(String lhs, String rhs)
                    {  
                        if (lhs.length() - rhs.length() == 0)  
                        {  
                            return lhs.compareTo(rhs);  
                        }  
                        return lhs.length() - rhs.length();  
                    }  
                });  
                for (String file : files)
                {  
                    fis = new FileInputStream(dir + file);  
                    // Drops each input's own header so only sample data follows the single output
                    // header.
                    fis.skip(44);  
                    byte[] bytes = new byte[1024];  
                    int length = 0;  
                    while ((length = fis.read(bytes)) != (-1))
                    {  
                        fos.write(bytes, 0, length);  
                    }  
                    if (fis != null)
                    {  
                        fis.close();  
                    }  
                }  
            }  
            if (fos != null)
            {  
                fos.close();  
            }  
            MyLog.i("applog", "合成成功！-------》" + new_file);  
        }  
        catch (Exception e)
        {  
        }  
    }  
  
    public void getTotalLength()
    {  
        File f = new File(dir);  
        if (f.isDirectory())
        {  
            for (String file : f.list())
            {  
                try   
                {  
                    fis = new FileInputStream(dir + file);  
                    bis = new BufferedInputStream(fis);  
      
                    // Reads straight into the shared header, replacing the previous file's bytes.
                    fis.read(header, 0, 44);
            
                    byte byte1[] = new byte[] { header[4], header[5], header[6], header[7] };
                    // The four size bytes go through WAVUtil.byteToByte and then byteArrayToInt,
                    // the inverse of the intToByteArray and byteToByte pair compose uses when
                    // writing sizes back.
                    byte1 = WAVUtil.byteToByte(byte1);  
                    int length1 = WAVUtil.byteArrayToInt(byte1);  

                    headlengthl = headlengthl + length1;  
        
                    byte bytel2[] = new byte[] { header[40], header[41], header[42], header[43] };  
                    bytel2 = WAVUtil.byteToByte(bytel2);  
                    int length2 = WAVUtil.byteArrayToInt(bytel2);  

                    headlength2 = headlength2 + length2;  

                    if (fis != null)
                    {  
                        fis.close();  
                    }  
                    if (bis != null)
                    {  
                        bis.close();  
                    }  
      
                }  
                catch (FileNotFoundException e)
                {  
                    // A file that fails to open or read is skipped and the loop goes on, so its
                    // sizes stay out of the sums.
                    e.printStackTrace();  
                }  
                catch (IOException e)
                {  
                    e.printStackTrace();  
                }  
            }  
        }  
    }  
}
