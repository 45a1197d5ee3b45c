package com.branevel.examine.domain.utils.io;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for creating classes that extract files from compressed
 * files.
 */
public class FileUnpackerFactory {

	Map<String, IFileUnpacker> unpackers = new HashMap<String, IFileUnpacker>();
	
	/**
	 * Exact key lookup. Returns null when no unpacker is registered for the extension.
	 */
	public IFileUnpacker getUnpacker(String extn) {
		return unpackers.get(extn);
	}
	
	/**
	 * Stores the given map itself, replacing the default empty one.
	 */
	public void setUnpackers(Map<String, IFileUnpacker> unpackers) {
		this.unpackers = unpackers;
	}
}
