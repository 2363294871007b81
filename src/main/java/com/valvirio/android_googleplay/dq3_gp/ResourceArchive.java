package com.valvirio.android_googleplay.dq3_gp;

public class ResourceArchive extends SoundData 
{
	private byte[][] keys = null;
	private NameTable fileNames = null;
	
	public ResourceArchive(SLBinary b)
	{
		init();
		
		load(b);
		
	}
	
	private void clear()
	{
		fileNames = null;
		keys = new byte[1][];
	}
	
	private void init()
	{
		clear();
	}
	
	/**
	 * Reads a count, then per entry two names and an int key; the key is stored as 4 bytes, low
	 * byte first, for openEntry.
	 */
	public boolean load(SLBinary b)
	{
		int count = b.readShort();
		
		entryNames = new NameTable(count);
		fileNames = new NameTable(count);
		keys = new byte[count][];
		
		for (int i = 0; i < count; i++)
		{
			String name1 = b.readString();
			entryNames.setName(i, name1);
			String name2 = b.readString();
			
			// an empty second name means the entry is stored under its first name
			if (!name2.equals(""))
			{
				name1 = name2;
			}
			fileNames.setName(i, name1);
			
			int key = b.readInt();	
			byte[] buf = new byte[4];
									
			for (int j = 0; j < buf.length; j++)
			{
				// Low byte first: 0x01020304 gives 04 03 02 01.
				buf[j] = (byte)(key & 0xff);
				key >>= 8;
			}

			keys[i] = buf;
		}
		
		b.finish();
		
		return true;
	}
	
	@Override
	public SLBinary openEntry(int index)
	{							
		// Opens the file under the second name when it was given, otherwise the first, with the
		// entry's 4-byte key applied.
		SLBinary myb = openFile(fileNames.getName(index));
		myb.setKey(keys[index], 4, 0);
		return myb;
	}

}
