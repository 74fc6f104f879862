/*
 * Static helpers for deleting a file or a whole directory tree, checking that a path exists, and
 * reading package metadata from an APK file on disk without installing it.
 */
package until;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class tools {

	public static void deleteFile(String recordpathString) 
	{
		File recordpathFile = new File(recordpathString);
		deleteFile(recordpathFile);
	}

	public static void deleteFile(File recordpathFile) 
	{
		if (recordpathFile.exists()) 
		{ // 判断文件是否存在
			if (recordpathFile.isFile()) 
			{ // 判断是否是文件
				recordpathFile.delete(); // 删除文件
			} 
			else if (recordpathFile.isDirectory()) 
			{ // 否则如果它是一个目录
				File files[] = recordpathFile.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) 
				{ // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
			}
			// Reached for files and directories alike; for a directory it runs only after the loop
			// has removed the children, so the directory is already empty. Results of delete are
			// not checked.
			recordpathFile.delete();
		} 
		else 
		{
			System.out.println("所删除的文件不存在！" + '\n');
		}
	}

	public static PackageInfo getAPKPackageInfo(Context ctx, String filename) 
	{
		try 
		{
			// 获得包管理器
			PackageManager pm = ctx.getPackageManager();
			// GET_ACTIVITIES also fills the activity list. A null result or any exception, such as
			// an unreadable archive, ends in the null return below.
			PackageInfo info = pm.getPackageArchiveInfo(filename, PackageManager.GET_ACTIVITIES);
			if (null != info) 
				return info;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public static boolean isFileExist(String file) 
	{
		File recordpathFile = new File(file);
		return recordpathFile.exists();
	}
}
