/*
 * Describes one data migration: its source and target version numbers, the DataUpdate entries to
 * apply, and a last version value.
 */
package uk.co.cyterex.premierleague.model;

import java.util.List;

public class DataMigration {

	private int from_version;
	private int to_version;
	private List<DataUpdate> updates;
    /**
     * Boxed, so it stays null when never set, unlike the two int versions, which default to 0.
     */
    private Integer last_version;

	public int getSourceVersion() {
		return from_version;
	}

	public void setSourceVersion(int from_version) {
		this.from_version = from_version;
	}

	public int getTargetVersion() {
		return to_version;
	}

	public void setTargetVersion(int to_version) {
		this.to_version = to_version;
	}

	public List<DataUpdate> getUpdates() {
		return updates;
	}

	public void setUpdates(List<DataUpdate> updates) {
		this.updates = updates;
	}

    public Integer getLastVersion() {
        return last_version;
    }

    public void setLastVersion(Integer last_version) {
        this.last_version = last_version;
    }
}
