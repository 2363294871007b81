/*
 * Reads a packed archive of sound entries, either from a raw resource by id or from a named file
 * under a base path (asset, archive directory or external file), decoding each read chunk with a
 * 4-byte key when encodeParam is nonzero. Opening reads the header into a name table and an
 * offsets array; getEntry reads one entry's byte range, getEntryByName maps a name to its index
 * first, and getBufferHandle registers an entry with SLFile and caches the handle until
 * releaseBuffers or release. sourceType is 0 for a resource, 1 for a named file and -1 when
 * nothing is open.
 */
package com.valvirio.android_googleplay.dq3_gp;

public class SoundData extends StringHolder {
	protected int resourceId;
	protected int sourceType;
	protected String fileName;
	protected String basePath;
	protected StringTable nameIndex;
	protected int[] offsets;
	protected int[] sizes;
	protected byte[] xorKey = null;
	protected short[] bufferHandles = null;
	protected int indexFormat;
	protected boolean assetMode;
	protected boolean archiveMode;
	protected String archiveName;

	public SoundData(int encodeParam) {
		init();
		// Zero means no key, so every decode step is skipped.
		if (encodeParam != 0) {
			// 4-byte key, least significant byte first
			xorKey = new byte[4];
			// For example, encodeParam 0x11223344 gives key bytes 0x44, 0x33, 0x22, 0x11.
			for (int i = 0; i < 4; i++) {
				xorKey[i] = (byte) (encodeParam & 0xFF);
				encodeParam >>= 8;
			}
		}
	}

	/**
	 * Returns null when the header can't be read, releasing the partly built object first.
	 */
	public static SoundData loadById(int resourceId, int encodeParam) {
		SoundData data = new SoundData(encodeParam);
		if (data.openResource(resourceId)) {
			return data;
		}
		data.release();
		return null;
	}

	public static SoundData loadByName(String resourceName, int encodeParam) {
		int resourceId = SLFunc.getRawResourceId(resourceName);
		return loadById(resourceId, encodeParam);
	}

	public static SoundData loadFromArchive(String basePath, String path, int encodeParam, boolean assetMode) {
		SoundData data = new SoundData(encodeParam);
		// Must come before opening, since each file path is built as basePath plus path.
		data.setBasePath(basePath);
		if (data.openNamedFile(path, assetMode)) {
			return data;
		}
		data.release();
		return null;
	}

	public int getFileSize() {
		// Any sourceType other than 1, including -1, is looked up by resource id.
		if (sourceType != 1) {
			return SLFile.getBufferSize(resourceId);
		}
		return getFileSizeByName(fileName);
	}

	protected int getFileSizeByName(String fileName) {
		String path = resolvePath(fileName);
		if (assetMode) {
			return SLFile.getFileSize(path);
		}
		if (archiveMode) {
			return SLFile.getFileSizeAt(archiveName, path);
		}
		return SLFile.getExternalFileSize(path);
	}

	// Reads the header: entry count, the entry names, then the offset index.
	protected boolean readHeader() {
		// Layout as read: a 2-byte entry count, then for each entry a 2-byte length and that many
		// UTF-8 name bytes, then a 2-byte index count followed by 4-byte sizes. Each chunk is read
		// on its own, and each decode gets the chunk's file offset as its start position.
		SLBinary buffer = readResourceRange(0, 2);
		if (xorKey != null) {
			buffer.decode(xorKey, 4, 0);
		}
		short entryCount = buffer.readShort();
		buffer.clear();
		int nameTableStart = 2;
		nameIndex = new StringTable(entryCount);
		// The name read is capped at entryCount*128 bytes or the file size, whichever is smaller:
		// 10 entries read up to 1280 bytes.
		int nameTableSize = MathUtils.minInt(getFileSize(), entryCount * 128);
		buffer = readResourceRange(nameTableStart, nameTableSize);
		if (xorKey != null) {
			buffer.decode(xorKey, 4, nameTableStart);
		}
		// cursor tracks the absolute offset after the names: 2 for the count plus 2+length per
		// name, so names of 5 and 7 bytes leave it at 2+7+9=18.
		int cursor = 2;
		for (int i = 0; i < entryCount; i++) {
			short nameLength = buffer.readShort();
			nameIndex.setEntry(i, SLFunc.decodeUtf8(buffer.getBuffer(), buffer.getPosition(), nameLength));
			buffer.skip(nameLength);
			cursor += nameLength + 2;
		}
		buffer.clear();
		buffer = readResourceRange(cursor, 2);
		if (xorKey != null) {
			buffer.decode(xorKey, 4, cursor);
		}
		short indexEntryCount = buffer.readShort();
		buffer.clear();
		// The count short plus 4 bytes per size, so 3 entries read 14 bytes from cursor.
		int indexSize = 2 + 4 * indexEntryCount;
		int indexStart = cursor;
		buffer = readResourceRange(cursor, indexSize);
		if (xorKey != null) {
			buffer.decode(xorKey, 4, indexStart);
		}
		boolean ok = readIndex(buffer, indexStart);
		buffer.clear();
		return ok;
	}
	
	protected SLBinary openBinaryFile(String name) {
		SLBinary binaryData;
		String path = resolvePath(name);
		if (assetMode) {
			binaryData = SLFile.readBinary(path);
		} else if (archiveMode) {
			binaryData = SLFile.readFromDirAll(archiveName, path);
		} else {
			binaryData = SLFile.readExternalFile(path);
		}
		return binaryData;
	}
	
	public void releaseBuffers() {
		if (bufferHandles != null) {
			for (int i = 0; i < bufferHandles.length; i++) {
				if (bufferHandles[i] != -1) {
					SLFile.ReleaseBuffer(bufferHandles[i]);
				}
			}
		}
		// Slots still -1 were never registered and are skipped above.
		bufferHandles = null;
	}
	
	protected SLBinary readFileRange(String fileName, int offset, int length) {
		String path = resolvePath(fileName);
		if (assetMode) {
			return SLFile.readBinaryRange(path, offset, length);
		}
		if (archiveMode) {
			return SLFile.readFromDir(archiveName, path, offset, length);
		}
		return SLFile.readExternalBinary(path, offset, length);
	}

	public SoundData() {
		init();
	}

	private void resetFields() {
		offsets = null;
		resourceId = 0;
		sourceType = -1;
		fileName = null;
		basePath = null;
		bufferHandles = null;
		indexFormat = 0;
		// Named files default to asset reading until openNamedFile sets the mode.
		assetMode = true;
		archiveMode = false;
		archiveName = null;
	}

	private void init() {
		resetFields();
	}

	@Override
	public void release() {
		// Buffers go first, because resetFields drops bufferHandles and any handle still
		// registered could no longer be reached.
		releaseBuffers();
		super.release();
		resetFields();
	}

	public boolean setAssetMode(boolean assetMode) {
		// Only named-file sources use the mode; openNamedFile sets sourceType to 1 before calling
		// this so the value takes effect.
		if (sourceType != 1) {
			return false;
		}
		this.assetMode = assetMode;
		return true;
	}

	public boolean readIndex(SLBinary buffer, int offset) {
		boolean isInvalid = !buffer.hasBuffer();
		if (isInvalid) {
			return false;
		}
		// Old handles belong to the old offsets, so they are freed before rebuilding.
		releaseBuffers();
		try {
			short numEntries = buffer.readShort();
			offsets = new int[numEntries + 1];
			// entry data starts right after the index table
			offsets[0] = offset + (4 * numEntries) + 2;
			for (int i = 0; i < numEntries; i += 1) {
				// offsets holds running sums of the sizes, so entry i spans
				// offsets[i]..offsets[i+1]: an index at 18 with sizes 100 and 50 gives 28, 128,
				// 178.
				offsets[i + 1] = offsets[i] + buffer.readInt();
			}
		} catch (Exception e) {
			// Any exception while reading makes the result false; offsets may be left partly
			// filled.
			isInvalid = true;
			releaseBuffers();
		}
		return !isInvalid;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public boolean openResource(int resourceId) {
		this.resourceId = resourceId;
		this.fileName = SLFunc.getResourceName(resourceId);
		this.sourceType = 0;
		return readHeader();
	}

	public boolean openNamedFile(String path, boolean assetMode) {
		this.fileName = path;
		this.sourceType = 1;
		setAssetMode(assetMode);
		return readHeader();
	}

	protected SLBinary readResourceRange(int offset, int length) {
		if (sourceType != 1) {
			return SLFile.readFileById(resourceId, offset, length);
		}
		return readFileRange(fileName, offset, length);
	}

	public String resolvePath(String suffix) {
		// Null parts are skipped: a null basePath with "a.bin" gives "a.bin".
		String ret = "";
		String basePath = this.basePath;
		if (basePath != null) {
			ret += this.basePath;
		}
		if (suffix != null) {
			ret += suffix;
		}
		return ret;
	}

	public SLBinary getEntry(int index) {
		int nextOffset;
		SLBinary subFile = new SLBinary();
		// An index outside 0..count-1, or an entry of zero or negative length, yields an empty
		// SLBinary.
		if (index < 0) {
			return subFile;
		}
		if (index >= offsets.length - 1) {
			return subFile;
		}
		// Above 0 the length comes from sizes; otherwise it is the gap to the next offset.
		if (indexFormat > 0) {
			nextOffset = sizes[index];
			if (nextOffset <= 0) {
				return subFile;
			}
			subFile = readResourceRange(offsets[index], sizes[index]);
		} else {
			nextOffset = offsets[index + 1];
			int difference = nextOffset - offsets[index];
			if (difference <= 0) {
				return subFile;
			}
			subFile = readResourceRange(offsets[index], (offsets[index + 1] - offsets[index]));
		}
		if (xorKey != null) {
			// Decoded with the entry's absolute offset as start position, like the header chunks.
			subFile.decode(xorKey, 4, offsets[index]);
		}
		return subFile;
	}

	public int getBufferHandle(int index) {
		if (index < 0) {
			return -1;
		}
		if (index >= offsets.length - 1) {
			return -1;
		}
		// The handle cache is built lazily on first use, every slot set to -1 meaning not
		// registered.
		if (bufferHandles == null) {
			short[] bufferHandles = new short[offsets.length];
			for (int i = 0; i < bufferHandles.length; i++) {
				bufferHandles[i] = -1;
			}
			this.bufferHandles = bufferHandles;
		}
		if (bufferHandles[index] != -1) {
			return bufferHandles[index];
		}
		SLBinary data = getEntry(index);
		if (!data.hasBuffer()) {
			return -1;
		}
		// The entry is registered once and its read buffer cleared; later calls return the cached
		// handle, stored as a short.
		bufferHandles[index] = (short)SLFile.RegistBuffer(data.getBuffer(), 0, data.getLimit());
		data.clear();
		return bufferHandles[index];
	}

	public SLBinary getEntryByName(String name) {
		SLBinary entryData = new SLBinary();
		int index = nameIndex.indexOf(name);
		// An unknown name (indexOf gives -1) returns the empty SLBinary.
		if (index != -1) {
			entryData = getEntry(index);
		}
		return entryData;
	}
}
