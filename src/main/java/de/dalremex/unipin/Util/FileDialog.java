package de.dalremex.unipin.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;

import de.dalremex.unipin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Browses folders to pick a target for the map file. setCurrentDirectory rebuilds the entries
 * array that show displays.
 */
public final class FileDialog
{
	/** Array of filenames for displaying */
	String[] entries;
	/** Value marking whether we should accept the folder */
	boolean selectable;
	/** Extension of the files to list, null for any */
	String fileExtension;
	/** The directory content should be listed of */
	File currentDir;
	/** Callback list of the file selection listeners */
	CallbackList selectionListeners;
	/** Callback list of the directory listeners */
	CallbackList directoryListeners;
	String startPath;
	/** Activity the dialog is created from */
	final Activity activity;

	/**
	 * Creates a new file dialog
	 * 
	 * @param activity
	 *            The activity the dialog is created from
	 * @param path
	 *            The files to list
	 */
	public FileDialog(Activity activity, File path)
	{
		/** Constructor */
		selectionListeners = new CallbackList();
		directoryListeners = new CallbackList();
		this.activity = activity;
		// A missing start path falls back to the external storage root, which is used as is.
		if (!path.exists())
			/** If requested path does not exist */
			path = Environment.getExternalStorageDirectory();
		/** Show content of the directory */
		setCurrentDirectory(path);
	}

	/**
	 * Resolves a list entry to its file, ".." standing for the parent folder
	 */
	File getChosenFile(String fileChosen)
	{
		// Entries come from currentDir, where ".." is listed only when a parent exists, so a
		// chosen ".." has a parent.
		if (fileChosen.equals(".."))
			return currentDir.getParentFile();
		else
			return new File(currentDir, fileChosen);
	}

	/**
	 * Informs all selection listeners about the given file
	 */
	void fireFileSelectedEvent(File file)
	{
		selectionListeners.forEachItem(new FileCallback(this, file));
	}

	/**
	 * Method to set the current directory to list files about
	 * 
	 */
	void setCurrentDirectory(File newDir)
	{
		/** Remember the new folder */
		currentDir = newDir;
		/** In case the file entries should be updated */
		List<String> list = new ArrayList<String>();
		// A folder that does not exist gives an empty list, without even the ".." entry.
		if (newDir.exists())
		{
			/** In case the new folder exists */
			/** If it has a parent */
			if (newDir.getParentFile() != null)
				list.add("..");
			// list returns null for a folder that cannot be read. ExtensionFilter decides which
			// names appear.
			String[] files = newDir.list(new ExtensionFilter(this));
			/** The folder may not be readable */
			if (files != null)
			{
				for (String f : files)
				{
					list.add(f);
				}
			}
		}
		// Entries keep the order File.list returns, which is not guaranteed to be sorted.
		entries = list.toArray(new String[]
		{});
	}

	/**
	 * Informs all directory listeners about the given folder
	 */
	void fireDirectorySelectedEvent(File directory)
	{
		directoryListeners.forEachItem(new EmptyFileCallback(this, directory));
	}

	/**
	 * Mark files of this dialog to be selectable
	 */
	public final void enableSelection()
	{
		this.selectable = true;
	}

	/**
	 * Method to show the dialog to the user
	 * 
	 * @param parent
	 *            The activity to use
	 */
	public final void show(Activity parent)
	{
		/** Build a new dialog */
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setOnKeyListener(new CancelKeyListener(this));
		/** Add title and content and register listeners */
		builder.setTitle(currentDir.getPath());
		// Without enableSelection the dialog only navigates. Choosing a folder and choosing
		// private storage both require selectable.
		if (selectable)
		{
			/** Only add the option to choose if desired */
			builder.setPositiveButton(parent.getString(R.string.settings_selectfolder_select),
					new StoreMapPathListener(this, parent));
			builder.setNegativeButton(parent.getString(R.string.settings_selectfolder_standard), new PrivateStorageListener(
					this, parent));
		}
		builder.setItems(entries, new FolderItemClickListener(this, parent));
		/** Show dialog to user */
		Dialog dlg = builder.show();
		// builder.show() has already displayed the dialog, so the outside-touch rule is applied to
		// the returned instance.
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	/**
	 * Method to add a listener that called when a new folder was chosen
	 * 
	 * @param listener
	 *            The listener to register
	 */
	public final void addListener(OnFileSelectedListener listener)
	{
		selectionListeners.add(listener);
	}
}
