/*
 * Caches a list row's label and icon views so recycled rows skip lookups.
 */
package selmevio.picturetest;

import android.widget.ImageView;
import android.widget.TextView;

class FileRowHolder
{
	TextView label;
	ImageView icon;
	final FileListAdapter adapter;
	
	FileRowHolder(FileListAdapter adapter)
	{
		this.adapter=adapter;
	}
}
