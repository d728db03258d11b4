/*
 * Main screen: restores the saved folder and thread count, lets the user browse folders in a
 * dialog, and starts compression. Pressing start saves the inputs and collects the folder's JPG,
 * JPEG, PNG and BMP files. It then shows a progress dialog sized to their count and launches that
 * many threads sharing one CompressWorker. Workers post progress through the static handler, which
 * reads the static progressDialog and startTime, so startCompress sets both before any thread
 * starts.
 */
package selmevio.picturetest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener
{
	
	/**
	 * Set in onCreate; the handler uses it for the final toast.
	 */
	public static Context appContext;
	/**
	 * Parallel lists holding a display name (or navigation sentinel) and a full path for each
	 * dialog row. They are refilled in place so the adapter keeps seeing them.
	 */
	private List<String> displayNames,displayPaths;
	private ListView fileListView;
	private FileListAdapter fileAdapter;
	String currentPath = "/";//当前文件列表显示的路径
	EditText pathField;
	static ProgressDialog progressDialog;
	/**
	 * Replaced on each start; workers read it under the shared worker's lock.
	 */
	ArrayList<File> imageFiles;
	//消息循环
	public static Handler handler = new CompressProgressHandler();
	
	private void startThreads(int threadNum)
	{
		// One worker for all threads, so they share its index and split the list between them.
		CompressWorker worker = new CompressWorker(this);
		for(int i=0;i<threadNum;i++)
		{
			Thread thread=new Thread(worker);
			thread.setName("JPGCompress"+i);
			thread.start();
		}
	}
	
	static long startTime;
	
	private void startCompress(String path,int threadNum)
	{
		// Holds a start timestamp here; the handler later turns it into elapsed milliseconds.
		startTime = System.currentTimeMillis();
		progressDialog = new ProgressDialog(MainActivity.this);
		progressDialog.setMessage(getString(R.string.pdialog));
		progressDialog.setCancelable(false);		
		collectImages(path);
		if(imageFiles.isEmpty())
		{
			// With no images no message would ever close the dialog.
			FileUtils.showToast(MainActivity.this, "文件夹中没有图片");
			return;
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The handler closes the dialog when progress reaches this count, at one message per file.
		progressDialog.setMax(imageFiles.size());
		progressDialog.show();
		// 开启进行压缩的工作线程
		startThreads(threadNum);	
	}
	
	
	/**
	 * Not recursive: only regular files directly in path count, matched by lowercased extension,
	 * so "IMG.PNG" is included. A missing or unlistable folder gives an empty list.
	 */
	private void collectImages(String path)
	{
		File[] files = new File(path).listFiles();
		imageFiles = new ArrayList<File>();
		if(files!=null)
		{
			for(File imageFile:files)
			{	
				if(imageFile.isFile())
				{
					if(FileUtils.getExtension(imageFile).equals("jpg")||
						FileUtils.getExtension(imageFile).equals("jpeg")||
						FileUtils.getExtension(imageFile).equals("png")||
						FileUtils.getExtension(imageFile).equals("bmp"))
					{
						imageFiles.add(imageFile);
					}				
				}				
			}
		}
	}
	/*
	 * 加载当前path下的所有文件
	 */
	public void loadDirectory(String startPath)
	{
		//动态分配时初始化
		if ((displayNames != null)&&(displayPaths!=null))
		{
			displayNames.clear();
			displayPaths.clear();
		}
		else
		{
			displayNames = new ArrayList<String>();
			displayPaths = new ArrayList<String>();
		}
		
		
		File dirFile = new File(startPath);
		File[] files = sortFiles(dirFile.listFiles());
		
		// Below root, two navigation rows come first, one pointing to "/" and one to the parent.
		// The adapter recognises them by these names.
		if(!startPath.equals("/"))
		{
			displayNames.add("返回根");
			displayPaths.add("/");

			// 增加返回上一层目录选项
			displayNames.add("返回");
			displayPaths.add(dirFile.getParent());
		}
				
		for(File file:files)
		{
			displayNames.add(file.getName());
			displayPaths.add(file.getPath());
		}
		
	}
	
	/*
	 * 对一个文件列表进行排序
	 */
	public File[] sortFiles(File[] files)
	{
		// Arrays.asList is backed by the array, so sorting the list also reorders the passed
		// array.
		List<File> fileList = Arrays.asList(files);
		//对文件数组进行排序
		Collections.sort(fileList,new FileComparator(this));
		return fileList.toArray(new File[fileList.size()]);
	}
	
	
	public void compresspicture(View v)//开始按钮的点击事件
	{
		SharedPreferences settings = getSharedPreferences("JPGCompress",MODE_PRIVATE);
		EditText pathInput = findViewById(R.id.compresspath);
		EditText threadInput = findViewById(R.id.compressThread);
		String threadNumText = threadInput.getText().toString();
		String path = pathInput.getText().toString();
	
		// An empty or zero thread count is rejected; only otherwise are the path and count saved
		// and compression started.
		if(threadInput.getText().toString().equals(""))
		{
			FileUtils.showToast(MainActivity.this, "不能为空");
		}
		else if (Integer.parseInt(threadNumText)==0)
		{
			FileUtils.showToast(MainActivity.this, "输入的数字不能为0");
		}
		else
		{	
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("path", path);
			editor.putString("Threadnum", threadNumText);
			// commit writes synchronously before compression begins.
			editor.commit();
			// 调用图片压缩方法
			startCompress(path, Integer.parseInt(threadNumText));
		}
	}
	
	public void exitapp(View view)//退出app
	{
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		//获取保存的路径和线程数并显示在主界面上
		SharedPreferences settings = getSharedPreferences("JPGCompress",MODE_PRIVATE);
		pathField = findViewById(R.id.compresspath);
		pathField.setText(settings.getString("path", ""));
		EditText threadInput = findViewById(R.id.compressThread);
		threadInput.setText(settings.getString("Threadnum", ""));	
		appContext = this;
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process, including any compression threads still running.
		System.exit(0);//退出应用，同时结束所有线程
	}
	
	/*
	 * 用户点击列表项时触发
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, final int index, long id)
	{
		// The row's path decides the action: a readable directory becomes the current path and
		// refills the list, while files and unreadable entries only show a toast.
		File f = new File(displayPaths.get(index));
		if(f.canRead())
		{
			if(f.isDirectory())
			{
				//保存当前目录
				currentPath = displayPaths.get(index);
				loadDirectory(displayPaths.get(index));
				fileAdapter.notifyDataSetChanged();
				fileListView.setAdapter(fileAdapter);
			}
			else
			{
				FileUtils.showToast(MainActivity.this, "暂不支持打开文件");
			}
		}
		else
		{
			FileUtils.showToast(MainActivity.this, "文件夹或文件不可读");
		}
	}
	
	public void selectpath(View view)//选择路径按钮的点击事件
	{
		// Builds the folder picker starting at root. Item clicks return to onItemClick, and
		// confirming copies currentPath into the path field.
		AlertDialog.Builder builder  = new AlertDialog.Builder(MainActivity.this);
		View fileSelectView = LayoutInflater.from(MainActivity.this).inflate(R.layout.fileselect, null);
		builder.setView(fileSelectView);
		
		fileListView = fileSelectView.findViewById(R.id.dirlist);
		loadDirectory("/");
		fileAdapter = new  FileListAdapter(MainActivity.this, displayNames, displayPaths);
		fileListView.setOnItemClickListener(MainActivity.this);
		fileListView.setAdapter(fileAdapter);
		
		builder.setPositiveButton("确定", new ConfirmPathListener(this));
		
		builder.setNegativeButton("取消", null);
		
		AlertDialog dialog = builder.show();
		dialog.show();
	}

}
