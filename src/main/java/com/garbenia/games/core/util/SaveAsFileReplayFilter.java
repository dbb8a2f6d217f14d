/*
 * Singleton FileFilter that accepts directories and files whose whole name is word characters or
 * spaces followed by the replay file extension.
 */
package com.garbenia.games.core.util;

import java.io.File;
import java.io.FileFilter;

public class SaveAsFileReplayFilter implements FileFilter{

    private static SaveAsFileReplayFilter filter = null;
    /**
     * The dots in the extension are escaped so the regex matches a literal dot rather than any
     * character.
     */
    private static final String FILE_EXTENSION_MASK = Constants.VIDEO_FILE_EXTENSION.replace(".", "\\.");

    private SaveAsFileReplayFilter(){        
    }

    public static FileFilter getInstance(){
        if(filter == null){
            filter = new SaveAsFileReplayFilter();
        }
        return filter;
    }

    @Override
    public boolean accept(File pathname) {
        boolean ret = false;
        // Directories are accepted so a file chooser can browse into them.
        if(pathname.isDirectory()){
            //folder
            ret = true;
        }
        else{
            // A name containing a hyphen or an extra dot does not match and is rejected.
            ret = pathname.getName().matches("[\\w\\s]+"+FILE_EXTENSION_MASK);
        }

        return ret;
    }

}
