package com.welbero.foldermusicplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class to create file browser related UI and functions
 */
class FileBrowser
{
    /**
     * Reference to main application class
     */
    private final ApplicationMain app;

    /**
     * ListView for files
     */
    private final ListView contentList;

    /**
     * Collection of system storage roots
     */
    List<File> storageRoots = new ArrayList<>();

    /**
     * Current browsed directory
     */
    File currentDirectory;

    /**
     * Initialize call
     *
     * @param main ApplicationMain class(this)
     */
    FileBrowser(ApplicationMain main)
    {
        // The fields are assigned in this order because the list lookup below goes through app.
        app = main;

        // get the file list view
        contentList = app.activity.findViewById(R.id.content_list);

        // when a file in the list is clicked
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // Preferences are read on every click, so a changed action applies to the next click
            // without rebuilding the list. An entry that was deleted or became unreadable since
            // the listing was built is ignored.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // get clicked file
                File file = (File) parent.getItemAtPosition(position);

                // if exists and can be read
                if (file.exists() && file.canRead())
                {
                    // get saved actions
                    SharedPreferences sp = app.getSharedPreferences("save", Context.MODE_PRIVATE);
                    // When nothing is saved, a directory click defaults to "open" and a file click
                    // defaults to "add".
                    String onClick;

                    // apply save action for clicked file
                    if (file.isDirectory())
                    {
                        onClick = sp.getString("directory_click", "open");
                    }
                    else
                    {
                        onClick = sp.getString("file_click", "add");
                    }

                    // Only the action names handled in applyAction do anything; any other stored
                    // value is ignored.
                    applyAction(onClick, file);
                }
            }
        });

        // when a file in the list is long clicked
        contentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            // A long click defaults to "add_all_recursive" for directories and "add_all" for
            // files.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // get clicked file
                File file = (File) parent.getItemAtPosition(position);

                // if exists and can be read
                if (file.exists() && file.canRead())
                {
                    // get saved actions
                    SharedPreferences sp = app.getSharedPreferences("save", Context.MODE_PRIVATE);
                    String onLongClick;

                    // apply save action for long clicked file
                    if (file.isDirectory())
                    {
                        onLongClick = sp.getString("directory_long_click", "add_all_recursive");
                    }
                    else
                    {
                        onLongClick = sp.getString("file_long_click", "add_all");
                    }

                    applyAction(onLongClick, file);
                }
                // Returning true marks the long click as consumed, even when the entry no longer
                // exists, so the same press never also triggers onItemClick.
                return true;
            }
        });
    }

    /**
     * Apply given operation on clicked file
     *
     * @param action Operation to apply on file
     * @param file   clicked file
     */
    private void applyAction(String action, File file)
    {
        // The action strings must match the values stored under the four click preference keys.
        // Each action checks the file type first, so a mismatched pairing such as "open" on a file
        // does nothing.
        switch (action)
        {
            case "open":
                if (file.isDirectory()) // if file is not a directory, nothing to open
                {
                    openDirectory(file);
                }
                break;
            case "add":
                if (!file.isDirectory()) // if file is a directory, nothing to add
                {
                    addFileToNowPlaying(file);
                }
                break;
            case "add_all":
                if (file.isDirectory()) // if file is a directory, add contents
                {
                    addFolderFiles(file);
                }
                else  // if file is not a directory, add parent's contents
                {
                    // For a file, the whole folder around it is added, including the file itself
                    // when it passes the extension filter.
                    addFolderFiles(file.getParentFile());
                }
                break;
            case "add_all_recursive":
                if (file.isDirectory()) // if file is a directory, add contents
                {
                    addFolderRecursive(file);
                }
                else  // if file is not a directory, add parent's contents
                {
                    // For a file, the recursion starts at its containing folder, so sibling
                    // subfolders are included as well.
                    addFolderRecursive(file.getParentFile());
                }
                break;
            case "set":
                if (!file.isDirectory()) // if file is a directory, nothing to set
                {
                    replaceNowPlayingWithFile(file);

                    // The list now holds only this file, so index 0 is always that file.
                    app.player.selectSong(0, true);
                }
                break;
            case "set_all":
                if (file.isDirectory()) // if file is a directory, set contents
                {
                    replaceNowPlayingWithFolder(file);
                    app.player.selectSong(0, true);
                }
                else  // if file is not a directory, set parent's contents
                {
                    replaceNowPlayingWithFolder(file.getParentFile());
                    // The list must be replaced before selectSong runs, because the index refers
                    // to the new list. File equality compares paths, and both listings come from
                    // the same parent's listFiles, so indexOf finds the clicked file.
                    app.player.selectSong(app.nowPlaying.indexOf(file), true);
                }
                break;
            case "set_all_recursive":
                if (file.isDirectory()) // if file is a directory, set contents
                {
                    replaceNowPlayingRecursive(file);
                    app.player.selectSong(0, true);
                }
                else  // if file is not a directory, set parent's contents
                {
                    replaceNowPlayingRecursive(file.getParentFile());
                    // In recursive collection, subfolder contents come before the folder's own
                    // files. Example: a subfolder holding 3 songs plus a.mp3 and b.mp3 gives b.mp3
                    // the index 4.
                    app.player.selectSong(app.nowPlaying.indexOf(file), true);
                }
                break;
        }
    }

    /**
     * Open a directory in the list
     *
     * @param directory selected directory
     */
    private void openDirectory(File directory)
    {
        // set current directory to selected directory
        setCurrentDirectory(directory);
    }

    /**
     * Add a file to now playing
     *
     * @param file audio file to add
     */
    private void addFileToNowPlaying(File file)
    {
        // add to now playing list
        app.activity.nowPlayingList.addFile(file);

        // show message
        Snackbar.make(contentList, file.getName() + "\nAdded to now playing", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Add content of a folder to now playing. (no subdirectories)
     *
     * @param folder directory containing audio files
     */
    private void addFolderFiles(File folder)
    {
        // get audio files from folder
        List<File> files = collectFiles(folder, false, false);
        // add files to now playing
        app.activity.nowPlayingList.addFiles(files);

        // show message
        Snackbar.make(contentList, files.size() + " Songs Added", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Add content of a folder to now playing. (recursive)
     *
     * @param folder directory containing audio files and other directories
     */
    private void addFolderRecursive(File folder)
    {
        // get audio files from folder
        List<File> files = collectFiles(folder, true, true);
        // add files to now playing
        app.activity.nowPlayingList.addFiles(files);

        // show message
        Snackbar.make(contentList, files.size() + " Songs Added", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Replace now playing content with a file
     *
     * @param file audio file to replace now playing content with
     */
    private void replaceNowPlayingWithFile(File file)
    {
        // replace now playing list with file
        app.activity.nowPlayingList.replaceWithFile(file);

        // show message
        Snackbar.make(contentList, file.getName() + "\nSet to now playing", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Replace now playing content with folder contents (no subdirectories)
     *
     * @param folder directory containing audio files
     */
    private void replaceNowPlayingWithFolder(File folder)
    {
        // get audio files from folder
        List<File> files = collectFiles(folder, false, false);
        // set files to now playing
        app.activity.nowPlayingList.replaceWithFiles(files);

        // show message
        Snackbar.make(contentList, files.size() + " Songs Set", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Replace now playing content with folder contents (recursive)
     *
     * @param folder directory containing audio files and other directories
     */
    private void replaceNowPlayingRecursive(File folder)
    {
        // get audio files from folder
        List<File> files = collectFiles(folder, true, true);
        // set files to now playing
        app.activity.nowPlayingList.replaceWithFiles(files);

        // show message
        Snackbar.make(contentList, files.size() + " Songs Set", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Set storage root files to list
     */
    void loadStorageRoots()
    {
        // get app specific directories on every external storage
        File[] roots = ContextCompat.getExternalFilesDirs(app, null);
        // clear storage roots list
        storageRoots.clear();
        // Each app-specific directory is walked upward to the highest ancestor that is still
        // readable and reports the same getTotalSpace, and that ancestor is treated as the
        // volume's root. The climb stops at the first parent that is unreadable or reports a
        // different size. Example: a files directory under /storage/emulated/0/Android/data/...
        // becomes /storage/emulated/0 when /storage/emulated is unreadable or differs in size.
        for (int i = 0; i < roots.length; ++i)
        {
            // ContextCompat.getExternalFilesDirs returns null entries for volumes that are not
            // currently available; these are skipped.
            if (roots[i] == null)
                continue;

            // get the file system size of root file
            long size = roots[i].getTotalSpace();
            // get parent of root file
            File parent = roots[i].getParentFile();
            // while parent is readable and has same file system size with root file
            while (parent != null && parent.canRead() && parent.getTotalSpace() == size)
            {
                // set new root as parent
                roots[i] = parent;
                // get parent of new root
                parent = parent.getParentFile();
            }
            // add root file to list
            storageRoots.add(roots[i]);
        }
    }

    /**
     * Set selected directory
     *
     * @param path path of new directory
     */
    void setCurrentDirectory(File path)
    {
        // current directory path file object
        currentDirectory = path;

        // This is the same view id as contentList, so the click listeners set in the constructor
        // stay attached while the adapter is swapped.
        ListView browserList = app.activity.findViewById(R.id.content_list);

        // get saved actions
        SharedPreferences sp = app.getSharedPreferences("save", Context.MODE_PRIVATE);
        // The browsed directory is stored under "directory". Putting null removes the key.
        SharedPreferences.Editor spe = sp.edit();

        // check for root directory
        if (path == null)
        {
            // reload storage roots
            loadStorageRoots();
            // set page title as "Storage"
            app.activity.setTitle(R.string.title_storage);
            // and set storage roots to list
            browserList.setAdapter(new FileListAdapter(storageRoots));
            // A null path means the top-level list of storage roots.
            spe.putString("directory", null);
        }
        else // if path is valid directory
        {
            // get full directory path
            String directory = currentDirectory.getAbsolutePath();
            // replace storage root path with "Storage"
            for (File root : storageRoots)
            {
                // String.replace swaps every literal occurrence of each root path for the title
                // text, not a pattern. Example: /storage/emulated/0/Music/Rock is shown as
                // Storage/Music/Rock.
                directory = directory.replace(root.getAbsolutePath(), app.getResources().getString(R.string.title_storage));
            }
            // set page title to cropped file path
            app.activity.setTitle(directory);
            // get files in new directory
            List<File> files = collectFiles(path, true, false);
            // and set files to list
            browserList.setAdapter(new FileListAdapter(files));
            spe.putString("directory", path.getAbsolutePath());
        }

        // apply writes the change asynchronously; the in-memory preferences are updated
        // immediately.
        spe.apply();
    }

    /**
     * Collect audio files in a directory
     *
     * @param directory     directory to search for audio files
     * @param addDirectory  add sub directories in list
     * @param collectInside collect audio files in sub directories (used in recursive search)
     * @return list of files and directories
     */
    private List<File> collectFiles(File directory, boolean addDirectory, boolean collectInside)
    {
        // get contents of a directory
        File[] contents = directory.listFiles();
        // unreadable directories give no contents
        List<File> files = contents == null ? new ArrayList<File>() : Arrays.asList(contents);

        // sort files in case-insensitive alphabetical order
        Collections.sort(files, new Comparator<File>()
        {
            // Sorting works on the fixed-size list from Arrays.asList because it only sets
            // elements and never adds or removes them.
            @Override
            public int compare(File f1, File f2)
            {
                // Names that differ only in case compare equal. Collections.sort is stable, so
                // those names keep their listFiles order.
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });

        // holds directories(if collecting)
        List<File> directories = new ArrayList<>();
        // holds audio files
        List<File> files_ = new ArrayList<>();

        // get audio files, folders or both
        for (File file : files)
        {
            // Callers use three combinations: (false, false) for audio files only, (true, false)
            // for subdirectories plus audio files, and (true, true) for audio files flattened from
            // the whole tree. Subdirectories are never returned as entries in the recursive mode.
            if (file.isDirectory())
            {
                // if collect directories
                if (addDirectory)
                {
                    // Each recursive call returns only audio files, so the directories list fills
                    // with nested songs rather than folders.
                    if (collectInside)
                    {
                        // collect audio files inside directories
                        directories.addAll(collectFiles(file, true, true));
                    }
                    else
                    {
                        // there is no file check, still in root
                        directories.add(file);
                    }
                }
            }
            else
            {
                // check for audio file extensions and add them to list
                // extension of the file
                String fileExt = "";
                // The last period decides the extension. Example: "live.set.MP3" gives ".MP3",
                // which is lowercased to ".mp3". A name without a period keeps the empty extension
                // and is skipped.
                int i = file.getName().lastIndexOf(".");
                // if there is a period
                if (i != -1)
                {
                    fileExt = file.getName().substring(i);
                }
                switch (fileExt.toLowerCase())
                {
                    // Only the name is checked, never the file's content, so a matching name is
                    // listed even if it cannot be played.
                    case ".mp3":
                    case ".mxmf":
                    case ".ogg":
                    case ".imy":
                    case ".rtttl":
                    case ".rtx":
                    case ".ota":
                    case ".mid":
                    case ".xmf":
                    case ".wav":
                    case ".3gp":
                    case ".mp4":
                    case ".m4a":
                    case ".amr":
                    case ".aac":
                    case ".ts":
                    case ".flac":
                    case ".mkv":
                        // No break is needed because this is the last branch of the switch.
                        files_.add(file);
                }
            }
        }
        // collect audio files(and directories)
        directories.addAll(files_);
        // The result holds subdirectories or their contents first, then this folder's audio files,
        // each group in name order.
        return directories;
    }

    /**
     * Adapter for FileBrowser ListView
     */
    private class FileListAdapter extends BaseAdapter
    {
        /**
         * List of files, folders or both, to be shown in list
         */
        private final List<File> files;

        /**
         * Drawable objects to be used in the list
         */
        private Drawable directoryIcon = null, fileIcon = null;

        /**
         * @param files List that holds files, folders or both, to be shown in list
         */
        FileListAdapter(List<File> files)
        {
            // The list is kept by reference, not copied.
            this.files = files;

            // get theme information from main activity and set needed resources
            switch (app.getSharedPreferences("save", Context.MODE_PRIVATE).getString("theme", "dark"))
            {
                // The dark theme uses the light icons for contrast, and the reverse for light. Any
                // other theme value leaves both icons null, so rows show no icon.
                case "dark":
                    directoryIcon = ContextCompat.getDrawable(app, R.drawable.directory_light);
                    fileIcon = ContextCompat.getDrawable(app, R.drawable.music_light);
                    break;
                case "light":
                    directoryIcon = ContextCompat.getDrawable(app, R.drawable.directory_dark);
                    fileIcon = ContextCompat.getDrawable(app, R.drawable.music_dark);
                    break;
            }
        }

        /**
         * Get list size
         */
        @Override
        public int getCount()
        {
            // returns size of file list
            return files.size();
        }

        /**
         * Get list element
         */
        @Override
        public Object getItem(int position)
        {
            // returns file at the selected position
            return files.get(position);
        }

        /**
         * Get list element id
         */
        @Override
        public long getItemId(int position)
        {
            // Ids are plain positions, so they only hold for this adapter instance.
            return position;
        }

        /**
         * Create/Recycle views for ListView items
         *
         * @param position    position of the item requested to be created
         * @param convertView a view to be recycled
         * @param parent      the parent of the view requested to be created
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // view to recycle or initialize
            CheckedTextView itemView = (CheckedTextView) convertView;

            // if there is no recyclable view
            if (itemView == null)
            {
                // create list item view
                itemView = (CheckedTextView) LayoutInflater.from(app.activity).inflate(R.layout.list_item, parent, false);
            }

            // file in current position
            File file = files.get(position);

            // set file name as text
            itemView.setText(file.getName());

            // if file is directory set directory icon, if not set music icon
            itemView.setCompoundDrawablesWithIntrinsicBounds(file.isDirectory() ? directoryIcon : fileIcon, null, null, null);

            // The text and icon are reset on every call, so a recycled row never shows the
            // previous entry's name or icon.
            return itemView;
        }
    }
}
