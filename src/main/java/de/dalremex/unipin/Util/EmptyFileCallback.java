/*
 * An ItemCallback whose onItem does nothing; the stored owner and file go unused.
 */
package de.dalremex.unipin.Util;

import java.io.File;

final class EmptyFileCallback
    implements ItemCallback
{
    final FileDialog owner;
    private final File file;

    EmptyFileCallback(FileDialog owner, File file)
    {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public final void onItem(Object obj)
    {
    }
}
