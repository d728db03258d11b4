package selmevio.picturetest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureCompressor {

	/**
	 * Writes a copy with the same name into a "Compress" folder next to the source, replacing any
	 * earlier copy.
	 */
	public static void compress(File imageFile)
	{
		Log.d("处理:", Thread.currentThread().getName()+"处理中:"+imageFile.getName());
		Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
		File  dir = new File (imageFile.getParent()+ "/" +"Compress");
		if (!dir.exists())
		{
			dir.mkdir();//如果文件夹不存在，创建文件夹
		}	
		//创建目标文件
		File targetFile = new File(imageFile.getParent()+"/Compress/"+imageFile.getName());	
		if (targetFile.exists())
		{
			targetFile.delete();
		}
		try
		{
			//获取文件输出流
			FileOutputStream out = new FileOutputStream(targetFile);
			//使用压缩质量47
			if (FileUtils.getExtension(targetFile).equals("jpg")||FileUtils.getExtension(targetFile).equals("jpeg"))
			{
				bitmap.compress(Bitmap.CompressFormat.JPEG,47, out);
			}
			else if (FileUtils.getExtension(targetFile).equals("png"))
			{
				// PNG is lossless, so the quality 47 only affects the JPEG branch.
				bitmap.compress(Bitmap.CompressFormat.PNG, 47,out);
			}
			//刷新、关闭输出流
			out.flush();
			out.close();
			//回收内存
			if(!bitmap.isRecycled())
			{
				bitmap.recycle();
			}
			System.gc();
			// Sent only after the output is written and closed, so each message means one finished
			// file.
			MainActivity.handler.sendEmptyMessage(1);//发送消息至循环线程
			
		}
		catch (FileNotFoundException e)
		{
			Log.e("*******", "找不到文件");
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
	}
}
