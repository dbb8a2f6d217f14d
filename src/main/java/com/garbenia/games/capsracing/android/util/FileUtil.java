/*
 * Supplies shared, lazily created comparators for sorting files: one orders by modification time
 * ascending, the other by name. Each getter builds its comparator on the first call and returns
 * the same instance afterwards. The creation is not synchronized, so concurrent first calls may
 * each build their own instance.
 */
package com.garbenia.games.capsracing.android.util;

import java.io.File;
import java.util.Comparator;

public class FileUtil {

	private static CompareByNameAsc compareByNameAsc;
	
	private static CompareByModificationDateAsc compareByModificationDateAsc;
	
	
    public static CompareByModificationDateAsc getCompareByModificationDateAsc() {
		if(compareByModificationDateAsc == null){
			compareByModificationDateAsc = new CompareByModificationDateAsc();
		}
		return compareByModificationDateAsc;
	}

	
	public static CompareByNameAsc getCompareByNameAsc() {
		if(compareByNameAsc == null){
			compareByNameAsc = new CompareByNameAsc();
		}
		return compareByNameAsc;
	}


	public static class CompareByModificationDateAsc implements Comparator<File>{

    	private CompareByModificationDateAsc() {
		}

		@Override
		public int compare(File f1, File f2) {
			int ret = 0;
			// Comparing explicitly yields -1, 0 or 1 without narrowing the long timestamps. Files
			// with equal times compare as equal.
			if(f1.lastModified() > f2.lastModified()){
				ret = 1;
			}else if(f1.lastModified() < f2.lastModified()){
				ret = -1;
			}
			return ret;
		}
    }
    
    public static class CompareByNameAsc implements Comparator<File>{

    	private CompareByNameAsc() {
		}

		@Override
		public int compare(File f1, File f2) {
			int ret = 0;
			
			//Directories are placed after files
			if(f1.isDirectory() && f2.isFile()){
				return 1;
				
			}else if(f1.isFile() && f2.isDirectory()){
				return -1;
				
			}
			
			//Same kind: compare names ignoring case, in reverse order
			ret = f1.getName().compareToIgnoreCase(f2.getName());
			
			// Flips the sign. For example, "a.txt" against "B.txt" gives a negative value, which
			// becomes 1, so "B.txt" sorts first.
			if(ret < 0){
				ret = 1;
			}else if (ret > 0){
				ret = -1;
			}
			return ret;
		}
    }
    
}
