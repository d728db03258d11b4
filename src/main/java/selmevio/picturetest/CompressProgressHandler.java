package selmevio.picturetest;

import android.os.Handler;
import android.os.Message;

//用于改变进度条进度的消息循环
class CompressProgressHandler extends Handler
{
	//本次压缩失败的文件数
	int failed;

	/**
	 * Created during MainActivity's static init, normally on the main thread, so it can touch the
	 * dialog.
	 */
	@Override
	public void handleMessage (Message msg)
	{
		switch(msg.what)
		{
			case 2:
				// A file that failed still counts as handled, so the dialog closes; falls through.
				failed++;
			case 1:
				//进度+1
				MainActivity.progressDialog.incrementProgressBy(1);
				//当完成最大值后关闭进度框
				if(MainActivity.progressDialog.getProgress()==MainActivity.progressDialog.getMax())
				{
					MainActivity.progressDialog.dismiss();
					MainActivity.progressDialog.setProgress(0);
					// startTime is reused to hold the elapsed milliseconds. For example, 2500 is
					// shown as 2.5 seconds.
					MainActivity.startTime = System.currentTimeMillis()-MainActivity.startTime;
					FileUtils.showToast(MainActivity.appContext, "耗时:"+MainActivity.startTime/1000.0+"秒"+(failed>0 ? "，失败:"+failed+"个" : ""));	
					failed = 0;
				}
				
		}
	}
	
}
