/*
 * Orders entries for the path dialog: directories before regular files, then names compared after
 * lowercasing with the Chinese locale.
 */
package selmevio.picturetest;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

class FileComparator implements Comparator<File>
{
	final MainActivity activity;
	FileComparator(MainActivity activity)
	{
		this.activity=activity;
	}
	
	/**
	 * Returns -1 or 1 when exactly one argument is a directory; otherwise the lowercased names
	 * decide. For example "b" sorts before "C", because "b" is compared with "c".
	 */
	public int compareFiles (File file1, File file2)
	{
		//先进行区分，如果file1是文件夹，而file2不是文件夹，则file1排在file2前面
		if (file1.isDirectory()&&!file2.isDirectory())
			return -1;
		else if (!file1.isDirectory()&&file2.isDirectory())
			return 1;
		//文件和文件夹的区分之后，进行字符串大小比较,忽略大小写
		return file1.getName().toLowerCase(Locale.CHINA).
				compareTo(file2.getName().toLowerCase(Locale.CHINA));
	}

	@Override
	public int compare(File object1, File object2)
	{
		return compareFiles(object1, object2);
	}
}
