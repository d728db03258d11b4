/*
 * Confirm-button handler: copies the directory last opened in the file dialog, with a trailing
 * slash, into the path field.
 */
package selmevio.picturetest;

import android.content.DialogInterface;

class ConfirmPathListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;
	ConfirmPathListener(MainActivity activity)
	{
		this.activity=activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		//将对话框中的路径放进输入框
		activity.pathField.setText(activity.currentPath+"/");		
	}
	
}
