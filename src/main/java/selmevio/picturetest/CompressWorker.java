/*
 * One instance runs on several threads at once. Each loop claims the next image index under this
 * object's lock, so no file is compressed twice, then compresses it outside the lock.
 */
package selmevio.picturetest;

import java.io.File;

public class CompressWorker implements Runnable {
	final MainActivity activity;
	public int index,counter;

	public CompressWorker(MainActivity activity) {
		this.activity = activity;
		index=0;
		counter=0;
	}

	@Override
	public void run()
	{
		while (true) 
		{
			File imageFile;
			//多个线程共享同一个下标，取下一个文件时需要同步
			synchronized (this)
			{
				if (index >= activity.imageFiles.size())
				{
					break;
				}
				imageFile = activity.imageFiles.get(index++);
			}
			PictureCompressor.compress(imageFile);//使用工具类将图片压缩
		}
		
	}

}
