/*
 * OrmLite mapping of the "versions" table, holding one data version number. Unlike the
 * server-keyed tables, its id is generated by the database.
 */
package uk.co.cyterex.premierleague.model.statics;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The data version of the database: one row, moved on by each applied data migration.
 */
@DatabaseTable(tableName = Version.TABLENAME)
public class Version {

	static final String TABLENAME = "versions";

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(canBeNull = false)
	private int version;

	public Version() {
		// necessary for OrmLite
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
