/*
 * Adapts two parallel lists for the path dialog's ListView: names pick out special rows, and paths
 * give the file shown. Rows reuse recycled views through a holder stored as the view's tag. The
 * two navigation sentinel names render as labelled rows with the folder icon, and other rows show
 * the file name with a folder or file icon.
 */
package selmevio.picturetest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.List;

//用于标准路径选择对话框的文件列表适配器
public class FileListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	/**
	 * Parallel lists indexed by row position and held by reference, so the activity's
	 * clear-and-refill appears after notifyDataSetChanged.
	 */
	private List names;
	private List paths;
	/**
	 * Decoded once here and shared by every row.
	 */
	private Bitmap folderIcon;
	private Bitmap fileIcon;
	
	public FileListAdapter(Context context,List names,List paths)
	{
		//获得一个Inflater
		inflater  = LayoutInflater.from(context);
		//记住两个列表
		this.names = names;
		this.paths = paths;
		//加载位图资源
		folderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder);
		fileIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.file);
	}
	@Override
	public int getCount()
	{
		return names.size();
	}

	@Override
	public Object getItem(int position)
	{
		return names.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FileRowHolder holder;
		
		// Only a new row is inflated and has its child views looked up; a recycled view already
		// carries its holder in the tag.
		if(convertView == null)
		{
			//使用file_row.xml文件作为列表项的布局来加载一个布局管理器
			convertView = inflater.inflate(R.layout.file_row,null);
			//创建列表项显示内容的类的实例
			holder = new FileRowHolder(this);
			holder.label = convertView.findViewById(R.id.text);
			holder.icon = convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		}		
		else
		{
			holder = (FileRowHolder)convertView.getTag();			
		}
		
		File f = new File((String)paths.get(position));
		
		//如果是第一行或者是第二行，显示的是一个返回
		if(names.get(position).equals("返回根"))
		{
			holder.label.setText("返回根目录...");
			holder.icon.setImageBitmap(folderIcon);
		}
		else if (names.get(position).equals("返回"))
		{
			holder.label.setText("返回上一层...");
			holder.icon.setImageBitmap(folderIcon);
		}
		else
		{
			// Ordinary entries show only the last path segment, and the icon is checked against
			// the file system on each bind.
			holder.label.setText(f.getName());
			if(f.isDirectory())
			{
				holder.icon.setImageBitmap(folderIcon);
			}
			else
			{
				holder.icon.setImageBitmap(fileIcon);
			}
		}
		return convertView;
		
	}	
}
