/*
 * Reads tile images out of one archive file through a RandomAccessFile. The file starts with its
 * own size followed by six time-stamp ints that form the version string, and ends with an int
 * giving where the offset index starts. readTile finds a tile's slot in that index from zoom
 * level, sub-level and tile coordinates, reads the data offset stored there, then the
 * length-prefixed data. A bad offset, an oversized length or a read error marks the index
 * unloaded, so the next call reopens the file and checks it again.
 */
package de.dalremex.unipin.GUI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * MapScroll Tile Archive
 * 
 */
public final class TileArchive
{

	/**
	 * Set only when the size stored at the start of the file equals the file's actual length.
	 */
	private boolean indexLoaded = false;
	private File file;
	private RandomAccessFile reader;
	private int indexOffset;
	private int tileIndex;
	public String version = "Unknown";		
	/**
	 * Starting slot of zoom levels 17 to 22 within one sub-level's block of tileBlockSize slots;
	 * level 16 starts at 0.
	 */
	private static int levelOffset17 = 16;
	private static int levelOffset18 = 65;
	private static int levelOffset19 = 261;
	private static int levelOffset20 = 1017;
	private static int levelOffset21 = 4041;
	private static int levelOffset22 = 15807;		
	private static int tileBlockSize = 62649;
	/**
	 * Per-level origin and row width set by readTile; they live in fields, and readTile is
	 * synchronized.
	 */
	private int columnBase;
	private int rowBase;
	private int stride;

	public TileArchive(File file) 
	{
		this.file = file;
		this.reader = null;		
		this.indexLoaded = false;		
		this.loadIndex();
	}

	private boolean loadIndex()
	{
		//declaring variables
		int fileSize = -1;
		int dataOffset = 0;
		
		try 
		{
			// a new attempt closes the file the failed one left open
			if (this.reader != null)
				this.reader.close();
		} catch (IOException closeException) {
		}
		try 
		{
			this.reader = new RandomAccessFile(this.file, "r");
		} catch (FileNotFoundException fnotFoundEx) {
			return false;
		}
		try 
		{
			// All values are big-endian ints, as RandomAccessFile.readInt reads them.
			fileSize = this.reader.readInt(); 
			// read the time stamp
			int hour = this.reader.readInt(); 
			int minute = this.reader.readInt(); 
			int second = this.reader.readInt(); 
			int day = this.reader.readInt(); 
			int month = this.reader.readInt();
			int year = this.reader.readInt();
			// The time stamp only labels the archive; if even the size can't be read, fileSize
			// stays -1 and the index counts as not loaded.
			this.version = hour + ":" + minute + ":" + second + " " + day + "/" + month + "/" + year;
		} catch (IOException stampException) {
			stampException.printStackTrace();
		}
		try {
			// The last 4 bytes hold the file position of the index.
			this.reader.seek(this.reader.length() - 4L);
			dataOffset = (int)this.reader.length();
			this.indexOffset = this.reader.readInt();
		} catch (IOException indexException) {
			indexException.printStackTrace();
		}
		// A file whose length differs from its stored size fails this check, so readTile returns
		// null until a later reload succeeds.
		if ((fileSize >= 0) && (fileSize == dataOffset))
			this.indexLoaded = true;
		else {
			this.indexLoaded = false;
		}
		return this.indexLoaded;
	}

	public final synchronized byte[] readTile(int zoomLevel, int tileX, int tileY, int subZoomLevel)
	{
		byte[] data = null;

		// Reloads the index lazily after an earlier failure; if that fails too, data stays null.
		if ((this.indexLoaded) || (this.loadIndex())) 
		{
			this.tileIndex = 0;

			switch (zoomLevel) 
			{
				case 16: 
					this.tileIndex = (tileBlockSize * (subZoomLevel + 1));
					this.columnBase = 34363;
					this.rowBase = 21732;
					this.stride = 4;
					break;
				case 17: 
					this.tileIndex = (levelOffset17 + tileBlockSize * (subZoomLevel + 1));
					this.columnBase = 68726;
					this.rowBase = 43465;
					this.stride = 7;
					break;
				case 18: 
					this.tileIndex = (levelOffset18 + tileBlockSize * (subZoomLevel + 1));
					this.columnBase = 137452;
					this.rowBase = 86930;
					this.stride = 14;
					break;
				case 19: 
					this.tileIndex = (levelOffset19 + tileBlockSize * (subZoomLevel + 1));
					this.columnBase = 274904;
					this.rowBase = 173861;
					this.stride = 28;
					break;
				case 20: 
					this.tileIndex = (levelOffset20 + tileBlockSize * (subZoomLevel + 1));
					this.columnBase = 549808;
					this.rowBase = 347722;
					this.stride = 56;
					break;
				case 21: 
					this.tileIndex = (levelOffset21 + tileBlockSize * (subZoomLevel + 1));
					this.columnBase = 1099617;
					this.rowBase = 695445;
					this.stride = 111;
					break;
				case 22: 
					this.tileIndex = (levelOffset22 + tileBlockSize * (subZoomLevel + 1));
					this.columnBase = 2199234;
					this.rowBase = 1390890;
					this.stride = 222;
			}

			// Row-major slot: e.g. level 17, sub-level 1, tileX 68730, tileY 43467 give 16 + 62649
			// * 2 + (68730 - 68726) + 7 * (43467 - 43465) = 125314 + 4 + 14 = 125332.
			this.tileIndex += tileX - this.columnBase + this.stride * (tileY - this.rowBase);
			// Each index entry is a 4-byte int, so slot 125332 sits 501328 bytes past indexOffset.
			int tileReadOffset = this.tileIndex * 4 + this.indexOffset;

			try {
				this.reader.seek(tileReadOffset);
				int dataOffset = this.reader.readInt();

				// An offset outside the file marks the index bad instead of seeking past the end.
				if ((dataOffset >= 0) && (dataOffset <= this.reader.length())) 
				{
					this.reader.seek(dataOffset);
					int dataSize = this.reader.readInt();
					// A length over 50000 bytes is treated as a sign of a bad index, and the call
					// returns null.
					if (dataSize > 50000) {
						this.indexLoaded = false;
					} else {
						data = new byte[dataSize];
						this.reader.read(data, 0, dataSize);
					}
				} else {
					this.indexLoaded = false;
				}
			} catch (IOException readException) {
				this.indexLoaded = false;
			}
		}
		return data;
	}
}
