package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Map from a track's uri to its CacheItem. The cached files live in one folder on external
 * storage, and every state change is told to statusListener. The map is read and written as a
 * count followed by one record per item (uri, state, persistent flag, file path, position).
 */
public class AudioCacheMap
{
	public interface DeleteResultListener
	{
		void onDeleteResult(String uri, String path, boolean result);
	}

	/**
	 * EMPTY is one shared mutable instance, so anything set on it is seen by every user of it.
	 */
	public static final AudioCacheMap EMPTY = new AudioCacheMap(null);

	public volatile AudioCacheInterface.CacheListener statusListener;
	public volatile DeleteResultListener deleteListener;
	/**
	 * ConcurrentHashMap lets the worker services and the main thread use the map at once. It
	 * rejects null keys, which is why every access checks the uri first.
	 */
	private final Map<String, CacheItem> items = new ConcurrentHashMap<>();

	public AudioCacheMap(final DeleteResultListener listener)
	{
		this.deleteListener = listener;
	}

	/**
	 * The items of the other map are added, replacing items of the same uri.
	 */
	public void merge(final AudioCacheMap other)
	{
		if (other != null)
		{
			// putAll copies references, so after a merge both maps share the same CacheItem
			// objects.
			this.items.putAll(other.items);
		}
	}

	public boolean hasItem(final String uri)
	{
		return uri != null && this.items.containsKey(uri);
	}

	/**
	 * Returns an empty item, which is in no map, when the uri has none.
	 */
	public CacheItem getItem(final String uri)
	{
		final CacheItem i = (uri != null) ? this.items.get(uri) : null;

		return (i != null) ? i : CacheItem.empty();
	}

	/**
	 * A persistent item is cached, and so is a downloaded item with a file path.
	 */
	public boolean isCached(final String uri)
	{
		final CacheItem i = (uri != null) ? this.items.get(uri) : null;

		// Persistence wins: a persistent item counts as cached in any state, even with no path.
		return i != null && (i.isPersistent == true || (i.state == CacheItem.State.DOWNLOADED && i.filePath != null && i.filePath.length() > 0));
	}

	public CacheItem.State getItemState(final String uri)
	{
		return this.getItem(uri).state;
	}

	/**
	 * The setters add an item for a uri that has none; a null uri is ignored.
	 */
	private CacheItem obtainItem(final String uri)
	{
		CacheItem i = this.items.get(uri);

		if (i == null)
		{
			i = new CacheItem();
			this.items.put(uri, i);
		}

		return i;
	}

	public void setState(final String uri, final CacheItem.State state)
	{
		if (uri != null)
		{
			this.obtainItem(uri).state = state;

			// The listener is read once into a local, so a concurrent change to null between the
			// check and the call cannot throw.
			final AudioCacheInterface.CacheListener l = this.statusListener;

			if (l != null)
			{
				// The listener runs on the caller's thread, inside setState.
				l.onStatusChanged(uri, state);
			}
		}
	}

	public void setFlag(final String uri, final boolean isPersistent)
	{
		if (uri != null)
		{
			this.obtainItem(uri).isPersistent = isPersistent;
		}
	}

	public void setProgress(final String uri, final int position)
	{
		if (uri != null)
		{
			this.obtainItem(uri).position = position;
		}
	}

	public void setPath(final String uri, final String path)
	{
		if (uri != null)
		{
			this.obtainItem(uri).filePath = path;
		}
	}

	public String getDirectory()
	{
		// The folder is always AudioCache under the external storage root. It is not created here.
		return new File(Environment.getExternalStorageDirectory(), "AudioCache").getAbsolutePath();
	}

	/**
	 * A path in the cache directory named after the uri's file that no file and no other item
	 * uses yet: "name.mp3", else "name-1.mp3", "name-2.mp3" and so on.
	 */
	public String generatePath(final String uri)
	{
		String name = AudioItem.fileNameOf(uri);

		// A uri ending in '/' gives an empty name, so "track" is used instead.
		if (name.length() == 0)
		{
			name = "track";
		}

		final int dot = name.lastIndexOf('.');
		// dot > 0 keeps a leading dot in the base: ".mp3" has no extension, while "song.mp3"
		// splits into "song" and ".mp3".
		final String base = (dot > 0) ? name.substring(0, dot) : name;
		final String extension = (dot > 0) ? name.substring(dot) : "";
		File f = new File(this.getDirectory(), name);

		// The uri's own item never blocks a path. For example, with "a.mp3" taken the result is
		// "a-1.mp3", then "a-2.mp3".
		for (int n = 1; f.exists() == true || this.isPathUsed(f.getAbsolutePath(), uri) == true; n++)
		{
			f = new File(this.getDirectory(), base + "-" + n + extension);
		}

		return f.getAbsolutePath();
	}

	private boolean isPathUsed(final String path, final String uri)
	{
		for (final Map.Entry<String, CacheItem> e : this.items.entrySet())
		{
			if (e.getKey().equals(uri) == false && path.equals(this.getItemPath(e.getKey())) == true)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * The absolute path of the item of the uri. A string that is no key is taken as a path
	 * itself; a relative path, from either, is resolved against the cache directory. Empty when
	 * there is no path.
	 */
	public String getItemPath(final String s)
	{
		if (s == null || s.length() == 0)
		{
			return "";
		}

		final CacheItem i = this.items.get(s);
		// A key supplies its item's path; any other string is itself the path.
		final String p = (i != null) ? i.filePath : s;

		if (p == null || p.length() == 0)
		{
			return "";
		}

		File f = new File(p);

		// For example, the relative path "1.mp3" becomes AudioCache/1.mp3 under external storage.
		if (f.isAbsolute() == false)
		{
			f = new File(this.getDirectory(), p);
		}

		return f.getAbsolutePath();
	}

	final void write(final DataOutputStream out) throws IOException
	{
		// The snapshot fixes the count so it matches the records written after it, even while
		// other threads change the map.
		final Map<String, CacheItem> snapshot = new HashMap<>(this.items);

		out.writeInt(snapshot.size());

		for (final Map.Entry<String, CacheItem> e : snapshot.entrySet())
		{
			final CacheItem i = e.getValue();

			out.writeUTF(e.getKey());
			out.writeUTF(i.state.name());
			out.writeBoolean(i.isPersistent);
			// writeUTF cannot take null, so a null path is written as "" and reads back as "", not
			// null. A string over 65535 encoded bytes throws UTFDataFormatException.
			out.writeUTF(i.filePath != null ? i.filePath : "");
			out.writeInt(i.position);
		}
	}

	/**
	 * Throws IllegalArgumentException for a state name that is not one of CacheItem.State.
	 */
	static AudioCacheMap read(final DataInputStream in) throws IOException
	{
		// The map that is read has no status or delete listener; callers set them.
		final AudioCacheMap map = new AudioCacheMap(null);
		// A count of zero or less reads no records.
		final int count = in.readInt();

		for (int n = 0; n < count; n++)
		{
			final String uri = in.readUTF();
			final CacheItem i = new CacheItem();

			i.state = CacheItem.State.valueOf(in.readUTF());
			i.isPersistent = in.readBoolean();
			i.filePath = in.readUTF();
			i.position = in.readInt();
			// If the file holds the same uri twice, its last record wins.
			map.items.put(uri, i);
		}

		return map;
	}
}
