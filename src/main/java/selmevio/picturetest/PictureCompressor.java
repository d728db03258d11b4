/*
 * Compresses one image into a Compress subfolder beside it, under the same file name. JPEG and PNG
 * go through Bitmap.compress at quality 47, and BMP goes through a hand-written 24-bit encoder.
 * The try block posts message 1 to the main handler on success, and each I/O catch posts 2, so the
 * handler's progress count advances for failures too.
 */
package selmevio.picturetest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PictureCompressor {

	public static void compress(File imageFile)
	{
		Log.d("处理:", Thread.currentThread().getName()+"处理中:"+imageFile.getName());
		// Decoded before the try; a null result is turned into a failure inside it.
		Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
		File  dir = new File (imageFile.getParent()+ "/" +"Compress");
		if (!dir.exists())
		{
			dir.mkdir();//如果文件夹不存在，创建文件夹
		}	
		//创建目标文件
		File targetFile = new File(imageFile.getParent()+"/Compress/"+imageFile.getName());	
		// Any earlier output with this name is deleted before writing.
		if (targetFile.exists())
		{
			targetFile.delete();
		}
		FileOutputStream out = null;
		try
		{
			// decodeFile returns null for a picture that it can't read.
			if (bitmap == null)
			{
				throw new IOException("无法解码:"+imageFile.getName());
			}
			//获取文件输出流
			out = new FileOutputStream(targetFile);
			//使用压缩质量47
			if (FileUtils.getExtension(targetFile).equals("jpg")||FileUtils.getExtension(targetFile).equals("jpeg"))
			{
				bitmap.compress(Bitmap.CompressFormat.JPEG,47, out);
			}
			else if (FileUtils.getExtension(targetFile).equals("png"))
			{
				// PNG is lossless, so Bitmap.compress ignores the 47 here.
				bitmap.compress(Bitmap.CompressFormat.PNG, 47,out);
			}
			else if (FileUtils.getExtension(targetFile).equals("bmp"))
			{
				writeBmp(bitmap, out);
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
			MainActivity.handler.sendEmptyMessage(1);//发送消息至循环线程
			
		}
		catch (FileNotFoundException e)
		{
			Log.e("*******", "找不到文件");
			e.printStackTrace();
			MainActivity.handler.sendEmptyMessage(2);//失败的文件也计入进度
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			// A failure before the stream opened leaves no partial file to remove.
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException ignored)
				{
				}
				targetFile.delete();//不留下写了一半的文件
			}
			MainActivity.handler.sendEmptyMessage(2);//失败的文件也计入进度
		}
		
	}

	/**
	 * Bitmap has no BMP encoder, so a BMP is written as an uncompressed 24-bit BMP: bottom row
	 * first, blue, green, red, each row padded to 4 bytes.
	 */
	private static void writeBmp(Bitmap bitmap, OutputStream out) throws IOException
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Rows are padded to a multiple of 4 bytes: width 5 needs 15 bytes, which rounds up to 16.
		int rowSize = (width*3+3)/4*4;
		ByteBuffer header = ByteBuffer.allocate(54).order(ByteOrder.LITTLE_ENDIAN);
		// The 14-byte file header holds the signature, total size, a reserved zero and pixel data
		// offset 54.
		header.put((byte)'B').put((byte)'M').putInt(54+rowSize*height).putInt(0).putInt(54);
		// In the 40-byte info header, a positive height marks bottom-up rows, followed by one
		// plane, 24 bits, no compression and the pixel data size.
		header.putInt(40).putInt(width).putInt(height).putShort((short)1).putShort((short)24).putInt(0).putInt(rowSize*height);
		// The remaining 16 header bytes for resolution and palette counts stay zero from allocate.
		out.write(header.array());
		int[] pixels = new int[width];
		byte[] row = new byte[rowSize];
		for (int y = height-1; y >= 0; y--)
		{
			bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++)
			{
				// ARGB ints put blue in the low byte, then green, then red, and alpha is dropped.
				// Padding bytes stay zero because only pixel bytes of the reused row buffer are
				// overwritten.
				row[x*3] = (byte)pixels[x];
				row[x*3+1] = (byte)(pixels[x]>>8);
				row[x*3+2] = (byte)(pixels[x]>>16);
			}
			out.write(row);
		}
	}
}
