/** A source of player variable values: whole varps and varbits (bit ranges of a varp). */
interface ConfigLookup {
	/** The value of varp varpId. */
	int getRaw(int check, int varpId);

	/** The value of varbit varbitId. */
	int getBits(int varbitId, int check);
}
