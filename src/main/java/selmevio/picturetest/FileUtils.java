/*
 * Static helpers that extract a file's extension and show one shared toast, cancelling any toast
 * still showing.
 */
package selmevio.picturetest;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

public class FileUtils {
	public static Toast toast;
	/*
	 * 获取文件扩展名
	 */
	public static String getExtension(File f)
	{
		// Directories and names without a dot yield an empty string; "a.JPG" gives "jpg", and
		// "archive." gives an empty string.
		String ext = "";
		if (!f.isDirectory())//如果不是目录，才获取他的文件扩展名
		{
			String s=f.getName();
			int i = s.lastIndexOf(".");
			if(i>=0)
			{ext = s.substring(i+1);//获得文件扩展名
			}
			ext = ext.toLowerCase(Locale.CHINA);				
		}
		return ext;
	}
	public static void showToast(Context context,String msg)
	{
		if(toast!=null)
		{toast.cancel();}
		toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
}
