/**
 * Builds a prefix code from a table of per-symbol bit lengths. Each code is kept left-aligned in a
 * 32-bit int, alongside a decoding tree stored in a flat int array. encode packs bytes
 * most-significant-bit first into an output buffer, and decode walks the tree bit by bit to
 * restore them. The constructor must fill codes, codeLengths and tree before either method is
 * used. The class also holds two static UI routines. showComponent queues a cached entry.
 * filterSearchResults scans item definitions for a name query, then publishes the sorted matching
 * indices through static fields while moving the search panel's state from 1 to 2.
 */
final class HuffmanCoder {
	private int[] codes;
	static int searchCount = 0;
	static int showCount = 0;
	static int decodeCount = 0;
	private byte[] codeLengths;
	static int unsetIndex = -1;
	static int encodeCount = 0;
	private int[] tree;

	/**
	 * outputLength is the byte offset in outputBuffer where writing starts. The return value is
	 * the number of bytes written past it, rounding a partial last byte up.
	 */
	final int encode(int start, int length, int outputLength, int dummy, byte[] inputBuffer, byte[] outputBuffer) {
		encodeCount++;
		int bitPos = 0;
		int end = length + start;

		if (dummy != 2068802211) {
			codes = null;
		}

		int outBitPos = outputLength << 3;

		for (/**/; end > start; start++) {
			int symbol = 0xff & inputBuffer[start];
			int codeValue = codes[symbol];
			byte codeLen = codeLengths[symbol];

			if (codeLen == 0) {
				throw new RuntimeException("No codeword for data value " + symbol);
			}

			int outWord = outBitPos >> 3;
			int bitOffset = outBitPos & 7;
			// -bitOffset >> 31 is -1 when bitOffset > 0 and 0 otherwise, so the pending partial
			// byte is kept only when the write continues inside that byte.
			bitPos = bitPos & -bitOffset >> 31;
			// Index of the last byte this code touches. For example, bitOffset 5 and codeLen 6
			// give (5 - 1 + 6) >> 3 = 1, so the code spans two bytes.
			int lastOutWord = (bitOffset - 1 + codeLen >> 3) + outWord;

			outBitPos += codeLen;

			// Write the first byte
			int shift = 24 + bitOffset;
			// Shifting the left-aligned code right by 24 + bitOffset lines its top bits up just
			// after the bits already in this byte.
			outputBuffer[outWord] = (byte) (bitPos = BitMath.bitwiseOr(bitPos, codeValue >>> shift));

			if (lastOutWord > outWord) {
				shift -= 8;
				outputBuffer[++outWord] = (byte) (bitPos = codeValue >>> shift);

				if (lastOutWord > outWord) {
					shift -= 8;
					outputBuffer[++outWord] = (byte) (bitPos = codeValue >>> shift);

					if (lastOutWord > outWord) {
						shift -= 8;
						outputBuffer[++outWord] = (byte) (bitPos = codeValue >>> shift);

						if (outWord < lastOutWord) {
							shift -= 8;
							// A 32-bit code starting mid-byte reaches a fifth byte. Here shift
							// equals bitOffset - 8, which is negative, so the left shift by 8 -
							// bitOffset keeps the low code bits at the top of that byte.
							outputBuffer[++outWord] = (byte) (bitPos = codeValue << -shift);
						}
					}
				}
			}
		}

		return (outBitPos + 7 >> 3) - outputLength;
	}

	/**
	 * outputLength is the number of symbols to produce. The return value counts the input bytes
	 * read, including the partly used last one.
	 */
	final int decode(int outputOffset, int inputOffset, int compressedLength, byte[] inputBuffer, byte[] outputBuffer, int outputLength) {
		decodeCount++;
		int node = 0;
		int end = outputLength + outputOffset;

		int inPos = inputOffset;

		if (outputLength == 0) {
			return 0;
		}
		
		if (compressedLength != 4880) {
			codes = null;
		}
		
		while (true) {
			// Each pass handles one input byte, eight bits from the top down. A 1 bit follows
			// tree[node] and a 0 bit goes to node + 1. node carries over between bytes, so one
			// code can span bytes.
			byte inByte = inputBuffer[inPos];
			
			// Java bytes are signed, so a negative value means the top bit is set.
			if (inByte < 0) {
				node = tree[node];
			} else {
				node++;
			}

			int decodedByte;

			// A negative entry is a leaf holding ~symbol; emitting it returns the walk to the root
			// at node 0.
			if ((decodedByte = tree[node]) < 0) {
				outputBuffer[outputOffset++] = (byte) ~decodedByte;

				if (outputOffset >= end) {
					break;
				}

				node = 0;
			}

			if ((inByte & 64) == 0) {
				node++;
			} else {
				node = tree[node];
			}

			if ((decodedByte = tree[node]) < 0) {
				outputBuffer[outputOffset++] = (byte) ~decodedByte;

				if (outputOffset >= end) {
					break;
				}

				node = 0;
			}

			if ((32 & inByte) == 0) {
				node++;
			} else {
				node = tree[node];
			}

			if ((decodedByte = tree[node]) < 0) {
				outputBuffer[outputOffset++] = (byte) ~decodedByte;

				if (outputOffset >= end) {
					break;
				}

				node = 0;
			}

			if ((inByte & 16) == 0) {
				node++;
			} else {
				node = tree[node];
			}

			if ((decodedByte = tree[node]) < 0) {
				outputBuffer[outputOffset++] = (byte) ~decodedByte;

				if (outputOffset >= end) {
					break;
				}

				node = 0;
			}

			if ((8 & inByte) == 0) {
				node++;
			} else {
				node = tree[node];
			}

			if ((decodedByte = tree[node]) < 0) {
				outputBuffer[outputOffset++] = (byte) ~decodedByte;

				if (outputOffset >= end) {
					break;
				}

				node = 0;
			}

			if ((4 & inByte) == 0) {
				node++;
			} else {
				node = tree[node];
			}

			if ((decodedByte = tree[node]) < 0) {
				outputBuffer[outputOffset++] = (byte) ~decodedByte;

				if (end <= outputOffset) {
					break;
				}

				node = 0;
			}

			if ((2 & inByte) != 0) {
				node = tree[node];
			} else {
				node++;
			}

			if ((decodedByte = tree[node]) < 0) {
				outputBuffer[outputOffset++] = (byte) ~decodedByte;

				if (end <= outputOffset) {
					break;
				}

				node = 0;
			}

			if ((inByte & 1) != 0) {
				node = tree[node];
			} else {
				node++;
			}

			if ((decodedByte = tree[node]) < 0) {
				outputBuffer[outputOffset++] = (byte) ~decodedByte;

				if (outputOffset >= end) {
					break;
				}

				node = 0;
			}

			inPos++;
		}

		return 1 + inPos - inputOffset;
	}

	/**
	 * Queues the cached entry for componentId with the argument 10.
	 */
	static final void showComponent(int dummy, int componentId) {
		showCount++;
		CubeTexture.getCachedEntry(1248116640, componentId, 7).queue(10);

		if (dummy != -22839) {
			filterSearchResults(-12, true, null, 63, null, true, 50);
		}
	}

	/**
	 * Matching items need membersOnly when skipNonMembers is set, both template ids at -1,
	 * hiddenFlag 0, and a case-insensitive name containing filter. If fileId is not -1, the item's
	 * int or string parameter must also equal value or content.
	 */
	static final void filterSearchResults(int fileId, boolean skipNonMembers, String filter, int value, String content, boolean isList, int mapId) {
		searchCount++;
		KeyedCache.searchPanel.state = 1;
		String query = filter.toLowerCase();
		short[] results = new short[16];
		int config = mapId;
		String configVarPByte = null;

		if (fileId != -1) {
			CachedFile file = ArchiveHolder2.archives.get(fileId, -3934);
			// The file's string/int kind must agree with isList, and otherwise the search ends
			// before any state change except the panel's state 1.
			if (file == null || (!isList) != (!file.isStringValue(mapId - 116))) {
				return;
			}

			if (!file.isStringValue(-114 + mapId)) {
				config = file.intValue;
			} else {
				configVarPByte = file.stringValue;
			}
		}

		int resultCount = 0;

		for (int i = 0; InterfaceRenderer.locLoader.archiveChecksum > i; i++) {
			ItemDefinition map = InterfaceRenderer.locLoader.getItemDefinition(-1, i);

			if ((!skipNonMembers || map.membersOnly) && ~map.templateId == 0 && ~map.altTemplateId == 0 && map.hiddenFlag == 0 && map.name.toLowerCase().indexOf(query) != -1) {
				if (-1 != fileId && (!isList ? map.getIntParam(fileId, -107, config) != value : !content.equals(map.getStringParam(mapId - 40, fileId, configVarPByte)))) {
					continue;
				}

				// Adding a 251st match aborts. searchResults becomes null and the count becomes
				// -1, with the panel left at state 1.
				if (resultCount >= 250) {
					DepthFormatHolder.searchResults = null;
					SceneTile.searchResultCount = -1;
					return;
				}

				// results starts at 16 slots and doubles when full, for example 16, 32 and 64
				// slots for 40 matches.
				if (results.length <= resultCount) {
					short[] newResults = new short[results.length * 2];
					for (int j = 0; resultCount > j; j++) {
						newResults[j] = results[j];
					}

					results = newResults;
				}

				results[resultCount++] = (short) i;
			}
		}

		ConfigKeyTableD.resetCount = 0;
		SceneTile.searchResultCount = resultCount;
		DepthFormatHolder.searchResults = results;
		String[] names = new String[SceneTile.searchResultCount];

		for (int i = 0; SceneTile.searchResultCount > i; i++) {
			names[i] = InterfaceRenderer.locLoader.getItemDefinition(-1, results[i]).name;
		}

		// Names are read into a parallel array so that ResultSorter can order the published index
		// array by item name.
		ResultSorter.sort(DepthFormatHolder.searchResults, 0, names);
		KeyedCache.searchPanel.invalidate(-119);
		KeyedCache.searchPanel.state = 2;
	}

	/**
	 * frequencies is held directly as codeLengths, and each entry is a code length in bits, with 0
	 * meaning the symbol has no code. oneMap[n] holds the next free left-aligned code of length n.
	 */
	HuffmanCoder(byte[] frequencies) {
		int count = frequencies.length;

		codeLengths = frequencies;
		codes = new int[count];

		int[] oneMap = new int[33];
		tree = new int[8];
		int nextNodeIdx = 0;

		for (int i = 0; i < count; i++) {
			byte len = frequencies[i];

			if (len != 0) {
				// oneBit is the last bit of a len-bit code. For example, len 1 gives 1 << 31.
				int oneBit = 1 << -len + 32;
				int symbol = oneMap[len];

				codes[i] = symbol;

				// If the code's last bit is clear, the next code of this length sets it, and
				// shorter lengths that shared this code are moved on to avoid reusing it as a
				// prefix. If the bit is set, the next code comes from length len - 1. For example,
				// lengths {1, 1} give symbol 0 code 0 and symbol 1 code 1.
				if ((symbol & oneBit) == 0) {
					int nextCode = symbol | oneBit;

					for (int j = len - 1; j >= 1; j--) {
						int oldSymbol = oneMap[j];

						if (oldSymbol != symbol) {
							break;
						}

						int bitOfInterest = 1 << +(32 - j);

						if ((oldSymbol & bitOfInterest) != 0) {
							oneMap[j] = oneMap[j - 1];
							break;
						}

						oneMap[j] = BitMath.bitwiseOr(oldSymbol, bitOfInterest);
					}

					symbol = nextCode;
				} else {
					symbol = oneMap[len - 1];
				}

				oneMap[len] = symbol;

				// Longer lengths still pointing at the code just used are moved to its successor
				// so that no later code starts with it.
				for (int j = len + 1; j <= 32; j++) {
					if (oneMap[j] == codes[i]) {
						oneMap[j] = symbol;
					}
				}

				int node = 0;

				// Builds the walk decode uses. A 0 bit steps to node + 1, and a 1 bit follows
				// tree[node], allocating nextNodeIdx when that entry is still 0. The tree doubles
				// whenever node reaches its length.
				for (int k = 0; len > k; k++) {
					int mask = Integer.MIN_VALUE >>> k;

					if ((mask & codes[i]) != 0) {
						if (tree[node] == 0) {
							tree[node] = nextNodeIdx;
						}

						node = tree[node];
					} else {
						node++;
					}

					if (tree.length <= node) {
						int[] grown = new int[tree.length * 2];

						for (int l = 0; tree.length > l; l++) {
							grown[l] = tree[l];
						}

						tree = grown;
					}

					mask >>>= 1;
				}

				if (nextNodeIdx <= node) {
					nextNodeIdx = node + 1;
				}

				// The leaf stores ~i, which is negative even for symbol 0, so decode can tell
				// leaves from links.
				tree[node] = ~i;
			}
		}
	}
}
