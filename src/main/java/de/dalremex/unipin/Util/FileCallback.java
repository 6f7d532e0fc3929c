/*
 * An ItemCallback that casts each item to OnFileSelectedListener and passes it the stored file.
 */
package de.dalremex.unipin.Util;

import java.io.File;

final class FileCallback
    implements ItemCallback
{
    final FileDialog owner;
    private final File file;

    FileCallback(FileDialog owner, File file)
    {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public final void onItem(Object obj)
    {
        ((OnFileSelectedListener)obj).onFileSelected(file);
    }
}
